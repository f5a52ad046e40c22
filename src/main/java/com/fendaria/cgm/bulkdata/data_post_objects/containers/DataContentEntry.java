/*
 * Holds one batch of records of a single type as two strings: the type's enum name and the records
 * already serialized to JSON. getRecords rebuilds the list through getListType, which picks the
 * concrete ArrayList element type from the record type, since the stored JSON carries no class for
 * Gson to choose a subclass by. Callers must pass records whose class matches the given type,
 * because that class is what they will be read back as.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.containers;

import com.fendaria.cgm.bulkdata.BulkDataGSONHolder;
import com.fendaria.cgm.bulkdata.data_post_objects.Jsonifiable;
import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecordType;
import com.fendaria.cgm.bulkdata.data_post_objects.records.private_data.DataPostCrashRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.private_data.DataPostErrorLog;
import com.fendaria.cgm.bulkdata.data_post_objects.records.private_data.DataPostTxDownloadRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.private_data.DataPostUserActivityRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostAlertEventRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostAlertScheduleRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostDeviceSettingsRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostGlucoseRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostMeterRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostMotionRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostSensorSessionRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostSmoothedGlucoseRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostUserEventRecord;
import com.google.common.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DataContentEntry extends Jsonifiable {
    /**
     * Kept as the enum name so it serializes as a plain string; getRecordType maps it back with
     * valueOf, which throws IllegalArgumentException for a name the enum lacks.
     */
    private String RecordType;
    /**
     * A JSON array held as a string, so the outer JSON carries a quoted, escaped string here
     * rather than a nested array.
     */
    private String Records;

    public DataContentEntry(DataPostRecordType type, List<DataPostRecord> records) {
        RecordType = type.name();
        // Serialized once here, so later changes to the caller's list do not reach this entry.
        Records = BulkDataGSONHolder.getGSON().toJson(records);
    }

    public DataPostRecordType getRecordType() {
        return DataPostRecordType.valueOf(RecordType);
    }

    public List<DataPostRecord> getRecords() {
        Type recordType = getListType();
        // Each call parses the string again and returns new objects, so changing them leaves this
        // entry unchanged.
        return BulkDataGSONHolder.getGSON().fromJson(Records, recordType);
    }

    /**
     * Lists need to be parameterized with a type in order for the GSON deserializer to succeed.
     * Each type of record must be added to this list.
     *
     * @return The specific {@link java.lang.reflect.Type} corresponding to this instance's {@link com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecordType}
     * which is needed for the GSON deserializer to succeed.
     */
    private Type getListType() {
        DataPostRecordType recordType = getRecordType();
        Type insetType = null;
        // Each subclass of DataPostRecord must have a special case included in this switch statement.
        switch (recordType) {
            // Anonymous TypeToken subclasses keep the full generic type ArrayList of the record
            // subclass at runtime, which a class literal cannot because of erasure.
            case GlucoseRecord:
                insetType = new TypeToken<ArrayList<DataPostGlucoseRecord>>() {
                }.getType();
                break;
            case MeterRecord:
                insetType = new TypeToken<ArrayList<DataPostMeterRecord>>() {
                }.getType();
                break;
            // Enum constants and record class names need not match: TxMotionRecord reads as
            // DataPostMotionRecord and TxDiagnosticRecord as DataPostTxDownloadRecord.
            case TxMotionRecord:
                insetType = new TypeToken<ArrayList<DataPostMotionRecord>>() {
                }.getType();
                break;
            case SensorSessionRecord:
                insetType = new TypeToken<ArrayList<DataPostSensorSessionRecord>>() {
                }.getType();
                break;
            case AlertScheduleRecord:
                insetType = new TypeToken<ArrayList<DataPostAlertScheduleRecord>>() {
                }.getType();
                break;
            case UserEventRecord:
                insetType = new TypeToken<ArrayList<DataPostUserEventRecord>>() {
                }.getType();
                break;
            case DeviceSettingsRecord:
                insetType = new TypeToken<ArrayList<DataPostDeviceSettingsRecord>>() {
                }.getType();
                break;
            case UserActivityRecord:
                insetType = new TypeToken<ArrayList<DataPostUserActivityRecord>>() {
                }.getType();
                break;
            case ErrorLogRecord:
                insetType = new TypeToken<ArrayList<DataPostErrorLog>>() {
                }.getType();
                break;
            case CrashLogRecord:
                insetType = new TypeToken<ArrayList<DataPostCrashRecord>>() {
                }.getType();
                break;
            case TxDiagnosticRecord:
                insetType = new TypeToken<ArrayList<DataPostTxDownloadRecord>>() {
                }.getType();
                break;
            case AlertEventRecord:
                insetType = new TypeToken<ArrayList<DataPostAlertEventRecord>>() {
                }.getType();
                break;
            case SmoothedGlucoseRecord:
                insetType = new TypeToken<ArrayList<DataPostSmoothedGlucoseRecord>>() {
                }.getType();
                break;
            // Reached for any enum constant without a case above, so a new record type without a
            // case makes getRecords throw IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Unknown record type: " + getRecordType().name());
        }
        return insetType;
    }
}
