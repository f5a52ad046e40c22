/*
 * Holds one AlertConfig per AlertKind in an array indexed by ordinal, giving each kind fixed
 * defaults for priority, group, sound and the other AlertConfig settings. The constructor fills
 * the rows kind by kind, then applies each stored set of user properties, which overwrites only
 * the suspension period and the sound. getRule reads a row by ordinal. applyUserProperties can be
 * called again later to update a row in place, so callers see the change through the same
 * AlertConfig objects.
 */
package com.fendaria.cgm.alert;

import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.time.TimeSpan;

final class AlertRuleTable {

    /**
     * Shared by most rows; changing it alters every row that names beepSound, but not rows that
     * name a sound directly or use createDefaultRule.
     */
    private static final AlertSound beepSound = AlertSound.Beep;
    /**
     * Sized to the enum in the constructor; a kind given no row stays null, so getRule returns
     * null for it and applyUserProperties throws NullPointerException.
     */
    private AlertConfig rules[];

    AlertRuleTable(AlertSettings alertSettings) {
        this.rules = new AlertConfig[AlertKind.values().length];

        // Arguments follow AlertConfig's positional order: kind, priority, a flag, a TimeSpan, an
        // int, a group from AlertKindGroups, a second flag and the sound. Each row must pass its
        // own kind first, or the row index and the config would disagree.
        rules[AlertKind.UrgentLowGlucose.ordinal()] = new AlertConfig(AlertKind.UrgentLowGlucose, AlertPriority.High, true, new TimeSpan(0, 27, 30), 1000, AlertKindGroups.urgentGlucoseAlerts, true, AlertSound.UrgentLowAlarm);
        rules[AlertKind.UrgentLowSoonGlucose.ordinal()] = new AlertConfig(AlertKind.UrgentLowSoonGlucose, AlertPriority.MediumHigh, true, new TimeSpan(0, 27, 30), 1000, AlertKindGroups.lowGlucoseAlerts, true, AlertSound.UrgentLowAlarm);
        // The two user-select glucose rows keep TimeSpan.MaxValue only until user properties for
        // them replace it.
        rules[AlertKind.UserSelectLowGlucose.ordinal()] = new AlertConfig(AlertKind.UserSelectLowGlucose, AlertPriority.Medium, true, TimeSpan.MaxValue, 1000, AlertKindGroups.glucoseRateAlerts, true, AlertSound.LowAlert);
        rules[AlertKind.UserSelectHighGlucose.ordinal()] = new AlertConfig(AlertKind.UserSelectHighGlucose, AlertPriority.Medium, true, TimeSpan.MaxValue, 1000, AlertKindGroups.highPriorityAlerts, true, AlertSound.HighAlert);
        // Kinds built with createDefaultRule get priority None and the neutral settings listed
        // there.
        rules[AlertKind.NormalGlucose.ordinal()] = createDefaultRule(AlertKind.NormalGlucose);
        rules[AlertKind.CalibrationRequired.ordinal()] = new AlertConfig(AlertKind.CalibrationRequired, AlertPriority.Medium, false, TimeSpan.MaxValue, 2, AlertKindGroups.wedgeAlerts, true, beepSound);
        rules[AlertKind.FingerStickRequest.ordinal()] = new AlertConfig(AlertKind.FingerStickRequest, AlertPriority.Low, true, new TimeSpan(0, 15, 0), 1000, AlertKindGroups.sensorAndPairingAlerts, true, AlertSound.None);
        rules[AlertKind.SensorFailedDueToRestart.ordinal()] = new AlertConfig(AlertKind.SensorFailedDueToRestart, AlertPriority.Medium, false, new TimeSpan(0, 0, 0), 1000, AlertKindGroups.restartFailureAlerts, true, beepSound);
        rules[AlertKind.SensorFailed.ordinal()] = new AlertConfig(AlertKind.SensorFailed, AlertPriority.Medium, false, new TimeSpan(0, 0, 0), 1000, AlertKindGroups.sensorFailureAlerts, true, beepSound);
        rules[AlertKind.SensorWarmupComplete.ordinal()] = new AlertConfig(AlertKind.SensorWarmupComplete, AlertPriority.Low, false, new TimeSpan(0, 0, 0), 0, AlertKindGroups.emptyAlerts, true, beepSound);
        rules[AlertKind.DualBloodDrop.ordinal()] = new AlertConfig(AlertKind.DualBloodDrop, AlertPriority.MediumHigh, true, new TimeSpan(0, 15, 0), 1000, AlertKindGroups.transmitterPairingAlerts, true, beepSound);
        rules[AlertKind.OneOfTwoDrops.ordinal()] = new AlertConfig(AlertKind.OneOfTwoDrops, AlertPriority.MediumHigh, true, new TimeSpan(0, 15, 0), 1000, AlertKindGroups.calibrationAlerts, true, beepSound);
        rules[AlertKind.SensorRemoved.ordinal()] = createDefaultRule(AlertKind.SensorRemoved);
        rules[AlertKind.SensorShutoff.ordinal()] = new AlertConfig(AlertKind.SensorShutoff, AlertPriority.Medium, false, TimeSpan.MaxValue, 2, AlertKindGroups.sensorFailureAlerts, true, beepSound);
        rules[AlertKind.PreSensorExpirationFirst.ordinal()] = new AlertConfig(AlertKind.PreSensorExpirationFirst, AlertPriority.Low, true, TimeSpan.MaxValue, 0, AlertKindGroups.sensorExpirationAlerts, true, AlertSound.None);
        rules[AlertKind.PreSensorExpirationSecond.ordinal()] = new AlertConfig(AlertKind.PreSensorExpirationSecond, AlertPriority.Low, true, TimeSpan.MaxValue, 0, AlertKindGroups.finalExpirationAlerts, true, AlertSound.None);
        rules[AlertKind.PreSensorExpirationFinal.ordinal()] = new AlertConfig(AlertKind.PreSensorExpirationFinal, AlertPriority.Low, true, TimeSpan.MaxValue, 2, AlertKindGroups.sensorFailureAlerts, true, beepSound);
        rules[AlertKind.SensorHighWedgeError.ordinal()] = new AlertConfig(AlertKind.SensorHighWedgeError, AlertPriority.High, false, TimeSpan.MaxValue, 1000, AlertKindGroups.lowPriorityAlerts, true, beepSound);
        rules[AlertKind.SensorLowWedgeError.ordinal()] = new AlertConfig(AlertKind.SensorLowWedgeError, AlertPriority.High, false, TimeSpan.MaxValue, 1000, AlertKindGroups.highPriorityAlerts, true, beepSound);
        rules[AlertKind.NormalWedge.ordinal()] = createDefaultRule(AlertKind.NormalWedge);
        // OutOfRange is the only row using TimeSpan.fromMinutes; its 20 minutes is overwritten by
        // the user's repeat time whenever alertSettings holds properties for OutOfRange.
        rules[AlertKind.OutOfRange.ordinal()] = new AlertConfig(AlertKind.OutOfRange, AlertPriority.Medium, true, TimeSpan.fromMinutes(20), 5, AlertKindGroups.packetAlerts, true, AlertSound.SignalLossAlert);
        rules[AlertKind.NoReadings.ordinal()] = new AlertConfig(AlertKind.NoReadings, AlertPriority.Medium, true, TimeSpan.MaxValue, 1000, AlertKindGroups.trendAlerts, true, AlertSound.SignalLossAlert);
        rules[AlertKind.RateUpAlarm.ordinal()] = new AlertConfig(AlertKind.RateUpAlarm, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertKindGroups.fallRateAlerts, true, AlertSound.RiseRate);
        rules[AlertKind.RateMediumUp.ordinal()] = createDefaultRule(AlertKind.RateMediumUp);
        rules[AlertKind.RateFlat.ordinal()] = createDefaultRule(AlertKind.RateFlat);
        rules[AlertKind.RateMediumDown.ordinal()] = createDefaultRule(AlertKind.RateMediumDown);
        rules[AlertKind.RateDownAlarm.ordinal()] = new AlertConfig(AlertKind.RateDownAlarm, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertKindGroups.riseRateAlerts, true, AlertSound.FallRate);
        rules[AlertKind.AberrationDetected.ordinal()] = createDefaultRule(AlertKind.AberrationDetected);
        rules[AlertKind.CalibrationValueEntered.ordinal()] = createDefaultRule(AlertKind.CalibrationValueEntered);
        rules[AlertKind.TransmitterLowBattery.ordinal()] = new AlertConfig(AlertKind.TransmitterLowBattery, AlertPriority.Medium, true, new TimeSpan(24, 0, 0), 2, AlertKindGroups.noAlertsSecond, true, beepSound);
        rules[AlertKind.TransmitterFailed.ordinal()] = new AlertConfig(AlertKind.TransmitterFailed, AlertPriority.Medium, true, TimeSpan.MaxValue, 1000, AlertKindGroups.transmitterPairedAlerts, true, beepSound);
        rules[AlertKind.NoCalibrationNeeded.ordinal()] = createDefaultRule(AlertKind.NoCalibrationNeeded);
        rules[AlertKind.TransmitterEndOfLifeFirst.ordinal()] = new AlertConfig(AlertKind.TransmitterEndOfLifeFirst, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertKindGroups.endOfLifeAlerts, true, beepSound);
        rules[AlertKind.TransmitterEndOfLifeSecond.ordinal()] = new AlertConfig(AlertKind.TransmitterEndOfLifeSecond, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertKindGroups.finalEndOfLifeAlerts, true, beepSound);
        rules[AlertKind.TransmitterEndOfLifeFinal.ordinal()] = new AlertConfig(AlertKind.TransmitterEndOfLifeFinal, AlertPriority.Medium, true, TimeSpan.MaxValue, 2, AlertKindGroups.noAlerts, true, beepSound);
        // PacketReceived matches createDefaultRule except for priority Medium and
        // TimeSpan.MaxValue; it and the default rows are the only ones passing false as the second
        // flag.
        rules[AlertKind.PacketReceived.ordinal()] = new AlertConfig(AlertKind.PacketReceived, AlertPriority.Medium, true, TimeSpan.MaxValue, 1000, AlertKindGroups.noneAlerts, false, AlertSound.None);
        rules[AlertKind.PairingFailed.ordinal()] = new AlertConfig(AlertKind.PairingFailed, AlertPriority.Medium, true, TimeSpan.MaxValue, 5, AlertKindGroups.joinSessionAlerts, true, beepSound);
        // The three disk-space-below rows use TimeSpan.Zero and 1000; only the severe one has
        // MediumHigh priority and a beep, while the other two use AlertSound.None. Each names the
        // matching disk-space-above group.
        rules[AlertKind.DiskSpaceBelowSevereLimit.ordinal()] = new AlertConfig(AlertKind.DiskSpaceBelowSevereLimit, AlertPriority.MediumHigh, true, TimeSpan.Zero, 1000, AlertKindGroups.diskSpaceAboveSevereAlerts, true, beepSound);
        rules[AlertKind.DiskSpaceBelowSecondLimit.ordinal()] = new AlertConfig(AlertKind.DiskSpaceBelowSecondLimit, AlertPriority.Medium, true, TimeSpan.Zero, 1000, AlertKindGroups.diskSpaceAboveSecondAlerts, true, AlertSound.None);
        rules[AlertKind.DiskSpaceBelowFirstLimit.ordinal()] = new AlertConfig(AlertKind.DiskSpaceBelowFirstLimit, AlertPriority.Medium, true, TimeSpan.Zero, 1000, AlertKindGroups.diskSpaceAboveFirstAlerts, true, AlertSound.None);
        rules[AlertKind.DiskSpaceAboveSevereLimit.ordinal()] = createDefaultRule(AlertKind.DiskSpaceAboveSevereLimit);
        rules[AlertKind.DiskSpaceAboveSecondLimit.ordinal()] = createDefaultRule(AlertKind.DiskSpaceAboveSecondLimit);
        rules[AlertKind.DiskSpaceAboveFirstLimit.ordinal()] = createDefaultRule(AlertKind.DiskSpaceAboveFirstLimit);
        rules[AlertKind.BluetoothRadioOff.ordinal()] = new AlertConfig(AlertKind.BluetoothRadioOff, AlertPriority.High, false, TimeSpan.Zero, 0, AlertKindGroups.bluetoothOnAlerts, true, beepSound);
        rules[AlertKind.BluetoothRadioOn.ordinal()] = createDefaultRule(AlertKind.BluetoothRadioOn);
        rules[AlertKind.CoarseLocationPermissionOff.ordinal()] = new AlertConfig(AlertKind.CoarseLocationPermissionOff, AlertPriority.High, true, TimeSpan.Zero, 1000, AlertKindGroups.locationOnAlerts, true, beepSound);
        rules[AlertKind.CoarseLocationPermissionOn.ordinal()] = createDefaultRule(AlertKind.CoarseLocationPermissionOn);
        rules[AlertKind.SQLError.ordinal()] = new AlertConfig(AlertKind.SQLError, AlertPriority.High, false, TimeSpan.Zero, 2, AlertKindGroups.noneAlerts, true, beepSound);
        rules[AlertKind.JoinedSessionOnTransmitter.ordinal()] = createDefaultRule(AlertKind.JoinedSessionOnTransmitter);
        rules[AlertKind.TrendSignalLoss.ordinal()] = createDefaultRule(AlertKind.TrendSignalLoss);
        rules[AlertKind.ConsentDeclinedViaWeb.ordinal()] = new AlertConfig(AlertKind.ConsentDeclinedViaWeb, AlertPriority.Low, true, TimeSpan.MaxValue, 0, AlertKindGroups.emptyAlerts, true, beepSound);
        rules[AlertKind.ConsentAcceptedViaWeb.ordinal()] = new AlertConfig(AlertKind.ConsentAcceptedViaWeb, AlertPriority.Low, true, TimeSpan.MaxValue, 0, AlertKindGroups.emptyAlerts, true, AlertSound.None);
        // Last row; a kind added to AlertKind needs its own row here, since nothing else fills the
        // array.
        rules[AlertKind.ShowOnDuoAuthInfo.ordinal()] = new AlertConfig(AlertKind.ShowOnDuoAuthInfo, AlertPriority.Low, false, TimeSpan.Zero, 0, AlertKindGroups.defaultCgmAlerts, true, AlertSound.None);

        // User properties are applied after all defaults so they overwrite them; if two entries
        // share a kind, the later one in the list wins.
        for (UserAlertProperties userAlertProperties : alertSettings.getAllUserAlertProperties()) {
            applyUserProperties(userAlertProperties);
        }
    }

