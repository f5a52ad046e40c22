/*
 * Holds a flat table of public named int constants and nothing else: there are no methods and no
 * mutable state. The first group of fields gets its values from constant expressions in the
 * declarations, so Java treats them as constant variables and copies their values into every class
 * that reads them. The second group is declared blank and filled in by the static initializer, so
 * those values are read from this class at run time, after it has been initialized. Across both
 * groups the values strictly increase in declaration order, which keeps every value distinct.
 */
package com.fendaria.cgm.activities;

/**
 * Final, so it can't be subclassed. With no declared constructor, Java supplies a public
 * no-argument one, but an instance carries no state because every field here is static. The '$' in
 * the name is an ordinary identifier character, so this is a top-level class referred to as R$id,
 * not a nested class named id inside a class R.
 */
public final class R$id {
    /**
     * Because this initializer is a constant expression, Java resolves a reference such as
     * R$id.accountParentLayout in another class at compile time to 0x7f0a000f, and reading it
     * neither loads nor initializes this class. Editing this value, or any other value set in its
     * own declaration above the blank-final group, therefore has no effect on already built
     * readers until they are recompiled as well.
     */
    public final static int accountParentLayout = 0x7f0a000f;
    /**
     * Values are not contiguous: this one is 0x7f0a0026 while the field before it is 0x7f0a000f, a
     * gap of 0x17 (23), and the next two fields each step up by one. Nothing in the class depends
     * on contiguity; only the rising order, and so distinctness, holds throughout.
     */
    public final static int activity_event_history_empty_view = 0x7f0a0026;
    public final static int actualNegative = 0x7f0a0027;
    public final static int actualPositive = 0x7f0a0028;
    public final static int alertSoundStatus = 0x7f0a002c;
    public final static int alert_sound_icon_tooltip = 0x7f0a002e;
    public final static int alert_sound_tooltip_text = 0x7f0a002f;
    public final static int appUpgradeButton = 0x7f0a0033;
    public final static int bg_meter_value_help_tip = 0x7f0a0039;
    public final static int bg_recalibration_text = 0x7f0a003a;
    public final static int calibrate_image = 0x7f0a0041;
    public final static int calibrationCircle = 0x7f0a0044;
    public final static int call_tech_support_button = 0x7f0a0045;
    public final static int callout_arrow_layout = 0x7f0a0046;
    public final static int callout_carbs_layout = 0x7f0a0047;
    public final static int callout_carbs_multiple_text = 0x7f0a0048;
    public final static int callout_carbs_text = 0x7f0a0049;
    public final static int callout_egv_text = 0x7f0a004b;
    public final static int callout_egv_units = 0x7f0a004c;
    public final static int callout_event_history_text = 0x7f0a004d;
    public final static int callout_events_layout = 0x7f0a004e;
    public final static int callout_exercise_layout = 0x7f0a004f;
    public final static int callout_exercise_multiple_text = 0x7f0a0050;
    public final static int callout_exercise_text = 0x7f0a0051;
    public final static int callout_fast_dose_layout = 0x7f0a0053;
    public final static int callout_fast_dose_multiple_text = 0x7f0a0054;
    public final static int callout_fast_dose_text = 0x7f0a0055;
    public final static int callout_health_layout = 0x7f0a0056;
    public final static int callout_health_multiple_text = 0x7f0a0057;
    public final static int callout_health_text = 0x7f0a0058;
    public final static int callout_line = 0x7f0a0059;
    public final static int callout_line_layout = 0x7f0a005a;
    public final static int callout_long_dose_layout = 0x7f0a005c;
    public final static int callout_long_dose_multiple_text = 0x7f0a005d;
    public final static int callout_long_dose_text = 0x7f0a005e;
    public final static int callout_no_events_text = 0x7f0a005f;
    public final static int callout_time = 0x7f0a0060;
    public final static int callout_view_layout = 0x7f0a0062;
    public final static int carb_lane = 0x7f0a0064;
    public final static int carbs_spacer = 0x7f0a0065;
    public final static int cgmButton = 0x7f0a006c;
    public final static int cgmCircleLayout = 0x7f0a006d;
    public final static int circleArray = 0x7f0a0072;
    public final static int contact_fendaria_billing = 0x7f0a0078;
    public final static int contact_fendaria_number = 0x7f0a0079;
    public final static int contact_fendaria_sales = 0x7f0a007a;
    public final static int contact_fendaria_technical = 0x7f0a007b;
    public final static int contact_fendaria_training = 0x7f0a007c;
    /**
     * This field, login_loading_spinner and loading_spinner are three separate constants
     * (0x7f0a0086, 0x7f0a09fe and 0x7f0a09fb), so only the exact field name a caller uses decides
     * which value it gets.
     */
    public final static int data_consent_loading_spinner = 0x7f0a0086;
    public final static int data_consent_webview = 0x7f0a0087;
    /**
     * This field is a constant expression, while indeterminatepb, set in the static initializer as
     * 0x7f0a09e4, is not. So only this one can be named as a switch case label or an annotation
     * value.
     */
    public final static int determinatepb = 0x7f0a008f;
    public final static int dex_list_edit_image = 0x7f0a0090;
    public final static int dex_list_edit_text_account = 0x7f0a0091;
    public final static int dex_list_edit_title = 0x7f0a0092;
    public final static int dex_list_end_text = 0x7f0a0093;
    public final static int dex_list_left_icon = 0x7f0a0094;
    public final static int dex_list_right_text = 0x7f0a0095;
    public final static int dex_list_switch = 0x7f0a0096;
    public final static int dex_list_title = 0x7f0a0097;
    /**
     * Its value, 0x7f0a0099, sits one below dialog_list's 0x7f0a009a even though its name would
     * sort after dialog_list alphabetically. The listing follows the rising values, not the names.
     */
    public final static int fendaria_logo = 0x7f0a0099;
    public final static int dialog_list = 0x7f0a009a;
    public final static int dialog_list_item = 0x7f0a009b;
    public final static int dialog_list_item_text = 0x7f0a009c;
    public final static int dualButtonLayout = 0x7f0a00a0;
    public final static int duration_layout = 0x7f0a00a6;
    public final static int edit_linear_layout = 0x7f0a00a8;
    public final static int empty = 0x7f0a00aa;
    public final static int end_text = 0x7f0a00ad;
    public final static int error_text = 0x7f0a00b0;
    public final static int event_amount = 0x7f0a00b1;
    public final static int event_amount_subtext = 0x7f0a00b2;
    public final static int event_amount_title = 0x7f0a00b3;
    public final static int event_time_layout = 0x7f0a00b5;
    public final static int event_unit = 0x7f0a00b6;
    public final static int events_card = 0x7f0a00b8;
    public final static int exercise_lane = 0x7f0a00bc;
    public final static int faq_faqList = 0x7f0a00c0;
    public final static int faq_fragment_container = 0x7f0a00c1;
    public final static int faq_list_item = 0x7f0a00c2;
    public final static int faq_list_item_text = 0x7f0a00c3;
    public final static int faq_progressBar = 0x7f0a00c4;
    public final static int fast_dose_spacer = 0x7f0a00c5;
    public final static int fax_billing = 0x7f0a00c6;
    public final static int fax_salesSupport = 0x7f0a00c7;
    public final static int first_calibration_tooltip = 0x7f0a00cb;
    public final static int follower_alert_icon = 0x7f0a00d3;
    public final static int follower_cell = 0x7f0a00d4;
    public final static int follower_name = 0x7f0a00d5;
    public final static int follower_settings_list = 0x7f0a00d6;
    public final static int follower_status = 0x7f0a00d7;
    public final static int follower_trend_graph_icon = 0x7f0a00d8;
    public final static int followers_list = 0x7f0a00da;
    public final static int foreground = 0x7f0a00dc;
    public final static int glucose_units = 0x7f0a00e2;
    public final static int glucose_value = 0x7f0a00e3;
    public final static int health_apps_s_health = 0x7f0a00e4;
    public final static int health_lane = 0x7f0a00e6;
    public final static int help_about_software_number = 0x7f0a00ea;
    public final static int help_about_software_revision = 0x7f0a00eb;
    public final static int help_about_udi = 0x7f0a00ee;
    public final static int help_faq = 0x7f0a00ef;
    public final static int help_product_instructions = 0x7f0a00f1;
    public final static int help_safety_statements = 0x7f0a00f2;
    public final static int help_sensor_removal = 0x7f0a00f3;
    public final static int help_setup_wizard = 0x7f0a00f4;
    public final static int help_toolbar = 0x7f0a00f5;
    public final static int help_user_guide = 0x7f0a00f6;
    public final static int help_videos = 0x7f0a00f7;
    public final static int hour_picker = 0x7f0a00fa;
    /**
     * A Java identifier can't begin with a digit, so a name that starts with a number has to carry
     * a letter prefix, as this one does with id_.
     */
    public final static int id_14_day_expired = 0x7f0a0100;
    public final static int id_add = 0x7f0a0101;
    public final static int id_add_a_follower_confirm = 0x7f0a0102;
    public final static int id_add_a_follower_email = 0x7f0a0103;
    public final static int id_add_a_follower_get_text = 0x7f0a0105;
    public final static int id_add_a_follower_nickname = 0x7f0a0107;
    public final static int id_alerts_allows_text = 0x7f0a0109;
    public final static int id_alerts_reset_alert_settings = 0x7f0a010c;
    public final static int id_back = 0x7f0a010f;
    public final static int id_bar_code = 0x7f0a0110;
    public final static int id_bluetooth_the_fendaria_text = 0x7f0a0115;
    public final static int id_calibrate_glucose_units = 0x7f0a011e;
    public final static int id_calibrate_number = 0x7f0a011f;
    public final static int id_calibrate_steps_text = 0x7f0a0120;
    public final static int id_calibration_progressbar = 0x7f0a0121;
    public final static int id_cancel = 0x7f0a0122;
    public final static int id_carbs_carbs = 0x7f0a0124;
    public final static int id_carbs_event_time = 0x7f0a0125;
    public final static int id_carbs_grams = 0x7f0a0126;
    public final static int id_carbs_time = 0x7f0a0127;
    /**
     * The id_cell_R_C fields form rows by their first index: row 0 runs to index 8, row 1 to 4,
     * rows 2 and 3 to 5, and row 4 has only index 0. In row 0 the first step is 1, and each later
     * index adds 0x0b (11): 0x7f0a0129 + 0x0b = 0x7f0a0134 for id_cell_0_2, then 0x7f0a013f,
     * 0x7f0a014a and so on up to 0x7f0a0176 for id_cell_0_8.
     */
    public final static int id_cell_0_0 = 0x7f0a0128;
    public final static int id_cell_0_1 = 0x7f0a0129;
    public final static int id_cell_0_2 = 0x7f0a0134;
    public final static int id_cell_0_3 = 0x7f0a013f;
    public final static int id_cell_0_4 = 0x7f0a014a;
    public final static int id_cell_0_5 = 0x7f0a0155;
    /**
     * This is the last field set by a constant expression. id_cell_0_7 continues the same row at
     * 0x7f0a016b, 0x0b above this value, but it is assigned in the static initializer, so readers
     * fetch it at run time rather than carrying a copy.
     */
    public final static int id_cell_0_6 = 0x7f0a0160;

