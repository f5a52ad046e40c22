/*
 * Receives an evInterval call from an IntervalSource it registered with.
 */
package com.fendaria.cgm.time;

public interface IntervalListener {
    public void evInterval();
}
