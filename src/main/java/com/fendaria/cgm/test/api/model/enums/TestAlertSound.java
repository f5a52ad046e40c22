/*
 * Lists 24 alert sound choices as plain constants, with ordinals following declaration order from
 * VibrateOnly (0) to UrgentLowSoon (23).
 */
package com.fendaria.cgm.test.api.model.enums;

public enum TestAlertSound {

    VibrateOnly,
    BabyCry,
    Beep,
    BlamoDings,
    BuzzerAlarmClock,
    Dinging,
    Doorbell,
    FallRate,
    FiveOhSiren,
    HighAlert,
    High,
    LowAlert,
    Low,
    NerdAlert,
    RiseRate,
    ShortBeeps,
    SignalLossAlert,
    SonarHorn,
    Tacataca,
    TruckSiren,
    UhOh,
    UrgentLowAlarm,
    UrgentLow,
    UrgentLowSoon;
}
