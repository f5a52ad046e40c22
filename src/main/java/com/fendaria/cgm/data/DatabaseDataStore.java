/*
 * Adapts a RecordStore to the DataStore interface, mostly by forwarding each call with its
 * arguments reshaped. Instances come from the static create factory, which also builds a
 * DatabaseAppSettings over the same RecordStore to answer patient and installation id lookups.
 * Bookkeeping values (upload times, last post result, consent status) live as strings in the
 * store's key-value table. On read, missing or empty text falls back to 0, true or NonApplicable.
 * Epoch-millisecond range arguments are wrapped in SystemTime, and record reads select by recorded
 * system time. teardown passes through to the shared RecordStore.
 */
package com.fendaria.cgm.data;

import com.fendaria.cgm.storage.EgvTimeBasis;
import com.fendaria.cgm.storage.MotionTimeBasis;
import com.fendaria.cgm.storage.MeterTimeBasis;
import com.fendaria.cgm.storage.RecordStore;
import com.fendaria.cgm.storage.SensorSessionTimeBasis;
import com.fendaria.cgm.storage.TxDataTimeBasis;
import com.fendaria.cgm.storage.UserEventTimeBasis;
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
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.TxDataHeaderRecord;
import com.fendaria.cgm.model.TxDownloadRecord;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.BluetoothEventType;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.g6.region3.mmol.R;

import java.util.List;
import java.util.UUID;

