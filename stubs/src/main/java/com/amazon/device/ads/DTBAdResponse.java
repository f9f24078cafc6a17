// Stand-in for an Amazon Publisher Services bid: the slot it was made for.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final DTBAdSize size;

    DTBAdResponse(DTBAdSize size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "bid " + size;
    }
}
