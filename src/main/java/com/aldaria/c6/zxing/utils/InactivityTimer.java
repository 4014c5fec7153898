package com.aldaria.c6.zxing.utils;

import android.app.Activity;
import android.os.Handler;

/**
 * Closes the scanner after five minutes without a read, so the camera is not left running.
 * Each onActivity() starts the five minutes again.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler();
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        onActivity();
    }

    public synchronized void onActivity() {
        cancel();
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public synchronized void cancel() {
        handler.removeCallbacks(finishTask);
    }

    public void shutdown() {
        cancel();
    }
}
