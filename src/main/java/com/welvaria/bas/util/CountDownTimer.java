package com.welvaria.bas.util;

import android.os.Handler;

/**
 * A count-down that can be paused and resumed. It steps every tickInterval ms on the looper of the
 * thread that made it, and reports onTick (with the time left) whenever at least
 * countDownInterval ms have passed since the last report (0: at every step), then onFinish.
 */
public abstract class CountDownTimer {
    private final long countDownInterval;
    private final long tickInterval;
    private final Handler handler = new Handler();
    private long millisLeft;
    private long sinceTick;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            millisLeft -= tickInterval;
            if (millisLeft <= 0) {
                millisLeft = 0;
                running = false;
                onFinish();
                return;
            }
            sinceTick += tickInterval;
            if (sinceTick >= countDownInterval) {
                sinceTick = 0;
                onTick(millisLeft);
            }
            handler.postDelayed(this, tickInterval);
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval, long tickInterval) {
        this.millisLeft = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.tickInterval = tickInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /** A count-down of no time finishes at once. */
    public final void start() {
        if (millisLeft <= 0) {
            onFinish();
        } else {
            resume();
        }
    }

    /** Stops for good. */
    public final void cancel() {
        pause();
        millisLeft = 0;
    }

    public final void pause() {
        running = false;
        handler.removeCallbacks(step);
    }

    public final void resume() {
        if (!running && millisLeft > 0) {
            running = true;
            handler.postDelayed(step, tickInterval);
        }
    }
}
