/*
 * Shows a native ad full screen. The ad and its view come in through static fields that must be
 * set before the activity starts. The ad view fills the layout, and a 5-second countdown button
 * sits in the top-end corner. The button closes the screen only once the countdown ends. On
 * destroy, the ad is asked to schedule a reload and the static ad is cleared.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.adsdk.core.CountdownSkipView;
import com.adsdk.core.NativeInterstitialAd;
import com.prilaren.core.R;

public class OxNativeInterstitialActivity extends Activity {

    /**
     * Static, so the launching code can hand the ad over before the Activity exists.
     */
    public static NativeInterstitialAd nativeAd;
    public static View nativeAdView;

    public FrameLayout rootView;

    public CountdownSkipView countdownView;


    public static void setNativeAd(final NativeInterstitialAd nativeAd) {
        OxNativeInterstitialActivity.nativeAd = nativeAd;
    }

    public static void setNativeAdView(final View nativeAdView) {
        OxNativeInterstitialActivity.nativeAdView = nativeAdView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ox_native_interstitial);
        // 查找视图
        rootView = findViewById(R.id.root_view);

        // Clears any children from the layout before the ad view and the countdown are added.
        rootView.removeAllViews();
        rootView.setVisibility(View.VISIBLE);

        addNativeAdView();

        initCountdownView();

        // Added after the ad view, so the FrameLayout draws it on top.
        rootView.addView(countdownView);
    }

    public final void initCountdownView() {
        // A 45 dp square, with 25 dp from the top and 14 dp from the end. At density 2.75 the side
        // becomes round(123.75) = 124 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout
                .LayoutParams(dpToPx(45), dpToPx(45));
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        layoutParams.setMargins(0, dpToPx(25), dpToPx(14), 0);
        countdownView = new CountdownSkipView(this);
        countdownView.setLayoutParams(layoutParams);
        countdownView.setTotalSeconds(5);
        countdownView.setTextSize(spToPx(16));
        countdownView.setIconSize(dpToPx(18));
        countdownView.setProgressColor(Color.parseColor("#e67e22"));
        countdownView.setBackgroundColor(Color.parseColor("#33000000"));
        countdownView.setTextColor(Color.WHITE);
        countdownView.setIconColor(Color.WHITE);

        // the skip button only works once the countdown has finished
        countdownView.setOnCountdownFinishedListener(() -> {
            countdownView.setOnSkipClickListener(this::onSkipClicked);
        });

        countdownView.start();
    }

    public final void onSkipClicked() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the ad view from this layout, so it holds no destroyed screen and a new one can
        // take it.
        rootView.removeAllViews();
        // Tell the ad it was closed (it reports the close and loads again), then drop the static
        // reference so the next launch does not reuse it.
        if (nativeAd != null) {
            nativeAd.scheduleReload();
        }
        nativeAd = null;
    }

    public final void addNativeAdView() {
        // With no view set, only the countdown is shown.
        if (nativeAdView == null) return;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER;
        rootView.addView(nativeAdView, layoutParams);
    }

    /**
     * Converts with the display density and rounds to the nearest pixel. For example, 18 dp at
     * density 2.0 gives 36 px.
     */
    public final int dpToPx(int dipValue) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dipValue * density);
    }

    /**
     * Like dpToPx, but it uses scaledDensity, so the user's font scale also applies.
     */
    public final int spToPx(int spValue) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return Math.round(spValue * scaledDensity);
    }
}
