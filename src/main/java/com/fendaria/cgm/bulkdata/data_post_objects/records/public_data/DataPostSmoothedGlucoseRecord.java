/*
 * Wraps a transmitter id, transmitter time and glucose value supplied directly by the caller.
 * Values outside 39 to 401 inclusive are replaced by 0.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.public_data;

import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostTransmittedRecord;

public class DataPostSmoothedGlucoseRecord extends DataPostTransmittedRecord
{
    private String RecordVersion = "1.0";

    private int Value;

    public DataPostSmoothedGlucoseRecord(String transmitterId, long transmitterTime, int glucoseValue) {
        TransmitterId = transmitterId;
        setTransmitterTime(transmitterTime);
        Value = glucoseValue;

        if (Value < 39 || Value > 401) {
            Value = 0;
        }
    }

    /**
     * Returns null because this record holds no recorded time.
     */
    @Override
    public String getRecordedDisplayTime() {
        return null;
    }
}
