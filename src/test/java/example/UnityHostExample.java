package example;

import com.adsdk.SdkTestSupport;
import com.prilaren.oxforunity.OxUnityPlugin;
import com.unity3d.player.LocalActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the Unity host's part and no more. It creates the game's activity, as Unity
 * does, then calls the plug-in as Unity's C# would: starts the SDK, loads and shows an
 * interstitial. UnityPlayer's stand-in prints every message Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static void runUntilUnityReceives(String type) {
        SdkTestSupport.await(() -> SdkTestSupport.logs("UnityPlayer").stream().anyMatch(line -> line.contains(type)));
    }

    @Test
    public void run() {
        LocalActivity activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
        System.out.println("host activity: " + activity.getClass().getName()
                + ", UnityPlayer.currentActivity set: " + (UnityPlayer.currentActivity == activity));
        OxUnityPlugin.initializeSdk();
        runUntilUnityReceives("OnSdkInitializedCallback");
        System.out.println("SDK " + OxUnityPlugin.getSdkVersion() + " on platform " + OxUnityPlugin.getPlatform());
        OxUnityPlugin.loadInterstitial("example-interstitial", "level_end");
        runUntilUnityReceives("OnInterstitialLoadedCallback");
        OxUnityPlugin.showInterstitial("example-interstitial", "level_end");
        runUntilUnityReceives("OnInterstitialClosedCallback");
    }
}
