/*
 * Lets tests fire interval callbacks on demand: the code under test registers its listener, and
 * notifyInterval calls it once per invocation.
 */
package com.fendaria.cgm.test;

import com.fendaria.cgm.time.IntervalListener;
import com.fendaria.cgm.time.IntervalSource;

/** Holds a single interval listener and forwards interval events to it. */
final class IntervalListenerRegistry implements IntervalSource
{
    private IntervalListener intervalListener;

    /**
     * The handler argument is not stored.
     */
    IntervalListenerRegistry(TestRequestHandler testRequestHandler)
    {
    }


    @Override
    public final void registerIntervalListener(IntervalListener listener)
    {
        intervalListener = listener;
    }

    @Override
    public final void unregisterIntervalListener(IntervalListener listener)
    {
        // Clears the slot whatever listener is passed in.
        intervalListener = null;
    }

    protected final void notifyInterval()
    {
        // Throws NullPointerException if no listener is registered.
        intervalListener.evInterval();
    }
}
