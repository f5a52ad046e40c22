/*
 * Assigns twelve plural-entry names consecutive int constants from 2131689472 to 2131689483, in
 * plain-text order of the names. Being literals, they are compile-time constants copied into any
 * code that reads them.
 */
package com.fendaria.cgm.activities;

public final class R$plurals
{

    public static final int dex_alerts_repeat_hours_value = 2131689472;
    public static final int dex_alerts_repeat_minutes_value = 2131689473;
    public static final int dex_alerts_signal_loss_hours_value = 2131689474;
    public static final int dex_alerts_signal_loss_minutes_value = 2131689475;
    /**
     * hours and minutes sort after every dex_alerts_ name since 'h' and 'm' follow 'd', giving
     * 2131689476 and 2131689477.
     */
    public static final int hours = 2131689476;
    public static final int minutes = 2131689477;
    public static final int time_difference_short_days = 2131689478;
    public static final int time_difference_short_hours = 2131689479;
    public static final int time_difference_short_minutes = 2131689480;
    public static final int time_difference_words_days = 2131689481;
    public static final int time_difference_words_hours = 2131689482;
    public static final int time_difference_words_minutes = 2131689483;

    public R$plurals()
    {
    }
}
