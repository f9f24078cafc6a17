/*
 * Keeps the app-wide consent value in the "prilaren_preferences" file and drives the consent
 * dialogs. Each show method stores the dismiss listener, opens a dialog, marks prompting and
 * registers this object for preference changes. When a dialog stores a new consent value,
 * onSharedPreferenceChanged passes 1 or 0 on to OxAdSdkManager and then unregisters.
 * notifyDismissed, called by ConsentDialog, clears prompting and calls the stored listener.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ads.OxAdSdkManager;

import java.util.HashSet;
import java.util.Set;

public class ConsentManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    public interface ConsentDismissListener {

        void onDismiss();

    }

    public final Context appContext;

    /**
     * Made lazily by getInstance; volatile so the double-checked lock publishes a fully built
     * object.
     */
    public static volatile ConsentManager instance;

    public boolean pendingPrompt = false;
    public boolean prompting = false;
    /**
     * Only one dismiss listener is held; each show call replaces the previous one.
     */
    public ConsentDismissListener listener;
    public final Set listeners = new HashSet();

    public final SharedPreferences prefs;

    public ConsentManager(Context context) {
        // Holds the application context rather than the caller's, and only the first caller's
        // context is ever used.
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("prilaren_preferences", Context.MODE_PRIVATE);
    }

    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConsentManager.class) {
                if (instance == null) {
                    instance = new ConsentManager(context);
                }
            }
        }
        return instance;
    }

    public static String getPolicyUrl() {
        return ConsentBridge.policyUrl;
    }

    public void setPendingPrompt(boolean pendingPrompt) {
        this.pendingPrompt = pendingPrompt;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public boolean isPendingPrompt() {
        return pendingPrompt;
    }

    /**
     * True when the key is absent or holds -1; a stored 0 or 1 means the user has answered.
     */
    public boolean needsConsent() {
        if (prefs == null) return false;
        int cValue = prefs.getInt("pref_custom_consent_string", -1);
        return cValue == -1;
    }

    public boolean isPrompting() {
        return prompting;
    }

    public void notifyDismissed() {
        // prompting is cleared before the callback, so the listener already sees isPrompting
        // return false.
        prompting = false;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public final void registerListener() {
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    public final void unregisterListener() {
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to other keys in the same file are ignored and leave this registered.
        if (!"pref_custom_consent_string".equals(key)) return;
        int cValue = prefs.getInt("pref_custom_consent_string", -1);
        // -1 or any other value leaves the ad SDK's consent untouched.
        if (cValue == 1) {
            grantConsent();
        } else if (cValue == 0) {
            revokeConsent();
        }
        synchronized (this) {
            for (Object listener : listeners) {
                ListenerGuard.check(listener);
                if (cValue == -1) {
                    throw null;
                }
                if (cValue == 0) {
                    throw null;
                }
                if (cValue == 1) {
                    throw null;
                }
            }
        }
        // Because it unregisters here, each show call must register again to see the next change.
        unregisterListener();
    }

    public void showConsentPrompt(Activity activity, ConsentDismissListener listener) {
        this.listener = listener;
        // Starts the flow from a PrivacyDialog, whereas showConsentDialog starts it from
        // ConsentDialog.
        new PrivacyDialog(activity).show();
        prompting = true;
        registerListener();
    }

    public final void grantConsent() {
        OxAdSdkManager.getInstance().setHasUserConsent(true, appContext);
    }

    public void setPrompting(boolean prompting) {
        this.prompting = prompting;
    }

    public void showConsentDialog(Activity activity, ConsentDismissListener listener) {
        this.listener = listener;
        new ConsentDialog(activity).show();
        prompting = true;
        registerListener();
    }

    public final void revokeConsent() {
        OxAdSdkManager.getInstance().setHasUserConsent(false, appContext);
    }

}
