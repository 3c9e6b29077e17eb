/*
 * Stand-in for Chromium's base library (org.chromium.base), part of the Crosswalk renderer that is
 * not rebuilt here: only what this project calls.
 */
package org.chromium.base;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
