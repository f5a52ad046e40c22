/*
 * Maps each layout name to a fixed int identifier through public static final int constants and
 * nothing else: there is no logic, no mutable state, and no method beyond the empty constructor.
 * Callers read a field such as R$layout.webview and pass the number on wherever a layout
 * identifier is expected. The 259 values run without gaps from 2131558400 to 2131558658, one per
 * field, in the same plain-text order as the field names. Each initializer is a literal, so every
 * field is a compile-time constant. Code that reads one therefore holds a copy of the number in
 * its own compiled form, and a changed value here reaches it only after that code is recompiled
 * too.
 */
package com.fendaria.cgm.activities;

/**
 * Declared final, so it cannot be subclassed. Its constants are read through the class name, so
 * R$layout.activity_splash yields 2131558488.
 */
public final class R$layout
{

    /**
     * First and lowest value of the block, and each later field is exactly one higher. A field's
     * value minus 2131558400 gives its position counting from zero: abc_tooltip is 2131558426,
     * position 26, and activity_account_edit is 2131558431, position 31.
     */
    public static final int abc_action_bar_title_item = 2131558400;
    /**
     * Being constant expressions, these fields can serve as case labels in a switch. No two fields
     * in this class share a value, so such labels cannot collide.
     */
    public static final int abc_action_bar_up_container = 2131558401;
    public static final int abc_action_menu_item_layout = 2131558402;
    public static final int abc_action_menu_layout = 2131558403;
    public static final int abc_action_mode_bar = 2131558404;
    public static final int abc_action_mode_close_item_material = 2131558405;
    public static final int abc_activity_chooser_view = 2131558406;
    public static final int abc_activity_chooser_view_list_item = 2131558407;
    public static final int abc_alert_dialog_button_bar_material = 2131558408;
    public static final int abc_alert_dialog_material = 2131558409;
    public static final int abc_alert_dialog_title_material = 2131558410;
    public static final int abc_dialog_title_material = 2131558411;
    public static final int abc_expanded_menu_layout = 2131558412;
    /**
     * The four abc_list_menu_item_ entries sort by their last word (checkbox, icon, layout,
     * radio), and that order fixes their values at 2131558413 through 2131558416.
     */
    public static final int abc_list_menu_item_checkbox = 2131558413;
    public static final int abc_list_menu_item_icon = 2131558414;
    public static final int abc_list_menu_item_layout = 2131558415;
    public static final int abc_list_menu_item_radio = 2131558416;
    public static final int abc_popup_menu_header_item_layout = 2131558417;
    public static final int abc_popup_menu_item_layout = 2131558418;
    public static final int abc_screen_content_include = 2131558419;
    public static final int abc_screen_simple = 2131558420;
    public static final int abc_screen_simple_overlay_action_mode = 2131558421;
    public static final int abc_screen_toolbar = 2131558422;
    public static final int abc_search_dropdown_item_icons_2line = 2131558423;
    public static final int abc_search_view = 2131558424;
    public static final int abc_select_dialog_material = 2131558425;
    public static final int abc_tooltip = 2131558426;
    /**
     * Names are compared character by character, so accept_deny_dialog comes after every abc_
     * name, because 'b' sorts before 'c'. It takes the next number, 2131558427.
     */
    public static final int accept_deny_dialog = 2131558427;
    public static final int action_drawer_item_view = 2131558428;
    public static final int action_drawer_peek_view = 2131558429;
    public static final int action_drawer_title_view = 2131558430;
    /**
     * The activity_ run spans 2131558431 to 2131558501, which is 71 entries. Within it an
     * underscore sorts before any lowercase letter. That is why activity_alert_settings_summary
     * (2131558432) comes before activity_alerts (2131558433).
     */
    public static final int activity_account_edit = 2131558431;
    public static final int activity_alert_settings_summary = 2131558432;
    public static final int activity_alerts = 2131558433;
    public static final int activity_application_compatability = 2131558434;
    public static final int activity_billing_reimbursement = 2131558435;
    public static final int activity_card_view_trend = 2131558436;
    public static final int activity_contact_fendaria = 2131558437;
    public static final int activity_data_consent = 2131558438;
    public static final int activity_demo_dialog_list = 2131558439;
    public static final int activity_demo_notification_list = 2131558440;
    public static final int activity_dex_web_view = 2131558441;
    public static final int activity_event_history_header_row = 2131558442;
    public static final int activity_event_history_list = 2131558443;
    public static final int activity_event_history_other_row = 2131558444;
    /**
     * activity_event_history_row follows the header_row, list and other_row variants because 'r'
     * sorts after 'h', 'l' and 'o', giving it 2131558445.
     */
    public static final int activity_event_history_row = 2131558445;
    public static final int activity_exercise_entry = 2131558446;
    public static final int activity_fall_rate_alert_settings = 2131558447;
    public static final int activity_faq = 2131558448;
    public static final int activity_follower_invitation_alert_settings = 2131558449;
    public static final int activity_follower_invitation_name_and_email = 2131558450;
    public static final int activity_follower_invitation_review = 2131558451;
    public static final int activity_follower_invitation_trend_graph = 2131558452;
    public static final int activity_health_apps = 2131558453;
    public static final int activity_health_entry = 2131558454;
    /**
     * A name that is the start of a longer name sorts first. So activity_help is 2131558455 and
     * activity_help_about is 2131558456, followed by the safety_statements and videos variants.
     */
    public static final int activity_help = 2131558455;
    public static final int activity_help_about = 2131558456;
    public static final int activity_help_safety_statements = 2131558457;
    public static final int activity_help_videos = 2131558458;
    public static final int activity_internet_error = 2131558459;
    public static final int activity_invite_followers = 2131558460;
    public static final int activity_landscape_trend = 2131558461;
    public static final int activity_legal_agreements = 2131558462;
    public static final int activity_menu = 2131558463;
    public static final int activity_meter_entry = 2131558464;
    public static final int activity_no_readings_alert_settings = 2131558465;
    public static final int activity_no_sensor_code = 2131558466;
    public static final int activity_pair_transmitter_intro = 2131558467;
    public static final int activity_permission_check = 2131558468;
    public static final int activity_persistent_notification_settings = 2131558469;
    public static final int activity_quantity_event = 2131558470;
    public static final int activity_rise_rate_alert_settings = 2131558471;
    public static final int activity_sales_support = 2131558472;
    public static final int activity_schedule_always_sound_alert_settings = 2131558473;
    public static final int activity_schedule_high_glucose_settings = 2131558474;
    public static final int activity_schedule_low_glucose_settings = 2131558475;
    public static final int activity_schedule_name_alert_settings = 2131558476;
    public static final int activity_schedule_start_time_settings = 2131558477;
    public static final int activity_schedule_stop_time_settings = 2131558478;
    public static final int activity_schedule_time_settings = 2131558479;
    /**
     * activity_set_schedule_days_settings sits between the activity_schedule_ names and
     * activity_settings_graph_height. It comes after schedule because 'c' sorts before 'e', and
     * before settings because '_' sorts before 't'.
     */
    public static final int activity_set_schedule_days_settings = 2131558480;
    public static final int activity_settings_graph_height = 2131558481;
    public static final int activity_settings_transmitter = 2131558482;
    public static final int activity_setup_wizard = 2131558483;
    public static final int activity_share_edit_follower = 2131558484;
    public static final int activity_share_main = 2131558485;
    public static final int activity_share_tutorial = 2131558486;
    public static final int activity_signal_loss_alert_settings = 2131558487;
    public static final int activity_splash = 2131558488;
    public static final int activity_stop_sensor_removal_archer = 2131558489;
    public static final int activity_technical_support = 2131558490;
    public static final int activity_training_education = 2131558491;
    public static final int activity_transmitter_sn_entry = 2131558492;
    public static final int activity_treatment_decisions = 2131558493;
    public static final int activity_urgent_low_alert_settings = 2131558494;
    public static final int activity_urgent_low_soon_alert_settings = 2131558495;
    public static final int activity_user_high_alert_settings = 2131558496;
    public static final int activity_user_low_alert_settings = 2131558497;
    public static final int activity_video_view = 2131558498;
    public static final int activity_web_login = 2131558499;
    public static final int activity_welcome_screen = 2131558500;
    public static final int activity_whats_new_fragment_container = 2131558501;
    /**
     * The three alert_dialog_ entries take 2131558502 to 2131558504. alert_sound_icon_tooltip
     * follows at 2131558505 because 'd' sorts before 's'.
     */
    public static final int alert_dialog_base = 2131558502;
    public static final int alert_dialog_item_layout = 2131558503;
    public static final int alert_dialog_wearable = 2131558504;
    public static final int alert_sound_icon_tooltip = 2131558505;
    public static final int back_button_toolbar = 2131558506;
    public static final int calibrate_toolbar_icon_layout = 2131558507;
    public static final int calibration_tooltip = 2131558508;
    public static final int cgm_state_viewgroup_contents = 2131558509;
    public static final int consent_to_use_share = 2131558510;
    public static final int custom_data_matrix_scanner = 2131558511;
    public static final int data_sharing_disabled_dialog = 2131558512;
    public static final int demo_dialog_item = 2131558513;
    public static final int demo_notification_item = 2131558514;
    /**
     * The design_ names run from 2131558515 to 2131558528, which is 14 entries.
     * design_layout_snackbar precedes design_layout_snackbar_include, again because the shorter
     * name is a prefix of the longer.
     */
    public static final int design_bottom_navigation_item = 2131558515;
    public static final int design_bottom_sheet_dialog = 2131558516;
    public static final int design_layout_snackbar = 2131558517;
    public static final int design_layout_snackbar_include = 2131558518;
    public static final int design_layout_tab_icon = 2131558519;
    public static final int design_layout_tab_text = 2131558520;
    public static final int design_menu_item_action_area = 2131558521;
    public static final int design_navigation_item = 2131558522;
    public static final int design_navigation_item_header = 2131558523;
    public static final int design_navigation_item_separator = 2131558524;
    public static final int design_navigation_item_subheader = 2131558525;
    public static final int design_navigation_menu = 2131558526;
    public static final int design_navigation_menu_item = 2131558527;
    public static final int design_text_input_password_icon = 2131558528;
    /**
     * The five dex_ entries take 2131558529 to 2131558533. Their order is set by the word after
     * dex_list_ or dex_, not by any grouping the names suggest.
     */
    public static final int dex_follower_settings_list = 2131558529;
    public static final int dex_list_alert_view = 2131558530;
    public static final int dex_list_edit_text_view = 2131558531;
    public static final int dex_list_navigation_view = 2131558532;
    public static final int dex_list_switch_view = 2131558533;
    /**
     * The dialog_ run covers 2131558534 to 2131558552, which is 19 entries.
     * dialog_sensor_code_error, dialog_sensor_high_wedge, dialog_sensor_low_wedge and
     * dialog_sensor_out_of_cal fall in that order because 'c' < 'h' < 'l' < 'o'.
     */
    public static final int dialog_alerts_notify_me = 2131558534;
    public static final int dialog_bad_2d_barcode = 2131558535;
    public static final int dialog_bg_meter_value_tips = 2131558536;
    public static final int dialog_contact_fendaria = 2131558537;
    public static final int dialog_data_consent_decline = 2131558538;
    public static final int dialog_first_of_two_calibrations = 2131558539;
    public static final int dialog_ous_terminal_noise_help = 2131558540;
    public static final int dialog_password_changed = 2131558541;
    public static final int dialog_sensor_code_error = 2131558542;
    public static final int dialog_sensor_high_wedge = 2131558543;
    public static final int dialog_sensor_low_wedge = 2131558544;
    public static final int dialog_sensor_out_of_cal = 2131558545;
    public static final int dialog_sound_picker = 2131558546;
    public static final int dialog_sql_error = 2131558547;
    public static final int dialog_stop_sensor_removal_archer = 2131558548;
    public static final int dialog_terminal_noise_help = 2131558549;
    public static final int dialog_time_duration = 2131558550;
    public static final int dialog_transmitter_not_found = 2131558551;
    public static final int dialog_transmitter_sn_error = 2131558552;
    /**
     * The disk_space_ entries end in critical, low and very_low, so their values follow the
     * alphabetical order of those suffixes. Comparing the numbers says nothing about which is more
     * severe.
     */
    public static final int disk_space_critical_popup = 2131558553;
    public static final int disk_space_low_popup = 2131558554;
    public static final int disk_space_very_low_popup = 2131558555;
    /**
     * dismiss_overlay lands after the disk_space_ names because "disk" sorts before "dism" ('k'
     * before 'm').
     */
    public static final int dismiss_overlay = 2131558556;
    public static final int dual_button_control = 2131558557;
    public static final int follower_table_cell = 2131558558;
    /**
     * The six fragment_ entries take 2131558559 to 2131558564. The three fragment_landscape_ names
     * sit together between fragment_cgm_state and fragment_trend_graph.
     */
    public static final int fragment_cgm_state = 2131558559;
    public static final int fragment_landscape_events = 2131558560;
    public static final int fragment_landscape_mdi_insulin = 2131558561;
    public static final int fragment_landscape_trend_graph = 2131558562;
    public static final int fragment_trend_graph = 2131558563;
    public static final int fragment_whats_new_alert = 2131558564;
    public static final int fragment_whats_new_welcome_gemini = 2131558565;
    public static final int landscape_callout_layout = 2131558566;
    public static final int listitem_faq = 2131558567;
    public static final int magglass_viewgroup_contents = 2131558568;
    public static final int navigation_drawer_item_view = 2131558569;
    public static final int navigation_drawer_view = 2131558570;
    /**
     * The notification_ run spans 2131558571 to 2131558585, which is 15 entries.
     * notification_action sorts before notification_action_tombstone, and
     * notification_template_big_media comes before its _custom and _narrow variants.
     */
    public static final int notification_action = 2131558571;
    public static final int notification_action_tombstone = 2131558572;
    public static final int notification_media_action = 2131558573;
    public static final int notification_media_cancel_action = 2131558574;
    public static final int notification_template_big_media = 2131558575;
    public static final int notification_template_big_media_custom = 2131558576;
    public static final int notification_template_big_media_narrow = 2131558577;
    public static final int notification_template_big_media_narrow_custom = 2131558578;
    public static final int notification_template_custom_big = 2131558579;
    public static final int notification_template_icon_group = 2131558580;
    public static final int notification_template_lines_media = 2131558581;
    public static final int notification_template_media = 2131558582;
    public static final int notification_template_media_custom = 2131558583;
    public static final int notification_template_part_chronometer = 2131558584;
    public static final int notification_template_part_time = 2131558585;
    public static final int overlay_confirmation = 2131558586;
    public static final int page_number_layout = 2131558587;
    public static final int persistent_notification = 2131558588;
    /**
     * The five remote_monitoring_ entries take 2131558589 to 2131558593. remote_monitoring_sharing
     * precedes remote_monitoring_sharing_warning by the same prefix rule.
     */
    public static final int remote_monitoring_doze = 2131558589;
    public static final int remote_monitoring_internet = 2131558590;
    public static final int remote_monitoring_sharing = 2131558591;
    public static final int remote_monitoring_sharing_warning = 2131558592;
    public static final int remote_monitoring_welcome = 2131558593;
    public static final int row_layout = 2131558594;
    public static final int scan_2d_transmitter_code = 2131558595;
    public static final int scan_or_enter_sensor_code = 2131558596;
    public static final int scan_sensor_code = 2131558597;
    public static final int select_dialog_item_material = 2131558598;
    public static final int select_dialog_multichoice_material = 2131558599;
    public static final int select_dialog_singlechoice_material = 2131558600;
    /**
     * sensor_code_entry follows the select_dialog_ names because "sel" sorts before "sen".
     * sensor_code_intro is one above it, at 2131558602.
     */
    public static final int sensor_code_entry = 2131558601;
    public static final int sensor_code_intro = 2131558602;
    /**
     * Numbers inside names sort as text, not as quantities. So 2_hours, 30_minutes and 6_hours get
     * 2131558603, 2131558604 and 2131558605 because '2' < '3' < '6'.
     */
    public static final int sensor_expiration_2_hours_popup = 2131558603;
    public static final int sensor_expiration_30_minutes_popup = 2131558604;
    public static final int sensor_expiration_6_hours_popup = 2131558605;
    /**
     * sensor_expired_popup comes after all three expiration names, since the 'a' of expiration
     * sorts before the 'e' of expired.
     */
    public static final int sensor_expired_popup = 2131558606;
    public static final int sensor_failed_due_to_restart_popup = 2131558607;
    public static final int sensor_failed_popup_g6pro = 2131558608;
    public static final int sensor_insertion_video = 2131558609;
    public static final int settings_toolbar_icon_layout = 2131558610;
    /**
     * The same text ordering puts setup_wizard_13 through _18 (2131558611 to 2131558614) ahead of
     * setup_wizard_5 through _8 (2131558615 to 2131558618), since '1' sorts before '5'. Digits
     * also sort before letters, so setup_wizard_alert_sounds_info follows at 2131558619.
     */
    public static final int setup_wizard_13_transmitter_intro = 2131558611;
    public static final int setup_wizard_14_transmitter_bluetooth = 2131558612;
    public static final int setup_wizard_15_bluetooth_on = 2131558613;
    public static final int setup_wizard_18_urgent_low_soon = 2131558614;
    public static final int setup_wizard_5_mri = 2131558615;
    public static final int setup_wizard_6_alerts_intro = 2131558616;
    public static final int setup_wizard_7_low_alert = 2131558617;
    public static final int setup_wizard_8_high_alert = 2131558618;
    public static final int setup_wizard_alert_sounds_info = 2131558619;
    public static final int setup_wizard_do_not_disturb_notice = 2131558620;
    public static final int setup_wizard_import_settings1 = 2131558621;
    public static final int setup_wizard_import_settings2 = 2131558622;
    public static final int setup_wizard_overview_video = 2131558623;
    public static final int setup_wizard_safety_number_arrow = 2131558624;
    public static final int setup_wizard_safety_trust_body = 2131558625;
    public static final int setup_wizard_scan_or_enter_sn = 2131558626;
    /**
     * The _g6pro variant extends the name above it, so it sorts right after it and is exactly one
     * higher, 2131558627 against 2131558626.
     */
    public static final int setup_wizard_scan_or_enter_sn_g6pro = 2131558627;
    public static final int setup_wizard_treatment_decision_meter = 2131558628;
    public static final int setup_wizard_treatment_decision_video = 2131558629;
    public static final int setup_wizard_urgent_low = 2131558630;
    public static final int setup_wizard_whats_new_gemini = 2131558631;
    public static final int share_toolbar_icon_layout = 2131558632;
    /**
     * The seven numbered single_page_nav_drawer_ entries take 2131558633 to 2131558639 in digit
     * order. The peek view follows at 2131558640 because digits sort before 'p'.
     */
    public static final int single_page_nav_drawer_1_item = 2131558633;
    public static final int single_page_nav_drawer_2_item = 2131558634;
    public static final int single_page_nav_drawer_3_item = 2131558635;
    public static final int single_page_nav_drawer_4_item = 2131558636;
    public static final int single_page_nav_drawer_5_item = 2131558637;
    public static final int single_page_nav_drawer_6_item = 2131558638;
    public static final int single_page_nav_drawer_7_item = 2131558639;
    public static final int single_page_nav_drawer_peek_view = 2131558640;
    public static final int support_simple_spinner_dropdown_item = 2131558641;
    public static final int toast_base = 2131558642;
    public static final int transmitter_battery_low_popup = 2131558643;
    /**
     * The three transmitter_expiration_ entries run 1_week, 2_weeks, 3_weeks at 2131558644 to
     * 2131558646. They sit between transmitter_battery_low_popup and transmitter_failed_popup by
     * the letters 'b', 'e' and 'f'.
     */
    public static final int transmitter_expiration_1_week_popup = 2131558644;
    public static final int transmitter_expiration_2_weeks_popup = 2131558645;
    public static final int transmitter_expiration_3_weeks_popup = 2131558646;
    public static final int transmitter_failed_popup = 2131558647;
    public static final int transmitter_no_readings_popup = 2131558648;
    /**
     * The four trend_card_view_ entries take 2131558649 to 2131558652, ordered cgm_state, events,
     * mag_glass, trend_graph.
     */
    public static final int trend_card_view_cgm_state = 2131558649;
    public static final int trend_card_view_events = 2131558650;
    public static final int trend_card_view_mag_glass = 2131558651;
    public static final int trend_card_view_trend_graph = 2131558652;
    public static final int tx_pair_succcesful = 2131558653;
    public static final int watch_card_content = 2131558654;
    public static final int wearable_drawer_view = 2131558655;
    public static final int webview = 2131558656;
    /**
     * The zxing_ pair closes the block. zxing_capture, at 2131558658, is the highest value here
     * and 258 above the first. Every value in the menu, plurals, raw and xml classes lies above
     * it, so an int from one class never equals one from another.
     */
    public static final int zxing_barcode_scanner = 2131558657;
    public static final int zxing_capture = 2131558658;

    /**
     * Instances carry no state of their own. Every constant is read through the class, so creating
     * one gives nothing the static fields do not already offer.
     */
    public R$layout()
    {
    }
}
