/*
 * Declares the storage operations that a data layer offers to its callers. It covers identity
 * lookups (patient, installation, transmitter), a queue of JSON post payloads, and upload
 * bookkeeping times and flags. It also covers time-range reads of clinical, log and transmitter
 * records, cutoff deletes for log-style records, and the data consent status. Most ranged reads
 * take epoch milliseconds. The transmitter and motion reads take SystemTime bounds plus a
 * TransmitterId.
 */
package com.fendaria.cgm.data;

import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.AlertStateHistoryRecord;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TxDataHeaderRecord;
import com.fendaria.cgm.model.TxDownloadRecord;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;
import java.util.UUID;

public interface DataStore
{
    UUID getPatientID();

    UUID getInstallationID();

    TransmitterId getTransmitterID();

    /**
     * Stores one post payload string under the given long, which a later deleteDataPost call can
     * use to remove it.
     */
    void addDataPost(long rowId, String payload);

    /**
     * Returns only payload strings, so the caller needs the long it passed to addDataPost to
     * delete an entry later.
     */
    List<String> readDataPosts();

    void deleteDataPost(long rowId);

    /**
     * Each upload-time setter and getter pair works on milliseconds since the epoch.
     */
    void setLastDeviceSettingsUploadTime(long millisecondsSinceEpoch);

    long getLastDeviceSettingsUploadTime();

    void setLastAlertSettingsUploadTime(long millisecondsSinceEpoch);

    long getLastAlertSettingsUploadTime();

    void setLastPostTime(long millisecondsSinceEpoch);

    long getLastPostTime();

    void setWasLastPostSuccessful(boolean wasSuccessful);

    boolean wasLastPostSuccessful();

    /**
     * Both bounds are epoch milliseconds; the same begin/end pair shape is used by the other
     * ranged reads below.
     */
    List<Glucose> readRealEGVs(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd);

    List<Meter> readMeters(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd);

    List<SensorSession> readSensorSessions(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd);

    List<AlertSettings> readAlertSettings();

    List<UserEvent> readUserEvents(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd);

    List<TechSupportLogRecord> readTechSupportLogs(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd);

    /**
     * Removes records older than the given epoch-millisecond cutoff, so a caller can prune after a
     * successful read of a batch.
     */
    void deleteTechSupportLogsBeforeTime(long timestamp);

    List<DebugLogRecord> readDebugLogs(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd);

    void deleteDebugLogsBeforeTime(long timestamp);

    List<BluetoothEventRecord> readBluetoothLogs(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd);

    void deleteBluetoothLogsBeforeTime(long timestamp);

    List<CrashLog> readCrashLogs(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd);

    void deleteCrashLogsBeforeTime(long timestamp);

    /**
     * Looks up a single schedule by an integer alarm definition rather than by time.
     */
    DexAlertSchedule readAlertSchedule(int alarmDefn);

    List<AlertStateHistoryRecord> readAlertStateHistoryRecords(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd);

    void deleteAlertStateHistoryRecordsBeforeTime(long timestamp);

    List<TxDownloadRecord> getTxPrivateDataRecords(SystemTime dataBatchSearchBegin, SystemTime dataBatchSearchEnd, TransmitterId txId);

    TxDataHeaderRecord getTxPrivateDataHeaderRecord(TransmitterId txId);

    List<MotionDataRecord> getMotionDataRecords(SystemTime dateTimeBegin, SystemTime dateTimeEnd, TransmitterId txId);

    /**
     * Returns the consent state kept by the implementation; callers get an enum value, not the raw
     * stored text.
     */
    DataConsentStatus getDataConsentStatus();}