    // Ids set in the static initializer below
    public final static int id_cell_0_7, id_cell_0_8, id_cell_1_0, id_cell_1_1, id_cell_1_2,
            id_cell_1_3, id_cell_1_4, id_cell_2_0, id_cell_2_1, id_cell_2_2, id_cell_2_3,
            id_cell_2_4, id_cell_2_5, id_cell_3_0, id_cell_3_1, id_cell_3_2, id_cell_3_3,
            id_cell_3_4, id_cell_3_5, id_cell_4_0, id_close,
            id_data_consent_remote_monitoring_dual_buttons, id_fendaria_share_help,
            id_fendaria_share_internet, id_fendaria_share_to_text, id_done, id_edit, id_edit_name,
            id_email, id_enter_sensor_code, id_enter_sensor_code_button,
            id_enter_transmitter_sn_enter, id_enter_transmitter_sn_the_text,
            id_event_history_no_event_text_today, id_event_history_no_event_text_two_days_ago,
            id_event_history_no_event_text_yesterday, id_event_history_previous_text,
            id_exercise_hours, id_exercise_time, id_fall_rate_alert_cell,
            id_find_transmitter_sn_text, id_followers_settings_set_text,
            id_followers_settings_your_text0, id_followers_settings_your_text1,
            id_followers_settings_your_text2, id_followers_settings_your_text3, id_footer_0,
            id_footer_1, id_for_more_then_cell, id_graph_height_300, id_graph_height_400,
            id_header_0, id_header_1, id_header_2, id_health_app_about_text, id_health_event_time,
            id_health_time, id_high_alert_cell, id_home_add_event, id_home_calibrate, id_home_menu,
            id_home_share, id_insert_sensor_video_view, id_insulin_dose_amount,
            id_insulin_dose_time_text, id_insulin_dose_time_value, id_insulin_dose_units,
            id_internet_important_text, id_low_alert_cell, id_low_alert_mgdl, id_name,
            id_name_cell, id_name_name_text, id_name_when_text, id_navigation_title, id_nickname,
            id_no_code_button, id_no_readings_alert_cell, id_no_sensor_code_button,
            id_no_sensor_code_toolbar, id_notify_me_above_cell, id_notify_me_below_cell,
            id_on_duo_auth_title, id_ous_markings, id_page_count, id_repeat_cell,
            id_retrospective_0, id_retrospective_1, id_retrospective_2, id_retrospective_3,
            id_retrospective_4, id_retrospective_back, id_review_invitation_these_text,
            id_rise_rate_alert_cell, id_safety_when_text, id_save, id_schedule_name_enter,
            id_schedule_name_enter_text, id_see_hcp, id_sensor_code_error_text_1,
            id_sensor_code_error_text_2, id_sensor_failed_banner_text, id_sensor_failed_text,
            id_sensor_removal_instructions_url, id_share_welcome_text_2, id_signal_loss_alert_cell,
            id_sound_cell, id_start_time_picker, id_stop_time_picker, id_switch_0_0,
            id_transmitter_error_text_1, id_transmitter_pairing_text, id_trend_alert_help,
            id_trend_egv_circle_text, id_trend_egv_help_text, id_trend_graph, id_trend_graph_cell,
            id_trend_graph_switch, id_trend_graph_view_set_text, id_trend_help, id_trend_help_2,
            id_trend_no_readings, id_trend_please_wait, id_trend_setup_text, id_trend_warning_text,
            id_urgent_low_alarm_the_text1, id_urgent_low_soon_alerts_text, id_urgent_low_soon_cell,
            id_urgent_low_soon_you_text, id_value_0_1, id_value_1_0, id_warning_attention_text,
            id_warning_continue_to_app, id_warning_more_information,
            id_watch_overview_video_first_text, img_row_delete, img_row_event,
            import_dualButtonBlue, import_dualButtonGrey, import_settings_imageView1,
            import_settings_progressBar, import_settings_progress_textview, indeterminatepb,
            insulin_fragment_landscape, landscape_events_fragment,
            landscape_fast_acting_insulin_relative_layout,
            landscape_long_acting_insulin_relative_layout, legal_toolbar, legal_webview,
            list_event_history, loading_spinner, location_on, login_loading_spinner,
            login_webview, long_dose_spacer, lowerImageView, magGlassCompassView,
            magGlassViewGroup, mag_glass_card, menu_share, minute_picker, minute_picker2,
            nextButtonLayoutBlue, nextButtonLayoutGray, no_alerts_banner_layout, no_events,
            no_insulin_events, no_readings_still_present_help_tip, notification_list,
            notification_list_item, notification_list_item_text, notification_trend_graph,
            notification_ul_banner, notification_uls_banner, number_picker,
            one_hour_button_bottom_view, persistent_notifications_switch, proButton, progressBar,
            quantity_event_progressbar, red_banner_line, red_line,
            review_allow_trend_graph_view_border, row_divider, row_event_container, row_icon,
            row_image, sensorWarmupHeader, sensorWarmupHelp, sensorWarmupSubText,
            sensor_code_edit_text_hint, settings_graph_height_300_mgdl,
            settings_graph_height_400_mgdl, settings_transmitter_ab,
            settings_transmitter_activated_on, settings_transmitter_firmware,
            settings_transmitter_pair_new, settings_transmitter_sn,
            settings_transmitter_software_number, setupParentLayout, setupScanParentLayout,
            shareFragmentContainer, share_pull_to_refresh, six_hours_button_bottom_view,
            soundsList, splash_background, splash_version, sqlReinstall, start_text,
            start_time_layout, startup_btn_retry, startup_wizard_fragment_container,
            textAndIconHelp, textViewEGV, textViewEGVUnits, three_hours_button_bottom_view,
            time_scale_view, title_bar, title_bar_onDuo, title_webview, toast_image,
            toast_message_text, toggle_sharing_button, toolbar, toolbar_events, toolbar_trend,
            transmitter_sn_entry_text, trend_arrow, trend_graph_card, trend_graph_cover_up,
            trend_graph_cover_up_black_msg, trend_graph_cover_up_red_msg,
            trend_graph_fragment_landscape, twelve_hours_button_bottom_view,
            twenty_four_hours_button_bottom_view, txt_row_event_description, txt_row_event_time,
            txt_row_event_title, txt_row_header_date, txt_row_other, units, upperImageView,
            urgent_low_banner_layout, urgent_low_soon, urgent_low_soon_banner,
            urgent_low_soon_banner_layout, urgent_low_text1, videoView, videos_overview,
            videos_sensor_insertion, videos_transmitter_attachment, videos_treatment_decisions,
            warningImage, warningImageView, webview, webview_progressBar, welcome_title,
            whatsNewFragmentContainer, whats_new, whats_new_scroll_view, zxing_barcode_scanner;

