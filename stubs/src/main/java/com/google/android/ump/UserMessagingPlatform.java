// Stand-in for Google's User Messaging Platform (consent SDK) entry point: hands out the consent
// information of the app, one for the process, so a later read sees the last update.
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public static ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }
}
