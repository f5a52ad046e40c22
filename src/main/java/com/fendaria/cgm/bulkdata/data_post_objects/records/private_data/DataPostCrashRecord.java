/*
 * Wraps a crash log for posting: it keeps the crash time in local and UTC ISO-8601 form and
 * carries the whole crash as a compact text payload. Everything is computed once in the
 * constructor.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.private_data;

import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecord;
import com.fendaria.cgm.bulkdata.utils.CompressionHelper;
import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.model.ISO8601DateConverter;

public class DataPostCrashRecord extends DataPostRecord {
    private String RecordedDisplayTime;
    private String RecordedSystemTime;
    private String crashFile;

    public DataPostCrashRecord(CrashLog crashLog) {
        // Both timestamps come from the same seconds value, so they name one instant in two zones.
        RecordedDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(crashLog.getRecordedTimeStamp().getTimeInSeconds());
        RecordedSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(crashLog.getRecordedTimeStamp().getTimeInSeconds());
        // Serializes the crash to JSON, turns it into bytes with the platform default charset,
        // gzips it, then base64-encodes it so the binary result fits in a string field.
        crashFile = CompressionHelper.base64(CompressionHelper.gzip(new DataPostCrash(crashLog).toJSON().getBytes()));
    }

    @Override
    public String getRecordedDisplayTime() {
        return RecordedDisplayTime;
    }
}