    static {
        // The static initializer runs once, when the JVM initializes this class, which happens the
        // first time any code reads one of the blank-final fields; reading a constant variable
        // does not trigger it. The JVM runs it under its class-initialization lock, so concurrent
        // first readers all see the assigned values. Definite-assignment rules require every blank
        // final in the declaration above to be assigned exactly once here, so a missing or doubled
        // assignment fails to compile. Assignments follow the same order as the declared names.
        id_cell_0_7 = 0x7f0a016b;
        // Since the fields set in this block are not constant variables, they can't appear as case
        // labels in a switch or as annotation element values. Code that branches on them has to
        // compare with == in if/else chains.
        id_cell_0_8 = 0x7f0a0176;
        // Row 1 follows row 0's pattern: a step of 1 from 0x7f0a018c to 0x7f0a018d, then +0x0b
        // each to 0x7f0a0198, 0x7f0a01a3 and 0x7f0a01ae.
        id_cell_1_0 = 0x7f0a018c;
        id_cell_1_1 = 0x7f0a018d;
        id_cell_1_2 = 0x7f0a0198;
        id_cell_1_3 = 0x7f0a01a3;
        id_cell_1_4 = 0x7f0a01ae;
        // Row 2 repeats the pattern: 0x7f0a01f0 to 0x7f0a01f1 is a step of 1, then each further
        // index adds 0x0b, through 0x7f0a01fc, 0x7f0a0207 and 0x7f0a0212 to 0x7f0a021d for
        // id_cell_2_5.
        id_cell_2_0 = 0x7f0a01f0;
        id_cell_2_1 = 0x7f0a01f1;
        id_cell_2_2 = 0x7f0a01fc;
        id_cell_2_3 = 0x7f0a0207;
        id_cell_2_4 = 0x7f0a0212;
        id_cell_2_5 = 0x7f0a021d;
        // Row 3 and id_cell_4_0 break that pattern: they run in consecutive values, 0x7f0a0254
        // through 0x7f0a025a, one apart each.
        id_cell_3_0 = 0x7f0a0254;
        id_cell_3_1 = 0x7f0a0255;
        id_cell_3_2 = 0x7f0a0256;
        id_cell_3_3 = 0x7f0a0257;
        id_cell_3_4 = 0x7f0a0258;
        id_cell_3_5 = 0x7f0a0259;
        id_cell_4_0 = 0x7f0a025a;
        id_close = 0x7f0a025d;
        id_data_consent_remote_monitoring_dual_buttons = 0x7f0a0262;
        // The value jumps here from 0x7f0a0262 to 0x7f0a05f3, a gap of 0x391 (913). The rising
        // order still holds, and that alone keeps this value apart from every earlier one.
        id_fendaria_share_help = 0x7f0a05f3;
        id_fendaria_share_internet = 0x7f0a05f4;
        id_fendaria_share_to_text = 0x7f0a05f5;
        id_done = 0x7f0a05f7;
        id_edit = 0x7f0a05fc;
        id_edit_name = 0x7f0a05fe;
        id_email = 0x7f0a0602;
        id_enter_sensor_code = 0x7f0a0603;
        id_enter_sensor_code_button = 0x7f0a0604;
        id_enter_transmitter_sn_enter = 0x7f0a0606;
        id_enter_transmitter_sn_the_text = 0x7f0a0607;
        id_event_history_no_event_text_today = 0x7f0a0608;
        id_event_history_no_event_text_two_days_ago = 0x7f0a0609;
        id_event_history_no_event_text_yesterday = 0x7f0a060a;
        id_event_history_previous_text = 0x7f0a060b;
        id_exercise_hours = 0x7f0a060d;
        id_exercise_time = 0x7f0a060f;
        id_fall_rate_alert_cell = 0x7f0a0610;
        id_find_transmitter_sn_text = 0x7f0a0613;
        id_followers_settings_set_text = 0x7f0a0616;
        id_followers_settings_your_text0 = 0x7f0a0617;
        id_followers_settings_your_text1 = 0x7f0a0618;
        id_followers_settings_your_text2 = 0x7f0a0619;
        id_followers_settings_your_text3 = 0x7f0a061a;
        id_footer_0 = 0x7f0a061c;
        id_footer_1 = 0x7f0a061d;
        id_for_more_then_cell = 0x7f0a061e;
        // These two pairs, this one and the next at 0x7f0a0621 and 0x7f0a0622, differ from
        // settings_graph_height_300_mgdl and settings_graph_height_400_mgdl (0x7f0a0a74 and
        // 0x7f0a0a75) despite the similar names. Comparing a value from one pair against the other
        // never matches.
        id_graph_height_300 = 0x7f0a0621;
        id_graph_height_400 = 0x7f0a0622;
        id_header_0 = 0x7f0a0623;
        id_header_1 = 0x7f0a0624;
        id_header_2 = 0x7f0a0625;
        id_health_app_about_text = 0x7f0a0626;
        id_health_event_time = 0x7f0a0629;
        id_health_time = 0x7f0a062a;
        id_high_alert_cell = 0x7f0a062b;
        id_home_add_event = 0x7f0a0636;
        id_home_calibrate = 0x7f0a0638;
        id_home_menu = 0x7f0a063a;
        id_home_share = 0x7f0a063c;
        // Another jump: from 0x7f0a063c to 0x7f0a0773, a difference of 0x137 (311).
        id_insert_sensor_video_view = 0x7f0a0773;
        id_insulin_dose_amount = 0x7f0a0774;
        id_insulin_dose_time_text = 0x7f0a0775;
        id_insulin_dose_time_value = 0x7f0a0776;
        id_insulin_dose_units = 0x7f0a0777;
        id_internet_important_text = 0x7f0a0778;
        id_low_alert_cell = 0x7f0a077f;
        id_low_alert_mgdl = 0x7f0a0781;
        id_name = 0x7f0a078c;
        id_name_cell = 0x7f0a078d;
        id_name_name_text = 0x7f0a078f;
        id_name_when_text = 0x7f0a0791;
        id_navigation_title = 0x7f0a0793;
        id_nickname = 0x7f0a0796;
        id_no_code_button = 0x7f0a0797;
        id_no_readings_alert_cell = 0x7f0a0799;
        id_no_sensor_code_button = 0x7f0a079c;
        id_no_sensor_code_toolbar = 0x7f0a07a1;
        id_notify_me_above_cell = 0x7f0a07a2;
        id_notify_me_below_cell = 0x7f0a07a5;
        id_on_duo_auth_title = 0x7f0a07a9;
        id_ous_markings = 0x7f0a07aa;
        id_page_count = 0x7f0a07af;
        id_repeat_cell = 0x7f0a07b8;
        // The five numbered fields and id_retrospective_back take six consecutive values,
        // 0x7f0a07bd through 0x7f0a07c2. Code that adds an offset to id_retrospective_0 reaches
        // id_retrospective_4 at +4, and id_retrospective_back at +5.
        id_retrospective_0 = 0x7f0a07bd;
        id_retrospective_1 = 0x7f0a07be;
        id_retrospective_2 = 0x7f0a07bf;
        id_retrospective_3 = 0x7f0a07c0;
        id_retrospective_4 = 0x7f0a07c1;
        id_retrospective_back = 0x7f0a07c2;
        id_review_invitation_these_text = 0x7f0a07c4;
        id_rise_rate_alert_cell = 0x7f0a07c5;
        id_safety_when_text = 0x7f0a07d2;
        id_save = 0x7f0a07d3;
        id_schedule_name_enter = 0x7f0a07d8;
        id_schedule_name_enter_text = 0x7f0a07da;
        id_see_hcp = 0x7f0a07dc;
        id_sensor_code_error_text_1 = 0x7f0a07dd;
        id_sensor_code_error_text_2 = 0x7f0a07de;
        id_sensor_failed_banner_text = 0x7f0a07e7;
        id_sensor_failed_text = 0x7f0a07ea;
        id_sensor_removal_instructions_url = 0x7f0a07ee;
        id_share_welcome_text_2 = 0x7f0a07ff;
        id_signal_loss_alert_cell = 0x7f0a0809;
        id_sound_cell = 0x7f0a0812;
        id_start_time_picker = 0x7f0a0829;
        id_stop_time_picker = 0x7f0a082c;
        id_switch_0_0 = 0x7f0a082e;
        // A further jump: from 0x7f0a082e to 0x7f0a0977, a gap of 0x149 (329).
        id_transmitter_error_text_1 = 0x7f0a0977;
        id_transmitter_pairing_text = 0x7f0a097b;
        id_trend_alert_help = 0x7f0a0988;
        id_trend_egv_circle_text = 0x7f0a0989;
        id_trend_egv_help_text = 0x7f0a098a;
        id_trend_graph = 0x7f0a098e;
        id_trend_graph_cell = 0x7f0a098f;
        id_trend_graph_switch = 0x7f0a0991;
        id_trend_graph_view_set_text = 0x7f0a0995;
        id_trend_help = 0x7f0a0996;
        id_trend_help_2 = 0x7f0a0997;
        id_trend_no_readings = 0x7f0a099b;
        id_trend_please_wait = 0x7f0a099c;
        id_trend_setup_text = 0x7f0a099d;
        id_trend_warning_text = 0x7f0a099e;
        id_urgent_low_alarm_the_text1 = 0x7f0a09a2;
        id_urgent_low_soon_alerts_text = 0x7f0a09a3;
        id_urgent_low_soon_cell = 0x7f0a09a4;
        id_urgent_low_soon_you_text = 0x7f0a09a8;
        // These two are eight apart, 0x7f0a09aa and 0x7f0a09b2, and no field with any other
        // id_value_ index exists in this class.
        id_value_0_1 = 0x7f0a09aa;
        id_value_1_0 = 0x7f0a09b2;
        id_warning_attention_text = 0x7f0a09c3;
        id_warning_continue_to_app = 0x7f0a09c4;
        id_warning_more_information = 0x7f0a09c5;
        id_watch_overview_video_first_text = 0x7f0a09c6;
        // The row-related names fall into separate value ranges: img_row_ starts at 0x7f0a09dd,
        // row_ at 0x7f0a0a49 and txt_row_ at 0x7f0a0b05. The values follow declaration order, not
        // any grouping by the shared word.
        img_row_delete = 0x7f0a09dd;
        img_row_event = 0x7f0a09de;
        import_dualButtonBlue = 0x7f0a09df;
        import_dualButtonGrey = 0x7f0a09e0;
        import_settings_imageView1 = 0x7f0a09e1;
        import_settings_progressBar = 0x7f0a09e2;
        import_settings_progress_textview = 0x7f0a09e3;
        indeterminatepb = 0x7f0a09e4;
        insulin_fragment_landscape = 0x7f0a09e6;
        landscape_events_fragment = 0x7f0a09ea;
        landscape_fast_acting_insulin_relative_layout = 0x7f0a09ec;
        landscape_long_acting_insulin_relative_layout = 0x7f0a09ee;
        legal_toolbar = 0x7f0a09f2;
        legal_webview = 0x7f0a09f3;
        list_event_history = 0x7f0a09f9;
        loading_spinner = 0x7f0a09fb;
        location_on = 0x7f0a09fd;
        login_loading_spinner = 0x7f0a09fe;
        login_webview = 0x7f0a09ff;
        long_dose_spacer = 0x7f0a0a00;
        lowerImageView = 0x7f0a0a02;
        magGlassCompassView = 0x7f0a0a03;
        magGlassViewGroup = 0x7f0a0a05;
        mag_glass_card = 0x7f0a0a06;
        menu_share = 0x7f0a0a0b;
        minute_picker = 0x7f0a0a0f;
        minute_picker2 = 0x7f0a0a10;
        nextButtonLayoutBlue = 0x7f0a0a17;
        nextButtonLayoutGray = 0x7f0a0a18;
        no_alerts_banner_layout = 0x7f0a0a1a;
        no_events = 0x7f0a0a1b;
        no_insulin_events = 0x7f0a0a1d;
        no_readings_still_present_help_tip = 0x7f0a0a21;
        notification_list = 0x7f0a0a27;
        notification_list_item = 0x7f0a0a28;
        notification_list_item_text = 0x7f0a0a29;
        notification_trend_graph = 0x7f0a0a2c;
        notification_ul_banner = 0x7f0a0a2d;
        notification_uls_banner = 0x7f0a0a2e;
        number_picker = 0x7f0a0a30;
        one_hour_button_bottom_view = 0x7f0a0a31;
        persistent_notifications_switch = 0x7f0a0a39;
        proButton = 0x7f0a0a3b;
        progressBar = 0x7f0a0a3c;
        quantity_event_progressbar = 0x7f0a0a3f;
        red_banner_line = 0x7f0a0a41;
        red_line = 0x7f0a0a42;
        review_allow_trend_graph_view_border = 0x7f0a0a43;
        row_divider = 0x7f0a0a49;
        row_event_container = 0x7f0a0a4a;
        row_icon = 0x7f0a0a4b;
        row_image = 0x7f0a0a4c;
        sensorWarmupHeader = 0x7f0a0a69;
        sensorWarmupHelp = 0x7f0a0a6a;
        sensorWarmupSubText = 0x7f0a0a6b;
        sensor_code_edit_text_hint = 0x7f0a0a6c;
        // These two take consecutive values, 0x7f0a0a74 and 0x7f0a0a75.
        settings_graph_height_300_mgdl = 0x7f0a0a74;
        settings_graph_height_400_mgdl = 0x7f0a0a75;
        settings_transmitter_ab = 0x7f0a0a78;
        settings_transmitter_activated_on = 0x7f0a0a79;
        settings_transmitter_firmware = 0x7f0a0a7a;
        settings_transmitter_pair_new = 0x7f0a0a7b;
        settings_transmitter_sn = 0x7f0a0a7c;
        settings_transmitter_software_number = 0x7f0a0a7d;
        setupParentLayout = 0x7f0a0a7e;
        setupScanParentLayout = 0x7f0a0a7f;
        shareFragmentContainer = 0x7f0a0a80;
        share_pull_to_refresh = 0x7f0a0a87;
        six_hours_button_bottom_view = 0x7f0a0a90;
        soundsList = 0x7f0a0a97;
        splash_background = 0x7f0a0a9c;
        splash_version = 0x7f0a0a9e;
        sqlReinstall = 0x7f0a0aa0;
        start_text = 0x7f0a0aa7;
        start_time_layout = 0x7f0a0aa9;
        startup_btn_retry = 0x7f0a0aaa;
        startup_wizard_fragment_container = 0x7f0a0aab;
        textAndIconHelp = 0x7f0a0ab4;
        textViewEGV = 0x7f0a0aba;
        textViewEGVUnits = 0x7f0a0abb;
        three_hours_button_bottom_view = 0x7f0a0abf;
        time_scale_view = 0x7f0a0ac2;
        title_bar = 0x7f0a0ac7;
        title_bar_onDuo = 0x7f0a0ac8;
        title_webview = 0x7f0a0ade;
        toast_image = 0x7f0a0adf;
        toast_message_text = 0x7f0a0ae0;
        toggle_sharing_button = 0x7f0a0ae2;
        // The three toolbar fields take consecutive values, 0x7f0a0ae3 to 0x7f0a0ae5, and are
        // distinct from help_toolbar (0x7f0a00f5) and legal_toolbar (0x7f0a09f2).
        toolbar = 0x7f0a0ae3;
        toolbar_events = 0x7f0a0ae4;
        toolbar_trend = 0x7f0a0ae5;
        transmitter_sn_entry_text = 0x7f0a0afa;
        trend_arrow = 0x7f0a0afc;
        trend_graph_card = 0x7f0a0afd;
        trend_graph_cover_up = 0x7f0a0afe;
        trend_graph_cover_up_black_msg = 0x7f0a0aff;
        trend_graph_cover_up_red_msg = 0x7f0a0b00;
        trend_graph_fragment_landscape = 0x7f0a0b01;
        twelve_hours_button_bottom_view = 0x7f0a0b03;
        twenty_four_hours_button_bottom_view = 0x7f0a0b04;
        txt_row_event_description = 0x7f0a0b05;
        txt_row_event_time = 0x7f0a0b06;
        txt_row_event_title = 0x7f0a0b07;
        txt_row_header_date = 0x7f0a0b08;
        txt_row_other = 0x7f0a0b09;
        units = 0x7f0a0b0b;
        upperImageView = 0x7f0a0b0d;
        urgent_low_banner_layout = 0x7f0a0b0f;
        urgent_low_soon = 0x7f0a0b11;
        urgent_low_soon_banner = 0x7f0a0b13;
        urgent_low_soon_banner_layout = 0x7f0a0b14;
        urgent_low_text1 = 0x7f0a0b15;
        videoView = 0x7f0a0b18;
        videos_overview = 0x7f0a0b19;
        videos_sensor_insertion = 0x7f0a0b1a;
        videos_transmitter_attachment = 0x7f0a0b1b;
        videos_treatment_decisions = 0x7f0a0b1c;
        warningImage = 0x7f0a0b21;
        warningImageView = 0x7f0a0b22;
        webview = 0x7f0a0b39;
        webview_progressBar = 0x7f0a0b3a;
        welcome_title = 0x7f0a0b3c;
        whatsNewFragmentContainer = 0x7f0a0b3d;
        whats_new = 0x7f0a0b3e;
        whats_new_scroll_view = 0x7f0a0b40;
        // This is the largest value in the class, 0x7f0a0b48. A field added after it needs a
        // larger value to keep the rising order, and it must also be named in the blank-final
        // declaration, or its assignment here will not compile.
        zxing_barcode_scanner = 0x7f0a0b48;
    }
}