public class DatabaseDataStore implements DataStore
{
    /**
     * Each constant copies the Android dimension resource id of the same name from the app's
     * generated R class; nothing in the methods below uses them.
     */
    public static final int abc_action_bar_content_inset_material = R.dimen.abc_action_bar_content_inset_material;
    public static final int abc_action_bar_content_inset_with_nav = R.dimen.abc_action_bar_content_inset_with_nav;
    public static final int abc_action_bar_default_height_material = R.dimen.abc_action_bar_default_height_material;
    public static final int abc_action_bar_default_padding_end_material = R.dimen.abc_action_bar_default_padding_end_material;
    public static final int abc_action_bar_default_padding_start_material = R.dimen.abc_action_bar_default_padding_start_material;
    public static final int abc_action_bar_elevation_material = R.dimen.abc_action_bar_elevation_material;
    public static final int abc_action_bar_icon_vertical_padding_material = R.dimen.abc_action_bar_icon_vertical_padding_material;
    public static final int abc_action_bar_overflow_padding_end_material = R.dimen.abc_action_bar_overflow_padding_end_material;
    public static final int abc_action_bar_overflow_padding_start_material = R.dimen.abc_action_bar_overflow_padding_start_material;
    public static final int abc_action_bar_progress_bar_size = R.dimen.abc_action_bar_progress_bar_size;
    public static final int abc_action_bar_stacked_max_height = R.dimen.abc_action_bar_stacked_max_height;
    public static final int abc_action_bar_stacked_tab_max_width = R.dimen.abc_action_bar_stacked_tab_max_width;
    public static final int abc_action_bar_subtitle_bottom_margin_material = R.dimen.abc_action_bar_subtitle_bottom_margin_material;
    public static final int abc_action_bar_subtitle_top_margin_material = R.dimen.abc_action_bar_subtitle_top_margin_material;
    public static final int abc_action_button_min_height_material = R.dimen.abc_action_button_min_height_material;
    public static final int abc_action_button_min_width_material = R.dimen.abc_action_button_min_width_material;
    public static final int abc_action_button_min_width_overflow_material = R.dimen.abc_action_button_min_width_overflow_material;
    public static final int abc_alert_dialog_button_bar_height = R.dimen.abc_alert_dialog_button_bar_height;
    public static final int abc_alert_dialog_button_dimen = R.dimen.abc_alert_dialog_button_dimen;
    public static final int abc_button_inset_horizontal_material = R.dimen.abc_button_inset_horizontal_material;
    public static final int abc_button_inset_vertical_material = R.dimen.abc_button_inset_vertical_material;
    public static final int abc_button_padding_horizontal_material = R.dimen.abc_button_padding_horizontal_material;
    public static final int abc_button_padding_vertical_material = R.dimen.abc_button_padding_vertical_material;
    public static final int abc_cascading_menus_min_smallest_width = R.dimen.abc_cascading_menus_min_smallest_width;
    public static final int abc_config_prefDialogWidth = R.dimen.abc_config_prefDialogWidth;
    public static final int abc_control_corner_material = R.dimen.abc_control_corner_material;
    public static final int abc_control_inset_material = R.dimen.abc_control_inset_material;
    public static final int abc_control_padding_material = R.dimen.abc_control_padding_material;
    public static final int abc_dialog_fixed_height_major = R.dimen.abc_dialog_fixed_height_major;
    public static final int abc_dialog_fixed_height_minor = R.dimen.abc_dialog_fixed_height_minor;
    public static final int abc_dialog_fixed_width_major = R.dimen.abc_dialog_fixed_width_major;
    public static final int abc_dialog_fixed_width_minor = R.dimen.abc_dialog_fixed_width_minor;
    public static final int abc_dialog_list_padding_bottom_no_buttons = R.dimen.abc_dialog_list_padding_bottom_no_buttons;
    public static final int abc_dialog_list_padding_top_no_title = R.dimen.abc_dialog_list_padding_top_no_title;
    public static final int abc_dialog_min_width_major = R.dimen.abc_dialog_min_width_major;
    public static final int abc_dialog_min_width_minor = R.dimen.abc_dialog_min_width_minor;
    public static final int abc_dialog_padding_material = R.dimen.abc_dialog_padding_material;
    public static final int abc_dialog_padding_top_material = R.dimen.abc_dialog_padding_top_material;
    public static final int abc_dialog_title_divider_material = R.dimen.abc_dialog_title_divider_material;
    public static final int abc_disabled_alpha_material_dark = R.dimen.abc_disabled_alpha_material_dark;
    public static final int abc_disabled_alpha_material_light = R.dimen.abc_disabled_alpha_material_light;
    public static final int abc_dropdownitem_icon_width = R.dimen.abc_dropdownitem_icon_width;
    public static final int abc_dropdownitem_text_padding_left = R.dimen.abc_dropdownitem_text_padding_left;
    public static final int abc_dropdownitem_text_padding_right = R.dimen.abc_dropdownitem_text_padding_right;
    public static final int abc_edit_text_inset_bottom_material = R.dimen.abc_edit_text_inset_bottom_material;
    public static final int abc_edit_text_inset_horizontal_material = R.dimen.abc_edit_text_inset_horizontal_material;
    public static final int abc_edit_text_inset_top_material = R.dimen.abc_edit_text_inset_top_material;
    public static final int abc_floating_window_z = R.dimen.abc_floating_window_z;
    public static final int abc_list_item_padding_horizontal_material = R.dimen.abc_list_item_padding_horizontal_material;
    public static final int abc_panel_menu_list_width = R.dimen.abc_panel_menu_list_width;
    public static final int abc_progress_bar_height_material = R.dimen.abc_progress_bar_height_material;
    public static final int abc_search_view_preferred_height = R.dimen.abc_search_view_preferred_height;
    public static final int abc_search_view_preferred_width = R.dimen.abc_search_view_preferred_width;
    public static final int abc_seekbar_track_background_height_material = R.dimen.abc_seekbar_track_background_height_material;
    public static final int abc_seekbar_track_progress_height_material = R.dimen.abc_seekbar_track_progress_height_material;
    public static final int abc_select_dialog_padding_start_material = R.dimen.abc_select_dialog_padding_start_material;
    public static final int abc_switch_padding = R.dimen.abc_switch_padding;
    public static final int abc_text_size_body_1_material = R.dimen.abc_text_size_body_1_material;
    public static final int abc_text_size_body_2_material = R.dimen.abc_text_size_body_2_material;
    public static final int abc_text_size_button_material = R.dimen.abc_text_size_button_material;
    public static final int abc_text_size_caption_material = R.dimen.abc_text_size_caption_material;
    public static final int abc_text_size_display_1_material = R.dimen.abc_text_size_display_1_material;
    public static final int abc_text_size_display_2_material = R.dimen.abc_text_size_display_2_material;
    public static final int abc_text_size_display_3_material = R.dimen.abc_text_size_display_3_material;
    public static final int abc_text_size_display_4_material = R.dimen.abc_text_size_display_4_material;
    public static final int abc_text_size_headline_material = R.dimen.abc_text_size_headline_material;
    public static final int abc_text_size_large_material = R.dimen.abc_text_size_large_material;
    public static final int abc_text_size_medium_material = R.dimen.abc_text_size_medium_material;
    public static final int abc_text_size_menu_header_material = R.dimen.abc_text_size_menu_header_material;
    public static final int abc_text_size_menu_material = R.dimen.abc_text_size_menu_material;
    public static final int abc_text_size_small_material = R.dimen.abc_text_size_small_material;
    public static final int abc_text_size_subhead_material = R.dimen.abc_text_size_subhead_material;
    public static final int abc_text_size_subtitle_material_toolbar = R.dimen.abc_text_size_subtitle_material_toolbar;
    public static final int abc_text_size_title_material = R.dimen.abc_text_size_title_material;
    public static final int abc_text_size_title_material_toolbar = R.dimen.abc_text_size_title_material_toolbar;
    public static final int compat_button_inset_horizontal_material = R.dimen.compat_button_inset_horizontal_material;
    public static final int compat_button_inset_vertical_material = R.dimen.compat_button_inset_vertical_material;
    public static final int compat_button_padding_horizontal_material = R.dimen.compat_button_padding_horizontal_material;
    public static final int compat_button_padding_vertical_material = R.dimen.compat_button_padding_vertical_material;
    public static final int compat_control_corner_material = R.dimen.compat_control_corner_material;
    public static final int cpb_default_stroke_width = R.dimen.cpb_default_stroke_width;
    public static final int disabled_alpha_material_dark = R.dimen.disabled_alpha_material_dark;
    public static final int disabled_alpha_material_light = R.dimen.disabled_alpha_material_light;
    public static final int highlight_alpha_material_colored = R.dimen.highlight_alpha_material_colored;
    public static final int highlight_alpha_material_dark = R.dimen.highlight_alpha_material_dark;
    public static final int highlight_alpha_material_light = R.dimen.highlight_alpha_material_light;
    public static final int hint_alpha_material_dark = R.dimen.hint_alpha_material_dark;
    public static final int hint_alpha_material_light = R.dimen.hint_alpha_material_light;
    public static final int hint_pressed_alpha_material_dark = R.dimen.hint_pressed_alpha_material_dark;
    public static final int hint_pressed_alpha_material_light = R.dimen.hint_pressed_alpha_material_light;
    public static final int notification_action_icon_size = R.dimen.notification_action_icon_size;
    public static final int notification_action_text_size = R.dimen.notification_action_text_size;
    public static final int notification_big_circle_margin = R.dimen.notification_big_circle_margin;
    public static final int notification_content_margin_start = R.dimen.notification_content_margin_start;
    public static final int notification_large_icon_height = R.dimen.notification_large_icon_height;
    public static final int notification_large_icon_width = R.dimen.notification_large_icon_width;
    public static final int notification_main_column_padding_top = R.dimen.notification_main_column_padding_top;
    public static final int notification_media_narrow_margin = R.dimen.notification_media_narrow_margin;
    public static final int notification_right_icon_size = R.dimen.notification_right_icon_size;
    public static final int notification_right_side_padding_top = R.dimen.notification_right_side_padding_top;
    public static final int notification_small_icon_background_padding = R.dimen.notification_small_icon_background_padding;
    public static final int notification_small_icon_size_as_large = R.dimen.notification_small_icon_size_as_large;
    public static final int notification_subtext_size = R.dimen.notification_subtext_size;
    public static final int notification_top_pad = R.dimen.notification_top_pad;
    public static final int notification_top_pad_large_text = R.dimen.notification_top_pad_large_text;
    public static final int tooltip_corner_radius = R.dimen.tooltip_corner_radius;
    public static final int tooltip_horizontal_padding = R.dimen.tooltip_horizontal_padding;
    public static final int tooltip_margin = R.dimen.tooltip_margin;
    public static final int tooltip_precise_anchor_extra_offset = R.dimen.tooltip_precise_anchor_extra_offset;
    public static final int tooltip_precise_anchor_threshold = R.dimen.tooltip_precise_anchor_threshold;
    public static final int tooltip_vertical_padding = R.dimen.tooltip_vertical_padding;
    public static final int tooltip_y_offset_non_touch = R.dimen.tooltip_y_offset_non_touch;
    public static final int tooltip_y_offset_touch = R.dimen.tooltip_y_offset_touch;

