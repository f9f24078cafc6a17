/*
 * Contract for a GDPR consent flow: initialize with an activity, tool, policy URL and result
 * listener, then report GDPR applicability and show the consent dialog.
 */
package com.adsdk.core;

import android.app.Activity;

import com.adsdk.android.ads.gdpr.ConsentCheckResultListener;
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback;
import com.adsdk.android.ads.gdpr.GDPRTool;

public interface ConsentHandler {
    void initialize(Activity activity, GDPRTool tool, String policyUrl, ConsentCheckResultListener consentCheckResultListener);

    boolean isSubjectToGDPR();

    boolean showConsentDialog(Activity activity, boolean isForce, ConsentDialogDismissCallback dialogDismissCallback);
}
