/*
 * Source of elapsed realtime in milliseconds for ElapsedRealtimeClock.
 */
package com.fendaria.cgm.time;

public interface ElapsedRealtimeProvider {
    public abstract long elapsedRealtime();
}
