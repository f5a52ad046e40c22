/*
 * Binder for CgmService; setIntervalListener stores the listener in the service field that
 * HeartbeatTask reads on each heartbeat.
 */
package com.fendaria.cgm.component_provider;

import android.os.Binder;

import com.fendaria.cgm.time.IntervalListener;

public final class CgmBinder extends Binder
{
	final CgmService service;

	public CgmBinder( CgmService _service )
	{
		service = _service;
	}

	public final void setIntervalListener( IntervalListener _listener )
	{
		service.m_listener = _listener;
	}

}
