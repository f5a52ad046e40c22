package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.cgm.tx.message.CalBoundsResponse;

/**
 * Builds the calibration bounds record from a cal bounds response, with its times on the phone
 * clock.
 */
public final class CalBoundsFactory
{
    private CalBoundsFactory()
    {
    }

    /**
     * Returns null for a null response, so a connection without bounds keeps the stored ones. A
     * last calibration time of 0 means there has been no calibration.
     */
    public static CalBounds create(CalBoundsResponse response, TransmitterTimeMapping syncTime)
    {
        if (response == null)
        {
            return null;
        }

        SystemTime lastCalibrationTime = null;
        if (response.getLastCalibrationTime() != 0)
        {
            lastCalibrationTime = TransmitterTimeMapping.convertSystemTime(syncTime,
                    new TransmitterTime(response.getLastCalibrationTime()));
        }

        return new CalBounds(syncTime.getSystemTime(),
                             response.getBgWeight(),
                             response.getCalBoundError0(),
                             response.getCalBoundError1(),
                             response.getCalBoundMin(),
                             response.getCalBoundMax(),
                             response.getLastBloodGlucose(),
                             lastCalibrationTime);
    }
}
