package com.meltarix.portal.util;

import android.os.SystemClock;

/**
 * The clocks, as an instance so callers can be tested with a substituted one.
 */
public class TimeProvider {

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds since boot, not counting deep sleep and unaffected by wall-clock changes.
     */
    public long getUptimeMillis() {
        return SystemClock.uptimeMillis();
    }
}
