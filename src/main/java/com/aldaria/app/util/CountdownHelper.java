package com.aldaria.app.util;

import android.os.CountDownTimer;

/**
 * A countdown that tells how it ended: onFinish(false) when the time ran out, onFinish(true) when
 * cancel() stopped it while it was running.
 */
public abstract class CountdownHelper {

    private final CountDownTimer timer;

    private boolean running;

    public CountdownHelper(long millisInFuture, long countDownInterval) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountdownHelper.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                running = false;
                CountdownHelper.this.onFinish(false);
            }
        };
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish(Boolean byUser);

    /** Starts again from the full time if already running. */
    public void start() {
        timer.cancel();
        running = true;
        timer.start();
    }

    public void cancel() {
        timer.cancel();
        if (running) {
            running = false;
            onFinish(true);
        }
    }
}