    /**
     * Key-value table keys; renaming any of these strings makes earlier stored values unreachable,
     * so reads fall back to their defaults (0 for times, true for the post flag, NonApplicable for
     * consent).
     */
    private static final String lastDeviceSettingsUploadTimeKey = "lastDeviceSettingsUploadTime";
    private static final String lastAlertSettingsUploadTimeKey = "lastAlertSettingsUploadTime";
    private static final String lastPostTimeKey = "lastPostTime";
    private static final String wasLastPostSuccessfulKey = "wasLastPostSuccessful";
    private static final String dataConsentStatusKey = "DataConsentStatus";

    /**
     * The one RecordStore behind every method here; identityStore is built over this same
     * instance.
     */
    private RecordStore database;
    /**
     * Answers only the patient and installation id lookups, both through DatabaseAppSettings.
     */
    private AppSettings identityStore;

    /**
     * Returns the instance typed as the DataStore interface, so callers see only the interface
     * methods plus nothing of teardown unless they cast.
     */
    public static DataStore create(RecordStore database)
    {
        return new DatabaseDataStore(database);
    }

    /**
     * Builds identityStore from the field just assigned, so the RecordStore must be set first;
     * swapping the two lines would pass null to DatabaseAppSettings.
     */
    private DatabaseDataStore(RecordStore database)
    {
        this.database = database;
        this.identityStore = new DatabaseAppSettings(this.database);
    }

