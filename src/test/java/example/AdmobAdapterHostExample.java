/*
 * A Robolectric test with no assertions: it passes unless a call throws, and its outcome shows
 * only in printed lines. Control goes from reflection to initialize, then loadInterstitialAd, then
 * a drain of the main looper. onSuccess parks the ad in a one-slot array and hands back a callback
 * that prints each event, and an ad is shown only if it was stored.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.adsdk.customadapters.admob.admob2admob.AdmobMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The adapter's start: does AdMob's part and no more. It creates the adapter by class name, as
 * AdMob does, initializes it, loads an interstitial for an ad unit, shows it, and prints what
 * reaches the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobAdapterHostExample {

    @Test
    public void run() throws ReflectiveOperationException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Class.forName and the no-argument constructor throw a ReflectiveOperationException,
        // which the test declares, if the class or constructor cannot be found or reached.
        AdmobMediationAdapter adapter = (AdmobMediationAdapter) Class.forName(
                "com.adsdk.customadapters.admob.admob2admob.AdmobMediationAdapter").getDeclaredConstructor().newInstance();
        System.out.println("adapter " + adapter.getVersionInfo() + ", SDK " + adapter.getSDKVersionInfo());
        // The empty list passes no mediation configurations to initialize.
        adapter.initialize(activity, () -> System.out.println("initialize: succeeded"), new ArrayList<>());

        Bundle serverParameters = new Bundle();
        // AdMob gives a custom event its ad unit under the server parameter key "parameter".
        serverParameters.putString("parameter", "ca-app-pub-example/interstitial");
        // This is an array because the anonymous callback can capture only effectively final
        // locals, yet it must hand the ad back.
        MediationInterstitialAd[] loaded = new MediationInterstitialAd[1];
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, serverParameters),
                new MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>() {
                    @Override
                    public MediationInterstitialAdCallback onSuccess(MediationInterstitialAd ad) {
                        System.out.println("loaded");
                        loaded[0] = ad;
                        // The adapter reports impressions, clicks, opening and closing through the
                        // callback returned here.
                        return new MediationInterstitialAdCallback() {
                            @Override
                            public void reportAdImpression() {
                                System.out.println("impression");
                            }

                            @Override
                            public void reportAdClicked() {
                                System.out.println("clicked");
                            }

                            @Override
                            public void onAdOpened() {
                                System.out.println("opened");
                            }

                            @Override
                            public void onAdClosed() {
                                System.out.println("closed");
                            }
                        };
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        // On failure loaded[0] stays null, so no ad is shown.
                        System.out.println("failed " + adError);
                    }
                });
        // Runs the tasks queued on the main looper, so a load result the adapter posts there
        // arrives before loaded[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        if (loaded[0] != null) {
            loaded[0].showAd(activity);
            // Drains the looper again so that events posted while showing get printed.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
