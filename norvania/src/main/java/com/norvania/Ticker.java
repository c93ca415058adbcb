package com.norvania;

import android.os.Handler;

/**
 * Calls the listener about every 100 ms while enabled. dt is the real time since the previous
 * tick, in seconds.
 */
public class Ticker {

    public static interface Listener {
        void onTick(float dt);
    }

    public Ticker(Listener listener) {
        super();

        this.listener = listener;
    }

    public void setEnabled(boolean value) {
        if (enabled != value) {
            enabled = value;

            if (enabled) {
                then = System.currentTimeMillis();
                handler.postDelayed(callback, period);
            } else {
                handler.removeCallbacks(callback);
            }
        }
    }

    public boolean getEnabled() { return enabled; }

    // private data
    private Listener listener;

    private boolean enabled = false;
    /**
     * Bound to the Looper of the thread that constructs the Ticker, so ticks run on that thread.
     */
    private Handler handler = new Handler();
    private long then;
    private final Runnable callback = new Runnable() {
        @Override
        public void run() {
            // A run that finds the ticker disabled stops here.
            if (enabled) {
                long now = System.currentTimeMillis();
                // Milliseconds to seconds, e.g. 105 ms since the last tick gives dt = 0.105.
                float dt = (now - then) / 1000.0f;

                then = now;

                listener.onTick(dt);

                // onTick may have disabled the ticker; a later enable posts a run of its own.
                if (enabled)
                    handler.postDelayed(callback, period);
            }
        }
    };

    private static final int period = 100;
}
