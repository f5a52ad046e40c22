package com.fendaria.monitor;

import android.os.Environment;

import com.fendaria.cgm.alerts.AlertList;
import com.fendaria.cgm.alerts.AlertManager;
import com.fendaria.cgm.alerts.AlertUpdateCallback;
import com.fendaria.cgm.alerts.DiskSpaceProvider;
import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.time.IntervalListener;
import com.fendaria.cgm.time.IntervalSource;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

import java.io.File;
import java.util.ArrayList;

/**
 * DiskSpaceMonitor
 *
 * This monitor checks the current available disk space.
 */

public final class DiskSpaceMonitor implements AlertManager {

    /**
     * Factory pattern used to decouple construction from logic for this class and any class that
     * contains it.
     *
     * @param heartBeat Interval source
     *
     * @return New DiskSpaceMonitor instance.
     */
    static public DiskSpaceMonitor create( IntervalSource heartBeat ) {
        return new DiskSpaceMonitor( heartBeat );
    }

    /**
     * Registers the periodic check listener with the heart beat source.
     *
     * @param heartBeat Service class heartbeat.
     *
     */
    private DiskSpaceMonitor( IntervalSource heartBeat ) {

        // Field initializers run before this body, so m_heartBeatListener is already set here.
        heartBeat.registerIntervalListener( m_heartBeatListener );
        m_heartBeat = heartBeat;

        m_diskSpaceProvider = new DiskSpaceProvider() {

            @Override
            public long getFreeDiskSpaceBytes() {
                // getDataDirectory returns the internal storage directory
                File path = Environment.getDataDirectory();
                // Bytes usable by this app on the data partition. File returns 0 if the path names
                // no partition, which reads as below the severe limit.
                long freeBytes = path.getUsableSpace();
                return freeBytes;
            }
        };
    }

    /**
     * onAppEnteredForeground
     */
    @Override
    final public void onAppEnteredForeground() {
        // Check disk space and dispatch alerts as needed
        dispatchAlerts( checkDiskSpace() );
    }

    /**
     * setDiskSpaceProvider
     *
     * Replaces the source of the free disk space value.
     *
     * @param diskSpaceProvider
     */
    @Override
    public final void setDiskSpaceProvider(DiskSpaceProvider diskSpaceProvider ) {
        // Affects both checkDiskSpace and isDiskSpaceCriticallyLow from their next call on.
        m_diskSpaceProvider = diskSpaceProvider;
    }

    /**
     * setHeartBeatSource
     *
     * Moves the periodic check listener from the current heart beat source to the given one.
     *
     * @param heartBeat
     */
    @Override
    public final void setHeartBeatSource(IntervalSource heartBeat ) {
        // Unregister first so the listener is never driven by two sources.
        m_heartBeat.unregisterIntervalListener( m_heartBeatListener );
        m_heartBeat = heartBeat;
        m_heartBeat.registerIntervalListener( m_heartBeatListener );
    }

    /**
     * dispatchAlerts
     *
     * When an Alert should be dispatched to registered listeners, this method should be called.
     * This method will be called by the PeriodicCheckListener and onAppEnteredForeground().
     *
     * @param pActiveAlerts.
     */
    final void dispatchAlerts( ArrayList<AlertInstanceInformation> pActiveAlerts ) {
        // Every callback receives the same AlertList. Callbacks must not register or unregister
        // during dispatch, or the ArrayList iteration throws ConcurrentModificationException.
        AlertList list = AlertList.createAlertList( pActiveAlerts );

        // Dispatch the event to the listeners
        for ( AlertUpdateCallback cb : m_listeners ) {
            cb.evAlertData( list );
        } // end for every listener
    }

    /**
     * registerAlertUpdateCallback
     *
     * Adds an AlertUpdateCallback as a data sink for alert events.
     *
     * @param callback Data sink for AlertManager data.
     */
    @Override
    public final void registerAlertUpdateCallback(AlertUpdateCallback callback) {

        // Duplicates are not checked: a callback added twice is called twice, and each remove
        // drops only one entry.
        m_listeners.add( callback );
    }

