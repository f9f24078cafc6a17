package example;

import com.unity3d.player.LocalActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the Unity host's part and no more. It creates the game's activity, as Unity
 * does, and prints what the host sees; UnityPlayer's stand-in prints every message Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        LocalActivity activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
        System.out.println("host activity: " + activity.getClass().getName()
                + ", UnityPlayer.currentActivity set: " + (UnityPlayer.currentActivity == activity));
    }
}
