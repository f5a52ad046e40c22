/*
 * Holds a flat table of 398 named int constants whose values start at 0x7f0a04e4 and rise by
 * exactly one per declaration to 0x7f0a0671, so no two fields share a number. The class has no
 * methods and no mutable state, and other code reads a field by name and always gets the same
 * fixed value. The values follow declaration order and the names are mostly in string order, so
 * the digits inside a name are not offsets. A value has to be read from its field rather than
 * computed from a base plus a suffix.
 */
package com.fendaria.cgm.activities;

/**
 * Every field is a static final int set from a literal, so each is a compile-time constant: Java
 * copies the number into any class that reads it and allows it as a switch case label. A change to
 * a value here therefore reaches those readers only when they are recompiled. All 398 values share
 * the upper half 0x7f0a and differ only in the low 16 bits.
 */
public final class R$id {

    /**
     * Names sort as strings, not numbers, so the value after id_detail_0_4 (0x7f0a04e4) belongs to
     * id_detail_0_40 at 0x7f0a04e5. id_detail_0_5 comes only eleven declarations later, after 0_40
     * through 0_49.
     */
    public static final int id_detail_0_4 = 0x7f0a04e4;
    public static final int id_detail_0_40 = 0x7f0a04e5;
    public static final int id_detail_0_41 = 0x7f0a04e6;
    public static final int id_detail_0_42 = 0x7f0a04e7;
    public static final int id_detail_0_43 = 0x7f0a04e8;
    public static final int id_detail_0_44 = 0x7f0a04e9;
    public static final int id_detail_0_45 = 0x7f0a04ea;
    public static final int id_detail_0_46 = 0x7f0a04eb;
    public static final int id_detail_0_47 = 0x7f0a04ec;
    public static final int id_detail_0_48 = 0x7f0a04ed;
    public static final int id_detail_0_49 = 0x7f0a04ee;
    /**
     * The value of id_detail_0_49, 0x7f0a04ee, plus one gives 0x7f0a04ef for id_detail_0_5.
     * Stepping from the value of 0_4 to the value of 0_5 by adding one would therefore land on
     * 0_40 instead.
     */
    public static final int id_detail_0_5 = 0x7f0a04ef;
    public static final int id_detail_0_50 = 0x7f0a04f0;
    public static final int id_detail_0_51 = 0x7f0a04f1;
    public static final int id_detail_0_52 = 0x7f0a04f2;
    public static final int id_detail_0_53 = 0x7f0a04f3;
    public static final int id_detail_0_54 = 0x7f0a04f4;
    public static final int id_detail_0_55 = 0x7f0a04f5;
    public static final int id_detail_0_56 = 0x7f0a04f6;
    public static final int id_detail_0_57 = 0x7f0a04f7;
    public static final int id_detail_0_58 = 0x7f0a04f8;
    public static final int id_detail_0_59 = 0x7f0a04f9;
    /**
     * Each single-digit name opens a run of eleven values: id_detail_0_6 at 0x7f0a04fa, then 0_60
     * to 0_69 at 0x7f0a04fb to 0x7f0a0504. So id_detail_0_7 is 0x7f0a04fa + 11 = 0x7f0a0505.
     */
    public static final int id_detail_0_6 = 0x7f0a04fa;
    public static final int id_detail_0_60 = 0x7f0a04fb;
    public static final int id_detail_0_61 = 0x7f0a04fc;
    public static final int id_detail_0_62 = 0x7f0a04fd;
    public static final int id_detail_0_63 = 0x7f0a04fe;
    public static final int id_detail_0_64 = 0x7f0a04ff;
    public static final int id_detail_0_65 = 0x7f0a0500;
    public static final int id_detail_0_66 = 0x7f0a0501;
    public static final int id_detail_0_67 = 0x7f0a0502;
    public static final int id_detail_0_68 = 0x7f0a0503;
    public static final int id_detail_0_69 = 0x7f0a0504;
    public static final int id_detail_0_7 = 0x7f0a0505;
    public static final int id_detail_0_70 = 0x7f0a0506;
    public static final int id_detail_0_71 = 0x7f0a0507;
    public static final int id_detail_0_72 = 0x7f0a0508;
    public static final int id_detail_0_73 = 0x7f0a0509;
    public static final int id_detail_0_74 = 0x7f0a050a;
    public static final int id_detail_0_75 = 0x7f0a050b;
    public static final int id_detail_0_76 = 0x7f0a050c;
    public static final int id_detail_0_77 = 0x7f0a050d;
    public static final int id_detail_0_78 = 0x7f0a050e;
    public static final int id_detail_0_79 = 0x7f0a050f;
    public static final int id_detail_0_8 = 0x7f0a0510;
    public static final int id_detail_0_80 = 0x7f0a0511;
    public static final int id_detail_0_81 = 0x7f0a0512;
    public static final int id_detail_0_82 = 0x7f0a0513;
    public static final int id_detail_0_83 = 0x7f0a0514;
    public static final int id_detail_0_84 = 0x7f0a0515;
    public static final int id_detail_0_85 = 0x7f0a0516;
    public static final int id_detail_0_86 = 0x7f0a0517;
    public static final int id_detail_0_87 = 0x7f0a0518;
    public static final int id_detail_0_88 = 0x7f0a0519;
    public static final int id_detail_0_89 = 0x7f0a051a;
    /**
     * id_detail_0_9 at 0x7f0a051b is followed by 0_90 to 0_99, ending the id_detail_0_ names at
     * 0x7f0a051b + 10 = 0x7f0a0525.
     */
    public static final int id_detail_0_9 = 0x7f0a051b;
    public static final int id_detail_0_90 = 0x7f0a051c;
    public static final int id_detail_0_91 = 0x7f0a051d;
    public static final int id_detail_0_92 = 0x7f0a051e;
    public static final int id_detail_0_93 = 0x7f0a051f;
    public static final int id_detail_0_94 = 0x7f0a0520;
    public static final int id_detail_0_95 = 0x7f0a0521;
    public static final int id_detail_0_96 = 0x7f0a0522;
    public static final int id_detail_0_97 = 0x7f0a0523;
    public static final int id_detail_0_98 = 0x7f0a0524;
    public static final int id_detail_0_99 = 0x7f0a0525;
    /**
     * Group 1 continues at 0x7f0a0526, one past id_detail_0_99. id_detail_1_1 is followed by 1_10
     * to 1_19 at 0x7f0a0528 to 0x7f0a0531, so id_detail_1_2 is 0x7f0a0532. A base-plus-suffix
     * lookup would instead return 0x7f0a0528, the value of 1_10.
     */
    public static final int id_detail_1_0 = 0x7f0a0526;
    public static final int id_detail_1_1 = 0x7f0a0527;
    public static final int id_detail_1_10 = 0x7f0a0528;
    public static final int id_detail_1_11 = 0x7f0a0529;
    public static final int id_detail_1_12 = 0x7f0a052a;
    public static final int id_detail_1_13 = 0x7f0a052b;
    public static final int id_detail_1_14 = 0x7f0a052c;
    public static final int id_detail_1_15 = 0x7f0a052d;
    public static final int id_detail_1_16 = 0x7f0a052e;
    public static final int id_detail_1_17 = 0x7f0a052f;
    public static final int id_detail_1_18 = 0x7f0a0530;
    public static final int id_detail_1_19 = 0x7f0a0531;
    public static final int id_detail_1_2 = 0x7f0a0532;
    public static final int id_detail_1_20 = 0x7f0a0533;
    public static final int id_detail_1_21 = 0x7f0a0534;
    public static final int id_detail_1_22 = 0x7f0a0535;
    public static final int id_detail_1_23 = 0x7f0a0536;
    public static final int id_detail_1_24 = 0x7f0a0537;
    public static final int id_detail_1_25 = 0x7f0a0538;
    public static final int id_detail_1_26 = 0x7f0a0539;
    public static final int id_detail_1_27 = 0x7f0a053a;
    public static final int id_detail_1_28 = 0x7f0a053b;
    public static final int id_detail_1_29 = 0x7f0a053c;
    public static final int id_detail_1_3 = 0x7f0a053d;
    public static final int id_detail_1_30 = 0x7f0a053e;
    public static final int id_detail_1_31 = 0x7f0a053f;
    public static final int id_detail_1_32 = 0x7f0a0540;
    public static final int id_detail_1_33 = 0x7f0a0541;
    public static final int id_detail_1_34 = 0x7f0a0542;
    public static final int id_detail_1_35 = 0x7f0a0543;
    public static final int id_detail_1_36 = 0x7f0a0544;
    public static final int id_detail_1_37 = 0x7f0a0545;
    public static final int id_detail_1_38 = 0x7f0a0546;
    public static final int id_detail_1_39 = 0x7f0a0547;
    public static final int id_detail_1_4 = 0x7f0a0548;
    public static final int id_detail_1_40 = 0x7f0a0549;
    public static final int id_detail_1_41 = 0x7f0a054a;
    public static final int id_detail_1_42 = 0x7f0a054b;
    public static final int id_detail_1_43 = 0x7f0a054c;
    public static final int id_detail_1_44 = 0x7f0a054d;
    public static final int id_detail_1_45 = 0x7f0a054e;
    public static final int id_detail_1_46 = 0x7f0a054f;
    public static final int id_detail_1_47 = 0x7f0a0550;
    public static final int id_detail_1_48 = 0x7f0a0551;
    public static final int id_detail_1_49 = 0x7f0a0552;
    /**
     * Worked lookup: before id_detail_1_5 come 1_0 (one value), then the runs for 1_1, 1_2, 1_3
     * and 1_4 (eleven each), 45 values in all. So 1_5 = 0x7f0a0526 + 0x2d = 0x7f0a0553.
     */
    public static final int id_detail_1_5 = 0x7f0a0553;
    public static final int id_detail_1_50 = 0x7f0a0554;
    public static final int id_detail_1_51 = 0x7f0a0555;
    public static final int id_detail_1_52 = 0x7f0a0556;
    public static final int id_detail_1_53 = 0x7f0a0557;
    public static final int id_detail_1_54 = 0x7f0a0558;
    public static final int id_detail_1_55 = 0x7f0a0559;
    public static final int id_detail_1_56 = 0x7f0a055a;
    public static final int id_detail_1_57 = 0x7f0a055b;
    public static final int id_detail_1_58 = 0x7f0a055c;
    public static final int id_detail_1_59 = 0x7f0a055d;
    public static final int id_detail_1_6 = 0x7f0a055e;
    public static final int id_detail_1_60 = 0x7f0a055f;
    public static final int id_detail_1_61 = 0x7f0a0560;
    public static final int id_detail_1_62 = 0x7f0a0561;
    public static final int id_detail_1_63 = 0x7f0a0562;
    public static final int id_detail_1_64 = 0x7f0a0563;
    public static final int id_detail_1_65 = 0x7f0a0564;
    public static final int id_detail_1_66 = 0x7f0a0565;
    public static final int id_detail_1_67 = 0x7f0a0566;
    public static final int id_detail_1_68 = 0x7f0a0567;
    public static final int id_detail_1_69 = 0x7f0a0568;
    public static final int id_detail_1_7 = 0x7f0a0569;
    public static final int id_detail_1_70 = 0x7f0a056a;
    public static final int id_detail_1_71 = 0x7f0a056b;
    public static final int id_detail_1_72 = 0x7f0a056c;
    public static final int id_detail_1_73 = 0x7f0a056d;
    public static final int id_detail_1_74 = 0x7f0a056e;
    public static final int id_detail_1_75 = 0x7f0a056f;
    public static final int id_detail_1_76 = 0x7f0a0570;
    public static final int id_detail_1_77 = 0x7f0a0571;
    public static final int id_detail_1_78 = 0x7f0a0572;
    public static final int id_detail_1_79 = 0x7f0a0573;
    public static final int id_detail_1_8 = 0x7f0a0574;
    public static final int id_detail_1_80 = 0x7f0a0575;
    public static final int id_detail_1_81 = 0x7f0a0576;
    public static final int id_detail_1_82 = 0x7f0a0577;
    public static final int id_detail_1_83 = 0x7f0a0578;
    public static final int id_detail_1_84 = 0x7f0a0579;
    public static final int id_detail_1_85 = 0x7f0a057a;
    public static final int id_detail_1_86 = 0x7f0a057b;
    public static final int id_detail_1_87 = 0x7f0a057c;
    public static final int id_detail_1_88 = 0x7f0a057d;
    public static final int id_detail_1_89 = 0x7f0a057e;
    public static final int id_detail_1_9 = 0x7f0a057f;
    public static final int id_detail_1_90 = 0x7f0a0580;
    public static final int id_detail_1_91 = 0x7f0a0581;
    public static final int id_detail_1_92 = 0x7f0a0582;
    public static final int id_detail_1_93 = 0x7f0a0583;
    public static final int id_detail_1_94 = 0x7f0a0584;
    public static final int id_detail_1_95 = 0x7f0a0585;
    public static final int id_detail_1_96 = 0x7f0a0586;
    public static final int id_detail_1_97 = 0x7f0a0587;
    public static final int id_detail_1_98 = 0x7f0a0588;
    /**
     * id_detail_1_0 to id_detail_1_99 span 0x7f0a0526 to 0x7f0a0589, a difference of 99, so these
     * hundred names take a hundred consecutive values with none skipped.
     */
    public static final int id_detail_1_99 = 0x7f0a0589;
    /**
     * Group 2 repeats group 1's layout shifted by 0x64 (100): id_detail_2_k equals id_detail_1_k
     * plus 0x64 for every k from 0 to 99. For example, 2_0 is 0x7f0a058a against 1_0 at
     * 0x7f0a0526, and 2_50 is 0x7f0a05b8 against 1_50 at 0x7f0a0554.
     */
    public static final int id_detail_2_0 = 0x7f0a058a;
    public static final int id_detail_2_1 = 0x7f0a058b;
    public static final int id_detail_2_10 = 0x7f0a058c;
    public static final int id_detail_2_11 = 0x7f0a058d;
    public static final int id_detail_2_12 = 0x7f0a058e;
    public static final int id_detail_2_13 = 0x7f0a058f;
    public static final int id_detail_2_14 = 0x7f0a0590;
    public static final int id_detail_2_15 = 0x7f0a0591;
    public static final int id_detail_2_16 = 0x7f0a0592;
    public static final int id_detail_2_17 = 0x7f0a0593;
    public static final int id_detail_2_18 = 0x7f0a0594;
    public static final int id_detail_2_19 = 0x7f0a0595;
    public static final int id_detail_2_2 = 0x7f0a0596;
    public static final int id_detail_2_20 = 0x7f0a0597;
    public static final int id_detail_2_21 = 0x7f0a0598;
    public static final int id_detail_2_22 = 0x7f0a0599;
    public static final int id_detail_2_23 = 0x7f0a059a;
    public static final int id_detail_2_24 = 0x7f0a059b;
    public static final int id_detail_2_25 = 0x7f0a059c;
    public static final int id_detail_2_26 = 0x7f0a059d;
    public static final int id_detail_2_27 = 0x7f0a059e;
    public static final int id_detail_2_28 = 0x7f0a059f;
    public static final int id_detail_2_29 = 0x7f0a05a0;
    public static final int id_detail_2_3 = 0x7f0a05a1;
    public static final int id_detail_2_30 = 0x7f0a05a2;
    public static final int id_detail_2_31 = 0x7f0a05a3;
    public static final int id_detail_2_32 = 0x7f0a05a4;
    public static final int id_detail_2_33 = 0x7f0a05a5;
    public static final int id_detail_2_34 = 0x7f0a05a6;
    public static final int id_detail_2_35 = 0x7f0a05a7;
    public static final int id_detail_2_36 = 0x7f0a05a8;
    public static final int id_detail_2_37 = 0x7f0a05a9;
    public static final int id_detail_2_38 = 0x7f0a05aa;
    public static final int id_detail_2_39 = 0x7f0a05ab;
    public static final int id_detail_2_4 = 0x7f0a05ac;
    public static final int id_detail_2_40 = 0x7f0a05ad;
    public static final int id_detail_2_41 = 0x7f0a05ae;
    public static final int id_detail_2_42 = 0x7f0a05af;
    public static final int id_detail_2_43 = 0x7f0a05b0;
    public static final int id_detail_2_44 = 0x7f0a05b1;
    public static final int id_detail_2_45 = 0x7f0a05b2;
    public static final int id_detail_2_46 = 0x7f0a05b3;
    public static final int id_detail_2_47 = 0x7f0a05b4;
    public static final int id_detail_2_48 = 0x7f0a05b5;
    public static final int id_detail_2_49 = 0x7f0a05b6;
    public static final int id_detail_2_5 = 0x7f0a05b7;
    public static final int id_detail_2_50 = 0x7f0a05b8;
    public static final int id_detail_2_51 = 0x7f0a05b9;
    public static final int id_detail_2_52 = 0x7f0a05ba;
    public static final int id_detail_2_53 = 0x7f0a05bb;
    public static final int id_detail_2_54 = 0x7f0a05bc;
    public static final int id_detail_2_55 = 0x7f0a05bd;
    public static final int id_detail_2_56 = 0x7f0a05be;
    public static final int id_detail_2_57 = 0x7f0a05bf;
    public static final int id_detail_2_58 = 0x7f0a05c0;
    public static final int id_detail_2_59 = 0x7f0a05c1;
    public static final int id_detail_2_6 = 0x7f0a05c2;
    public static final int id_detail_2_60 = 0x7f0a05c3;
    public static final int id_detail_2_61 = 0x7f0a05c4;
    public static final int id_detail_2_62 = 0x7f0a05c5;
    public static final int id_detail_2_63 = 0x7f0a05c6;
    public static final int id_detail_2_64 = 0x7f0a05c7;
    public static final int id_detail_2_65 = 0x7f0a05c8;
    public static final int id_detail_2_66 = 0x7f0a05c9;
    public static final int id_detail_2_67 = 0x7f0a05ca;
    public static final int id_detail_2_68 = 0x7f0a05cb;
    public static final int id_detail_2_69 = 0x7f0a05cc;
    public static final int id_detail_2_7 = 0x7f0a05cd;
    public static final int id_detail_2_70 = 0x7f0a05ce;
    public static final int id_detail_2_71 = 0x7f0a05cf;
    public static final int id_detail_2_72 = 0x7f0a05d0;
    public static final int id_detail_2_73 = 0x7f0a05d1;
    public static final int id_detail_2_74 = 0x7f0a05d2;
    public static final int id_detail_2_75 = 0x7f0a05d3;
    public static final int id_detail_2_76 = 0x7f0a05d4;
    public static final int id_detail_2_77 = 0x7f0a05d5;
    public static final int id_detail_2_78 = 0x7f0a05d6;
    public static final int id_detail_2_79 = 0x7f0a05d7;
    public static final int id_detail_2_8 = 0x7f0a05d8;
    public static final int id_detail_2_80 = 0x7f0a05d9;
    public static final int id_detail_2_81 = 0x7f0a05da;
    public static final int id_detail_2_82 = 0x7f0a05db;
    public static final int id_detail_2_83 = 0x7f0a05dc;
    public static final int id_detail_2_84 = 0x7f0a05dd;
    public static final int id_detail_2_85 = 0x7f0a05de;
    public static final int id_detail_2_86 = 0x7f0a05df;
    public static final int id_detail_2_87 = 0x7f0a05e0;
    public static final int id_detail_2_88 = 0x7f0a05e1;
    public static final int id_detail_2_89 = 0x7f0a05e2;
    /**
     * id_detail_2_9 sits 89 values past 2_0 (one for 2_0 plus eight runs of eleven), giving
     * 0x7f0a058a + 0x59 = 0x7f0a05e3. That leaves 2_90 to 2_99 the ten values up to 0x7f0a05ed.
     */
    public static final int id_detail_2_9 = 0x7f0a05e3;
    public static final int id_detail_2_90 = 0x7f0a05e4;
    public static final int id_detail_2_91 = 0x7f0a05e5;
    public static final int id_detail_2_92 = 0x7f0a05e6;
    public static final int id_detail_2_93 = 0x7f0a05e7;
    public static final int id_detail_2_94 = 0x7f0a05e8;
    public static final int id_detail_2_95 = 0x7f0a05e9;
    public static final int id_detail_2_96 = 0x7f0a05ea;
    public static final int id_detail_2_97 = 0x7f0a05eb;
    public static final int id_detail_2_98 = 0x7f0a05ec;
    /**
     * id_detail_2_99 closes the detail names, and the next field takes 0x7f0a05ee with no gap. The
     * detail names and the word-named fields that follow share one unbroken numbering run.
     */
    public static final int id_detail_2_99 = 0x7f0a05ed;
    public static final int id_device_sound_settings_learn_more = 0x7f0a05ee;
    public static final int id_device_sound_settings_next = 0x7f0a05ef;
    public static final int id_device_sound_settings_when_text = 0x7f0a05f0;
    /**
     * Values follow declaration position even where names leave string order. The five
     * id_fendaria_ fields take 0x7f0a05f1 to 0x7f0a05f5 after id_device_sound_settings_when_text,
     * although "fendaria" sorts after "do". Ordering by name alone would therefore not reproduce
     * these numbers.
     */
    public static final int id_fendaria_pro_sensor_removal_pro_help = 0x7f0a05f1;
    public static final int id_fendaria_share_followers = 0x7f0a05f2;
    public static final int id_fendaria_share_help = 0x7f0a05f3;
    public static final int id_fendaria_share_internet = 0x7f0a05f4;
    public static final int id_fendaria_share_to_text = 0x7f0a05f5;
    /**
     * id_do_not_disturb_notice is 0x7f0a05f6, four past id_fendaria_share_followers at 0x7f0a05f2.
     * The three names listed between them account for the other three slots.
     */
    public static final int id_do_not_disturb_notice = 0x7f0a05f6;
    public static final int id_done = 0x7f0a05f7;
    public static final int id_dose_reminders_long_text = 0x7f0a05f8;
    public static final int id_doze_if_not_used = 0x7f0a05f9;
    public static final int id_doze_then_tap_yes = 0x7f0a05fa;
    public static final int id_doze_to_share_tap = 0x7f0a05fb;
    /**
     * id_edit is followed by id_edit_email, id_edit_name and the three id_edit_reminder_ names,
     * 0x7f0a05fc to 0x7f0a0601, since a bare prefix sorts before its extensions.
     */
    public static final int id_edit = 0x7f0a05fc;
    public static final int id_edit_email = 0x7f0a05fd;
    public static final int id_edit_name = 0x7f0a05fe;
    public static final int id_edit_reminder_enter_text = 0x7f0a05ff;
    public static final int id_edit_reminder_message = 0x7f0a0600;
    public static final int id_edit_reminder_time_text = 0x7f0a0601;
    public static final int id_email = 0x7f0a0602;
    public static final int id_enter_sensor_code = 0x7f0a0603;
    public static final int id_enter_sensor_code_button = 0x7f0a0604;
    public static final int id_enter_sensor_code_text = 0x7f0a0605;
    public static final int id_enter_transmitter_sn_enter = 0x7f0a0606;
    public static final int id_enter_transmitter_sn_the_text = 0x7f0a0607;
    /**
     * The three day names sort as today, two_days_ago, yesterday, so their values 0x7f0a0608,
     * 0x7f0a0609 and 0x7f0a060a are not in day order. Code picking one by a day offset cannot add
     * the offset to id_event_history_no_event_text_today: an offset of 1 would return the
     * two_days_ago field.
     */
    public static final int id_event_history_no_event_text_today = 0x7f0a0608;
    public static final int id_event_history_no_event_text_two_days_ago = 0x7f0a0609;
    public static final int id_event_history_no_event_text_yesterday = 0x7f0a060a;
    public static final int id_event_history_previous_text = 0x7f0a060b;
    /**
     * The four exercise names run duration, hours, start_time, time at 0x7f0a060c to 0x7f0a060f,
     * again in string order, so id_exercise_time is three past id_exercise_duration.
     */
    public static final int id_exercise_duration = 0x7f0a060c;
    public static final int id_exercise_hours = 0x7f0a060d;
    public static final int id_exercise_start_time = 0x7f0a060e;
    public static final int id_exercise_time = 0x7f0a060f;
    /**
     * Here cell, switch and title are consecutive, 0x7f0a0610 to 0x7f0a0612. In the id_high_alert_
     * set other names sort between them, so its cell, switch and title are 0x7f0a062b, 0x7f0a0630
     * and 0x7f0a0632, and none can be found from another by a fixed step.
     */
    public static final int id_fall_rate_alert_cell = 0x7f0a0610;
    public static final int id_fall_rate_alert_switch = 0x7f0a0611;
    public static final int id_fall_rate_alert_title = 0x7f0a0612;
    public static final int id_find_transmitter_sn_text = 0x7f0a0613;
    public static final int id_followers_invite_followers = 0x7f0a0614;
    public static final int id_followers_settings_next = 0x7f0a0615;
    public static final int id_followers_settings_set_text = 0x7f0a0616;
    /**
     * Single-digit suffixes do sort in numeric order, so id_followers_settings_your_text0 to text3
     * take 0x7f0a0617 to 0x7f0a061a, and textN equals text0 plus N for N from 0 to 3. A name
     * ending in text10 would break that pattern by sorting between text1 and text2.
     */
    public static final int id_followers_settings_your_text0 = 0x7f0a0617;
    public static final int id_followers_settings_your_text1 = 0x7f0a0618;
    public static final int id_followers_settings_your_text2 = 0x7f0a0619;
    public static final int id_followers_settings_your_text3 = 0x7f0a061a;
    public static final int id_followers_you_text = 0x7f0a061b;
    public static final int id_footer_0 = 0x7f0a061c;
    public static final int id_footer_1 = 0x7f0a061d;
    public static final int id_for_more_then_cell = 0x7f0a061e;
    public static final int id_for_more_then_title = 0x7f0a061f;
    public static final int id_for_more_then_value = 0x7f0a0620;
    /**
     * The 300 and 400 belong to the names only. The fields hold 0x7f0a0621 and 0x7f0a0622,
     * consecutive values with no arithmetic link to those numbers.
     */
    public static final int id_graph_height_300 = 0x7f0a0621;
    public static final int id_graph_height_400 = 0x7f0a0622;
    /**
     * id_header_0 to id_header_2 are consecutive at 0x7f0a0623 to 0x7f0a0625, as are id_footer_0
     * and id_footer_1. But header_0 sits seven past footer_0, because footer_1, the three
     * for_more_then names and the two graph_height names fall between them.
     */
    public static final int id_header_0 = 0x7f0a0623;
    public static final int id_header_1 = 0x7f0a0624;
    public static final int id_header_2 = 0x7f0a0625;
    public static final int id_health_app_about_text = 0x7f0a0626;
    public static final int id_health_app_connect_text = 0x7f0a0627;
    public static final int id_health_app_fendaria_text = 0x7f0a0628;
    public static final int id_health_event_time = 0x7f0a0629;
    public static final int id_health_time = 0x7f0a062a;
    /**
     * The eleven id_high_alert_ names fill 0x7f0a062b to 0x7f0a0635. id_high_alert_you_will_text2
     * directly follows id_high_alert_you_will_text because no name here sorts between a string and
     * its one-character extension.
     */
    public static final int id_high_alert_cell = 0x7f0a062b;
    public static final int id_high_alert_learn_more = 0x7f0a062c;
    public static final int id_high_alert_next = 0x7f0a062d;
    public static final int id_high_alert_save = 0x7f0a062e;
    public static final int id_high_alert_set_default = 0x7f0a062f;
    public static final int id_high_alert_switch = 0x7f0a0630;
    public static final int id_high_alert_the_text = 0x7f0a0631;
    public static final int id_high_alert_title = 0x7f0a0632;
    public static final int id_high_alert_you_text = 0x7f0a0633;
    public static final int id_high_alert_you_will_text = 0x7f0a0634;
    public static final int id_high_alert_you_will_text2 = 0x7f0a0635;
    public static final int id_home_add_event = 0x7f0a0636;
    public static final int id_home_add_event_subtext = 0x7f0a0637;
    public static final int id_home_calibrate = 0x7f0a0638;
    public static final int id_home_event_history = 0x7f0a0639;
    public static final int id_home_menu = 0x7f0a063a;
    public static final int id_home_settings = 0x7f0a063b;
    /**
     * id_home_share, id_home_share_icon and id_home_share_value are consecutive at 0x7f0a063c to
     * 0x7f0a063e, the same prefix-then-extension order seen in the detail groups.
     */
    public static final int id_home_share = 0x7f0a063c;
    public static final int id_home_share_icon = 0x7f0a063d;
    public static final int id_home_share_value = 0x7f0a063e;
    /**
     * The id_image_0_ names repeat the string-sorted layout: image_0_0 at 0x7f0a063f, image_0_1 at
     * 0x7f0a0640, then image_0_10 to image_0_19 at 0x7f0a0641 to 0x7f0a064a. So image_0_2 is
     * 0x7f0a064b.
     */
    public static final int id_image_0_0 = 0x7f0a063f;
    public static final int id_image_0_1 = 0x7f0a0640;
    public static final int id_image_0_10 = 0x7f0a0641;
    public static final int id_image_0_11 = 0x7f0a0642;
    public static final int id_image_0_12 = 0x7f0a0643;
    public static final int id_image_0_13 = 0x7f0a0644;
    public static final int id_image_0_14 = 0x7f0a0645;
    public static final int id_image_0_15 = 0x7f0a0646;
    public static final int id_image_0_16 = 0x7f0a0647;
    public static final int id_image_0_17 = 0x7f0a0648;
    public static final int id_image_0_18 = 0x7f0a0649;
    public static final int id_image_0_19 = 0x7f0a064a;
    public static final int id_image_0_2 = 0x7f0a064b;
    public static final int id_image_0_20 = 0x7f0a064c;
    public static final int id_image_0_21 = 0x7f0a064d;
    public static final int id_image_0_22 = 0x7f0a064e;
    public static final int id_image_0_23 = 0x7f0a064f;
    public static final int id_image_0_24 = 0x7f0a0650;
    public static final int id_image_0_25 = 0x7f0a0651;
    public static final int id_image_0_26 = 0x7f0a0652;
    public static final int id_image_0_27 = 0x7f0a0653;
    public static final int id_image_0_28 = 0x7f0a0654;
    public static final int id_image_0_29 = 0x7f0a0655;
    /**
     * Worked check: before id_image_0_3 come _0, _1, _10 to _19 and the eleven-value run for _2,
     * 23 values in all. So _3 = 0x7f0a063f + 0x17 = 0x7f0a0656.
     */
    public static final int id_image_0_3 = 0x7f0a0656;
    public static final int id_image_0_30 = 0x7f0a0657;
    public static final int id_image_0_31 = 0x7f0a0658;
    public static final int id_image_0_32 = 0x7f0a0659;
    public static final int id_image_0_33 = 0x7f0a065a;
    public static final int id_image_0_34 = 0x7f0a065b;
    public static final int id_image_0_35 = 0x7f0a065c;
    public static final int id_image_0_36 = 0x7f0a065d;
    public static final int id_image_0_37 = 0x7f0a065e;
    public static final int id_image_0_38 = 0x7f0a065f;
    public static final int id_image_0_39 = 0x7f0a0660;
    public static final int id_image_0_4 = 0x7f0a0661;
    public static final int id_image_0_40 = 0x7f0a0662;
    public static final int id_image_0_41 = 0x7f0a0663;
    public static final int id_image_0_42 = 0x7f0a0664;
    public static final int id_image_0_43 = 0x7f0a0665;
    public static final int id_image_0_44 = 0x7f0a0666;
    public static final int id_image_0_45 = 0x7f0a0667;
    public static final int id_image_0_46 = 0x7f0a0668;
    public static final int id_image_0_47 = 0x7f0a0669;
    public static final int id_image_0_48 = 0x7f0a066a;
    public static final int id_image_0_49 = 0x7f0a066b;
    /**
     * id_image_0_5 at 0x7f0a066c opens a run that reaches only _54. With five two-digit names it
     * spans six values, unlike the eleven-value runs for _2 through _4.
     */
    public static final int id_image_0_5 = 0x7f0a066c;
    public static final int id_image_0_50 = 0x7f0a066d;
    public static final int id_image_0_51 = 0x7f0a066e;
    public static final int id_image_0_52 = 0x7f0a066f;
    public static final int id_image_0_53 = 0x7f0a0670;
    /**
     * id_image_0_54 holds 0x7f0a0671, the highest value in the class. The 51 id_image_0_ names use
     * exactly the 51 values from 0x7f0a063f to here, one per declaration.
     */
    public static final int id_image_0_54 = 0x7f0a0671;
}
