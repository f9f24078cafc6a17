/*
 * Tests the consent flow of OxConsentManager: initialize runs a GDPR check with a chosen tool and
 * passes its verdict to results, and showConsentDialog opens a PrivacyDialog prompt whose more
 * link leads to a ConsentDialog. Under the de-rDE qualifier the check reports that GDPR applies;
 * under the default locale it does not. A stored choice appears in two preference files:
 * pref_custom_consent_string in prilaren_preferences (1 accepted, 0 refused) and has_user_consent
 * in PrilaRen_user_consent. Every test resets SDK state and initializes the manager on platform 0
 * before anything else.
 */
package com.adsdk.android.ads.gdpr;

import static com.adsdk.SdkTestSupport.idle;
import static com.adsdk.SdkTestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.adsdk.SdkTestSupport;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.core.ConsentDialog;
import com.adsdk.core.PrivacyDialog;
import com.prilaren.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OxConsentManagerTest {
    private Activity activity;
    /**
     * A singleton shared by every test in this class.
     */
    private final OxConsentManager consent = OxConsentManager.getInstance();
    /**
     * Each initialize call appends one verdict, so two checks give two entries.
     */
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Counts calls to the dismiss callback given to showConsentDialog; save and accept raise it,
     * back does not.
     */
    private int dismissals;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the app a label so the prompt text, which starts with that label, can be checked.
        activity.getApplicationInfo().nonLocalizedLabel = "Pocket Farm";
        OxAdSdkManager.getInstance().initialize(activity, 0, null);
        idle();
    }

    /**
     * Passes the policy URL that the note's link later opens, then idles so the verdict reaches
     * results.
     */
    private void check(GDPRTool tool) {
        consent.initialize(activity, tool, "https://example.com/privacy", results::add);
        idle();
    }

    /**
     * Forcing must make showConsentDialog return true; the prompt is read back as Robolectric's
     * latest dialog.
     */
    private Dialog showForced() {
        assertTrue(consent.showConsentDialog(activity, true, () -> dismissals++));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicking more opens the ConsentDialog, which becomes the latest dialog, so the cast reads
     * the new one.
     */
    private ConsentDialog openMore(Dialog prompt) {
        prompt.findViewById(R.id.prilaren_consent_privacy_more).performClick();
        return (ConsentDialog) ShadowDialog.getLatestDialog();
    }

    private SharedPreferences consentPrefs() {
        return activity.getSharedPreferences("prilaren_preferences", Context.MODE_PRIVATE);
    }

    private SharedPreferences storedConsent() {
        return activity.getSharedPreferences("PrilaRen_user_consent", Context.MODE_PRIVATE);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void anEeaUserIsAskedAndTheTickedChoiceIsSaved() {
        check(GDPRTool.MAX);
        assertEquals(List.of(true), results);
        assertTrue(consent.isSubjectToGDPR());

        Dialog prompt = showForced();
        assertTrue(prompt instanceof PrivacyDialog);
        TextView content = prompt.findViewById(R.id.prilaren_consent_privacy_content);
        assertTrue(content.getText().toString().startsWith("Pocket Farm "));

        ConsentDialog dialog = openMore(prompt);
        ListView links = dialog.findViewById(R.id.prilaren_consent_demand_links);
        // The partner list has two rows, the first showing the MAX privacy URL.
        assertEquals(2, links.getAdapter().getCount());
        assertEquals("https://www.applovin.com/privacy/",
                ((TextView) links.getAdapter().getView(0, null, links)).getText().toString());
        // The box starts ticked, so saving untouched accepts.
        assertTrue(dialog.consentCheckBox.isChecked());
        dialog.findViewById(R.id.prilaren_consent_save).performClick();

        // Save stores 1 and true, then dismisses exactly once and closes the dialog.
        assertEquals(1, consentPrefs().getInt("pref_custom_consent_string", -1));
        assertTrue(storedConsent().getBoolean("has_user_consent", false));
        assertEquals(1, dismissals);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void outsideTheEeaNeitherToolFindsGdprAndNothingShowsUnforced() {
        check(GDPRTool.MAX);
        check(GDPRTool.GOOGLE_UMP);
        // Both tools report false, and an unforced show returns false without opening a dialog.
        assertEquals(List.of(false, false), results);
        assertFalse(consent.isSubjectToGDPR());
        assertFalse(consent.showConsentDialog(activity, false, () -> dismissals++));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theToolRemoteConfigChoseIsUsedOverTheOnePassed() {
        // The UMP style from remote config, applied by onRemoteConfigFetchCompleted, wins over the
        // MAX tool passed to check; the single UserMessagingPlatform log line shows UMP ran.
        SdkTestSupport.remoteConfig(Map.of("adsdk_gdpr_style", "UMP"));
        OxAdSdkManager.getInstance().onRemoteConfigFetchCompleted();
        check(GDPRTool.MAX);
        assertEquals(List.of(true), results);
        assertEquals(1, logs("UserMessagingPlatform").size());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void unforcedThePromptShowsOnlyUntilAChoiceIsStored() {
        check(GDPRTool.MAX);
        assertTrue(consent.showConsentDialog(activity, false, () -> dismissals++));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        // Any stored choice, even a refusal, is enough to stop the unforced prompt.
        consentPrefs().edit().putInt("pref_custom_consent_string", 0).commit();
        assertFalse(consent.showConsentDialog(activity, false, () -> dismissals++));
    }

    @Test
    public void untickedSaveRefusesAndTheNoteLinksThePolicy() {
        check(GDPRTool.MAX);
        ConsentDialog dialog = openMore(showForced());
        TextView note = dialog.findViewById(R.id.prilaren_consent_note);
        Spanned text = (Spanned) note.getText();
        // The note's first clickable span starts an activity whose data is the policy URL given to
        // initialize.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(note);
        assertEquals(Uri.parse("https://example.com/privacy"), shadowOf(activity).getNextStartedActivity().getData());

        // An unticked save stores 0 and false but still dismisses once.
        dialog.consentCheckBox.setChecked(false);
        dialog.findViewById(R.id.prilaren_consent_save).performClick();
        assertEquals(0, consentPrefs().getInt("pref_custom_consent_string", -1));
        assertFalse(storedConsent().getBoolean("has_user_consent", true));
        assertEquals(1, dismissals);
    }

    @Test
    public void backReturnsToThePromptWhoseAcceptGrantsConsent() {
        // No GDPR check runs here; forcing shows the prompt regardless.
        ConsentDialog dialog = openMore(showForced());
        dialog.consentCheckBox.setChecked(false);
        // Back stores nothing and does not dismiss, even with the box unticked.
        dialog.findViewById(R.id.prilaren_consent_back).performClick();
        assertEquals(0, consentPrefs().getInt("pref_custom_consent_string", -1));
        assertEquals(0, dismissals);

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof PrivacyDialog);
        // Accepting on the prompt grants consent just as a ticked save does, and closes the
        // prompt.
        prompt.findViewById(R.id.prilaren_consent_privacy_accept).performClick();
        assertEquals(1, consentPrefs().getInt("pref_custom_consent_string", -1));
        assertTrue(storedConsent().getBoolean("has_user_consent", false));
        assertEquals(1, dismissals);
        assertFalse(prompt.isShowing());
    }
}
