package com.adsdk.core;

/**
 * Marks the helpers' internal listeners.
 */
public interface InternalAdListenerBase {
}
