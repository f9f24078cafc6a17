/*
 * Robolectric tests that drive LocalActivity and check what it hands on by reading the lines
 * logged under the tags UnityHelper, FirebaseMessaging and UnityPlayer. setUp creates a fresh
 * activity for each test, and that creation writes the first UnityHelper line, SetContext
 * LocalActivity. The list comparisons rely on the log holding only the current test's lines, in
 * the order they were written.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {
    private ActivityController<LocalActivity> controller;
    private LocalActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its start-up work is
        // done before any test body runs.
        controller = Robolectric.buildActivity(LocalActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Keeps the messages in logging order, so list equality also checks their order.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void createdActivityBecomesCurrentAndGivesUnityHelperItsContext() {
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(logs("UnityHelper").contains("SetContext LocalActivity"));
    }

    @Test
    public void newIntentIsForwardedToMessaging() {
        Intent intent = new Intent().setData(Uri.parse("game://push")).putExtra("campaign", "c7");
        controller.newIntent(intent);
        String line = logs("FirebaseMessaging").get(0);
        // The forwarded intent carries the RECEIVE action, the data URI and the extras, and get(0)
        // assumes it is the first line under that tag.
        assertTrue(line, line.startsWith("enqueueWork com.google.android.c2dm.intent.RECEIVE data=game://push"));
        assertTrue(line, line.contains("campaign=c7"));
    }

    @Test
    public void permissionResultsReachUnityHelperOrUnity() {
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // Each request code picks its own handler: 123 granted logs SaveImage, 321 denied logs
        // UnityOpenCamera false, 132 granted logs PickFromGallery, and 1321 granted logs
        // PhotoRequestEnd true.
        activity.onRequestPermissionsResult(123, new String[]{"w"}, new int[]{granted});
        activity.onRequestPermissionsResult(321, new String[]{"c"}, new int[]{denied});
        activity.onRequestPermissionsResult(132, new String[]{"g"}, new int[]{granted});
        activity.onRequestPermissionsResult(1321, new String[]{"p"}, new int[]{granted});
        assertEquals(List.of("SetContext LocalActivity", "SaveImage", "UnityOpenCamera false",
                "PickFromGallery", "PhotoRequestEnd true"), logs("UnityHelper"));

        // 123 denied goes to Unity instead, as a false photo-save callback.
        activity.onRequestPermissionsResult(123, new String[]{"w"}, new int[]{denied});
        assertEquals(List.of("UnityNativeInterface.OnPhotoSaveCallback: false"), logs("UnityPlayer"));
    }

    @Test
    public void interruptedPermissionRequestCountsAsDenied() {
        for (int code : new int[]{123, 321, 132, 1321}) {
            // Android delivers empty arrays when a request is interrupted. Here 123 gives the
            // false photo-save callback, 321 gives UnityOpenCamera false, 132 logs nothing, and
            // 1321 gives PhotoRequestEnd false.
            activity.onRequestPermissionsResult(code, new String[0], new int[0]);
        }
        assertEquals(List.of("SetContext LocalActivity", "UnityOpenCamera false", "PhotoRequestEnd false"), logs("UnityHelper"));
        assertEquals(List.of("UnityNativeInterface.OnPhotoSaveCallback: false"), logs("UnityPlayer"));
    }

    @Test
    public void pickedFeedbackImagePathReachesUnityHelper() {
        int addFeedbackItem = com.mavericks.molasdk.UnityHelper.RequestMode.AddFeedbackItem.ordinal();
        Intent data = new Intent().setData(Uri.parse("file:///sdcard/shot.png"));
        // Robolectric delivers receiveResult only for a request it saw started, and takes the
        // request code from it, here the AddFeedbackItem ordinal.
        controller.get().startActivityForResult(new Intent(), addFeedbackItem);
        org.robolectric.Shadows.shadowOf(activity).receiveResult(new Intent(), Activity.RESULT_OK, data);
        // The file URI reaches UnityHelper as its path, /sdcard/shot.png.
        assertTrue(logs("UnityHelper").contains("SelectImage /sdcard/shot.png"));
        // A result for a request code that is no RequestMode ordinal is not this activity's.
        Intent other = new Intent("other");
        controller.get().startActivityForResult(other, 9001);
        org.robolectric.Shadows.shadowOf(activity).receiveResult(other, Activity.RESULT_OK, data);
        assertEquals(1, logs("UnityHelper").stream().filter(line -> line.startsWith("SelectImage")).count());
    }
}