    /**
     * unregisterAlertUpdateCallback
     *
     * Removes the AlertUpdateCallback from the list of data sinks.
     *
     * @param callback Data sink for AlertManager data.
     */
    @Override
    public final void unregisterAlertUpdateCallback( AlertUpdateCallback callback ) {

        m_listeners.remove( callback );
    }

    /**
     * isDiskSpaceCriticallyLow
     *
     * Checks if the disk space is critically low.
     *
     * @return boolean indicating if disk space is critically low.
     */
    @Override
    public final boolean isDiskSpaceCriticallyLow() {
        // Float division, then truncation: 20,971,519 bytes is 19.99 MB, truncated to 19, which
        // counts as critically low. The 20 MB limit matches the severe band in checkDiskSpace.
        final double BYTES_PER_MEGABYTE = (1024 * 1024);
        int freeDiskSpaceInMB
                = (int)( m_diskSpaceProvider.getFreeDiskSpaceBytes() / BYTES_PER_MEGABYTE);

        return freeDiskSpaceInMB < 20;
    }

    /**
     * checkDiskSpace
     *
     * Apply business rules to the available disk space to generate alerts.
     *
     * @return List of active alerts.
     */
    final ArrayList<AlertInstanceInformation> checkDiskSpace() {

        // 1 kB = 1024; 1 MB = 1024 kB
        final double BYTES_PER_MEGABYTE = (1024 * 1024);

        // Get available disk space
        long freeDiskSpaceBytes = m_diskSpaceProvider.getFreeDiskSpaceBytes();

        // Convert bytes to MB
        int freeDiskSpaceInMB = (int)( freeDiskSpaceBytes / BYTES_PER_MEGABYTE);

        // The result is never empty, since exactly one band below always applies.
        ArrayList<AlertInstanceInformation> alertList = new ArrayList<>();

        // At 250 MB or more there is one alert. From 100 to 249 it is DiskSpaceAboveSecondLimit
        // plus DiskSpaceBelowFirstLimit, and from 20 to 99 DiskSpaceAboveSevereLimit plus
        // DiskSpaceBelowSecondLimit. Under 20 only DiskSpaceBelowSevereLimit is raised. Below 250
        // MB the low state is logged on every check.
        if ( freeDiskSpaceInMB >= 250 ) {
            alertList.add( new AlertInstanceInformation( AlertKind.DiskSpaceAboveFirstLimit ));
        } else if ( freeDiskSpaceInMB >= 100 ) {
            alertList.add( new AlertInstanceInformation( AlertKind.DiskSpaceAboveSecondLimit ));
            AlertKind alert = AlertKind.DiskSpaceBelowFirstLimit;
            TechSupportLogger.logDiskSpaceLow( alert );
            alertList.add( new AlertInstanceInformation( alert ));
        } else if ( freeDiskSpaceInMB >= 20 ) {
            alertList.add( new AlertInstanceInformation( AlertKind.DiskSpaceAboveSevereLimit ));
            AlertKind alert = AlertKind.DiskSpaceBelowSecondLimit;
            TechSupportLogger.logDiskSpaceLow( alert );
            alertList.add( new AlertInstanceInformation( alert ));
        } else {
            AlertKind alert = AlertKind.DiskSpaceBelowSevereLimit;
            TechSupportLogger.logDiskSpaceLow( alert );
            alertList.add( new AlertInstanceInformation( alert ));
        }

        return alertList;
    }

    // Reference to the heart beat source for the listener
    private IntervalSource m_heartBeat;

    // DiskSpaceProvider
    private DiskSpaceProvider m_diskSpaceProvider;

    // AlertUpdateCallback listeners
    private ArrayList<AlertUpdateCallback> m_listeners = new ArrayList<>();

    // Listeners driven by the heart beat stored for later use
    // Periodic check listener
    private IntervalListener m_heartBeatListener = new PeriodicCheckListener( this );
}
