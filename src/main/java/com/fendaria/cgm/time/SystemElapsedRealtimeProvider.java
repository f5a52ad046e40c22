package com.fendaria.cgm.time;

import android.os.SystemClock;

final class SystemElapsedRealtimeProvider implements ElapsedRealtimeProvider {
    @Override
    public final long elapsedRealtime() {
        // This is the default provider, and it returns monotonic milliseconds since boot, including sleep.
        return SystemClock.elapsedRealtime();
    }
}
