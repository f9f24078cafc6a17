// Stand-in for AppLovin MAX's native ad view: the binder's layout, its title, body, icon and
// call-to-action filled with the ad's assets. Without a binder it is a plain title line. The ad's
// impression (and its revenue) happens when the view is first attached to a window.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;
    private Runnable impression;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        if (binder != null) {
            LayoutInflater.from(context).inflate(binder.layoutId, this, true);
        } else {
            TextView title = new TextView(context);
            title.setTextColor(Color.BLACK);
            addView(title);
        }
    }

    void render(String title, String body, String callToAction, View.OnClickListener onClick, Runnable onImpression) {
        impression = onImpression;
        if (binder == null) {
            ((TextView) getChildAt(0)).setText(title);
            setOnClickListener(onClick);
            return;
        }
        setText(binder.titleTextViewId, title);
        setText(binder.bodyTextViewId, body);
        setText(binder.callToActionButtonId, callToAction);
        View cta = binder.callToActionButtonId == 0 ? null : findViewById(binder.callToActionButtonId);
        if (cta != null) {
            cta.setOnClickListener(onClick);
        }
        ImageView icon = binder.iconImageViewId == 0 ? null : findViewById(binder.iconImageViewId);
        if (icon != null) {
            icon.setImageDrawable(new ColorDrawable(Color.rgb(30, 136, 229)));
        }
    }

    private void setText(int id, String text) {
        TextView view = id == 0 ? null : findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (impression != null) {
            Runnable once = impression;
            impression = null;
            once.run();
        }
    }
}
