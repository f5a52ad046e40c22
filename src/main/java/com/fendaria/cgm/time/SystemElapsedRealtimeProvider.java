package com.fendaria.cgm.time;

final class SystemElapsedRealtimeProvider implements ElapsedRealtimeProvider {
    @Override
    public final long elapsedRealtime() {
        // This is the default provider, and it returns epoch milliseconds from the device clock.
        return System.currentTimeMillis();
    }
}
