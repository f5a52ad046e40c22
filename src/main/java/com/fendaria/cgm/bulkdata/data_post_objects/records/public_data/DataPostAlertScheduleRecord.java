/*
 * Holds an array of alert schedule entries together with a version string and a local ISO 8601
 * recorded time. One constructor builds the record from raw values, and the other copies an
 * existing record.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.public_data;

import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecord;
import com.fendaria.cgm.model.ISO8601DateConverter;

@SuppressWarnings("WeakerAccess")
public class DataPostAlertScheduleRecord extends DataPostRecord
{
    private String RecordVersion;
    private String RecordedTime;
    private AlertScheduleList[] AlertScheduleList;

    public DataPostAlertScheduleRecord(String recordVersion, AlertScheduleList[] alertSchedule, long timestamp)
    {
        super();
        this.RecordVersion = recordVersion;
        this.AlertScheduleList = alertSchedule;
        // The timestamp goes through the same converter that the other records feed with seconds.
        this.RecordedTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(timestamp);
    }

    /**
     * The copy shares the source's array instead of making a new one, so a change to an element
     * shows in both records. The time string is taken as already formatted, so no conversion runs
     * again.
     */
    public DataPostAlertScheduleRecord(DataPostAlertScheduleRecord alertSchedule)
    {
        super();
        this.RecordVersion = alertSchedule.getRecordVersion();
        this.AlertScheduleList = alertSchedule.getDataPostAlertScheduleList();
        this.RecordedTime = alertSchedule.getRecordedDisplayTime();
    }

    private String getRecordVersion()
    {
        return RecordVersion;
    }

    private AlertScheduleList[] getDataPostAlertScheduleList()
    {
        return AlertScheduleList;
    }

    @Override
    public String getRecordedDisplayTime()
    {
        return RecordedTime;
    }
}
