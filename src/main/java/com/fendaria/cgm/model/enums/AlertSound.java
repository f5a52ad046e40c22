/*
 * Maps each alert sound to the string exchanged with the server and to a sound file name, with
 * lookups in both directions. fromString resolves server strings, accepting one legacy alias and
 * falling back to the default sound with logged errors. fromFileName has no fallback and rejects
 * unknown names with an exception. The priority column is passed to the constructor but not
 * stored, so nothing here exposes it.
 */
package com.fendaria.cgm.model.enums;

import com.fendaria.cgm.log.Log2;

public enum AlertSound {
    //                                             server name string    file name               priority
    VibrateOnly          ("Vibrate Only",         "vibrate_only",                  1),
    BabyCry              ("Baby Cry",             "baby_cry",                     19),
    Beep                 ("Beep",                 "beep",                          1),
    BlamoDings           ("Blamo Dings",          "blamo_dings",                   3),
    BuzzerAlarmClock     ("Buzzer Alarm Clock",   "buzzer_alarm_clock_long",      29),
    Dinging              ("Dinging",              "dinging",                       3),
    Doorbell             ("Door Bell",            "door_bell",                     5),
    FallRate             ("Fall Rate",            "fall_rate",                     2),
    FiveOhSiren          ("5-O Siren",            "five_oh_siren",                30),
    HighAlert            ("High Alert",           "high_alert",                    2),
    High                 ("High",                 "high",                          3),
    LowAlert             ("Low Alert",            "low_alert",                     2),
    Low                  ("Low",                  "low",                           2),
    NerdAlert            ("Nerd Alert",           "nerd_alert",                    4),
    RiseRate             ("Rise Rate",            "rise_rate",                     1),
    ShortBeeps           ("Short Beeps",          "short_beeps",                   3),
    SignalLossAlert      ("Signal Loss Alert",    "signal_loss_alert",             1),
    SonarHorn            ("Sonar Horn",           "sonar_hort_horn",               8),
    Tacataca             ("Tacataca",             "tacataca",                      5),
    TruckSiren           ("Truck Siren",          "truck_siren",                  28),
    UhOh                 ("Uh-oh",                "uh_oh",                         4),
    UrgentLowAlarm       ("Urgent Low Alarm",     "urgent_low_alarm",              2),
    UrgentLow            ("Urgent Low",           "urgent_low",                    2),
    UrgentLowSoon        ("Urgent Low Soon",      "urgent_low_soon",               3),
    None                 ("Silent",               "none",                          0),
    ;

    /**
     * Matched case-sensitively by fromString; when strings repeat, the first constant in
     * declaration order wins.
     */
    private final String m_alertSoundServerString;
    /**
     * Matched by fromFileName, which also returns the first match in declaration order.
     */
    private final String m_alertSoundFileName;

    /**
     * Legacy server string that maps to {@link #FiveOhSiren}.
     */
    private static final String SIREN = "Siren";
    /**
     * Log tag that fromString passes to Log2.
     */
    private static final String TAG = "AlertSound";

    AlertSound(String alertSoundServerString, String alertSoundFileName, @SuppressWarnings("unused") int priority) {
        m_alertSoundServerString = alertSoundServerString;
        m_alertSoundFileName = alertSoundFileName;
    }

    public final String getAlertSoundString() {
        return m_alertSoundServerString;
    }
    public final String getAlertSoundFileName() {
        return m_alertSoundFileName;
    }
    /**
     * Scans all constants for an exact, case-sensitive server-string match, so "Door Bell" gives
     * Doorbell. An unmatched "Siren" gives FiveOhSiren with a warning. Any other unmatched string,
     * such as "siren", logs two errors and returns Beep. A null str matches nothing in the loop
     * and then throws NullPointerException at the alias check.
     */
    public static AlertSound fromString(String str) {
        for (AlertSound sound: AlertSound.values()) {
            if (sound.getAlertSoundString().equals(str)) return sound;
        }
        if (str.equals(SIREN)) {
            Log2.warn(TAG, "G5 string " + str + " G6 string " + FiveOhSiren.getAlertSoundString());
            return FiveOhSiren;
        }
        Log2.error(TAG, "Server string is " + str);
        Log2.error(TAG, "Returning null value because of a mismatch between server string and the app sound strings");

        return getDefaultAlertSound();
    }
    /**
     * Fallback that fromString returns for unrecognized server strings.
     */
    public static AlertSound getDefaultAlertSound() {
        return Beep;
    }

    /**
     * Any name not in the file-name column, including null, throws IllegalArgumentException. For
     * example, "Door Bell" fails because the file name is "door_bell".
     */
    public static AlertSound fromFileName(String str) {
        for (AlertSound sound: AlertSound.values()) {
            if (sound.getAlertSoundFileName().equals(str)) return sound;
        }

        throw new IllegalArgumentException("Invalid Alert Sound Entered: " + str);
    }
}
