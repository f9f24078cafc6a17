package com.adsdk.core;

import android.app.Activity;
import android.content.Context;

import com.adsdk.android.ads.gdpr.ConsentCheckResultListener;
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback;

/**
 * Consent contract: showConsentDialog returns a boolean, and reports the dialog's dismissal
 * separately through the callback.
 */
public interface ConsentHandler {
    void init(Context context);

    void checkConsent(Activity activity, ConsentCheckResultListener consentCheckResultListener);

    void setConsent(boolean hasConsent);

    boolean hasConsent();

    boolean showConsentDialog(Activity activity, boolean isForce, ConsentDialogDismissCallback dialogDismissCallback);
}
