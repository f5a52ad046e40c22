/*
 * On each heartbeat broadcast, posts the service's heartbeat task to its handler and then
 * schedules the next heartbeat.
 */
package com.fendaria.cgm.component_provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fendaria.cgm.log.Log2;

class HeartbeatReceiver extends BroadcastReceiver
{
	private CgmService service;

	HeartbeatReceiver( CgmService _service )
	{
		service = _service;
	}

	@Override
	public void onReceive( Context _context, Intent _intent )
	{
		Log2.d( "CgmService", "Heartbeat onReceive" );

		// The next heartbeat is fixed before posting: 300000 ms, or five minutes, after this
		// broadcast arrived.
		long nextHeartbeat = SystemClock.elapsedRealtime() + 300000L;
		try
		{
			service.m_handler.post(service.m_heartbeatTask );
		}
		finally
		{
			// Called in finally so the chain of heartbeats goes on even if posting throws.
			service.createNextHeartbeat( nextHeartbeat );
		}
	}
}
