// Stand-in for MobileFuse's SDK settings: the test mode flag.
package com.mobilefuse.sdk;

public class MobileFuseSettings {
    private static boolean testMode;

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }
}
