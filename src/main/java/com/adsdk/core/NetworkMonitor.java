/*
 * Lazily created singleton that passes network availability changes from a NetworkStateReceiver to
 * the registered listeners, in registration order. Helpers add and remove their own callback.
 * Within this class, changes are delivered only after startMonitoring has created the receiver.
 */
package com.adsdk.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkMonitor {
    public static NetworkMonitor instance;
    /**
     * A plain list: adding the same callback twice notifies it twice, and removeListener drops one
     * occurrence.
     */
    public List  listeners = new ArrayList();

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null)
            instance = new NetworkMonitor();
        return instance;
    }

    public void addListener(NetworkChangeListener callback) {
        listeners.add(callback);
    }

    public void removeListener(NetworkChangeListener callback) {
        listeners.remove(callback);
    }

    public void startMonitoring(Context context) {
        AdLog.logDebugWithTag("ConnectivityManager","ConnectivityEngine registerNetworkChangeListener");
        NetworkStateReceiver receiver = new NetworkStateReceiver(context);
        receiver.setListener(isNetworkAvailable -> {
            Iterator iterator = listeners.iterator();

            while(iterator.hasNext()) {
                NetworkChangeListener listener = (NetworkChangeListener)iterator.next();
                listener.onNetworkChanged(isNetworkAvailable);
            }

        });
    }
}
