/*
 * Shows a privacy consent dialog whose text includes the app's name, and stores the user's consent
 * choice. Accept logs a click, saves choice 1 to the ConsentManager's preferences, notifies the
 * manager and closes. "More" logs a click and opens a ConsentDialog in its place without saving
 * anything. saveConsent logs a yes or no event, then writes the int under
 * "pref_custom_consent_string".
 */
package com.adsdk.core;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Window;

import androidx.appcompat.widget.AppCompatTextView;

import com.prilaren.core.R;

public class PrivacyDialog extends Dialog {

    /**
     * Stays -1 until the accept button sets it to 1.
     */
    public int consentChoice;

    public PrivacyDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        consentChoice = -1;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AdEventReporter.logEventIfAllowed("show_sdk_consent_privacy", null);
        setContentView(R.layout.prilaren_consent_privacy_fragment);
        // Together with setCancelable(false), only the two buttons can close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        String defaultAppName = context.getString(R.string.prilaren_consent_privacy_app_name_default);
        String appLabel = AppNameResolver.getAppName(context);
        // TextUtils.isEmpty covers both null and "", so either falls back to the default name
        // resource.
        if (TextUtils.isEmpty(appLabel)) {
            appLabel = defaultAppName;
        }

        AppCompatTextView privacyTextView = findViewById(R.id.prilaren_consent_privacy_content);
        String privacyText = String.format(context.getString(R.string.prilaren_consent_privacy_content), appLabel);
        privacyTextView.setText(privacyText);

        findViewById(R.id.prilaren_consent_privacy_accept).setOnClickListener(view -> {
            AdEventReporter.logEventIfAllowed("click_sdk_consent_save_accept", null);
            consentChoice = 1;
            // The choice is written before the manager is notified of the dismissal.
            saveConsent(consentChoice);
            ConsentManager.getInstance(context).notifyDismissed();
            dismiss();
        });

        findViewById(R.id.prilaren_consent_privacy_more).setOnClickListener(moreView -> {
            AdEventReporter.logEventIfAllowed("click_sdk_consent_more", null);
            new ConsentDialog(context).show();
            dismiss();
        });
    }

    public final void saveConsent(int newChoice) {
        // Any value other than 1, including -1, is reported as a "no".
        if (newChoice == 1) {
            AdEventReporter.logEventIfAllowed("consent_gdpr_yes", null);
        } else {
            AdEventReporter.logEventIfAllowed("consent_gdpr_no", null);
        }

        SharedPreferences preferences = ConsentManager.getInstance(getContext()).getPrefs();
        // With no preferences, the yes/no event is still logged but nothing is stored.
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        int currentChoice = preferences.getInt("pref_custom_consent_string", -1);
        if (currentChoice == -1 && newChoice == -1) {
            editor.remove("pref_custom_consent_string").apply();
        }

        // apply() writes asynchronously, so the call returns before the value reaches disk.
        editor.putInt("pref_custom_consent_string", newChoice).apply();
    }
}
