// Stand-in for an Amazon Publisher Services slot size.
package com.amazon.device.ads;

/**
 * Unlike Amazon's DTBAdSize, offers no width or height getters.
 */
public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    public String getSlotUUID() {
        return slotUUID;
    }

    @Override
    public String toString() {
        return width + "x" + height + " " + slotUUID;
    }
}
