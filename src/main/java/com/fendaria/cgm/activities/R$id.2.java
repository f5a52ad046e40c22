/*
 * Defines 403 public int constants, each naming one integer value, with no methods or other state.
 * Checked together, the values are all distinct and fill 2131363442 through 2131363844 with no
 * value left over. Ascending value follows the byte order of the names, not the order in which the
 * fields are declared. The comments below cite values by their last three digits. Each field is a
 * static final int set from a literal, so it is a compile-time constant that javac copies into any
 * class reading it, and changing a value means recompiling those readers.
 */
package com.fendaria.cgm.activities;

/**
 * Final, so no subclass can extend this type. No constructor is declared, so Java supplies a
 * public no-argument one, though every member is static and needs no instance.
 */
public final class R$id {
    public static final int id_insert_sensor_video_view = 2131363699;
    public static final int id_insulin_dose_amount = 2131363700;
    public static final int id_insulin_dose_time_text = 2131363701;
    public static final int id_insulin_dose_time_value = 2131363702;
    public static final int id_insulin_dose_units = 2131363703;
    public static final int id_internet_important_text = 2131363704;
    /**
     * The jump from …704 to …711 is covered by six later fields, id_internet_next through
     * id_logo_spacer (…705–…710). Their names sort between id_internet_important_text and
     * id_low_alert_cell.
     */
    public static final int id_low_alert_cell = 2131363711;
    public static final int id_low_alert_mgdl = 2131363713;
    /**
     * id_name, id_name_cell, id_name_name_text and id_name_when_text take …724, …725, …727 and
     * …729. The values …726 and …728 go to id_name_current_text and id_name_remove_follower,
     * matching the character order "cell" < "current" < "name" < "remove" < "when".
     */
    public static final int id_name = 2131363724;
    public static final int id_name_cell = 2131363725;
    public static final int id_name_name_text = 2131363727;
    public static final int id_name_when_text = 2131363729;
    public static final int id_navigation_title = 2131363731;
    public static final int id_nickname = 2131363734;
    public static final int id_no_code_button = 2131363735;
    /**
     * The sort compares characters, so id_no_code_button (…735) precedes id_no_readings_alert_cell
     * (…737). id_notify_me_above_cell (…746) comes after every id_no_ name, because '_' is lower
     * than 't'.
     */
    public static final int id_no_readings_alert_cell = 2131363737;
    public static final int id_no_sensor_code_button = 2131363740;
    public static final int id_no_sensor_code_toolbar = 2131363745;
    public static final int id_notify_me_above_cell = 2131363746;
    public static final int id_notify_me_below_cell = 2131363749;
    /**
     * id_on_duo_auth_title and id_ous_markings (…753, …754) sit between id_ok (…752) and the four
     * id_overview_ fields (…755–…758), following ok < on < ou < ov.
     */
    public static final int id_on_duo_auth_title = 2131363753;
    public static final int id_ous_markings = 2131363754;
    public static final int id_page_count = 2131363759;
    public static final int id_repeat_cell = 2131363768;
    /**
     * Each id_retrospective_ suffix is one digit, so these fields map to 2131363773 plus the
     * digit, for example 4 gives …777. id_retrospective_back follows at …778 because letters sort
     * after digits.
     */
    public static final int id_retrospective_0 = 2131363773;
    public static final int id_retrospective_1 = 2131363774;
    public static final int id_retrospective_2 = 2131363775;
    public static final int id_retrospective_3 = 2131363776;
    public static final int id_retrospective_4 = 2131363777;
    public static final int id_retrospective_back = 2131363778;
    /**
     * id_review_invitation_send_invitation takes …779, one below this field, because "send" sorts
     * before "these".
     */
    public static final int id_review_invitation_these_text = 2131363780;
    public static final int id_rise_rate_alert_cell = 2131363781;
    /**
     * Twelve values lie between id_rise_rate_alert_cell (…781) and this field (…794): …782–…793.
     * They belong to three later id_rise_rate_alert_ fields and nine id_safety_ fields, all of
     * whose names sort before "when".
     */
    public static final int id_safety_when_text = 2131363794;
    public static final int id_save = 2131363795;
    public static final int id_schedule_name_enter = 2131363800;
    public static final int id_schedule_name_enter_text = 2131363802;
    public static final int id_see_hcp = 2131363804;
    /**
     * The error texts take …805 and …806. The eight values up to …814,
     * id_sensor_code_help_no_sensor_code through id_sensor_expired_text, are declared later, so
     * …815 on the next-but-one line still follows byte order.
     */
    public static final int id_sensor_code_error_text_1 = 2131363805;
    public static final int id_sensor_code_error_text_2 = 2131363806;
    /**
     * The id_sensor_failed_ names are split across the class. Two are here, banner at …815 and
     * text at …818. The rest come later: due_to_restart_banner …816, image …817, and text1–text3
     * at …819–…821. "text" precedes "text1" because a prefix sorts first.
     */
    public static final int id_sensor_failed_banner_text = 2131363815;
    public static final int id_sensor_failed_text = 2131363818;
    /**
     * After this field the run jumps from …822 to …839. The sixteen values between them,
     * …823–…838, from id_sensor_removal_text_1 to id_share_welcome_text_1, are declared near the
     * end of the class.
     */
    public static final int id_sensor_removal_instructions_url = 2131363822;
    /**
     * This field closes the ascending run. Its numeric neighbours …838 and …840 belong to
     * id_share_welcome_text_1 and id_sharing_glucose_value, declared further down.
     */
    public static final int id_share_welcome_text_2 = 2131363839;
    /**
     * This is the smallest value in the class, 2131363442. From here through id_image_2_99 the
     * values rise by exactly one per line: 249 fields ending at 2131363690. The id_image_0_ group
     * holds 49 of them: suffixes 55 to 99 plus 6, 7, 8 and 9.
     */
    public static final int id_image_0_55 = 2131363442;
    public static final int id_image_0_56 = 2131363443;
    public static final int id_image_0_57 = 2131363444;
    public static final int id_image_0_58 = 2131363445;
    public static final int id_image_0_59 = 2131363446;
    /**
     * Suffixes sort as text, not as numbers. id_image_0_59 is …446, id_image_0_6 is …447 and
     * id_image_0_60 is …448, so "6" falls between "59" and "60".
     */
    public static final int id_image_0_6 = 2131363447;
    public static final int id_image_0_60 = 2131363448;
    public static final int id_image_0_61 = 2131363449;
    public static final int id_image_0_62 = 2131363450;
    public static final int id_image_0_63 = 2131363451;
    public static final int id_image_0_64 = 2131363452;
    public static final int id_image_0_65 = 2131363453;
    public static final int id_image_0_66 = 2131363454;
    public static final int id_image_0_67 = 2131363455;
    public static final int id_image_0_68 = 2131363456;
    public static final int id_image_0_69 = 2131363457;
    /**
     * The same rule holds for the other single digits. id_image_0_7 (…458) follows id_image_0_69,
     * and id_image_0_8 and id_image_0_9 land at …469 and …480 for the same reason.
     */
    public static final int id_image_0_7 = 2131363458;
    public static final int id_image_0_70 = 2131363459;
    public static final int id_image_0_71 = 2131363460;
    public static final int id_image_0_72 = 2131363461;
    public static final int id_image_0_73 = 2131363462;
    public static final int id_image_0_74 = 2131363463;
    public static final int id_image_0_75 = 2131363464;
    public static final int id_image_0_76 = 2131363465;
    public static final int id_image_0_77 = 2131363466;
    public static final int id_image_0_78 = 2131363467;
    public static final int id_image_0_79 = 2131363468;
    public static final int id_image_0_8 = 2131363469;
    public static final int id_image_0_80 = 2131363470;
    public static final int id_image_0_81 = 2131363471;
    public static final int id_image_0_82 = 2131363472;
    public static final int id_image_0_83 = 2131363473;
    public static final int id_image_0_84 = 2131363474;
    public static final int id_image_0_85 = 2131363475;
    public static final int id_image_0_86 = 2131363476;
    public static final int id_image_0_87 = 2131363477;
    public static final int id_image_0_88 = 2131363478;
    public static final int id_image_0_89 = 2131363479;
    public static final int id_image_0_9 = 2131363480;
    public static final int id_image_0_90 = 2131363481;
    public static final int id_image_0_91 = 2131363482;
    public static final int id_image_0_92 = 2131363483;
    public static final int id_image_0_93 = 2131363484;
    public static final int id_image_0_94 = 2131363485;
    public static final int id_image_0_95 = 2131363486;
    public static final int id_image_0_96 = 2131363487;
    public static final int id_image_0_97 = 2131363488;
    public static final int id_image_0_98 = 2131363489;
    public static final int id_image_0_99 = 2131363490;
    /**
     * Within a group, the field for index k is not the first value plus k. With id_image_1_0 at
     * 2131363491, adding 2 gives 2131363493, which is id_image_1_10, while id_image_1_2 is
     * 2131363503. Code needing one of these values has to name the field rather than compute it.
     */
    public static final int id_image_1_0 = 2131363491;
    public static final int id_image_1_1 = 2131363492;
    /**
     * The two-digit suffixes starting with 1 come right after "1": 1_10 through 1_19 take
     * …493–…502, ahead of id_image_1_2 at …503.
     */
    public static final int id_image_1_10 = 2131363493;
    public static final int id_image_1_11 = 2131363494;
    public static final int id_image_1_12 = 2131363495;
    public static final int id_image_1_13 = 2131363496;
    public static final int id_image_1_14 = 2131363497;
    public static final int id_image_1_15 = 2131363498;
    public static final int id_image_1_16 = 2131363499;
    public static final int id_image_1_17 = 2131363500;
    public static final int id_image_1_18 = 2131363501;
    public static final int id_image_1_19 = 2131363502;
    public static final int id_image_1_2 = 2131363503;
    public static final int id_image_1_20 = 2131363504;
    public static final int id_image_1_21 = 2131363505;
    public static final int id_image_1_22 = 2131363506;
    public static final int id_image_1_23 = 2131363507;
    public static final int id_image_1_24 = 2131363508;
    public static final int id_image_1_25 = 2131363509;
    public static final int id_image_1_26 = 2131363510;
    public static final int id_image_1_27 = 2131363511;
    public static final int id_image_1_28 = 2131363512;
    public static final int id_image_1_29 = 2131363513;
    public static final int id_image_1_3 = 2131363514;
    public static final int id_image_1_30 = 2131363515;
    public static final int id_image_1_31 = 2131363516;
    public static final int id_image_1_32 = 2131363517;
    public static final int id_image_1_33 = 2131363518;
    public static final int id_image_1_34 = 2131363519;
    public static final int id_image_1_35 = 2131363520;
    public static final int id_image_1_36 = 2131363521;
    public static final int id_image_1_37 = 2131363522;
    public static final int id_image_1_38 = 2131363523;
    public static final int id_image_1_39 = 2131363524;
    public static final int id_image_1_4 = 2131363525;
    public static final int id_image_1_40 = 2131363526;
    public static final int id_image_1_41 = 2131363527;
    public static final int id_image_1_42 = 2131363528;
    public static final int id_image_1_43 = 2131363529;
    public static final int id_image_1_44 = 2131363530;
    public static final int id_image_1_45 = 2131363531;
    public static final int id_image_1_46 = 2131363532;
    public static final int id_image_1_47 = 2131363533;
    public static final int id_image_1_48 = 2131363534;
    public static final int id_image_1_49 = 2131363535;
    public static final int id_image_1_5 = 2131363536;
    public static final int id_image_1_50 = 2131363537;
    public static final int id_image_1_51 = 2131363538;
    public static final int id_image_1_52 = 2131363539;
    public static final int id_image_1_53 = 2131363540;
    public static final int id_image_1_54 = 2131363541;
    public static final int id_image_1_55 = 2131363542;
    public static final int id_image_1_56 = 2131363543;
    public static final int id_image_1_57 = 2131363544;
    public static final int id_image_1_58 = 2131363545;
    public static final int id_image_1_59 = 2131363546;
    public static final int id_image_1_6 = 2131363547;
    public static final int id_image_1_60 = 2131363548;
    public static final int id_image_1_61 = 2131363549;
    public static final int id_image_1_62 = 2131363550;
    public static final int id_image_1_63 = 2131363551;
    public static final int id_image_1_64 = 2131363552;
    public static final int id_image_1_65 = 2131363553;
    public static final int id_image_1_66 = 2131363554;
    public static final int id_image_1_67 = 2131363555;
    public static final int id_image_1_68 = 2131363556;
    public static final int id_image_1_69 = 2131363557;
    public static final int id_image_1_7 = 2131363558;
    public static final int id_image_1_70 = 2131363559;
    public static final int id_image_1_71 = 2131363560;
    public static final int id_image_1_72 = 2131363561;
    public static final int id_image_1_73 = 2131363562;
    public static final int id_image_1_74 = 2131363563;
    public static final int id_image_1_75 = 2131363564;
    public static final int id_image_1_76 = 2131363565;
    public static final int id_image_1_77 = 2131363566;
    public static final int id_image_1_78 = 2131363567;
    public static final int id_image_1_79 = 2131363568;
    public static final int id_image_1_8 = 2131363569;
    public static final int id_image_1_80 = 2131363570;
    public static final int id_image_1_81 = 2131363571;
    public static final int id_image_1_82 = 2131363572;
    public static final int id_image_1_83 = 2131363573;
    public static final int id_image_1_84 = 2131363574;
    public static final int id_image_1_85 = 2131363575;
    public static final int id_image_1_86 = 2131363576;
    public static final int id_image_1_87 = 2131363577;
    public static final int id_image_1_88 = 2131363578;
    public static final int id_image_1_89 = 2131363579;
    public static final int id_image_1_9 = 2131363580;
    public static final int id_image_1_90 = 2131363581;
    public static final int id_image_1_91 = 2131363582;
    public static final int id_image_1_92 = 2131363583;
    public static final int id_image_1_93 = 2131363584;
    public static final int id_image_1_94 = 2131363585;
    public static final int id_image_1_95 = 2131363586;
    public static final int id_image_1_96 = 2131363587;
    public static final int id_image_1_97 = 2131363588;
    public static final int id_image_1_98 = 2131363589;
    public static final int id_image_1_99 = 2131363590;
    /**
     * The id_image_2_ group starts at 2131363591, exactly 100 above id_image_1_0, because the
     * id_image_1_ group holds the 100 suffixes 0 through 99. This group holds the same 100
     * suffixes.
     */
    public static final int id_image_2_0 = 2131363591;
    public static final int id_image_2_1 = 2131363592;
    public static final int id_image_2_10 = 2131363593;
    public static final int id_image_2_11 = 2131363594;
    public static final int id_image_2_12 = 2131363595;
    public static final int id_image_2_13 = 2131363596;
    public static final int id_image_2_14 = 2131363597;
    public static final int id_image_2_15 = 2131363598;
    public static final int id_image_2_16 = 2131363599;
    public static final int id_image_2_17 = 2131363600;
    public static final int id_image_2_18 = 2131363601;
    public static final int id_image_2_19 = 2131363602;
    public static final int id_image_2_2 = 2131363603;
    public static final int id_image_2_20 = 2131363604;
    public static final int id_image_2_21 = 2131363605;
    public static final int id_image_2_22 = 2131363606;
    public static final int id_image_2_23 = 2131363607;
    public static final int id_image_2_24 = 2131363608;
    public static final int id_image_2_25 = 2131363609;
    public static final int id_image_2_26 = 2131363610;
    public static final int id_image_2_27 = 2131363611;
    public static final int id_image_2_28 = 2131363612;
    public static final int id_image_2_29 = 2131363613;
    public static final int id_image_2_3 = 2131363614;
    public static final int id_image_2_30 = 2131363615;
    public static final int id_image_2_31 = 2131363616;
    public static final int id_image_2_32 = 2131363617;
    public static final int id_image_2_33 = 2131363618;
    public static final int id_image_2_34 = 2131363619;
    public static final int id_image_2_35 = 2131363620;
    public static final int id_image_2_36 = 2131363621;
    public static final int id_image_2_37 = 2131363622;
    public static final int id_image_2_38 = 2131363623;
    public static final int id_image_2_39 = 2131363624;
    public static final int id_image_2_4 = 2131363625;
    public static final int id_image_2_40 = 2131363626;
    public static final int id_image_2_41 = 2131363627;
    public static final int id_image_2_42 = 2131363628;
    public static final int id_image_2_43 = 2131363629;
    public static final int id_image_2_44 = 2131363630;
    public static final int id_image_2_45 = 2131363631;
    public static final int id_image_2_46 = 2131363632;
    public static final int id_image_2_47 = 2131363633;
    public static final int id_image_2_48 = 2131363634;
    public static final int id_image_2_49 = 2131363635;
    public static final int id_image_2_5 = 2131363636;
    public static final int id_image_2_50 = 2131363637;
    public static final int id_image_2_51 = 2131363638;
    public static final int id_image_2_52 = 2131363639;
    public static final int id_image_2_53 = 2131363640;
    public static final int id_image_2_54 = 2131363641;
    public static final int id_image_2_55 = 2131363642;
    public static final int id_image_2_56 = 2131363643;
    public static final int id_image_2_57 = 2131363644;
    public static final int id_image_2_58 = 2131363645;
    public static final int id_image_2_59 = 2131363646;
    public static final int id_image_2_6 = 2131363647;
    public static final int id_image_2_60 = 2131363648;
    public static final int id_image_2_61 = 2131363649;
    public static final int id_image_2_62 = 2131363650;
    public static final int id_image_2_63 = 2131363651;
    public static final int id_image_2_64 = 2131363652;
    public static final int id_image_2_65 = 2131363653;
    public static final int id_image_2_66 = 2131363654;
    public static final int id_image_2_67 = 2131363655;
    public static final int id_image_2_68 = 2131363656;
    public static final int id_image_2_69 = 2131363657;
    public static final int id_image_2_7 = 2131363658;
    public static final int id_image_2_70 = 2131363659;
    public static final int id_image_2_71 = 2131363660;
    public static final int id_image_2_72 = 2131363661;
    public static final int id_image_2_73 = 2131363662;
    public static final int id_image_2_74 = 2131363663;
    public static final int id_image_2_75 = 2131363664;
    public static final int id_image_2_76 = 2131363665;
    public static final int id_image_2_77 = 2131363666;
    public static final int id_image_2_78 = 2131363667;
    public static final int id_image_2_79 = 2131363668;
    public static final int id_image_2_8 = 2131363669;
    public static final int id_image_2_80 = 2131363670;
    public static final int id_image_2_81 = 2131363671;
    public static final int id_image_2_82 = 2131363672;
    public static final int id_image_2_83 = 2131363673;
    public static final int id_image_2_84 = 2131363674;
    public static final int id_image_2_85 = 2131363675;
    public static final int id_image_2_86 = 2131363676;
    public static final int id_image_2_87 = 2131363677;
    public static final int id_image_2_88 = 2131363678;
    public static final int id_image_2_89 = 2131363679;
    public static final int id_image_2_9 = 2131363680;
    public static final int id_image_2_90 = 2131363681;
    public static final int id_image_2_91 = 2131363682;
    public static final int id_image_2_92 = 2131363683;
    public static final int id_image_2_93 = 2131363684;
    public static final int id_image_2_94 = 2131363685;
    public static final int id_image_2_95 = 2131363686;
    public static final int id_image_2_96 = 2131363687;
    public static final int id_image_2_97 = 2131363688;
    public static final int id_image_2_98 = 2131363689;
    /**
     * This field ends the id_image series at 2131363690. The next value, …691, opens the fields
     * that fill the skipped values of the first run.
     */
    public static final int id_image_2_99 = 2131363690;
    /**
     * From here to the end, values rise by one except where a value is already held by one of the
     * first 43 fields. For example, …698 on id_important_notice_next is followed by …705 on
     * id_internet_next, because …699–…704 belong to id_insert_sensor_video_view through
     * id_internet_important_text.
     */
    public static final int id_import_settings_bullet1 = 2131363691;
    public static final int id_import_settings_bullet2 = 2131363692;
    /**
     * bullet4 takes …693, directly after bullet2 at …692. Values follow only the names actually
     * present, so they stay consecutive whatever digits appear in the names.
     */
    public static final int id_import_settings_bullet4 = 2131363693;
    public static final int id_import_settings_info = 2131363694;
    public static final int id_import_settings_next_blue = 2131363695;
    public static final int id_import_settings_next_grey = 2131363696;
    public static final int id_import_settings_your_text = 2131363697;
    /**
     * "id_import_" sorts before "id_important_" because '_' is lower than 'a'. That is why all
     * seven id_import_settings_ fields take …691–…697, ahead of this field at …698.
     */
    public static final int id_important_notice_next = 2131363698;
    public static final int id_internet_next = 2131363705;
    public static final int id_internet_to_text = 2131363706;
    public static final int id_learn_more = 2131363707;
    public static final int id_link_to_product_website_text = 2131363708;
    public static final int id_login_to_existing_account_text = 2131363709;
    public static final int id_logo_spacer = 2131363710;
    /**
     * This field takes …712, between id_low_alert_cell (…711) and id_low_alert_mgdl (…713) from
     * the first run. The other id_low_alert_ names sort after "mgdl" and take …714–…722.
     */
    public static final int id_low_alert_learn_more = 2131363712;
    public static final int id_low_alert_next = 2131363714;
    public static final int id_low_alert_save = 2131363715;
    public static final int id_low_alert_set_default = 2131363716;
    public static final int id_low_alert_switch = 2131363717;
    public static final int id_low_alert_the_text = 2131363718;
    public static final int id_low_alert_title = 2131363719;
    public static final int id_low_alert_you_text = 2131363720;
    public static final int id_low_alert_you_will_text = 2131363721;
    public static final int id_low_alert_you_will_text2 = 2131363722;
    public static final int id_manually_enter_sensor_code = 2131363723;
    public static final int id_name_current_text = 2131363726;
    public static final int id_name_remove_follower = 2131363728;
    public static final int id_navigation = 2131363730;
    /**
     * id_next and id_next_buttons (…732, …733) fall between id_navigation_title (…731) and
     * id_nickname (…734). A name that is a prefix of another sorts first, which also puts
     * id_navigation (…730) before id_navigation_title.
     */
    public static final int id_next = 2131363732;
    public static final int id_next_buttons = 2131363733;
    public static final int id_no_readings_alert_alerts_text = 2131363736;
    public static final int id_no_readings_alert_switch = 2131363738;
    public static final int id_no_readings_alert_title = 2131363739;
    public static final int id_no_sensor_code_content = 2131363741;
    public static final int id_no_sensor_code_image = 2131363742;
    public static final int id_no_sensor_code_text_1 = 2131363743;
    public static final int id_no_sensor_code_text_2 = 2131363744;
    public static final int id_notify_me_above_title = 2131363747;
    public static final int id_notify_me_above_value = 2131363748;
    public static final int id_notify_me_below_title = 2131363750;
    public static final int id_notify_me_below_value = 2131363751;
    public static final int id_ok = 2131363752;
    public static final int id_overview_description = 2131363755;
    public static final int id_overview_skip_video = 2131363756;
    public static final int id_overview_skip_video_blue = 2131363757;
    public static final int id_overview_video_view = 2131363758;
    /**
     * The eight values …760–…767, from here through id_reminder_0_1, contain no first-run value,
     * so they run unbroken. id_repeat_cell at …768 resumes the first run.
     */
    public static final int id_pair_transmitter_enter_sn = 2131363760;
    public static final int id_pair_transmitter_text_1 = 2131363761;
    public static final int id_pair_transmitter_text_2 = 2131363762;
    public static final int id_password_cancel = 2131363763;
    public static final int id_password_save = 2131363764;
    public static final int id_quick_glance_select_text = 2131363765;
    public static final int id_reminder_0_0 = 2131363766;
    public static final int id_reminder_0_1 = 2131363767;
    public static final int id_repeat_title = 2131363769;
    public static final int id_repeat_value = 2131363770;
    /**
     * These two fields take …771 and …772, after id_repeat_title and id_repeat_value (…769, …770),
     * because "repe" sorts before "repl".
     */
    public static final int id_replace_sensor_title = 2131363771;
    public static final int id_replace_sensor_title_text = 2131363772;
    public static final int id_review_invitation_send_invitation = 2131363779;
    public static final int id_rise_rate_alert_switch = 2131363782;
    public static final int id_rise_rate_alert_the_text = 2131363783;
    public static final int id_rise_rate_alert_title = 2131363784;
    /**
     * The nine id_safety_ fields here run unbroken from …785 to …793. id_safety_when_text at …794,
     * in the first run, is the last of the id_safety_ names.
     */
    public static final int id_safety_do_not_text = 2131363785;
    public static final int id_safety_full_safety_statement = 2131363786;
    public static final int id_safety_i_understand = 2131363787;
    public static final int id_safety_make_text = 2131363788;
    public static final int id_safety_no_text = 2131363789;
    public static final int id_safety_skip_video = 2131363790;
    public static final int id_safety_trust_text = 2131363791;
    public static final int id_safety_video_view = 2131363792;
    public static final int id_safety_watch_video = 2131363793;
    /**
     * id_scan_sensor_code and its title take …796 and …797, directly after id_save at …795,
     * because "sav" sorts before "sca".
     */
    public static final int id_scan_sensor_code = 2131363796;
    public static final int id_scan_sensor_code_title = 2131363797;
    public static final int id_schedule_days_next = 2131363798;
    public static final int id_schedule_days_text = 2131363799;
    /**
     * This field takes …801, between id_schedule_name_enter (…800) and id_schedule_name_enter_text
     * (…802), since "example" sorts before "text".
     */
    public static final int id_schedule_name_enter_example = 2131363801;
    public static final int id_schedule_summary_text = 2131363803;
    /**
     * The eight fields from here to id_sensor_expired_text fill …807–…814. Together with the first
     * run's …805 and …806, they keep the id_sensor_ names in byte order.
     */
    public static final int id_sensor_code_help_no_sensor_code = 2131363807;
    public static final int id_sensor_code_image = 2131363808;
    public static final int id_sensor_code_info_enter_code = 2131363809;
    public static final int id_sensor_code_info_no_code = 2131363810;
    public static final int id_sensor_code_info_text_2 = 2131363811;
    public static final int id_sensor_code_on_peel_off_liner = 2131363812;
    public static final int id_sensor_entry_description = 2131363813;
    public static final int id_sensor_expired_text = 2131363814;
    /**
     * This field takes …816, between the banner field at …815 and id_sensor_failed_text at …818,
     * because "due" and "image" sort before "text".
     */
    public static final int id_sensor_failed_due_to_restart_banner = 2131363816;
    public static final int id_sensor_failed_image = 2131363817;
    public static final int id_sensor_failed_text1 = 2131363819;
    public static final int id_sensor_failed_text2 = 2131363820;
    public static final int id_sensor_failed_text3 = 2131363821;
    public static final int id_sensor_removal_text_1 = 2131363823;
    public static final int id_sensor_removal_text_2 = 2131363824;
    public static final int id_sensor_removal_to_text1 = 2131363825;
    public static final int id_sensor_removal_to_text2 = 2131363826;
    /**
     * The three skip-video fields and the start-video field take …827–…830. "skip" sorts before
     * "start" because 'k' is lower than 't'.
     */
    public static final int id_sensor_transmitter_skip_video = 2131363827;
    public static final int id_sensor_transmitter_skip_video_blue = 2131363828;
    public static final int id_sensor_transmitter_skip_video_gray = 2131363829;
    public static final int id_sensor_transmitter_start_video = 2131363830;
    public static final int id_settings_calibrate = 2131363831;
    public static final int id_settings_cgm = 2131363832;
    public static final int id_settings_does_text = 2131363833;
    public static final int id_settings_refer_text = 2131363834;
    public static final int id_settings_support = 2131363835;
    /**
     * These two fields take …836 and …837, before the welcome texts at …838 and …839. Every
     * "share_" name precedes every "sharing" name because '_' is lower than 'i'.
     */
    public static final int id_share_i_understand = 2131363836;
    public static final int id_share_lets_get_started = 2131363837;
    public static final int id_share_welcome_text_1 = 2131363838;
    public static final int id_sharing_glucose_value = 2131363840;
    public static final int id_sharing_lets_get_started = 2131363841;
    public static final int id_sharing_next = 2131363842;
    public static final int id_sharing_on = 2131363843;
    /**
     * This is the largest value, 2131363844. Every integer from 2131363442 up to here is held by
     * exactly one field, so a new constant with a value in that range would duplicate an existing
     * one.
     */
    public static final int id_sharing_share = 2131363844;
}
