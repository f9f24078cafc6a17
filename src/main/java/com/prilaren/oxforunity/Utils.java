/*
 * UI-thread and layout helpers: one posts a task to the current activity's UI thread with
 * exceptions caught, the other turns a position code into a Gravity bitmask.
 */
package com.prilaren.oxforunity;

import android.view.Gravity;

public class Utils {
    static void safelyRunOnUiThread(Runnable task) {
        // An Exception thrown by the task is printed and swallowed on the UI thread, so the caller
        // never sees it.
        ContextHolder.activity().runOnUiThread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    static int getAdPosition(Integer position) {

        // Codes 0 to 8 each pick a fixed gravity, for example 3 gives BOTTOM | LEFT. Null shares
        // code 0's bottom centre. Any other value, such as 9, gives plain BOTTOM.
        if (position == null || position == 0) {
            return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else if (position == 1) {
            return Gravity.CENTER;
        } else if (position == 2) {
            return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (position == 3) {
            return Gravity.BOTTOM | Gravity.LEFT;
        } else if (position == 4) {
            return Gravity.BOTTOM | Gravity.RIGHT;
        } else if (position == 5) {
            return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        } else if (position == 6) {
            return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        } else if (position == 7) {
            return Gravity.TOP | Gravity.LEFT;
        } else if (position == 8) {
            return Gravity.TOP | Gravity.RIGHT;
        } else {
            return Gravity.BOTTOM;
        }
    }


}
