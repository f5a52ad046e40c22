/*
 * Binds 25 raw-entry names to consecutive int constants, 2131755009 through 2131755033, ordered by
 * name as plain text. The class holds only these compile-time constants and an empty constructor.
 */
package com.fendaria.cgm.activities;

public final class R$raw
{

    public static final int baby_cry = 2131755009;
    public static final int beep = 2131755010;
    public static final int blamo_dings = 2131755011;
    public static final int buzzer_alarm_clock_long = 2131755012;
    public static final int dinging = 2131755013;
    public static final int door_bell = 2131755014;
    public static final int fall_rate = 2131755015;
    public static final int five_oh_siren = 2131755016;
    /**
     * A name that starts a longer one sorts first, so high precedes high_alert and low precedes
     * low_alert. urgent_low, urgent_low_alarm and urgent_low_soon follow the same rule at
     * 2131755030 to 2131755032.
     */
    public static final int high = 2131755017;
    public static final int high_alert = 2131755018;
    public static final int low = 2131755019;
    public static final int low_alert = 2131755020;
    public static final int nerd_alert = 2131755021;
    public static final int one_by_one = 2131755022;
    public static final int rise_rate = 2131755023;
    public static final int short_beeps = 2131755024;
    public static final int signal_loss_alert = 2131755025;
    public static final int sonar_hort_horn = 2131755026;
    public static final int tacataca = 2131755027;
    public static final int truck_siren = 2131755028;
    public static final int uh_oh = 2131755029;
    public static final int urgent_low = 2131755030;
    public static final int urgent_low_alarm = 2131755031;
    public static final int urgent_low_soon = 2131755032;
    /**
     * zxing_beep is the last and highest value, 2131755033, which is 24 above baby_cry.
     */
    public static final int zxing_beep = 2131755033;

    public R$raw()
    {
    }
}
