/*
 * Runnable posted on each heartbeat that calls the service's interval listener while holding the
 * service wake lock, then logs how long the call took.
 */
package com.fendaria.cgm.component_provider;

import android.os.SystemClock;

import com.fendaria.cgm.log.Log2;

import java.util.concurrent.TimeUnit;

final class HeartbeatTask implements Runnable
{
	private CgmService service;

	HeartbeatTask( CgmService _service )
	{
		service = _service;
	}

	HeartbeatTask( CgmService _service, byte _unused )
	{
		this( _service );
	}

	@Override
	public final void run()
	{
		// With no listener set, the heartbeat does nothing and never takes the wake lock.
		if ( service.m_listener != null )
		{
			long start = SystemClock.elapsedRealtime();
			// The timed acquire lets the lock lapse after WAKE_LOCK_TIME minutes even if
			// evInterval never returns.
			service.m_wakeLock.acquire( TimeUnit.MINUTES.toMillis( CgmService.WAKE_LOCK_TIME ) );
			try
			{
				Log2.d( "CgmService", "heartbeat" );
				service.m_listener.evInterval();
			} finally
			{
				Log2.i( "CgmService", "Class:HeartbeatTask, Time spent in sleep(ms): " +
						(SystemClock.elapsedRealtime() - start) );
				// If evInterval outlasted that timeout, the lock has already lapsed, so release is
				// skipped and an error logged instead.
				if ( service.m_wakeLock.isHeld() )
				{
					service.m_wakeLock.release();
				} else
				{
					Log2.e( "CgmService", "Class:HeartbeatTask, wake lock has been released after " +
							CgmService.WAKE_LOCK_TIME + "minutes" );
				}
			}
		}
	}

}
