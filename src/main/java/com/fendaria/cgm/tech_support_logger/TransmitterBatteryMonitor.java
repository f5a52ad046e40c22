/*
 * Logs the latest transmitter battery on a periodic interval callback, at most once a day, using a
 * timestamp in seconds kept in app settings. setTransmitterBattery supplies the value; evInterval
 * checks the elapsed time, logs, and then stores the new timestamp, whether or not a battery was
 * set.
 */
package com.fendaria.cgm.tech_support_logger;

import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.time.IntervalListener;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.TransmitterBattery;

import java.util.concurrent.TimeUnit;

/**
 * Logs the transmitter's battery level at most once every 24 hours.
 */
public class TransmitterBatteryMonitor implements IntervalListener
{
    private TransmitterBattery m_transmitterBattery;
    private AppSettings m_keyValueAccessor;

    public TransmitterBatteryMonitor(AppSettings keyValueAccessor)
    {
        m_keyValueAccessor = keyValueAccessor;
    }

    @Override
    public void evInterval()
    {

        //Log the transmitter's battery level every 24 hours
        long currentTimeMS = SystemTime.getCurrentSystemTime().getTimeInSeconds();
        // Times are in seconds and 24 hours is 86400; with a stored stamp of 1000, logging happens
        // only once the current time is 87401 or later.
        if(currentTimeMS > m_keyValueAccessor.getTransmitterBatteryLogTimeStamp() + TimeUnit.HOURS.toSeconds(24))
        {
            logBatteryLevel();
            m_keyValueAccessor.setTransmitterBatteryLogTimeStamp(SystemTime.getCurrentSystemTime().getTimeInSeconds());
        }
    }

    /**
     * Only stores the value; it is logged at the next interval that passes the 24-hour check.
     */
    public void setTransmitterBattery(TransmitterBattery transmitterBattery)
    {
        m_transmitterBattery = transmitterBattery;
    }

    private void logBatteryLevel()
    {
        TechSupportLogger.logTransmitterBatteryLevel(m_transmitterBattery);
    }
}
