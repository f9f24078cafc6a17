/*
 * Receives whether the network is available, once per connectivity change.
 */
package com.adsdk.core;

public interface NetworkChangeListener {
    void onNetworkChanged(boolean connectivity);
}
