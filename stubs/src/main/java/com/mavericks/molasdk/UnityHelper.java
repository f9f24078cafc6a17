// Stand-in for the game's own com.mavericks.molasdk.UnityHelper (photos, camera, gallery and
// feedback images for the Unity side): each call is logged under "UnityHelper".
package com.mavericks.molasdk;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

public class UnityHelper {
    private static final String TAG = "UnityHelper";
    private static final UnityHelper instance = new UnityHelper();
    private Activity context;

    /** Activity request codes are the ordinals of these modes. */
    public enum RequestMode {
        AddFeedbackItem
    }

    public static UnityHelper getInstance() {
        return instance;
    }

    public static void PermissionDined(Activity activity) {
        Log.i(TAG, "PermissionDined");
    }

    public void SetContext(Activity activity) {
        context = activity;
        Log.i(TAG, "SetContext " + activity.getClass().getSimpleName());
    }

    public void SaveImage() {
        Log.i(TAG, "SaveImage");
    }

    public void UnityOpenCamera(boolean granted) {
        Log.i(TAG, "UnityOpenCamera " + granted);
    }

    public void PickFromGallery(Activity activity) {
        Log.i(TAG, "PickFromGallery");
    }

    public void PhotoRequestEnd(boolean granted) {
        Log.i(TAG, "PhotoRequestEnd " + granted);
    }

    public String getFilePathFromUri(Uri uri) {
        return uri.getPath();
    }

    public void SelectImage(String path) {
        Log.i(TAG, "SelectImage " + path);
    }
}
