package com.garvario.tamerhussni2016;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the current-time view while playback is paused: start() runs the screen's tick, which
 * toggles the view between visible and invisible, now and then every half second; stop() ends it,
 * and the caller then shows the view.
 */
final class ProgressTicker {
    private static final int BLINK_INTERVAL = 500;

    /**
     * Bound to the main looper, so the tick touches views on the UI thread whichever thread built
     * the ticker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            tick.run();
            // Reschedules itself after every tick until stop() removes it.
            handler.postDelayed(this, BLINK_INTERVAL);
        }
    };

    ProgressTicker(Runnable tick) {
        this.tick = tick;
    }

    void start() {
        // Removing first keeps repeated start() calls from running two chains, which would double
        // the blink rate.
        handler.removeCallbacks(repeat);
        handler.post(repeat);
    }

    void stop() {
        handler.removeCallbacks(repeat);
    }
}
