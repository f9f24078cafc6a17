// Stand-in for Google's User Messaging Platform consent information. The update answers on the
// main looper; whether privacy options are required is read from the device's country, as the real
// service reads it from the user's region (the GDPR regions the AppLovin stand-in lists).
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinSdkConfiguration;

public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus {UNKNOWN, NOT_REQUIRED, REQUIRED}

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        String country = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
        new Handler(Looper.getMainLooper()).post(() -> {
            privacyOptionsRequirementStatus = AppLovinSdkConfiguration.GDPR_COUNTRIES.contains(country)
                    ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
            Log.i("UserMessagingPlatform", "consent info updated, country " + country);
            successListener.onConsentInfoUpdateSuccess();
        });
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequirementStatus;
    }
}
