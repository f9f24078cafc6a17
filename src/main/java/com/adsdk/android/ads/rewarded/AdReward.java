package com.adsdk.android.ads.rewarded;

/**
 * What the user earned: a label and an amount. One made with no values stands for a reward the
 * network did not describe.
 */
public class AdReward {
    private String label;
    private int amount;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
