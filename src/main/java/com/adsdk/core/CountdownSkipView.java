/*
 * Counts down on the main looper. start posts a tick that lowers remainingSeconds, redraws and
 * posts itself again a second later until the count reaches zero, then tells the finished
 * listener. While seconds remain, onDraw draws a ring whose sweep is the remaining share of
 * totalSeconds, with the number inside it. At zero it draws a cross instead, and only then does a
 * tap reach the skip listener. setTotalSeconds has to come before start, and detaching the view
 * from its window stops the ticks.
 */
package com.adsdk.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A round control that counts down the given seconds with a shrinking ring, then shows a cross
 * that skips when tapped.
 */
public class CountdownSkipView extends View {

    public interface OnCountdownFinishedListener {
        void onCountdownFinished();
    }

    public interface OnSkipClickListener {
        void onSkipClick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int totalSeconds;
    private int remainingSeconds;
    private int textSize;
    private int iconSize;
    private int progressColor;
    private int textColor;
    private int iconColor;
    private OnCountdownFinishedListener finishedListener;
    private OnSkipClickListener skipClickListener;

    /**
     * With 5 total seconds, the ticks at 1 to 5 s leave 4, 3, 2, 1 and 0. The fifth tick draws the
     * cross, does not post again and calls finishedListener once.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            invalidate();
            if (remainingSeconds > 0) {
                handler.postDelayed(this, 1000);
            } else if (finishedListener != null) {
                finishedListener.onCountdownFinished();
            }
        }
    };

    public CountdownSkipView(Context context) {
        super(context);
        setOnClickListener(v -> {
            // Taps during the countdown do nothing. The skip listener can fire only once the count
            // is at zero or below.
            if (remainingSeconds <= 0 && skipClickListener != null) {
                skipClickListener.onSkipClick();
            }
        });
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
        remainingSeconds = totalSeconds;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public void setOnCountdownFinishedListener(OnCountdownFinishedListener listener) {
        finishedListener = listener;
    }

    public void setOnSkipClickListener(OnSkipClickListener listener) {
        skipClickListener = listener;
    }

    public void start() {
        // Removing any pending tick first stops a repeated start from running two chains of ticks,
        // which would lower the count twice each second.
        handler.removeCallbacks(tick);
        remainingSeconds = totalSeconds;
        // With totalSeconds 0 the cross shows at once, and the first tick a second later lowers
        // the count to -1 and still calls the finished listener.
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the tick chain, so a detached view never calls the finished listener. Only another
        // start resumes the countdown, and it begins again from totalSeconds.
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (remainingSeconds > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(progressColor);
            // The inset of 4 keeps the 4-wide stroke inside the view's bounds.
            ring.set(4, 4, getWidth() - 4, getHeight() - 4);
            // The sweep starts at -90 degrees, the top of the ring, and runs clockwise. With 3 of
            // 5 seconds left it covers 360 * 3 / 5 = 216 degrees. Math.max keeps the divisor at
            // least 1.
            canvas.drawArc(ring, -90, 360f * remainingSeconds / Math.max(1, totalSeconds), false, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative, so subtracting half of descent + ascent moves the baseline down
            // and centres the digits vertically on cy.
            canvas.drawText(String.valueOf(remainingSeconds), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(iconColor);
            // The two diagonals span iconSize in each direction, centred on the view.
            float half = iconSize / 2f;
            canvas.drawLine(cx - half, cy - half, cx + half, cy + half, paint);
            canvas.drawLine(cx - half, cy + half, cx + half, cy - half, paint);
        }
    }
}
