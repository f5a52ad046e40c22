/*
 * Holds the earliest transmitter time from which motion data should next be requested, derived
 * from the newest motion record stored for a transmitter. The static factory reads that record
 * from the database and starts one second after its end, or at time zero when none is stored, and
 * getMinStartTime returns whatever the constructor was given. The class also re-exports Android
 * dimension resource identifiers from the generated R.dimen class as public static int constants,
 * assigned once when the class is initialised; the methods of this class do not read them.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.g6.region3.mmol.R;

public class MotionDataStartTime
{
    /**
     * Each constant copies the identifier of the same-named dimension resource so other code can
     * refer to it through this class; the value is a resource id, not a size, and must be resolved
     * through Android resources to get an actual dimension.
     */
    public static final int abc_action_bar_content_inset_material = R.dimen.abc_action_bar_content_inset_material;
    public static final int abc_action_bar_default_height_material = R.dimen.abc_action_bar_default_height_material;
    public static final int abc_action_bar_default_padding_end_material = R.dimen.abc_action_bar_default_padding_end_material;
    public static final int abc_action_bar_default_padding_start_material = R.dimen.abc_action_bar_default_padding_start_material;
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
    public static final int abc_button_inset_horizontal_material = R.dimen.abc_button_inset_horizontal_material;
    public static final int abc_button_inset_vertical_material = R.dimen.abc_button_inset_vertical_material;
    public static final int abc_button_padding_horizontal_material = R.dimen.abc_button_padding_horizontal_material;
    public static final int abc_button_padding_vertical_material = R.dimen.abc_button_padding_vertical_material;
    public static final int abc_config_prefDialogWidth = R.dimen.abc_config_prefDialogWidth;
    public static final int abc_control_corner_material = R.dimen.abc_control_corner_material;
    public static final int abc_control_inset_material = R.dimen.abc_control_inset_material;
    public static final int abc_control_padding_material = R.dimen.abc_control_padding_material;
    public static final int abc_dialog_fixed_height_major = R.dimen.abc_dialog_fixed_height_major;
    public static final int abc_dialog_fixed_height_minor = R.dimen.abc_dialog_fixed_height_minor;
    public static final int abc_dialog_fixed_width_major = R.dimen.abc_dialog_fixed_width_major;
    public static final int abc_dialog_fixed_width_minor = R.dimen.abc_dialog_fixed_width_minor;
    public static final int abc_dialog_min_width_major = R.dimen.abc_dialog_min_width_major;
    public static final int abc_dialog_min_width_minor = R.dimen.abc_dialog_min_width_minor;
    public static final int abc_dialog_padding_material = R.dimen.abc_dialog_padding_material;
    public static final int abc_dialog_padding_top_material = R.dimen.abc_dialog_padding_top_material;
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
    public static final int abc_text_size_menu_material = R.dimen.abc_text_size_menu_material;
    public static final int abc_text_size_small_material = R.dimen.abc_text_size_small_material;
    public static final int abc_text_size_subhead_material = R.dimen.abc_text_size_subhead_material;
    public static final int abc_text_size_subtitle_material_toolbar = R.dimen.abc_text_size_subtitle_material_toolbar;
    public static final int abc_text_size_title_material = R.dimen.abc_text_size_title_material;
    public static final int abc_text_size_title_material_toolbar = R.dimen.abc_text_size_title_material_toolbar;
    /**
     * Declared as a blank final, so Java requires it to be assigned exactly once, which happens in
     * the static initializer below rather than at this line.
     */
    public static final int alertLineTextFontSize;
    public static final int disabled_alpha_material_dark = R.dimen.disabled_alpha_material_dark;
    public static final int disabled_alpha_material_light = R.dimen.disabled_alpha_material_light;
    public static final int highlight_alpha_material_colored = R.dimen.highlight_alpha_material_colored;
    public static final int highlight_alpha_material_dark = R.dimen.highlight_alpha_material_dark;
    public static final int highlight_alpha_material_light = R.dimen.highlight_alpha_material_light;
    public static final int notification_large_icon_height = R.dimen.notification_large_icon_height;
    public static final int notification_large_icon_width = R.dimen.notification_large_icon_width;
    public static final int notification_subtext_size = R.dimen.notification_subtext_size;
    /**
     * Like alertLineTextFontSize, this blank final is assigned only in the static block.
     */
    public static final int trendGraphEGVAxisFontSize;

    /**
     * Lower bound for the next motion data request; set only by the one-argument constructor and
     * left null by the no-argument one.
     */
    private com.fendaria.cgm.time.TransmitterTime m_minStartTime;

    /**
     * Runs once when the class is loaded, before any of its static constants can be read, filling
     * the two blank finals declared without initializers.
     */
    static
    {
        alertLineTextFontSize = R.dimen.alertLineTextFontSize;
        trendGraphEGVAxisFontSize = R.dimen.trendGraphEGVAxisFontSize;
    }

    /**
     * Stores the given start time as is; a null argument is kept and later returned unchanged by
     * getMinStartTime.
     */
    public MotionDataStartTime(com.fendaria.cgm.time.TransmitterTime _minStartTime)
    {
        m_minStartTime = _minStartTime;
    }

    /**
     * Derives the start time from the newest stored motion record for the given transmitter, so a
     * later download begins right after data already held. Example: if the latest record ends at
     * 86400 seconds of transmitter time the result is 86401; with no record the result is time 0.
     */
    public static MotionDataStartTime create(com.fendaria.cgm.data.CgmDatabase _db, TransmitterId _transmitterId)
    {
        // The query is keyed by transmitter id, and a null result means no record is stored and is
        // handled below.
        MotionDataRecord lastMotionRecord = _db.getLatestMotionDataRecord(_transmitterId);
        // Zero is the fallback start when the database holds no motion record for this
        // transmitter.
        long nLastTimeTicks = 0;
        if (lastMotionRecord != null)
        {
            // Adding one second excludes the final second already covered by the stored record, so
            // that second is not requested again.
            nLastTimeTicks = lastMotionRecord.getEndTimeTicks().getTimeInSeconds() + 1;
        }
        // A new TransmitterTime is built on each call; nothing is cached between calls.
        return new MotionDataStartTime(new com.fendaria.cgm.time.TransmitterTime(nLastTimeTicks));
    }

    /**
     * Returns the stored reference directly, which is null for an instance made by the no-argument
     * constructor.
     */
    public final com.fendaria.cgm.time.TransmitterTime getMinStartTime()
    {
        return m_minStartTime;
    }

    /**
     * Leaves m_minStartTime null, so callers using this constructor get null from getMinStartTime.
     */
    public MotionDataStartTime()
    {
    }
}
