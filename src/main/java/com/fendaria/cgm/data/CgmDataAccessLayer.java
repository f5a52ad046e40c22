package com.fendaria.cgm.data;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.AlertStateHistoryRecord;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.CgmData;
import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.model.SensorCodeInfo;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.TxDataHeaderRecord;
import com.fendaria.cgm.model.TxDownloadRecord;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.storage.MeterTimeBasis;
import com.fendaria.cgm.storage.EgvTimeBasis;
import com.fendaria.cgm.storage.MotionTimeBasis;
import com.fendaria.cgm.storage.RecordStore;
import com.fendaria.cgm.storage.SensorSessionTimeBasis;
import com.fendaria.cgm.storage.UserEventTimeBasis;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.g6.region3.mmol.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CgmDataAccessLayer implements CgmDatabase {
    private RecordStore m_database;
    private AppSettings m_keyValueAccessor;

    /**
     * Alert settings are kept as two schedules, indexes 0 and 1.
     */
    private static final int EXPECTED_USER_ALERT_SETTINGS_COUNT = 2;

    public static final int abc_background_cache_hint_selector_material_dark = R.color.abc_background_cache_hint_selector_material_dark;
    public static final int abc_background_cache_hint_selector_material_light = R.color.abc_background_cache_hint_selector_material_light;
    public static final int abc_btn_colored_borderless_text_material = R.color.abc_btn_colored_borderless_text_material;
    public static final int abc_btn_colored_text_material = R.color.abc_btn_colored_text_material;
    public static final int abc_color_highlight_material = R.color.abc_color_highlight_material;
    public static final int abc_hint_foreground_material_dark = R.color.abc_hint_foreground_material_dark;
    public static final int abc_hint_foreground_material_light = R.color.abc_hint_foreground_material_light;
    public static final int abc_input_method_navigation_guard = R.color.abc_input_method_navigation_guard;
    public static final int abc_primary_text_disable_only_material_dark = R.color.abc_primary_text_disable_only_material_dark;
    public static final int abc_primary_text_disable_only_material_light = R.color.abc_primary_text_disable_only_material_light;
    public static final int abc_primary_text_material_dark = R.color.abc_primary_text_material_dark;
    public static final int abc_primary_text_material_light = R.color.abc_primary_text_material_light;
    public static final int abc_search_url_text = R.color.abc_search_url_text;
    public static final int abc_search_url_text_normal = R.color.abc_search_url_text_normal;
    public static final int abc_search_url_text_pressed = R.color.abc_search_url_text_pressed;
    public static final int abc_search_url_text_selected = R.color.abc_search_url_text_selected;
    public static final int abc_secondary_text_material_dark = R.color.abc_secondary_text_material_dark;
    public static final int abc_secondary_text_material_light = R.color.abc_secondary_text_material_light;
    public static final int abc_tint_btn_checkable = R.color.abc_tint_btn_checkable;
    public static final int abc_tint_default = R.color.abc_tint_default;
    public static final int abc_tint_edittext = R.color.abc_tint_edittext;
    public static final int abc_tint_seek_thumb = R.color.abc_tint_seek_thumb;
    public static final int abc_tint_spinner = R.color.abc_tint_spinner;
    public static final int abc_tint_switch_track = R.color.abc_tint_switch_track;
    public static final int accent_material_dark = R.color.accent_material_dark;
    public static final int accent_material_light = R.color.accent_material_light;
    public static final int background_floating_material_dark = R.color.background_floating_material_dark;
    public static final int background_floating_material_light = R.color.background_floating_material_light;
    public static final int background_material_dark = R.color.background_material_dark;
    public static final int background_material_light = R.color.background_material_light;
    public static final int bright_foreground_disabled_material_dark = R.color.bright_foreground_disabled_material_dark;
    public static final int bright_foreground_disabled_material_light = R.color.bright_foreground_disabled_material_light;
    public static final int bright_foreground_inverse_material_dark = R.color.bright_foreground_inverse_material_dark;
    public static final int bright_foreground_inverse_material_light = R.color.bright_foreground_inverse_material_light;
    public static final int bright_foreground_material_dark = R.color.bright_foreground_material_dark;
    public static final int bright_foreground_material_light = R.color.bright_foreground_material_light;
    public static final int button_material_dark = R.color.button_material_dark;
    public static final int button_material_light = R.color.button_material_light;
    public static final int cpb_default_color;
    public static final int dim_foreground_disabled_material_dark = R.color.dim_foreground_disabled_material_dark;
    public static final int dim_foreground_disabled_material_light = R.color.dim_foreground_disabled_material_light;
    public static final int dim_foreground_material_dark = R.color.dim_foreground_material_dark;
    public static final int dim_foreground_material_light = R.color.dim_foreground_material_light;
    public static final int error_color_material = R.color.error_color_material;
    public static final int foreground_material_dark = R.color.foreground_material_dark;
    public static final int foreground_material_light = R.color.foreground_material_light;
    public static final int highlighted_text_material_dark = R.color.highlighted_text_material_dark;
    public static final int highlighted_text_material_light = R.color.highlighted_text_material_light;
    public static final int material_blue_grey_800 = R.color.material_blue_grey_800;
    public static final int material_blue_grey_900 = R.color.material_blue_grey_900;
    public static final int material_blue_grey_950 = R.color.material_blue_grey_950;
    public static final int material_deep_teal_200 = R.color.material_deep_teal_200;
    public static final int material_deep_teal_500 = R.color.material_deep_teal_500;
    public static final int material_grey_100 = R.color.material_grey_100;
    public static final int material_grey_300 = R.color.material_grey_300;
    public static final int material_grey_50 = R.color.material_grey_50;
    public static final int material_grey_600 = R.color.material_grey_600;
    public static final int material_grey_800 = R.color.material_grey_800;
    public static final int material_grey_850 = R.color.material_grey_850;
    public static final int material_grey_900 = R.color.material_grey_900;
    public static final int notification_action_color_filter = R.color.notification_action_color_filter;
    public static final int notification_icon_bg_color = R.color.notification_icon_bg_color;
    public static final int primary_dark_material_dark = R.color.primary_dark_material_dark;
    public static final int primary_dark_material_light = R.color.primary_dark_material_light;
    public static final int primary_material_dark = R.color.primary_material_dark;
    public static final int primary_material_light = R.color.primary_material_light;
    public static final int primary_text_default_material_dark = R.color.primary_text_default_material_dark;
    public static final int primary_text_default_material_light = R.color.primary_text_default_material_light;
    public static final int primary_text_disabled_material_dark = R.color.primary_text_disabled_material_dark;
    public static final int primary_text_disabled_material_light = R.color.primary_text_disabled_material_light;
    public static final int ripple_material_dark = R.color.ripple_material_dark;
    public static final int ripple_material_light = R.color.ripple_material_light;
    public static final int secondary_text_default_material_dark = R.color.secondary_text_default_material_dark;
    public static final int secondary_text_default_material_light = R.color.secondary_text_default_material_light;
    public static final int secondary_text_disabled_material_dark = R.color.secondary_text_disabled_material_dark;
    public static final int secondary_text_disabled_material_light = R.color.secondary_text_disabled_material_light;
    public static final int switch_thumb_disabled_material_dark = R.color.switch_thumb_disabled_material_dark;
    public static final int switch_thumb_disabled_material_light = R.color.switch_thumb_disabled_material_light;
    public static final int switch_thumb_material_dark = R.color.switch_thumb_material_dark;
    public static final int switch_thumb_material_light = R.color.switch_thumb_material_light;
    public static final int switch_thumb_normal_material_dark = R.color.switch_thumb_normal_material_dark;
    public static final int switch_thumb_normal_material_light = R.color.switch_thumb_normal_material_light;
    public static final int tooltip_background_dark = R.color.tooltip_background_dark;
    public static final int tooltip_background_light = R.color.tooltip_background_light;

    private List<GlucoseRecordListener> m_glucoseRecordSavedCallbacks;
    private List<MeterRecordListener> m_meterRecordSavedCallbacks;
    private List<UserEventRecordListener> m_userEventRecordSavedCallbacks;
    private List<MotionRecordListener> m_motionRecordSavedCallbacks;

    static {
        // This id is assigned in the static block rather than where it is declared, unlike the
        // other colour ids.
        cpb_default_color = R.color.cpb_default_color;
    }

    private CgmDataAccessLayer(RecordStore database) {
        // Listener lists keep registration order and have no duplicate check. A listener
        // registered twice is notified twice.
        m_glucoseRecordSavedCallbacks = new ArrayList<>();
        m_meterRecordSavedCallbacks = new ArrayList<>();
        m_userEventRecordSavedCallbacks = new ArrayList<>();
        m_motionRecordSavedCallbacks = new ArrayList<>();
        m_database = database;
        // One settings accessor is built over the same store and reused by every call to
        // getKeyValues.
        m_keyValueAccessor = new DatabaseAppSettings(database);
    }

    public static CgmDataAccessLayer create(RecordStore database) {
        return new CgmDataAccessLayer(database);
    }

    //==================================================================================================================
    // PUBLIC INTERFACE
    //==================================================================================================================

    @Override
    public final void eraseAndReset() {
        // This erases all stored state through the store. Registered listeners are kept.
        m_database.eraseAndResetState();
    }

    /**
     * @args records
     */
    @Override
    public final void writeSessionRecord(SensorSession sessionRecord) {
        m_database.createSensorSessionRecord(sessionRecord);
    }

    /**
     * @param record
     */
    @Override
    public final void writeCalibrationRecord(Meter record) {
        m_database.createMeterRecord(record);

        // Listeners run after the write, in registration order, and receive the caller's record.
        // An exception from a listener reaches the caller after the record is already stored.
        for (MeterRecordListener listener : m_meterRecordSavedCallbacks) {
            listener.onMeterRecordSaved(record);
        }
    }

    /** Writes a list of EGV records to the database
     * @args EGV records
     */
    @Override
    public final void writeGlucoseRecords(List<Glucose> records) {
        m_database.createEGVRecords(records);

        // Listeners receive only the records that can be found again in the store, not the input
        // list. They are called even when that list is empty.
        List<Glucose> validGlucoseRecords = fetchValidGlucoseRecords(records);

        for (GlucoseRecordListener listener : m_glucoseRecordSavedCallbacks) {
            listener.onGlucoseRecordSaved(validGlucoseRecords);
        }
    }

    /** Run a comparison check against the records in the DB to see what one's were successfully stored
     * @args EGV records to verify
     */
    private List<Glucose> fetchValidGlucoseRecords(List<Glucose> egvRecords) {
        // we need to get the current time and subtract some amount to get the time range (i.e. 3 hrs)
        SystemTime startRange = SystemTime.getCurrentSystemTime().subtractSeconds(TimeUnit.HOURS.toSeconds(3));
        SystemTime endRange = SystemTime.getCurrentSystemTime();
        // retrieve the egv records between these times
        List<Glucose> egvRecordsFromDb = getGlucoseRecords(startRange, endRange);
        // these will be the found validated records
        List<Glucose> verifiedEgvRecords = new ArrayList<>();

        // Only records stored within the last three hours by system time, up to the moment of this
        // call, can be confirmed. A record written with an older system timestamp is left out even
        // if it was stored. Every stored record is compared with every input record. If the input
        // holds two identical records, the stored copy is added twice.
        for (Glucose egvFromDb : egvRecordsFromDb) {
            for (Glucose egvRecord : egvRecords) {
                // if all checks pass then add the record to the found validated records
                if(egvFromDb.getTransmitterID().equals(egvRecord.getTransmitterID()) &&
                   egvFromDb.getSessionStartTime().equals(egvRecord.getSessionStartTime()) &&
                   egvFromDb.getTransmitterTimeStamp().equals(egvRecord.getTransmitterTimeStamp()) &&
                   egvFromDb.getRecordedTimeStamp().equals(egvRecord.getRecordedTimeStamp()) &&
                   egvFromDb.getSystemTimeStamp().equals(egvRecord.getSystemTimeStamp()) &&
                   egvFromDb.getAlgorithmState().equals(egvRecord.getAlgorithmState()) &&
                   (egvFromDb.getGlucoseValue() == egvRecord.getGlucoseValue()) &&
                   (egvFromDb.getPredictedGlucoseValue() == egvRecord.getPredictedGlucoseValue()) &&
                   (egvFromDb.isDisplayOnly() == egvRecord.isDisplayOnly()) &&
                   (egvFromDb.wasBackfilled() == egvRecord.wasBackfilled()) &&
                   (egvFromDb.getSequenceNumber() == egvRecord.getSequenceNumber()) &&
                   // exact comparison of the trend rates, without an epsilon limit
                   (java.lang.Double.compare(egvFromDb.getTrendRate(), egvRecord.getTrendRate()) == 0)) {
                    // The stored copy is returned, not the caller's object. Double.compare treats
                    // NaN as equal to NaN but 0.0 and -0.0 as different, so trend rates must match
                    // bit for bit.
                    verifiedEgvRecords.add(egvFromDb);
                }
            }
        }

        return verifiedEgvRecords;
    }

    /**
     * @args calibrationBounds
     */
    @Override
    public final void writeCalBoundsRecord(CalBounds calBoundsRecord) {
        m_database.createCalBoundsRecord(calBoundsRecord);
    }

    @Override
    public final boolean databaseIsCorrupted() {
        return m_database.databaseIsCorrupted();
    }

    /**
     * Create a new or update an existing alert settings record in the database
     * @param alertSettingRecord
     */
    @Override
    public final void writeOrUpdateAlertSettingsRecord(UserAlertProperties alertSettingRecord) {
        m_database.updateUserAlertRecord(alertSettingRecord);
    }

    /** Create or update device record with basic static info pulled from advertisement packet
     * @args Information from device and advertisement packet
     */
    @Override
    public final void writeTransmitter(TransmitterInfo transmitterInfo,
                                       BluetoothDeviceRecord bluetoothDeviceRecord) {
        // Both objects must carry the same transmitter id. Otherwise nothing is written and
        // IllegalArgumentException is thrown.
        if (transmitterInfo.getTransmitterId().equals(bluetoothDeviceRecord.getTransmitterId()) == false) {
            throw new IllegalArgumentException("Mismatched TransmitterId: " +
                    transmitterInfo.getTransmitterId() + " | " + bluetoothDeviceRecord.getTransmitterId());
        }

        // The latest stored info is read before the new record is created, so the comparison is
        // against the previous state. Reversing these steps would always find a match and never
        // log.
        TransmitterInfo latestDatabaseTransmitterInfo = m_database.readLatestTransmitterInfoRecord();

        if (transmitterInfo.equals(latestDatabaseTransmitterInfo) == false) {
            TechSupportLogger.logTransmitterStaticInfo(transmitterInfo);
        }

        // A transmitter info record is created on every call, even when it equals the latest
        // stored one. Only the log entry depends on the change.
        m_database.createTransmitterInfoRecord(transmitterInfo);

        // A device record is created and logged only when its content differs from the latest
        // stored one. Repeated identical records are not written.
        if (bluetoothDeviceRecord.contentEquals(m_database.readLatestBluetoothDeviceRecord()) == false) {
            m_database.createBluetoothDeviceRecord(bluetoothDeviceRecord);

            TechSupportLogger.logTransmitterRuntimeInfo(bluetoothDeviceRecord, transmitterInfo.getTransmitterVersion());
        }
    }

    /**
     * Create a SensorCodeInfo record in the database
     * @param sensorCodeInfo
     */
    @Override
    public final void writeSensorCodeInfo(SensorCodeInfo sensorCodeInfo) {
        m_database.createSensorCodeInfoRecord(sensorCodeInfo);
    }

    /**
     * @param userEventRecord
     */
    @Override
    public final void writeUserEventRecord(UserEvent userEventRecord) {
        m_database.createUserEventRecord(userEventRecord);

        for (UserEventRecordListener listener : m_userEventRecordSavedCallbacks) {
            listener.onUserEventRecordSaved(userEventRecord);
        }
    }

    /**
     * @args Alert state records
     */
    @Override
    public final void updateAlertStateRecords(AlertStateRecord records[]) {
        // History must be worked out before the state records are overwritten, because it compares
        // each incoming record with the stored state. Writing first would make every comparison
        // equal and no history would be added.
        updateAlertHistoryTableIfNeeded(records);

        for (AlertStateRecord record : records) {
            m_database.updateAlertStateRecord(record);
        }
    }

    private void updateAlertHistoryTableIfNeeded(AlertStateRecord[] alertStateRecords) {
        // If the array holds two records of one alert type, both are compared with the state
        // stored before this call.
        for (AlertStateRecord alertStateRecord : alertStateRecords)
        {
            AlertStateRecord recordFromDatabase = m_database.readAlertStateRecord(alertStateRecord.getAlertType());

            // A type with no stored record gets no history entry on its first write.
            boolean isAlertStateRecordNewToSystem = (recordFromDatabase == null);
            if (isAlertStateRecordNewToSystem) {
                // If AlertStateRecord does not exist in the system yet, then it has not been
                // previously written to system, so there will not be history for it
                continue;
            }

            // A history entry is created only when the stored alert state differs from the
            // incoming one.
            boolean storedRecordAlertStateHasChanged = (recordFromDatabase.getAlertState() != alertStateRecord.getAlertState());
            if (storedRecordAlertStateHasChanged) {
                // Don't add unnecessary entries to the alert state history. Even though the incoming
                // alert state record is different from the stored record, if they both represent the
                // same alert state value, then ignore, and don't add an AlertStateHistory record
                m_database.createAlertStateHistoryRecord(AlertStateHistoryRecord.createAlertStateHistoryRecord(alertStateRecord));
            }
        }
    }

    /**
     * @return A list of alert settings
     */
    @Override
    public final List<AlertSettings> getAlertSettings() {
        List<AlertSettings> userAlertRecords = m_database.readUserAlertRecords();

        // When fewer than two schedules are stored, schedule 1 is rebuilt from schedule 0. The
        // rebuilt schedule only goes into the returned list; nothing is written to the store here.
        if(userAlertRecords.size() < EXPECTED_USER_ALERT_SETTINGS_COUNT) {
            // ERROR CASE -- the second alert schedule is missing, so it is rebuilt from the first one
            Log2.error("CgmDataAccessLayerComponent",
                    "ERROR: getAlertSettings() returned a missing set of alerts. Adding in the missing setApp can safely reinitialize alert settings");

            // With no stored schedules, schedule 0 starts from the defaults.
            if (userAlertRecords.isEmpty()) {
                userAlertRecords.add(AlertSettings.getDefaultAlertSettings());
            }
            AlertSettings scheduleZeroAlertSettings = userAlertRecords.get(0);
            // Defaults are the starting point, so any alert that schedule 0 lacks keeps its
            // default value in schedule 1.
            AlertSettings scheduleOneAlertSettings = AlertSettings.getDefaultAlertSettings();

            for (UserAlertProperties scheduleZeroAlertProperties : scheduleZeroAlertSettings.getAllUserAlertProperties()) {
                UserAlertProperties.Builder scheduleOnePropertiesBuilder = new UserAlertProperties.Builder(scheduleZeroAlertProperties);
                // Each property is copied unchanged except for its schedule index, which is set to
                // 1.
                UserAlertProperties scheduleOneProperties = scheduleOnePropertiesBuilder.setAlertScheduleIndex(1).build();

                scheduleOneAlertSettings.updateAlertProperties(scheduleOneProperties);
            }


            // This adds to the list returned by the store. With one stored schedule, the caller
            // gets two.
            userAlertRecords.add(scheduleOneAlertSettings);

        }

        return userAlertRecords;
    }

    @Override
    public final void writeAlertSchedule(DexAlertSchedule alertSchedule) {
        m_database.createOrUpdateAlertSchedule(alertSchedule);
    }

    @Override
    public final List<DexAlertSchedule> getAlertSchedules() {
        return m_database.readAlertSchedules();
    }

    @Override
    public final DexAlertSchedule getAlertSchedule(int alertScheduleIndex) {
        return m_database.readAlertSchedule(alertScheduleIndex);
    }

    /**
     * Get a list of user events for a specified time span
     * @param startTimeAsSystemTime
     * @param endTimeAsSystemTime
     * @param includeDisplayOnly
     * @return A list of filtered user event records
     */
    @Override
    public final List<UserEvent> getUserEvents(SystemTime startTimeAsSystemTime,
                                                    SystemTime endTimeAsSystemTime,
                                                    boolean includeDisplayOnly) {
        // Events are selected by system time, and the display-only flag is passed to the store
        // unchanged.
        return m_database.readUserEventRecords(startTimeAsSystemTime,
                                                            endTimeAsSystemTime,
                                                            UserEventTimeBasis.UserEventSystemTime,
                                                            includeDisplayOnly);
    }

    /**
     * @param startTimeAsSystemTime
     * @param endTimeAsSystemTime
     * @return CgmData holding the filtered EGV records
     */
    @Override
    public final CgmData getCgmDataInInterval(SystemTime startTimeAsSystemTime,
                                              SystemTime endTimeAsSystemTime) {
        List<Glucose> egvRecords = m_database.readEGVRecords(
                                                                startTimeAsSystemTime,
                                                                endTimeAsSystemTime,
                                                                EgvTimeBasis.EgvSystemTime);
        // Display-only records are kept here, but adjacent calibration readings are still
        // collapsed. The result can therefore be shorter than the raw range.
        CgmData cgmData = new CgmData(filter(egvRecords, true));
        return cgmData;
    }

    /** Gets a time filtered record of EGV records
     * @param startTimeAsSystemTime
     * @param endTimeAsSystemTime
     * @return List of EGV records
     */
    @Override
    public final List<Glucose> getGlucoseRecords(SystemTime startTimeAsSystemTime,
                                                      SystemTime endTimeAsSystemTime) {
        // This returns raw records with no filtering, so display-only records and adjacent
        // calibration readings all stay.
        return m_database.readEGVRecords(
                startTimeAsSystemTime,
                endTimeAsSystemTime,
                EgvTimeBasis.EgvSystemTime);
    }

    /** Gets a time filtered record of EGV records based on system time
     * @param startTimeAsSystemTime
     * @param endTimeAsSystemTime
     * @return List of EGV records
     */
    @Override
    public final List<Glucose> getGlucoseRecordsBySystemTime(SystemTime startTimeAsSystemTime,
                                                      SystemTime endTimeAsSystemTime) {
        // This uses the same system-time basis and raw result as getGlucoseRecords.
        return m_database.readEGVRecords(
                startTimeAsSystemTime,
                endTimeAsSystemTime,
                EgvTimeBasis.EgvSystemTime);
    }

    @Override
    public final TxDownloadRecord getLastTxPrivateDataRecord(TransmitterId transmitterId) {
        return m_database.readLatestTxRecordData(transmitterId);
    }

    @Override
    public final List<MotionDataRecord> getMotionDataRecords(SystemTime start, SystemTime end, TransmitterId txId) {
        return m_database.readMotionDataRecords(start, end, txId, MotionTimeBasis.RecordedSystemTime);
    }

    @Override
    public final MotionDataRecord getLatestMotionDataRecord(TransmitterId txId) {
        return m_database.readLatestMotionData(txId);
    }

    @Override
    public final TxDataHeaderRecord getTxPrivateDataHeaderRecord(TransmitterId transmitterId) {
        return m_database.readTxHeaderRecordData(transmitterId);
    }

    @Override
    public final List<Glucose> getGlucoseRecordsWithSequenceNumber(SystemTime startTime,
                                                                    SystemTime endTime,
                                                                    TransmitterId transmitterId,
                                                                    int sequenceNumber){
        return m_database.readEGVRecordsWithSequenceNumber(startTime, endTime, transmitterId, sequenceNumber);
    }

    /**
     * Create a command record in the database
     * @param cmdRecord
     */
    @Override
    public final void writeCommand(CgmCommand cmdRecord) {
        m_database.createCommandRecord(cmdRecord);
    }

    /**
     * @return accessor for reading and writing stored key-value data
     */
    @Override
    public final AppSettings getKeyValues() {
        return m_keyValueAccessor;
    }

    /**
     * Gets the pending session start/stop commands
     * @return list of pending start/stop commands
     */
    @Override
    public final List<CgmCommand> getPendingStartStopCommands() {
        return m_database.readPendingStartStopCommands();
    }

    /**
     * Stores the given followers in the database
     * @param reportList followers to store
     */
    @Override
    public final void writeFollowers(List<Follower> reportList) {
        m_database.setFollowers(reportList);
    }

    /**
     * @return a list of last-known follower activity
     */
    @Override
    public final List<Follower> getFollowers() {
        return m_database.readFollowerRecords();
    }

    /**
     * Get most recent SensorSession record.
     * @return SensorSession or null if none found
     */
    @Override
    public final SensorSession getLatestSessionRecord() {
        // The range runs from SystemTime.Min up to now. Sessions with a system time after now are
        // not returned.
        SystemTime endTime = SystemTime.getCurrentSystemTime();
        SystemTime startTime = SystemTime.Min;
        List<SensorSession> sessionRecords = m_database.readSensorSessionRecords(startTime, endTime, SensorSessionTimeBasis.SessionSystemTime);

        SensorSession latestSensorSession = null;

        if (sessionRecords != null && !sessionRecords.isEmpty()) {
            // The last element is taken as the latest, so this relies on the records coming back
            // in ascending time order. A null or empty result gives null.
            latestSensorSession = sessionRecords.get(sessionRecords.size() - 1);
        }

        return latestSensorSession;
    }

    /**
     * Get most recent EGV record
     * @return recent EGV record
     */
    @Override
    public final Glucose getLatestGlucoseRecord() {
        return m_database.readLatestEGVRecord();
    }

    /**
     * Retrieve the most recent calibration bounds record, if any, from the DB
     * @return most recent calibration bounds record or null
     */
    @Override
    public final CalBounds getLatestCalBoundsRecord(){
        return m_database.readLatestCalBoundsRecord();
    }

    /**
     * Update an AlertStateRecord in the database.  Technically multiple records can be created but they must
     * be unique by type
     * @param record
     */
    @Override
    public final void updateAlertStateRecord(AlertStateRecord record) {
        m_database.updateAlertStateRecord(record);
    }

    /**
     * Get the latest alert state record by alert type as requested
     * @param alertType requested
     * @return AlertStateRecord or null if not found
     */
    @Override
    public final AlertStateRecord readAlertStateRecord(AlertKind alertType) {
        return m_database.readAlertStateRecord(alertType);
    }

    @Override
    public final void registerGlucoseRecordCallback(GlucoseRecordListener glucoseRecordListener) {
        // Registration only appends. There is no way to remove a listener here.
        m_glucoseRecordSavedCallbacks.add(glucoseRecordListener);
    }

    @Override
    public final void registerMeterRecordCallback(MeterRecordListener meterRecordListener) {
        m_meterRecordSavedCallbacks.add(meterRecordListener);
    }

    @Override
    public final void registerUserEventRecordCallback(UserEventRecordListener userEventRecordListener) {
        m_userEventRecordSavedCallbacks.add(userEventRecordListener);
    }

    @Override
    public final void registerMotionRecordCallback(MotionRecordListener motionRecordListener) {
        m_motionRecordSavedCallbacks.add(motionRecordListener);
    }

    /**
     * @return transmitter device information (if any) was entered
     */
    @Override
    public final TransmitterInfo getTransmitterInfo() {
        return m_database.readLatestTransmitterInfoRecord();
    }

    /**
     * @return Latest sensor code information or null if not found
     */
    @Override
    public final SensorCodeInfo getSensorCodeInfo() {
        return m_database.readLatestSensorCodeInfo();
    }

    /** Gets meters in a time range based on system timestamp
     @param startTime Start time in system time
     @param endTime End time in system time
     @return List of Meter records
     */
    @Override
    public final List<Meter> getCalibrationRecords(SystemTime startTime, SystemTime endTime){
        // Meters are selected by their system timestamp. getCalibrationRecordsByRecordedTime
        // selects by recorded time instead, so the same range can return different records.
        return m_database.readMeterRecords(startTime, endTime, MeterTimeBasis.MeterSystemTime);
    }

    /** Gets meters in a time range based on recorded timestamp
     * @param startTime Start time in system time
     * @param endTime End time in system time
     * @return List of Meter records
     */
    @Override
    public final List<Meter> getCalibrationRecordsByRecordedTime(SystemTime startTime, SystemTime endTime){
        return m_database.readMeterRecords(startTime, endTime, MeterTimeBasis.RecordedSystemTime);
    }

    /**
     * Gets the current alert state for all alerts
     * @return list of alert state records
     */
    @Override
    public final Iterable<AlertStateRecord> getAlertStateRecords()
    {
        return m_database.readAlertStateRecords();
    }

    /** Save a new Tech Support Log in the system
     * @param techSupportLogRecord
     */
    @Override
    public final void writeTechSupportLog(TechSupportLogRecord techSupportLogRecord) {
        m_database.createTechSupportLogRecord(techSupportLogRecord);
    }

    /** Get List of Tech Support Logs for a time period
     * @param startTimeAsSystemTime of time range
     * @param endTimeAsSystemTime of time range
     * @return List of TechSupportLogRecords
     */
    @Override
    public final List<TechSupportLogRecord> getTechSupportRecords(SystemTime startTimeAsSystemTime, SystemTime endTimeAsSystemTime){
        return m_database.readTechSupportLogRecords(startTimeAsSystemTime, endTimeAsSystemTime);
    }

    /**
     * @args bluetoothEventRecord
     */
    @Override
    public final void writeBluetoothEventRecord(BluetoothEventRecord bluetoothEventRecord){
        m_database.createBluetoothEventRecord(bluetoothEventRecord);
    }

    @Override
    public final void writeTxDataHeaderRecord(TxDataHeaderRecord txHeaderRecord){
        m_database.createTxPrivateDataHeaderRecord(txHeaderRecord);
    }

    @Override
    public final void writeTxDataRecord(TxDownloadRecord txDataRecord){
        m_database.createTxPrivateDataRecord(txDataRecord);
    }

    @Override
    public final void writeMotionDataRecords(List<MotionDataRecord> motionRecords){
        m_database.createMotionDataRecords(motionRecords);

        // Unlike glucose records, motion listeners receive the input list as given, with no check
        // against the store.
        for (MotionRecordListener listener : m_motionRecordSavedCallbacks) {
            listener.onMotionRecordSaved(motionRecords);
        }
    }

    /** Get the most recent record of the Bluetooth Device info
     * @return most recent BluetoothDeviceRecord
     */
    @Override
    public final BluetoothDeviceRecord getLatestBluetoothDeviceRecord(){
        return m_database.readLatestBluetoothDeviceRecord();
    }

    /**
     * @args Number of most recent command records to return
     */
    @Override
    public final List<CgmCommand> getLatestCommands(int amount){
        // The count is passed to the store unchanged; this method does no bounds check.
        return m_database.getLatestCommands(amount);
    }

    /**
     * @args Debug data (including exceptions) to save for viewing later
     */
    @Override
    public final void saveCrashLog(CrashLog debugRecord){
        m_database.createCrashLog(debugRecord);
    }

    @Override
    public final void saveDebugLog(DebugLogRecord log){
        m_database.createDebugLogRecord(log);
    }

    /** Get List of CrashLog records
     * @param startTimeAsSystemTime of time range
     * @param endTimeAsSystemTime of time range
     * @return List of CrashLog records
     */
    @Override
    public final List<CrashLog> readCrashLogRecords(SystemTime startTimeAsSystemTime, SystemTime endTimeAsSystemTime){
        return m_database.readCrashLogRecords(startTimeAsSystemTime,endTimeAsSystemTime);
    }

    //==================================================================================================================
    // EGV FILTERING
    //==================================================================================================================

    /** Filters the list of glucose records that is passed into it, for excluding display only from the returned list
     * @param egvRecords List of EGV records to filter
     * @return a list of glucose records that omit the display only records
     */
    public static ArrayList<Glucose> filterDisplayOnlyExcluded(final List<Glucose> egvRecords) {
        return filter(egvRecords, false);
    }

    /** Filters the list of glucose records that is passed into it, for including display only only in the returned list
     * @param egvRecords
     * @return a list of glucose records, that include all records including the display only
     */
    private static ArrayList<Glucose> filterDisplayOnlyIncluded(final List<Glucose> egvRecords) {
        return filter(egvRecords, true);
    }

    /** Filters glucose records
     * @param egvRecords
     * @param includeDisplayOnly
     * @return List of filtered glucose records
     */
    private static ArrayList<Glucose> filter(final List<Glucose> egvRecords, boolean includeDisplayOnly)
    {
        // Records are walked in the given order, and the input list is never changed. A new list
        // is always returned, empty for empty input.
        ArrayList<Glucose> filteredList = new ArrayList<>(egvRecords.size());

        for (Glucose egvRecord : egvRecords) {

            // Display-only records are dropped before the adjacency check, so they never become
            // the record a later one is compared against.
            if (!includeDisplayOnly && egvRecord.isDisplayOnly()) {
                continue;
            }

            boolean shouldRemoveLastGlucose = false;

            if (!filteredList.isEmpty()) {

                // A reading generated on the transmitter within 60 seconds of the last kept record
                // replaces it.
                if (isAdjacentCalibrationGlucose(egvRecord, filteredList)) {

                    shouldRemoveLastGlucose = true;
                }
            }

            if (shouldRemoveLastGlucose) {

                // For example, kept records at 1000 s and a new transmitter reading at 1045 s
                // leave only the 1045 s record. With a gap of exactly 60 s, both stay.
                filteredList.remove(filteredList.size() - 1);
            }

            // The new record always goes in last. A chain of close readings therefore collapses to
            // its final one, because each is compared with the previous replacement.
            filteredList.add(egvRecord);
        }

        return filteredList;
    }

    /** Checks if the glucose passed in is adjacent to the last record
     * @param egvRecord
     * @param filteredList
     * @return if the glucose is adjacent
     */
    private static boolean isAdjacentCalibrationGlucose(Glucose egvRecord, ArrayList<Glucose> filteredList) {

        // The caller already checks for an empty list. This check keeps the method correct when
        // called on its own.
        if (filteredList.isEmpty()) {
            return false;
        }

        Glucose lastGlucose = filteredList.get(filteredList.size() - 1);

        // A display-only record on either side prevents collapsing, so only two non-display-only
        // records can replace one another.
        if (egvRecord.isDisplayOnly() || lastGlucose.isDisplayOnly()) {
            return false;
        }

        // This is the system-time gap in seconds. Out-of-order records give a negative gap, which
        // is also under 60 and counts as adjacent.
        final long secondsSinceLastGlucose = egvRecord.getSystemTimeStamp().getTimeInSeconds() - lastGlucose.getSystemTimeStamp().getTimeInSeconds();

        // generated on the transmitter less than a minute after the last record
        return egvRecord.isBgGeneratedOnTx() && (secondsSinceLastGlucose < 60L);
    }

    /**
     * This constructor sets no fields, so the store, the settings accessor and all listener lists
     * stay null. It is private, so callers build the layer through create.
     */
    private CgmDataAccessLayer() {}
}