    /**
     * Returns the live row, not a copy, so later applyUserProperties calls show through any
     * reference a caller already holds.
     */
    final AlertConfig getRule(AlertKind alertKind)
    {
        return this.rules[alertKind.ordinal()];
    }

    /**
     * Overwrites only the suspension period, with the user's repeat time, and the sound, with the
     * user's sound; priority, flags, the int and the group keep their table values. For example,
     * properties for UrgentLowGlucose with sound HighAlert leave priority High and group
     * urgentGlucoseAlerts but replace UrgentLowAlarm with HighAlert.
     */
    final void applyUserProperties(UserAlertProperties userAlertProperties)
    {
        rules[userAlertProperties.getAlertType().ordinal()].setSuspensionPeriod(userAlertProperties.getRepeatTime());
        rules[userAlertProperties.getAlertType().ordinal()].setSound(userAlertProperties.getAlertSound());
    }

    /**
     * Priority None, second flag false, TimeSpan.Zero, 1000, the noneAlerts group and
     * AlertSound.None. A new object is built on each call, so rows never share state.
     */
    private static AlertConfig createDefaultRule(AlertKind kind)
    {
        return new AlertConfig(kind, AlertPriority.None, true, TimeSpan.Zero, 1000, AlertKindGroups.noneAlerts, false, AlertSound.None);
    }
}
