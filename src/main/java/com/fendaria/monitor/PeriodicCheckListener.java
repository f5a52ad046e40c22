package com.fendaria.monitor;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;

import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.time.IntervalListener;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * PeriodicCheckListener
 *
 * On every interval, logs high memory trim levels, checks the available disk space and
 * dispatches the resulting alerts. Once an hour it also flags the time base for
 * re-initialization.
 */
final class PeriodicCheckListener implements IntervalListener{

    /**
     * Called by the Interval Source every interval
     */
    @Override
    public final void evInterval() {

        // getMyMemoryState fills this object in place.
        ActivityManager.RunningAppProcessInfo myMemoryState = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState( myMemoryState );

        // Only trim levels above MODERATE are logged
        if ( myMemoryState.lastTrimLevel > ComponentCallbacks2.TRIM_MEMORY_MODERATE ) {
            TechSupportLogger.logMemoryLevel(myMemoryState.lastTrimLevel);
        }

        // Check for disk space
        ArrayList<AlertInstanceInformation> active = monitor.checkDiskSpace();
        // Alerts are dispatched on every interval, even when the result is unchanged.
        monitor.dispatchAlerts(active);

        // Every hour reset the need to initialize time base.
        m_minutesUntilTimeBase -= TimeUnit.MINUTES.toMinutes( 5 );
        // Each call counts as 5 minutes, so the time base is flagged on every 12th call (60 / 5).
        // That is hourly only if the source fires every five minutes.
        if ( m_minutesUntilTimeBase <= 0 ) {
            TimeBase.setNeedsToInitializeTimeBase();
            m_minutesUntilTimeBase = TimeUnit.HOURS.toMinutes(1);
        }
    }

    /**
     * Constructs the interval timer
     */
    PeriodicCheckListener( DiskSpaceMonitor monitor ) {

        // Called from DiskSpaceMonitor's field initializer before its constructor body runs, so
        // only store the reference here.
        this.monitor = monitor;

        // Starts at a full hour so the first call does not flag the time base.
        m_minutesUntilTimeBase = TimeUnit.HOURS.toMinutes(1);
    }

    // Private member data
    private DiskSpaceMonitor monitor;

    // Minutes left until the time base is flagged for re-initialization
    private long m_minutesUntilTimeBase;
}
