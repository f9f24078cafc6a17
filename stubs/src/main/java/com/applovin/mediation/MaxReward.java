// Stand-in for AppLovin MAX's reward: the stand-in service grants DEFAULT_AMOUNT of DEFAULT_LABEL.
package com.applovin.mediation;

public class MaxReward {
    public static final String DEFAULT_LABEL = "coins";
    public static final int DEFAULT_AMOUNT = 10;

    public String getLabel() {
        return DEFAULT_LABEL;
    }

    public int getAmount() {
        return DEFAULT_AMOUNT;
    }
}
