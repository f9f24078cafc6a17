// Stand-in for AppLovin's SDK configuration: the country and the consent geography are read from
// the device's locale, as the real service reads them from the user's region.
package com.applovin.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppLovinSdkConfiguration {
    /** The EEA, the UK and Switzerland: the regions where GDPR consent applies. */
    public static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");

    public enum ConsentFlowUserGeography {UNKNOWN, GDPR, OTHER}

    private final Context context;

    AppLovinSdkConfiguration(Context context) {
        this.context = context;
    }

    public String getCountryCode() {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getCountry();
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        String country = getCountryCode();
        if (country == null || country.isEmpty()) {
            return ConsentFlowUserGeography.UNKNOWN;
        }
        return GDPR_COUNTRIES.contains(country.toUpperCase(Locale.ROOT))
                ? ConsentFlowUserGeography.GDPR : ConsentFlowUserGeography.OTHER;
    }
}
