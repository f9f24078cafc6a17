/*
 * Extends the Unity player activity and routes system results into UnityHelper and the Unity
 * scene. onCreate gives the activity to UnityHelper and replaces the StrictMode VM policy.
 * onNewIntent forwards each new intent's extras and data to Firebase's MessageForwardingService.
 * Permission results are dispatched by request code to image saving, camera, gallery and photo
 * handlers. A successful activity result whose code matches a RequestMode ordinal passes a picked
 * image path to UnityHelper.
 */
package com.unity3d.player;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.Toast;

import com.google.firebase.messaging.MessageForwardingService;
import com.mavericks.molasdk.UnityHelper;

public class LocalActivity extends UnityPlayerActivity {

    private static final String TAG = "LocalActivity";


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        UnityHelper.getInstance().SetContext(this);

        // A builder with nothing enabled replaces any earlier VM policy with one that detects no
        // violations.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's extras and data are copied onto an intent with the receive action and
        // queued for MessageForwardingService.
        Intent service = new Intent(this, MessageForwardingService.class);
        service.setAction("com.google.android.c2dm.intent.RECEIVE");
        service.putExtras(intent);
        service.setData(intent.getData());
        MessageForwardingService.enqueueWork(this, service);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] result) {
        super.onRequestPermissionsResult(requestCode, permission, result);

        // This branch checks the write-storage permission directly instead of reading result, so
        // it follows the current grant state whatever was requested.
        if (requestCode == 9527) {

            boolean permissionResult = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            // PermissionDined runs before the failure report. On a grant the image is saved;
            // otherwise Unity receives OnPhotoSaveCallback with false and a toast is shown.
            if (!permissionResult) UnityHelper.PermissionDined(this);

            if (permissionResult) {
                UnityHelper.getInstance().SaveImage();
            } else {
                UnityPlayer.UnitySendMessage("UnityNativeInterface", "OnPhotoSaveCallback", "false");
                Toast.makeText(this, "Sorry，Image  save failed", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 123) {
            // An empty result array, as delivered when the request is interrupted, counts as
            // denied here and in the branches below.
            if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                UnityHelper.getInstance().SaveImage();
            } else {
                UnityPlayer.UnitySendMessage("UnityNativeInterface", "OnPhotoSaveCallback", "false");
                Toast.makeText(this, "Sorry，Image  save failed", Toast.LENGTH_SHORT).show();
            }
        }
        // These are plain ifs, but the codes differ, so at most one branch runs for a given
        // result.
        if (requestCode == 321) {
            if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                UnityHelper.getInstance().UnityOpenCamera(true);
            } else {
                UnityHelper.getInstance().UnityOpenCamera(false);
            }
        }
        // A denied gallery request sends no callback at all. Only a granted one opens the
        // picker.
        if (requestCode == 132) {
            if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                UnityHelper.getInstance().PickFromGallery(this);
            }
        }
        // Both outcomes are reported, unlike the gallery code above.
        if (requestCode == 1321) {
            if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                UnityHelper.getInstance().PhotoRequestEnd(true);
            } else {
                UnityHelper.getInstance().PhotoRequestEnd(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode < UnityHelper.RequestMode.values().length) {
            // The request code is used directly as an index into the RequestMode constants, so
            // each request code must equal the ordinal of its mode; results for other request
            // codes are not this activity's and are skipped.
            UnityHelper.RequestMode requestMode = UnityHelper.RequestMode.values()[requestCode];
            switch (requestMode) {

                // Only AddFeedbackItem is handled. A result with no data URI, or a URI whose path
                // resolves to null, is dropped with no callback.
                case AddFeedbackItem:
                    //获取图片路径
                    if (data.getData() != null) {
                        Uri selectedImage = data.getData();
                        String path = UnityHelper.getInstance().getFilePathFromUri(selectedImage);
                        if (null != path) UnityHelper.getInstance().SelectImage(path);
                    }
                    break;
            }
        }
    }
}
