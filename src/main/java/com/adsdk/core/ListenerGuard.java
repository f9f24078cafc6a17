package com.adsdk.core;

import java.util.Objects;

/**
 * Checks an entry of ConsentManager's listener set before it is used.
 */
final class ListenerGuard {
    static void check(Object listener) {
        Objects.requireNonNull(listener);
    }
}
