/*
 * Builds lists of server-side DataPostRecord objects for one record type and one time window,
 * taking data either from the DataStore or from the CGM service. readServerRecords is the single
 * public entry point. It handles device settings, smoothed glucose and transmitter diagnostic data
 * directly through the CGM service, and returns an empty list for those types when that service is
 * null. Every other type is read raw by readAppRecords and converted one element at a time by
 * transformRecord. Alert schedules and device settings are posted only when they change or when a
 * day has passed. That decision relies on upload times kept in the DataStore and, for device
 * settings, on the last posted record held in this instance.
 */
package com.fendaria.cgm.bulkdata;

import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecordType;
import com.fendaria.cgm.bulkdata.data_post_objects.records.private_data.DataPostCrashRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.private_data.DataPostErrorLog;
import com.fendaria.cgm.bulkdata.data_post_objects.records.private_data.DataPostTxDownloadRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.private_data.DataPostUserActivityRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.AlertScheduleList;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.AlertScheduleSettings;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.AlertSettingRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostAlertEventRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostAlertScheduleRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostDeviceSettingsRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostGlucoseRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostMeterRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostMotionRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostSensorSessionRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostSmoothedGlucoseRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.public_data.DataPostUserEventRecord;
import com.fendaria.cgm.bulkdata.utils.IsMmolDisplayModeProvider;
import com.fendaria.cgm.bulkdata.webservice.BulkDataWebservice;
import com.fendaria.cgm.data.DataStore;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.time.SystemTime;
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
import com.fendaria.cgm.model.SmoothGlucose;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TxDataHeaderRecord;
import com.fendaria.cgm.model.TxDownloadRecord;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.UserEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

public class BulkDataRecordReader {
    private static final String LOG_TAG = BulkDataWebservice.class.getSimpleName();
    /**
     * Seconds of padding added on each side of the requested window when reading smoothed values.
     * Values in the padding are read and then discarded, so callers only receive points inside the
     * window.
     */
    private static final long SMOOTHING_BOUNDARY = 400L;
    /**
     * One day in seconds (86400). Alert schedules and device settings are posted again once more
     * than this has passed since their last stored upload time, even if nothing changed.
     */
    private static final long SETTINGS_RE_UPLOAD_DELAY = TimeUnit.DAYS.toSeconds(1);
    /**
     * Version string written into every alert schedule record built here.
     */
    private static final String ALERT_SCHEDULE_RECORD_VERSION = "1.2";
    /**
     * Size of each AlertSettingRecord array. The fill loops write one slot per user alert property
     * in order, so fewer properties leave the trailing slots null.
     */
    private static final int NUMBER_OF_USER_ALERTS = 8;

    private DataStore m_dal;
    private CgmService m_cgmProvider;
    private String m_softwareVersion;
    private String m_softwareNumber;
    private IsMmolDisplayModeProvider m_mmolProvider;
    /**
     * The last device settings record that was returned for posting. It is kept in memory only, is
     * null before the first post, and is compared with a freshly built record to detect changes.
     */
    private DataPostDeviceSettingsRecord m_lastKnownDeviceSettingsRecord;

    public BulkDataRecordReader(DataStore dal,
                                CgmService cgmProvider,
                                String softwareVersion,
                                String softwareNumber,
                                IsMmolDisplayModeProvider mmolProvider){
        m_dal = dal;
        m_cgmProvider = cgmProvider;
        m_softwareVersion = softwareVersion;
        m_softwareNumber = softwareNumber;
        m_mmolProvider = mmolProvider;
    }

