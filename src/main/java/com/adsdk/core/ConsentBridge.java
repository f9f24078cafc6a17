package com.adsdk.core;

import android.app.Activity;

import com.adsdk.android.ads.gdpr.ConsentCheckResultListener;
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.GdprToolStore;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The consent code OxConsentManager forwards to: checks with the GDPR tool whether the user is
 * subject to GDPR, keeps the privacy policy URL for ConsentDialog's note, and shows the project's
 * own dialogs through ConsentManager.
 */
public class ConsentBridge implements ConsentHandler {

    public static final ConsentHandler delegate = new ConsentBridge();

    static String policyUrl;

    private boolean subjectToGDPR;

    /**
     * The tool remote config chose, when it chose one, is used over the one passed here. MAX reads
     * AppLovin's consent flow geography at once; Google UMP answers after its consent info update,
     * and a failed update reads as not subject to GDPR.
     */
    @Override
    public void initialize(Activity activity, GDPRTool tool, String url, ConsentCheckResultListener listener) {
        policyUrl = url;
        GDPRTool remoteTool = GdprToolStore.INSTANCE.getTool();
        if ((remoteTool != null ? remoteTool : tool) == GDPRTool.GOOGLE_UMP) {
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                    () -> report(consentInformation.getPrivacyOptionsRequirementStatus()
                            == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED, listener),
                    formError -> report(false, listener));
        } else {
            report(AppLovinSdk.getInstance(activity).getConfiguration().getConsentFlowUserGeography()
                    == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR, listener);
        }
    }

    private void report(boolean isSubjectToGDPR, ConsentCheckResultListener listener) {
        subjectToGDPR = isSubjectToGDPR;
        listener.onConsentCheckResult(isSubjectToGDPR);
    }

    /**
     * The answer of the last check; false before any check has answered.
     */
    @Override
    public boolean isSubjectToGDPR() {
        return subjectToGDPR;
    }

    /**
     * Without force, the privacy prompt shows only to a user subject to GDPR who has not chosen
     * yet. Returns whether it shows; the callback runs when the dialogs are closed.
     */
    @Override
    public boolean showConsentDialog(Activity activity, boolean isForce, ConsentDialogDismissCallback callback) {
        ConsentManager consentManager = ConsentManager.getInstance(activity);
        if (!isForce && !(subjectToGDPR && consentManager.needsConsent())) {
            return false;
        }
        consentManager.showConsentPrompt(activity, callback::onConsentDialogDismiss);
        return true;
    }
}
