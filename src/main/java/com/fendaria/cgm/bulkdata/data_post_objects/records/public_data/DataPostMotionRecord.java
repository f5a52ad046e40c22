/*
 * Copies one MotionDataRecord's activity counts, interval data and step count into a record for
 * bulk posting. It extends DataPostRecord rather than the transmitted-record base. It declares its
 * own TransmitterId and sets no transmitter time. Both of its times are local ISO 8601 strings
 * with no Zulu form.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.public_data;

import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecord;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.MotionDataRecord;

public class DataPostMotionRecord extends DataPostRecord
{
    private String RecordVersion = "1.0";

    private int ErrorCode;
    private int HighActivity;
    private int LowActivity;
    private int NoActivity;
    private int MotionTime;
    private int IntervalLength;
    private String IntervalEndReferenceTime;
    private int StepCount;
    private String RecordedTime;
    private String TransmitterId;

    public DataPostMotionRecord(MotionDataRecord motionDataRecord) {
        ErrorCode = motionDataRecord.getErrorCode();
        HighActivity = motionDataRecord.getHighActivity();
        LowActivity = motionDataRecord.getLowActivity();
        // The motion time is cast to int so it fits this field.
        MotionTime = (int) motionDataRecord.getMotionTime();
        IntervalLength = motionDataRecord.getIntervalLength();
        IntervalEndReferenceTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(motionDataRecord.getEndReferenceTime());
        NoActivity = motionDataRecord.getNoActivity();
        StepCount = motionDataRecord.getStepCount();
        RecordedTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(motionDataRecord.getRecordedTimeStamp().getTimeInSeconds());
        TransmitterId = motionDataRecord.getTransmitterID().toString();
    }

    /**
     * Reports the local recorded time, in the same way the other records report theirs.
     */
    @Override
    public String getRecordedDisplayTime() {
        return RecordedTime;
    }
}