    /**
     * Sets neither field, so database and identityStore stay null; only the private constructor,
     * reached through create, assigns them.
     */
    public DatabaseDataStore()
    {
    }

    /**
     * Forwards to the shared RecordStore, which identityStore also reads through.
     */
    public final void teardown()
    {
        this.database.teardown();
    }

    @Override
    public final UUID getPatientID()
    {
        // The patient id returned here is whatever app settings hold as the publisher id.
        return this.identityStore.getPublisherID();
    }

    @Override
    public final UUID getInstallationID()
    {
        return this.identityStore.getInstallationID();
    }

    @Override
    public final TransmitterId getTransmitterID()
    {
        // Only the latest TransmitterInfo record counts; when none is stored the method returns
        // null rather than throwing, so callers must check for null.
        TransmitterInfo info = this.database.readLatestTransmitterInfoRecord();
        if (info == null)
        {
            return null;
        }

        return info.getTransmitterId();
    }

    //region Data Posts

    @Override
    public final void addDataPost(long epochTimeUploadAttempted, String postJson)
    {
        // Passes the long and the JSON text through unchanged; nothing here parses or checks the
        // payload.
        this.database.createDataPost(epochTimeUploadAttempted, postJson);
    }

    @Override
    public final List<String> readDataPosts()
    {
        // Returns the payload list exactly as RecordStore produces it, with no filtering or
        // ordering added here.
        return this.database.readDataPosts();
    }

    @Override
    public final void deleteDataPost(long rowId)
    {
        // Removes one stored post by the given row id; the id is not checked here.
        this.database.deleteDataPost(rowId);
    }

    //endregion

    //region lastDeviceSettingsUploadTime

    @Override
    public final void setLastDeviceSettingsUploadTime(long millisecondsSinceEpoch)
    {
        // Overwrites any earlier value under the key, stored as decimal text by setTimeRecord.
        setTimeRecord(lastDeviceSettingsUploadTimeKey, millisecondsSinceEpoch);
    }

    @Override
    public final long getLastDeviceSettingsUploadTime()
    {
        // Yields 0 when the key was never written, so a caller comparing against this value sees
        // every real time as later.
        return readTime(lastDeviceSettingsUploadTimeKey);
    }

    //endregion

    //region lastAlertSettingsUploadTime

    @Override
    public final void setLastAlertSettingsUploadTime(long millisecondsSinceEpoch)
    {
        // Same string storage as the device settings time, under its own key.
        setTimeRecord(lastAlertSettingsUploadTimeKey, millisecondsSinceEpoch);
    }

    @Override
    public final long getLastAlertSettingsUploadTime()
    {
        // 0 until setLastAlertSettingsUploadTime has run once.
        return readTime(lastAlertSettingsUploadTimeKey);
    }

    //endregion

    //region lastPostTime

    @Override
    public final void setLastPostTime(long millisecondsSinceEpoch)
    {
        // Stored as decimal text under lastPostTimeKey; it is independent of the success flag, so
        // callers set both.
        setTimeRecord(lastPostTimeKey, millisecondsSinceEpoch);
    }

    @Override
    public final long getLastPostTime()
    {
        // 0 when no post time has been recorded.
        return readTime(lastPostTimeKey);
    }

