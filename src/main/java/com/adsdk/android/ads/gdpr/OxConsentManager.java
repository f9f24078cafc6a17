package com.adsdk.android.ads.gdpr;

import android.app.Activity;

import com.adsdk.core.ConsentBridge;

/**
 * Process-wide singleton. Every method forwards to ConsentBridge.delegate, so that delegate must
 * be set before any call here.
 */
public class OxConsentManager {

    private static volatile OxConsentManager instance;

    private OxConsentManager() {}

    /**
     * Double-checked locking. The volatile field makes sure a thread that skips the lock still
     * sees a fully built instance.
     */
    public static OxConsentManager getInstance() {
        if (instance == null) {
            synchronized (OxConsentManager.class) {
                if (instance == null) {
                    instance = new OxConsentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Initialize GDPR Tool.
     *
     * @param tool  {@linkplain GDPRTool}
     */
    public void initialize(Activity activity, GDPRTool tool, String appID, ConsentCheckResultListener resultListener) {
        ConsentBridge.delegate.initialize(activity, tool, appID, resultListener);
    }

    /**
     * Check is user location in GDPR Range.
     *
     * @return true: user's location is in GDPR Range.
     */
    public boolean isSubjectToGDPR() {
        return ConsentBridge.delegate.isSubjectToGDPR();
    }

    /**
     * Show consent dialog.
     */
    public boolean showConsentDialog(Activity activity, boolean limitMode, ConsentDialogDismissCallback callback) {
        return ConsentBridge.delegate.showConsentDialog(activity, limitMode, callback);
    }
}
