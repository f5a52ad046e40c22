/*
 * When CgmService binds, passes the builder's IntervalDispatcher to it through CgmBinder as its
 * interval listener.
 */
package com.fendaria.cgm.component_provider;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CgmServiceConnection implements ServiceConnection
{
    private final IntervalDispatcher intervalDispatcher;

    public CgmServiceConnection(IntervalDispatcher intervalDispatcher)
    {
        this.intervalDispatcher = intervalDispatcher;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The cast holds because CgmService.onBind returns its CgmBinder within the same process.
        CgmBinder binder = (CgmBinder) service;
        binder.setIntervalListener(intervalDispatcher);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
    }
}