    //endregion

    //region wasLastPostSuccessful

    @Override
    public final void setWasLastPostSuccessful(boolean wasSuccessful)
    {
        // Boolean.toString writes exactly "true" or "false", which Boolean.valueOf reads back
        // below.
        this.database.createOrUpdateKeyValue(wasLastPostSuccessfulKey, Boolean.toString(wasSuccessful));
    }

    @Override
    public final boolean wasLastPostSuccessful()
    {
        // An absent or empty entry counts as success, so before the first post is recorded this
        // method returns true.
        String readValue = this.database.readKeyValue(wasLastPostSuccessfulKey);
        if (readValue == null || readValue.isEmpty())
        {
            return true; // default to true
        }

        // Boolean.valueOf gives true only for "true" in any letter case; any other text, for
        // example "yes", reads as false.
        return Boolean.valueOf(readValue);
    }

    //endregion

    private void setTimeRecord(String recordName, long time)
    {
        // Creates the entry on first write and replaces it afterwards; for example 1500000000000
        // is stored as the text "1500000000000".
        this.database.createOrUpdateKeyValue(recordName, Long.toString(time));
    }

    private long readTime(String recordName)
    {
        // Shared by all three time getters, so the null-or-empty default below applies to each.
        String readValue = this.database.readKeyValue(recordName);
        if (readValue == null || readValue.isEmpty())
        {
            // 0 stands for "never set" for every time key.
            return 0;
        }

        // Long.valueOf throws NumberFormatException on text that is not a whole number, for
        // example "12.5", and that exception reaches the caller.
        return Long.valueOf(readValue);
    }

    @Override
    public final List<Glucose> readRealEGVs(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd)
    {
        // Wraps both epoch-millisecond bounds in SystemTime and selects readings by recorded
        // system time.
        List<Glucose> egvRecords = this.database.readEGVRecords(new SystemTime(epochDataBatchSearchBegin), new SystemTime(epochDataBatchSearchEnd), EgvTimeBasis.RecordedSystemTime);

        // Callers get the list after CgmDataAccessLayer.filterDisplayOnlyExcluded has processed
        // it, not the raw query result; only this read is filtered this way.
        return CgmDataAccessLayer.filterDisplayOnlyExcluded(egvRecords);
    }

    @Override
    public final List<Meter> readMeters(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd)
    {
        // Same SystemTime wrapping and recorded-system-time basis as the readings query, with the
        // result returned unfiltered.
        return this.database.readMeterRecords(new SystemTime(epochDataBatchSearchBegin), new SystemTime(epochDataBatchSearchEnd), MeterTimeBasis.RecordedSystemTime);
    }

    @Override
    public final List<SensorSession> readSensorSessions(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd)
    {
        // Session records in range by recorded system time, returned as RecordStore gives them.
        return this.database.readSensorSessionRecords(new SystemTime(epochDataBatchSearchBegin), new SystemTime(epochDataBatchSearchEnd), SensorSessionTimeBasis.RecordedSystemTime);
    }

    @Override
    public final List<AlertSettings> readAlertSettings()
    {
        // Takes no range, so every stored user alert record comes back.
        return this.database.readUserAlertRecords();
    }

    @Override
    public final List<UserEvent> readUserEvents(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd)
    {
        // Besides the recorded-system-time range, passes a fixed true as the fourth argument to
        // readUserEventRecords.
        return this.database.readUserEventRecords(new SystemTime(epochDataBatchSearchBegin), new SystemTime(epochDataBatchSearchEnd), UserEventTimeBasis.RecordedSystemTime, true);
    }

    @Override
    public final List<TechSupportLogRecord> readTechSupportLogs(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd)
    {
        // Range bounds wrapped in SystemTime; log reads pass no time basis argument.
        return this.database.readTechSupportLogRecords(new SystemTime(epochDataBatchSearchBegin), new SystemTime(epochDataBatchSearchEnd));
    }

    @Override
    public final void deleteTechSupportLogsBeforeTime(long timestamp)
    {
        // The epoch-millisecond cutoff is wrapped in SystemTime before the delete.
        this.database.deleteTechSupportLogsBeforeTime(new SystemTime(timestamp));
    }

    @Override
    public final List<DebugLogRecord> readDebugLogs(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd)
    {
        // Same range wrapping as the tech support log read.
        return this.database.readDebugLogRecords(new SystemTime(epochDataBatchSearchBegin), new SystemTime(epochDataBatchSearchEnd));
    }

