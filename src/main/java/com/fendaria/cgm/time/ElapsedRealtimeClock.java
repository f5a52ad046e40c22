/*
 * Static access point for elapsed realtime in milliseconds that delegates to a replaceable
 * provider; TimeSyncer and TimePoint.now read through it.
 */
package com.fendaria.cgm.time;

public final class ElapsedRealtimeClock {

    /**
     * Uses the system provider until setProvider replaces it for all later callers.
     */
    private static ElapsedRealtimeProvider s_provider = new SystemElapsedRealtimeProvider();

    public static void setProvider(final ElapsedRealtimeProvider provider) {
        s_provider = provider;
    }

    public static long elapsedRealtime() {
        return s_provider.elapsedRealtime();
    }

    private ElapsedRealtimeClock() { /* help defend against instantiation */}
}
