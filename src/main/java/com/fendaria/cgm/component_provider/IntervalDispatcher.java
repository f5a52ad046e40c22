/*
 * Fans a single evInterval call out to every registered listener in registration order; all three
 * methods lock on the dispatcher, so other threads cannot change the list mid-loop.
 */
package com.fendaria.cgm.component_provider;

import com.fendaria.cgm.time.IntervalListener;
import com.fendaria.cgm.time.IntervalSource;

import java.util.ArrayList;

final class IntervalDispatcher implements IntervalListener, IntervalSource
{
	private ArrayList<IntervalListener> listeners = new ArrayList<IntervalListener>();

	IntervalDispatcher()
	{}

	IntervalDispatcher( byte _unused )
	{
		this();
	}

	@Override
	public final synchronized void registerIntervalListener( IntervalListener _listener )
	{
		// Duplicates are kept, so a listener added twice is called twice, and one remove drops
		// only one copy.
		listeners.add( _listener );
	}

	@Override
	public final synchronized void unregisterIntervalListener( IntervalListener _listener )
	{
		listeners.remove( _listener );
	}

	@Override
	public final synchronized void evInterval()
	{
		for( IntervalListener listener : listeners )
		{
			listener.evInterval();
		}
	}
}
