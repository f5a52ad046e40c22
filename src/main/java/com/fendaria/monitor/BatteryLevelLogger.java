package com.fendaria.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.fendaria.cgm.time.IntervalListener;
import com.fendaria.cgm.tech_support_logger.TechSupportLogSubtype;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

/**
 * Uses interval time to periodically log Android device battery levels to the Tech
 * Support Log. The logger contains a simple interval counter and is
 * not intended to be used with enormous interval counter values. The interval counter is
 * re-initialized based on the initialization of BatteryLevelLogger and isn't persisted in any
 * way to persistent data store.
 */
public class BatteryLevelLogger implements IntervalListener {
    static private final int COUNT = 12;

    final private Context m_appContext;

    /**
     * Starts at 0 so the very first interval logs at once.
     */
    private int m_countDown = 0;

    public BatteryLevelLogger( Context appContext ) {
        m_appContext = appContext;
    }

    /**
     * Called by the interval source every interval; logs the battery state once every
     * COUNT intervals.
     */
    @Override
    public final void evInterval() {
        // Counting from 0, call 1 reaches -1 and logs, calls 2 to 12 count 11 down to 1, and call
        // 13 reaches 0 and logs. The battery is logged on calls 1, 13, 25 and so on.
        m_countDown--;

        if ( m_countDown > 0 ) {
            return;
        }

        // Reset before reading, so an early return below still waits a full COUNT intervals.
        m_countDown = COUNT;

        logBatteryState();
    }

    /**
     * Simple helper to retrieve device battery level to get the battery percentage and write both
     * battery percentage and the current battery state (e.g. Charging) to tech support log.
     */
    private void logBatteryState() {

        // Get battery charge state and battery level
        Intent batteryIntent = m_appContext.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // With a null receiver the call only reads the sticky ACTION_BATTERY_CHANGED intent and
        // registers nothing. Null means no such intent exists, and nothing is logged.
        if ( batteryIntent == null ) {
            return;
        }

        // -1 marks a missing extra; a missing status maps to Unknown.
        int batteryStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // check for valid level and scale
        if ((level < 0) || (scale <= 0)) {
               return;
        }

        // Multiplying before dividing keeps integer precision. 199 of 200 gives 99, truncated
        // rather than rounded.
        int batteryLevelPercentage = level * 100 / scale;

        // Write battery state and battery level to the tech support log
        TechSupportLogger.logDeviceBatteryLevel(getBatteryStatus(batteryStatus), batteryLevelPercentage);
    }

    /**
     * Maps the raw battery status to a TechSupportLogSubtype value
     *
     * BATTERY_STATUS_NOT_CHARGING is not represented in TechSupportLogSubtype
     */
    private TechSupportLogSubtype getBatteryStatus( int batteryStatus ) {
        // BATTERY_STATUS_NOT_CHARGING and any unlisted value fall through to Unknown.
        switch( batteryStatus ) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return TechSupportLogSubtype.Charging;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return TechSupportLogSubtype.Discharging;
            case BatteryManager.BATTERY_STATUS_FULL:
                return TechSupportLogSubtype.FullyCharged;
            default:
                return TechSupportLogSubtype.Unknown;
        }
    }

}