    /**
     * Reads the app-DB records of the type in DataPostRecordType and returns as List. These are raw and unparsed.
     */
    private List<?> readAppRecords(DataPostRecordType type, long START_TIME_IN_SEC, long END_TIME_IN_SEC, TransmitterId transmitterId) {
        List<?> list = null;
        // Every case returns app-model objects for transformRecord to convert, except
        // AlertScheduleRecord, which builds finished DataPostAlertScheduleRecord objects itself.
        switch(type) {
            case GlucoseRecord:
                list = m_dal.readRealEGVs(START_TIME_IN_SEC, END_TIME_IN_SEC);
                break;
            case MeterRecord:
                list = m_dal.readMeters(START_TIME_IN_SEC, END_TIME_IN_SEC);
                break;
            case TxMotionRecord:
                list = m_dal.getMotionDataRecords(new SystemTime(START_TIME_IN_SEC), new SystemTime(END_TIME_IN_SEC), transmitterId);
                break;
            case SensorSessionRecord:
                list = m_dal.readSensorSessions(START_TIME_IN_SEC, END_TIME_IN_SEC);
                break;
            case AlertScheduleRecord:
                List<DataPostAlertScheduleRecord> scheduleRecords = new ArrayList<>();
                AlertSettings defaultAlerts = null;
                AlertSettings scheduleAlerts = null;

                // Schedule index 0 is the default schedule. A non-null result from
                // readAlertSchedule(1) is what marks a second schedule as present.
                AlertScheduleSettings defaultAlertSchedule = new AlertScheduleSettings(m_dal.readAlertSchedule(0));
                AlertSettingRecord[] defaultAlertSettings = new AlertSettingRecord[NUMBER_OF_USER_ALERTS];
                AlertSettingRecord[] scheduleAlertSettings = null;
                AlertScheduleSettings scheduledAlertSchedule = null;
                try {
                    // Index 0 of readAlertSettings() holds the default settings. An empty list
                    // throws IndexOutOfBoundsException, which is logged, leaving defaultAlerts
                    // null and the array all nulls; the schedule record is still built.
                    defaultAlerts = m_dal.readAlertSettings().get(0);

                    int iLoop = 0;
                    for (UserAlertProperties alert : defaultAlerts.getAllUserAlertProperties()) {
                        defaultAlertSettings[iLoop] = new AlertSettingRecord(alert);
                        iLoop++;
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log2.error(BulkDataRecordReader.class.getSimpleName(), "ERROR: Could not find alert settings for user's defaults");
                }

                // Either 1 or 2; it sizes scheduleList and decides whether slot 1 is filled.
                int numScheduleRecords = 1;
                if (m_dal.readAlertSchedule(1) != null) {
                    scheduledAlertSchedule = new AlertScheduleSettings(m_dal.readAlertSchedule(1));
                    numScheduleRecords = 2;
                    scheduleAlertSettings = new AlertSettingRecord[NUMBER_OF_USER_ALERTS];

                    try {
                        // Settings at index 1 pair with the second schedule. If they are missing,
                        // scheduleAlerts stays null and scheduleAlertSettings keeps only null
                        // slots.
                        scheduleAlerts = m_dal.readAlertSettings().get(1);

                        int iLoop = 0;
                        for (UserAlertProperties alert : scheduleAlerts.getAllUserAlertProperties()) {
                            scheduleAlertSettings[iLoop] = new AlertSettingRecord(alert);
                            iLoop++;
                        }

                    } catch (IndexOutOfBoundsException e) {
                        Log2.error(BulkDataRecordReader.class.getSimpleName(), "ERROR: Could not find alert settings for user's schedule");
                    }
                }

                AlertScheduleList[] scheduleList = new AlertScheduleList[numScheduleRecords];
                scheduleList[0] = new AlertScheduleList(defaultAlertSchedule, defaultAlertSettings);
                if(numScheduleRecords == 2){
                    scheduleList[1] = new AlertScheduleList(scheduledAlertSchedule, scheduleAlertSettings);
                }

                // The record's time is the latest of the schedule's recorded time and every alert
                // property's recorded time; missing parts count as 0.
                long timeRecorded = latestAlertSettingsRecordedTime(defaultAlerts, scheduleAlerts);
                DataPostAlertScheduleRecord scheduleRecord = new DataPostAlertScheduleRecord(ALERT_SCHEDULE_RECORD_VERSION, scheduleList, timeRecorded);
                scheduleRecords.add(scheduleRecord);

                // The record is built on every call but returned only when something changed in
                // the window or the daily delay has passed. Returning it stamps the upload time as
                // now, which restarts the one-day timer; otherwise the empty list makes
                // readServerRecords post nothing for this type.
                if(alertSettingsNeedUpdating(defaultAlerts, scheduleAlerts, START_TIME_IN_SEC, END_TIME_IN_SEC)){
                    m_dal.setLastAlertSettingsUploadTime(SystemTime.getCurrentSystemTime().getTimeInSeconds());
                    list = scheduleRecords;
                }
                else{
                    list = new ArrayList<>();
                }
                break;
            case UserEventRecord:
                list = m_dal.readUserEvents(START_TIME_IN_SEC, END_TIME_IN_SEC);
                break;
            case AlertEventRecord:
                // Only alert state changes whose type is a real alert are kept.
                list = filterAlertEventRecords(m_dal.readAlertStateHistoryRecords(START_TIME_IN_SEC, END_TIME_IN_SEC));
                break;
            case UserActivityRecord:
                // The combined list mixes two element classes, tech support logs first and then
                // bluetooth logs, with no sorting. transformRecord separates them with instanceof.
                List<Object> activityLogs = new ArrayList<>();
                activityLogs.addAll(m_dal.readTechSupportLogs(START_TIME_IN_SEC, END_TIME_IN_SEC));
                activityLogs.addAll(m_dal.readBluetoothLogs(START_TIME_IN_SEC, END_TIME_IN_SEC));
                list = activityLogs;
                break;
            case ErrorLogRecord:
                list = m_dal.readDebugLogs(START_TIME_IN_SEC, END_TIME_IN_SEC);
                break;
            case CrashLogRecord:
                list = m_dal.readCrashLogs(START_TIME_IN_SEC, END_TIME_IN_SEC);
                break;
            default:
                // DeviceSettingsRecord, SmoothedGlucoseRecord and TxDiagnosticRecord never reach
                // this switch because readServerRecords returns before calling it; any other type
                // not listed throws.
                throw new IllegalArgumentException("Developer error: invalid DataPostRecordType passed in to BulkDataRecordReader.transformRecord(). The type was: " + type.name());
        }

        return list;
    }

    /**
     * Removes from the input list the alert records whose alert type is not a real alert.
     */
    private List<AlertStateHistoryRecord> filterAlertEventRecords (List<AlertStateHistoryRecord> alertStates){
        // Removal goes through the iterator, so the passed-in list is changed in place and
        // returned without a ConcurrentModificationException.
        for(ListIterator<AlertStateHistoryRecord> iter = alertStates.listIterator(); iter.hasNext();){
            AlertStateHistoryRecord record = iter.next();
            if(!record.getAlertType().isRealAlert()) {
                iter.remove();
            }
        }

        return alertStates;
    }

    /**
     * Returns true as soon as any default alert property, scheduled alert property or the alert
     * schedule has a recorded time inside the inclusive window. Failing that, it returns true only
     * when more than a day has passed since the last alert settings upload. For example, a last
     * upload at 1,000,000 and now at 1,086,401 gives 86,401 > 86,400, so it returns true.
     */
    private boolean alertSettingsNeedUpdating(AlertSettings defaultAlerts, AlertSettings scheduledAlerts, long START_TIME_IN_SEC, long END_TIME_IN_SEC){
        if(defaultAlerts != null) {
            for(UserAlertProperties alert : defaultAlerts.getAllUserAlertProperties()){
                long alertRecordedTime = alert.getRecordedTimeStamp().getTimeInSeconds();
                if(alertRecordedTime >= START_TIME_IN_SEC && alertRecordedTime <= END_TIME_IN_SEC){
                    return true;
                }
            }
        }

        if(scheduledAlerts != null) {
            for (UserAlertProperties alert : scheduledAlerts.getAllUserAlertProperties()) {
                long alertRecordedTime = alert.getRecordedTimeStamp().getTimeInSeconds();
                if (alertRecordedTime >= START_TIME_IN_SEC && alertRecordedTime <= END_TIME_IN_SEC) {
                    return true;
                }
            }
        }

        // The alert schedule time is read statically from DexAlertSchedule; a null timestamp skips
        // this check.
        if(DexAlertSchedule.getRecordedTimeStamp() != null) {
            long alertScheduleRecord = DexAlertSchedule.getRecordedTimeStamp().getTimeInSeconds();
            if (alertScheduleRecord >= START_TIME_IN_SEC && alertScheduleRecord <= END_TIME_IN_SEC) {
                return true;
            }
        }

        SystemTime now = SystemTime.getCurrentSystemTime();
        long timeSinceLastUpload = now.getTimeInSeconds() - m_dal.getLastAlertSettingsUploadTime();
        if (timeSinceLastUpload > SETTINGS_RE_UPLOAD_DELAY) {
            return true;
        }

        return false;
    }

    /**
     * Returns the latest recorded time of the alert schedule and of the default and scheduled alert settings.
     */
    private long latestAlertSettingsRecordedTime(AlertSettings defaultAlerts, AlertSettings scheduledAlerts){
        // Takes the maximum recorded time of each of three sources, each starting at 0 when
        // absent, and returns the largest. Ties favour the schedule, then the defaults. For
        // example, schedule 500, defaults 800 and scheduled 700 give 800. With everything absent
        // the result is 0.
        long timeRecorded = 0;
        long scheduleDate;
        if(DexAlertSchedule.getRecordedTimeStamp() != null){
            scheduleDate = DexAlertSchedule.getRecordedTimeStamp().getTimeInSeconds();
        }
        else{
            scheduleDate = 0;
        }
        long defaultAlertsTime = 0;
        long scheduledAlertsTime = 0;

        if(defaultAlerts != null) {
            for(UserAlertProperties alert : defaultAlerts.getAllUserAlertProperties()){
                long recordedTime = alert.getRecordedTimeStamp().getTimeInSeconds();
                if(recordedTime > defaultAlertsTime){
                    defaultAlertsTime = recordedTime;
                }
            }
        }
        if(scheduledAlerts != null) {
            for (UserAlertProperties alert : scheduledAlerts.getAllUserAlertProperties()) {
                long recordedTime = alert.getRecordedTimeStamp().getTimeInSeconds();
                if (recordedTime > scheduledAlertsTime) {
                    scheduledAlertsTime = recordedTime;
                }
            }
        }

        if(scheduleDate >= defaultAlertsTime && scheduleDate >= scheduledAlertsTime){
            timeRecorded = scheduleDate;
        }
        else if(defaultAlertsTime >= scheduleDate && defaultAlertsTime >= scheduledAlertsTime){
            timeRecorded = defaultAlertsTime;
        }
        else{
            timeRecorded = scheduledAlertsTime;
        }

        return timeRecorded;
    }

    /**
     * Either reads and parses a list of records from the App's persistence layer (database) or gets
     * the smoothed records from the CGM layer. Returns a server-record(s) containing the app-DB records.
     * @param transmitterId
     * @param startTime in seconds (unix epoch)
     * @param endTime in seconds (unix epoch)
     * @param type server-record type (one record type per method call)
     * @return A list of DataPostRecord - the server-records that contain the read-from-database records.
     */
    public List<DataPostRecord> readServerRecords(DataPostRecordType type, long startTime, long endTime, TransmitterId transmitterId){

        // All three of these types depend on m_cgmProvider. They return an empty list when it is
        // null and never go through readAppRecords.
        if(type == DataPostRecordType.DeviceSettingsRecord){
            if(m_cgmProvider == null)
                return new ArrayList<DataPostRecord>();
            return readDeviceInfoRecord(transmitterId);
        }

        if(type == DataPostRecordType.SmoothedGlucoseRecord){
            if(m_cgmProvider == null)
                return new ArrayList<DataPostRecord>();
            else{
                return readSmoothRecord(startTime, endTime);
            }
        }

        if(type == DataPostRecordType.TxDiagnosticRecord){
            if(m_cgmProvider == null)
                return new ArrayList<DataPostRecord>();
            return readTxDownloadRecord(startTime, endTime, transmitterId);
        }

        //Note: reading the records using the DAL and transforming them to server-records could be done in the same call since the transformation happens
        //immediately after. But for now they are semantically separate.

        List<?> rawList = readAppRecords(type, startTime, endTime, transmitterId);
        // Results keep the order of the raw list.
        List<DataPostRecord> dataPostRecordList = new ArrayList<>();

        // Each raw element is converted with the same type. AlertScheduleRecord elements are
        // already server records and get copied through the DataPostAlertScheduleRecord copy
        // constructor.
        for(Iterator<?> iter = rawList.iterator(); iter.hasNext();){
            dataPostRecordList.add(transformRecord(iter.next(), type));
        }

        return dataPostRecordList;
    }

    /**
     * Fetches smoothed values over a window widened by SMOOTHING_BOUNDARY on both sides, keeps
     * only those whose system time falls in the original inclusive window, and wraps each one as a
     * smoothed glucose server record.
     */
    private List<DataPostRecord> readSmoothRecord(long startTime, long endTime) {
        SystemTime smthStartTime = new SystemTime(startTime);
        SystemTime smthEndTime = new SystemTime(endTime);

        //read extra values on both sides of the interval; they are thrown out below
        SystemTime smthStartBoundary = smthStartTime.subtractSeconds(SMOOTHING_BOUNDARY);
        SystemTime smthEndBoundary = smthEndTime.addSeconds(SMOOTHING_BOUNDARY);

        // The padded request gives the provider data beyond both edges, and that data is dropped
        // again by the filter below.
        List<SmoothGlucose> allSmth = m_cgmProvider.getSmoothedCgmDataInInterval(smthStartBoundary, smthEndBoundary, true);
        List<SmoothGlucose> smoothedGlucoseList = new ArrayList<>();

        //keep only the values inside the requested interval
        for(int i = 0; i < allSmth.size(); i++){
            SmoothGlucose smth = allSmth.get(i);
            long smthTime = smth.getSystemTime().getTimeInSeconds();
            // Both ends are inclusive. For start 1000 and end 2000, values are read for 600..2400
            // and only those at 1000..2000 are kept.
            if(smthTime >= startTime && smthTime <= endTime){
                smoothedGlucoseList.add(smth);
            }
        }

        List<DataPostRecord> dataPostRecordList = new ArrayList<>();

        for(int i = 0; i < smoothedGlucoseList.size(); i++){
            SmoothGlucose smth = smoothedGlucoseList.get(i);
            // The server record carries the transmitter id string, transmitter time and EGV value.
            // The system time used for filtering is not included.
            DataPostSmoothedGlucoseRecord serverRecord = new DataPostSmoothedGlucoseRecord(smth.getTransmitterid().toString(),
                    smth.getTransmitterTime(), smth.getEgvValue());
            dataPostRecordList.add(serverRecord);
        }

        return dataPostRecordList;
    }

    /**
     * Builds a fresh settings record from the current phone clock mode, transmitter, software
     * strings and mmol display mode, then returns it as a one-element list only if it differs from
     * the last posted record or the re-upload delay has passed.
     */
    private List<DataPostRecord> readDeviceInfoRecord(TransmitterId transmitterId){
        List<DataPostRecord> recordToPost;

        DataPostDeviceSettingsRecord deviceSettingsRecord = new DataPostDeviceSettingsRecord(m_cgmProvider.getKeyValues().isPhoneIn24HourMode(), transmitterId, m_softwareVersion, m_softwareNumber, m_mmolProvider.isMmolDisplayMode());

        SystemTime now = SystemTime.getCurrentSystemTime();
        long timeSinceLastUpload = now.getTimeInSeconds() - m_dal.getLastDeviceSettingsUploadTime();
        // The comparison is strictly greater than, so exactly one day since the last upload does
        // not trigger a re-post on its own.
        boolean needReUpload = timeSinceLastUpload > SETTINGS_RE_UPLOAD_DELAY;
        //post device info when it changes or the re-upload delay has passed
        if(deviceSettingsRecord.hasRecordChanged(m_lastKnownDeviceSettingsRecord) || needReUpload){
            m_dal.setLastDeviceSettingsUploadTime(now.getTimeInSeconds());
            m_lastKnownDeviceSettingsRecord = deviceSettingsRecord;
            recordToPost = Collections.singletonList(deviceSettingsRecord);
        }else{
            // An empty list tells the caller there is nothing to post this time.
            recordToPost = new ArrayList<>();
        }

        return recordToPost;
    }

    /**
     * Takes in an APPLICATION RECORD of the passed-in DataPostRecordType and returns a SERVER RECORD of the appropriate type. The type param
     * must match the APPLICATION type of the RECORD as parsed from the PersistenceLayer during application of this method.
     * @param record app-DB record
     * @param type type of the app-DB record
     */
    private DataPostRecord transformRecord(Object record, DataPostRecordType type){
        // The type must match the record's class; a mismatch throws ClassCastException at the
        // cast.
        switch(type) {
            case GlucoseRecord:
                return new DataPostGlucoseRecord((Glucose) record);
            case MeterRecord:
                return new DataPostMeterRecord((Meter) record);
            case TxMotionRecord:
                return new DataPostMotionRecord((MotionDataRecord) record);
            case SensorSessionRecord:
                // Unlike the other cases, this one also reads the session length in days from
                // m_cgmProvider.
                return new DataPostSensorSessionRecord((SensorSession)record, m_cgmProvider.getTransmitterInfo().getSessionTimeDays());
            case AlertScheduleRecord:
                // Records of this type come from readAppRecords already built, so they are copied
                // here rather than converted from an app model.
                return new DataPostAlertScheduleRecord((DataPostAlertScheduleRecord) record);
            case UserEventRecord:
                return new DataPostUserEventRecord((UserEvent) record);
            case AlertEventRecord:
                return new DataPostAlertEventRecord((AlertStateHistoryRecord) record);
            //private data follows
            case UserActivityRecord:
                // The activity list holds two classes, and each is wrapped through its own
                // constructor overload.
                if(record instanceof TechSupportLogRecord){
                    return new DataPostUserActivityRecord((TechSupportLogRecord) record);
                } else if (record instanceof BluetoothEventRecord) {
                    return new DataPostUserActivityRecord((BluetoothEventRecord) record);
                }
            case ErrorLogRecord:
                return new DataPostErrorLog((DebugLogRecord) record);
            case CrashLogRecord:
                return new DataPostCrashRecord((CrashLog) record);
            default:
                throw new IllegalArgumentException("Developer error: invalid DataPostRecordType passed in to BulkDataRecordReader.transformRecord(). The type was: " + type.name());
        }

    }


    /**
     * Reads the transmitter's private data header and download records for the window, and packs
     * all records into a single DataPostTxDownloadRecord. The result is empty if either the header
     * or the records are missing.
     */
    private List<DataPostRecord> readTxDownloadRecord(final long START_TIME_IN_SEC, final long END_TIME_IN_SEC, TransmitterId transmitterId){
        List<DataPostRecord> dataPDR = new ArrayList<DataPostRecord>();
        Log2.debug(LOG_TAG, "readTxDownloadRecord s: " + START_TIME_IN_SEC + ", e: " + END_TIME_IN_SEC);
        // The header is required: without it no record is produced, even when download records
        // exist.
        final TxDataHeaderRecord header = m_dal.getTxPrivateDataHeaderRecord(transmitterId);
        final List<TxDownloadRecord> TxDataList =
                m_dal.getTxPrivateDataRecords(new SystemTime(START_TIME_IN_SEC),
                        new SystemTime(END_TIME_IN_SEC), transmitterId);

        if (header != null ) {

            if(TxDataList != null && !TxDataList.isEmpty()) {
                // The posted range comes from the first record only: it starts one second after
                // that record's end ticks and ends at its recorded time. For example, end ticks
                // 5000 and recorded time 5300 give 5001..5300.
                long startTimeSeconds = TxDataList.get(0).getEndTimeTicks().getTimeInSeconds() + 1;
            long endTimeSeconds = TxDataList.get(0).getRecordedTimeStamp().getTimeInSeconds();

            DataPostTxDownloadRecord singleDPTDR = new DataPostTxDownloadRecord(startTimeSeconds, endTimeSeconds, header, TxDataList);
            dataPDR.add(singleDPTDR);
            Log2.debug(LOG_TAG, "readTxDownloadRecord:DataPostTxDownloadRecord:" +singleDPTDR);
            } else {
                Log2.debug(LOG_TAG, "No TxDownloadRecords");
            }
        } else {
            Log2.debug(LOG_TAG, "No TxDataHeaderRecord");
        }
        return dataPDR;
    }

}
