// Stand-in for Unity's player activity: as Unity does, it becomes UnityPlayer.currentActivity when
// created. The engine's view is not rebuilt.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
