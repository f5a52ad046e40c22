/*
 * Turns a debug log record into a postable error log entry with local and UTC timestamps, tag, row
 * id and message.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.private_data;

import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecord;
import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.model.ISO8601DateConverter;

public class DataPostErrorLog extends DataPostRecord {

    private String RecordedDisplayTime;
    private String RecordedSystemTime;
    private String Tag;
    private int RowID;
    private String Message;

    public DataPostErrorLog(DebugLogRecord errorLog) {
        // Both times are derived from the same recorded timestamp, one in local time and one in
        // Zulu time.
        RecordedDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(errorLog.getRecordedTimeStamp().getTimeInSeconds());
        RecordedSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(errorLog.getRecordedTimeStamp().getTimeInSeconds());
        Tag = errorLog.getTag();
        // RowID takes the source record's id, so entries can be matched back to their stored rows.
        RowID = errorLog.getRecordID();
        Message = errorLog.getMessage();
    }

    @Override
    public String getRecordedDisplayTime() {
        return RecordedDisplayTime;
    }
}
