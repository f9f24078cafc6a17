/*
 * Shows a consent screen that cannot be cancelled. Its checkbox reflects the stored consent value,
 * its note can carry a privacy-policy link, and its list holds partner links that open with
 * ACTION_VIEW. Both buttons turn the checkbox into 1 or 0 and store it through saveConsent in
 * ConsentManager's preferences. They then hand control back to ConsentManager: Save always ends
 * the flow, while Back either ends it or replaces this dialog with a PrivacyDialog.
 */
package com.adsdk.core;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.prilaren.core.R;
import com.safedk.android.utils.Logger;

public class ConsentDialog extends Dialog {

    public final CheckBox consentCheckBox;
    /**
     * Starts as the stored value, which may be -1, the value ConsentManager.needsConsent treats as
     * unanswered; each button then sets it to 1 for accepted or 0 for rejected.
     */
    public int consentValue;

    public ConsentDialog(Context context) {
        super(context, R.style.MyDialogStyle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.prilaren_consent_fragment);

        // With outside taps and Back both disabled, only the two buttons close this dialog, and
        // both save a choice first.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // The default of 1 here differs from the -1 used by saveConsent and ConsentManager, so
        // with no stored value the box starts checked.
        int cValue = ConsentManager.getInstance(context).getPrefs().getInt("pref_custom_consent_string", 1);
        consentValue = cValue;
        // Checked for 1 or -1, unchecked only for 0.
        boolean consentSet = (cValue == 1) || (cValue == -1);

        consentCheckBox = findViewById(R.id.prilaren_consent_cb);
        consentCheckBox.setChecked(consentSet);

        TextView noteText = findViewById(R.id.prilaren_consent_note);
        noteText.setText(buildNoteText(context));
        // Without this movement method the ClickableSpan built by buildNoteText would not receive
        // taps.
        noteText.setMovementMethod(LinkMovementMethod.getInstance());

        ListView consentLinks = findViewById(R.id.prilaren_consent_demand_links);
        String[] links = context.getResources().getStringArray(R.array.prilaren_consent_demand_links);
        ConsentLinksAdapter linkAdapter = new ConsentLinksAdapter(context, R.layout.prilaren_consent_links_item, links);
        consentLinks.setAdapter(linkAdapter);

        AdEventReporter.logEventIfAllowed("show_sdk_consent_option", null);

        // Each row's text is itself the URL; if no app can handle the ACTION_VIEW intent, a toast
        // is shown instead.
        consentLinks.setOnItemClickListener((parent, view, position, id) -> {
            String link = (String) linkAdapter.getItem(position);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            try {
                launchActivity(context, intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.prilaren_consent_consent_open_failed), Toast.LENGTH_LONG).show();
            }
        });

        // If a prompt is pending, the flow ends and the manager's dismiss listener runs. Otherwise
        // a PrivacyDialog is shown in this dialog's place, and the manager watches for its choice.
        findViewById(R.id.prilaren_consent_back).setOnClickListener(v -> {
            AdEventReporter.logEventIfAllowed("click_sdk_consent_back_key", null);
            consentValue = consentCheckBox.isChecked() ? 1 : 0;
            saveConsent(consentValue);
            if (ConsentManager.getInstance(context).isPendingPrompt()) {
                ConsentManager.getInstance(context).notifyDismissed();
            } else {
                new PrivacyDialog(context).show();
                ConsentManager.getInstance(context).registerListener();
            }
            dismiss();
        });

        // Unlike Back, Save notifies the manager's dismiss listener on every tap.
        findViewById(R.id.prilaren_consent_save).setOnClickListener(v -> {
            AdEventReporter.logEventIfAllowed(consentCheckBox.isChecked() ? "click_sdk_consent_save_accept" : "click_sdk_consent_save_reject", null);
            consentValue = consentCheckBox.isChecked() ? 1 : 0;
            saveConsent(consentValue);
            ConsentManager.getInstance(context).notifyDismissed();
            dismiss();
        });
    }

    /**
     * Returns the note with the policy phrase underlined, coloured and clickable to open the
     * policy URL; with no URL, or when the phrase is absent from the note, the text comes back
     * unstyled. For the note "Read our Privacy Policy" and the phrase "Privacy Policy", start is 9
     * and end is 23.
     */
    public final SpannableString buildNoteText(Context context) {
        String noteStr = context.getString(R.string.prilaren_consent_consent_note);

        String url = ConsentManager.getPolicyUrl();
        if (TextUtils.isEmpty(url)) return new SpannableString(noteStr);

        SpannableString spannableString = new SpannableString(noteStr);
        String policyStr = context.getString(R.string.prilaren_consent_consent_policy);
        int start = noteStr.indexOf(policyStr);
        int end = start + policyStr.length();
        // A missing phrase gives start -1, and setSpan would reject a range starting there.
        if (start == -1) return spannableString;

        spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when the context is not an
                // Activity.
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setData(Uri.parse(url));
                launchActivity(context, intent);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.prilaren_consent_link_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Each row's whole text is underlined; the cast in getView requires the row layout's root to
     * be an AppCompatTextView.
     */
    public static class ConsentLinksAdapter extends ArrayAdapter {

        public ConsentLinksAdapter(Context context, int resource, Object[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            AppCompatTextView textView = (AppCompatTextView) view;
            SpannableString text = new SpannableString((CharSequence) getItem(position));
            text.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(text);
            return view;
        }
    }

    /**
     * Logs the yes event only for 1 and the no event for any other value, including -1, then
     * writes the value with apply. If prefs is null, nothing is written. When the stored value
     * changes, ConsentManager.onSharedPreferenceChanged runs if that manager is registered.
     */
    public final void saveConsent(int consent) {
        if (consent == 1) {
            AdEventReporter.logEventIfAllowed("consent_gdpr_yes", null);
        } else {
            AdEventReporter.logEventIfAllowed("consent_gdpr_no", null);
        }
        SharedPreferences prefs = ConsentManager.getInstance(getContext()).getPrefs();
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();

        int curVal = prefs.getInt("pref_custom_consent_string", -1);
        if (curVal == -1 && consent == -1) {
            editor.remove("pref_custom_consent_string").apply();
        }
        editor.putInt("pref_custom_consent_string", consent).apply();
    }

    // Starts the activity after logging the call through SafeDK.
    public static void launchActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is still logged above, but nothing is started.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
