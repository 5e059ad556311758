/*
 * Schedules work on the main thread after a delay, so code running on pool threads can hand view
 * work to it.
 */
package com.velnelin.domestic;

import android.os.Handler;
import android.os.Looper;

public class FloatWindowController {
    /** Posts the runnable on the main looper after the delay in milliseconds. */
    public static void runDelayed(Runnable runnable, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }
}
