package com.adsdk.android.ads.gdpr;

/**
 * Told when the consent dialogs that OxConsentManager.showConsentDialog opened are closed.
 */
public interface ConsentDialogDismissCallback {
    void onConsentDialogDismiss();
}
