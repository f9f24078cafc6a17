package com.adsdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.adsdk.android.ads.util.AppUtils;

/**
 * Registers itself for connectivity changes when built and tells its listener whether the network
 * is available after each change.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private NetworkChangeListener listener;

    public NetworkStateReceiver(Context context) {
        context.getApplicationContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onNetworkChanged(AppUtils.isNetworkAvailable(context));
        }
    }
}
