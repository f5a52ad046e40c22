/*
 * Writes Bluetooth event records to the CGM database and exposes a set of Android string resource
 * ids as constants. A logger built with a database hands every record passed to log straight to
 * that database's writeBluetoothEventRecord. This class does no checking or buffering of its own.
 * The no-argument constructor leaves the database unset, so only loggers built with a database can
 * log.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.events.FilteredEventLogger;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.g6.region3.mmol.R;

/**
 * Bluetooth event logger
 */
public class BluetoothEventLogger implements FilteredEventLogger {

    // String resource ids.
    public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
    /**
     * Each constant copies the matching R.string id, so code can refer to these string resources
     * through this class; the value is whatever the generated R.string field holds.
     */
    public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
    public static final int abc_action_mode_done = R.string.abc_action_mode_done;
    public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
    public static final int abc_capital_off = R.string.abc_capital_off;
    public static final int abc_capital_on = R.string.abc_capital_on;
    public static final int abc_font_family_body_1_material = R.string.abc_font_family_body_1_material;
    public static final int abc_font_family_body_2_material = R.string.abc_font_family_body_2_material;
    public static final int abc_font_family_button_material = R.string.abc_font_family_button_material;
    public static final int abc_font_family_caption_material = R.string.abc_font_family_caption_material;
    public static final int abc_font_family_display_1_material = R.string.abc_font_family_display_1_material;
    public static final int abc_font_family_display_2_material = R.string.abc_font_family_display_2_material;
    public static final int abc_font_family_display_3_material = R.string.abc_font_family_display_3_material;
    public static final int abc_font_family_display_4_material = R.string.abc_font_family_display_4_material;
    public static final int abc_font_family_headline_material = R.string.abc_font_family_headline_material;
    public static final int abc_font_family_menu_material = R.string.abc_font_family_menu_material;
    public static final int abc_font_family_subhead_material = R.string.abc_font_family_subhead_material;
    public static final int abc_font_family_title_material = R.string.abc_font_family_title_material;
    public static final int abc_search_hint = R.string.abc_search_hint;
    public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
    public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
    public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
    public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
    public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
    public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
    public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
    public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
    public static final int app_name = R.string.app_name;
    public static final int dex_landscape_events_title = R.string.dex_landscape_events_title;
    public static final int search_menu_title = R.string.search_menu_title;
    public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

    /**
     * Data access layer that receives every logged record; it is set only by the one-argument
     * constructor and is never reassigned afterwards.
     */
    private CgmDatabase m_dal;

    /**
     * Constructs a Bluetooth event logger with the provided DAL.
     * @param dal The DAL
     */
    public BluetoothEventLogger(CgmDatabase dal) {
        // The caller keeps ownership of the database; this logger only holds the reference and
        // neither opens nor closes it.
        m_dal = dal;
    }

    /**
     * Logs the Bluetooth event record.
     * @param btEventRecord Bluetooth event record.
     */
    @Override
    public final void log(BluetoothEventRecord btEventRecord) {
        // Every record is written at once, with one database call per event. Any exception from
        // the write propagates to the caller of log, and a null record is passed on as is.
        m_dal.writeBluetoothEventRecord(btEventRecord);
    }

    /**
     * Leaves m_dal null; log dereferences it, so instances made this way must not be used to log.
     */
    public BluetoothEventLogger() {
    }
}
