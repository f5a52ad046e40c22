/*
 * Converts one Meter entry into a record for bulk posting. The recorded and meter timestamps are
 * each formatted as local and Zulu ISO 8601 text. The transmitter id and time go into inherited
 * state alongside the meter value and its entry type string.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.public_data;

import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostTransmittedRecord;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.Meter;

public class DataPostMeterRecord extends DataPostTransmittedRecord
{
    private String RecordedDisplayTime;
    private String RecordedSystemTime;
    private String MeterSystemTime;
    private String MeterDisplayTime;
    private int Value;
    private String EntryType;

    public DataPostMeterRecord(Meter meter) {
        RecordedDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(meter.getRecordedTimeStamp().getTimeInSeconds());
        RecordedSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(meter.getRecordedTimeStamp().getTimeInSeconds());
        // setMeterTime fills both meter time fields from the same seconds value, so the two
        // strings describe one instant.
        setMeterTime(meter.getMeterTimeStamp().getTimeInSeconds());
        TransmitterId = meter.getTransmitterID().toString();

        setTransmitterTime(meter.getTransmitterTimeStamp().getTimeInSeconds());

        // Unlike the glucose records, the meter value is copied without any range check.
        Value = meter.getMeterValue();
        EntryType = meter.getMeterEntryType().getStringifiedMeterEntryType();
    }

    private void setMeterTime(long meterTime) {
        MeterSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(meterTime);
        MeterDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(meterTime);
    }

    @Override
    public String getRecordedDisplayTime() {
        return RecordedDisplayTime;
    }
}
