/*
 * Lets listeners subscribe to and unsubscribe from evInterval notifications.
 */
package com.fendaria.cgm.time;

public interface IntervalSource {
    public abstract void registerIntervalListener(final IntervalListener listener);
    public abstract void unregisterIntervalListener(final IntervalListener listener);
}
