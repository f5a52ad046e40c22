/*
 * Enumerates the record categories that can be posted and splits them into a public group and a
 * private group. Each of the thirteen constants appears in exactly one of the two lists.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records;

import java.util.Arrays;
import java.util.List;

public enum DataPostRecordType {
    GlucoseRecord,
    SmoothedGlucoseRecord,
    MeterRecord,
    SensorSessionRecord,
    AlertScheduleRecord,
    UserEventRecord,
    DeviceSettingsRecord,

    UserActivityRecord,
    ErrorLogRecord,
    CrashLogRecord,
    TxDiagnosticRecord,
    AlertEventRecord,
    TxMotionRecord;

    /**
     * AlertEventRecord and TxMotionRecord are declared beside the private types but are returned
     * here. A new fixed-size list is built on every call.
     */
    public static List<DataPostRecordType> getPublicDataTypes() {
        return Arrays.asList(GlucoseRecord, SmoothedGlucoseRecord, MeterRecord, SensorSessionRecord,
                AlertScheduleRecord, UserEventRecord, DeviceSettingsRecord, AlertEventRecord, TxMotionRecord);
    }

    /**
     * Any new constant must be added to this list or the public one by hand.
     */
    public static List<DataPostRecordType> getPrivateDataTypes() {
        return Arrays.asList(UserActivityRecord, ErrorLogRecord, CrashLogRecord, TxDiagnosticRecord);
    }
}