    @Override
    public final void deleteDebugLogsBeforeTime(long timestamp)
    {
        // Cutoff wrapped in SystemTime, as for the other log deletes.
        this.database.deleteDebugLogsBeforeTime(new SystemTime(timestamp));
    }

    @Override
    public final List<BluetoothEventRecord> readBluetoothLogs(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd)
    {
        // BluetoothEventType.values() passes every event type, so the read applies no type filter.
        return this.database.readBluetoothEventRecords(new SystemTime(epochDataBatchSearchBegin), new SystemTime(epochDataBatchSearchEnd), BluetoothEventType.values());
    }

    @Override
    public final void deleteBluetoothLogsBeforeTime(long timestamp)
    {
        // Calls deleteBluetoothEventRecords with the cutoff as a SystemTime; the store method name
        // carries no BeforeTime suffix.
        this.database.deleteBluetoothEventRecords(new SystemTime(timestamp));
    }

    @Override
    public final List<CrashLog> readCrashLogs(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd)
    {
        // Crash records in range, bounds wrapped in SystemTime.
        return this.database.readCrashLogRecords(new SystemTime(epochDataBatchSearchBegin), new SystemTime(epochDataBatchSearchEnd));
    }

    @Override
    public final void deleteCrashLogsBeforeTime(long timestamp)
    {
        // Cutoff wrapped in SystemTime before the delete.
        this.database.deleteCrashLogsBeforeTime(new SystemTime(timestamp));
    }

    @Override
    public final DexAlertSchedule readAlertSchedule(int alarmDefn)
    {
        // The integer alarm definition is forwarded unchanged.
        return this.database.readAlertSchedule(alarmDefn);
    }

    @Override
    public final List<AlertStateHistoryRecord> readAlertStateHistoryRecords(long epochDataBatchSearchBegin, long epochDataBatchSearchEnd)
    {
        // Unlike the other ranged reads here, the epoch-millisecond bounds go to RecordStore as
        // raw longs with no SystemTime wrapping.
        return this.database.readAlertStateHistoryRecords(epochDataBatchSearchBegin, epochDataBatchSearchEnd);
    }

    @Override
    public final void deleteAlertStateHistoryRecordsBeforeTime(long timestamp)
    {
          // Also passes the raw long cutoff, matching the read above.
          this.database.deleteAlertStateHistoryRecordsBeforeTime(timestamp);
    }

    @Override
    public final List<TxDownloadRecord> getTxPrivateDataRecords(SystemTime dataBatchSearchBegin, SystemTime dataBatchSearchEnd, TransmitterId txId)
    {
        // Bounds already arrive as SystemTime, so they pass straight through with the transmitter
        // id and the recorded-system-time basis.
        return this.database.readTxPrivateDataRecords(dataBatchSearchBegin, dataBatchSearchEnd, txId, TxDataTimeBasis.RecordedSystemTime);
    }

    @Override
    public final TxDataHeaderRecord getTxPrivateDataHeaderRecord(TransmitterId txId)
    {
        // One header record per transmitter id, looked up directly.
        return this.database.readTxHeaderRecordData(txId);
    }

    @Override
    public final List<MotionDataRecord> getMotionDataRecords(SystemTime dateTimeBegin, SystemTime dateTimeEnd, TransmitterId txId)
    {
        // Same pass-through shape as the private data read, using
        // MotionTimeBasis.RecordedSystemTime.
        return this.database.readMotionDataRecords(dateTimeBegin, dateTimeEnd, txId, MotionTimeBasis.RecordedSystemTime);
    }

    @Override
    public final DataConsentStatus getDataConsentStatus()
    {
        // The consent status is held as integer text under dataConsentStatusKey; this class reads
        // that key but never writes it.
        String readValue = this.database.readKeyValue(dataConsentStatusKey);
        if (readValue == null || readValue.isEmpty())
        {
            // A missing or empty entry maps to NonApplicable, so callers always receive an enum
            // value in that case.
            return DataConsentStatus.NonApplicable; // default to NonApplicable
        }

        // Integer.valueOf throws NumberFormatException on non-integer text, which propagates; the
        // parsed number is mapped to the enum by DataConsentStatus.fromValue.
        return DataConsentStatus.fromValue(Integer.valueOf(readValue));
    }
}
