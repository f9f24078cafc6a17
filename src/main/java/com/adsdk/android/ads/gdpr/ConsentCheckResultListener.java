package com.adsdk.android.ads.gdpr;

/**
 * Told the result of the consent check that OxConsentManager.initialize starts.
 */
public interface ConsentCheckResultListener {
    void onConsentCheckResult(boolean isSubjectToGDPR);
}
