// Stand-in for AppLovin MAX's waterfall info: the stand-in service answers from one network.
package com.applovin.mediation;

import java.util.Collections;
import java.util.List;

public class MaxAdWaterfallInfo {
    private final String name;

    public MaxAdWaterfallInfo(String adUnitId) {
        this.name = "waterfall_" + adUnitId;
    }

    public String getName() {
        return name;
    }

    public List<Object> getNetworkResponses() {
        return Collections.singletonList(name);
    }

    public long getLatencyMillis() {
        return 0;
    }
}
