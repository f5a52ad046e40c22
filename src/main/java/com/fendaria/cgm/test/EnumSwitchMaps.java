/*
 * Builds three lookup tables that turn a constant of DatabaseRecordType, TestAlertType or
 * TestRequestType into a fixed small int. Each array is indexed by the constant's ordinal() and
 * holds its number, starting at 1. All three tables are filled once, when the class initializes,
 * and are only read after that. A slot left at 0 means the constant got no number, either because
 * no line here names it or because naming it failed at run time. Each number is tied to its
 * constant through ordinal() at run time, so reordering an enum's declarations does not change any
 * constant's number.
 */
package com.fendaria.cgm.test;

import com.fendaria.cgm.test.api.TestRequestType;
import com.fendaria.cgm.test.api.model.enums.DatabaseRecordType;
import com.fendaria.cgm.test.api.model.enums.TestAlertType;

/**
 * Holds only static tables. Both the class and its fields are package-visible, so only code in
 * com.fendaria.cgm.test can reach the arrays.
 */
final class EnumSwitchMaps
{
    /**
     * Sized by values().length, so every ordinal of DatabaseRecordType is a valid index. This
     * initializer comes first in the text, so it runs before the static block below, which relies
     * on the array already existing when it starts writing into it.
     */
    static final int[] $SwitchMap$com$fendaria$cgm$test$api$model$enums$DatabaseRecordType = new int[DatabaseRecordType.values().length];
    /**
     * Final with no initializer, so the static block must assign it exactly once before the block
     * ends, and it cannot be replaced afterwards.
     */
    static final int[] $SwitchMap$com$fendaria$cgm$test$api$model$enums$TestAlertType;
    /**
     * Covers the 74 request types numbered below. Its length still follows
     * TestRequestType.values(), so any constant not named here keeps a slot of 0.
     */
    static final int[] $SwitchMap$com$fendaria$cgm$test$api$TestRequestType;

    /**
     * The JVM runs this block once, on first use of the class, and holds other threads until it
     * finishes. If anything other than a caught NoSuchFieldError is thrown here, initialization
     * fails: the first use gets ExceptionInInitializerError and later uses get
     * NoClassDefFoundError.
     */
    static
    {
        // Each line has its own try, so a constant missing from the enum class loaded at run time
        // leaves only its own slot at 0 while the remaining lines still run; one shared try would
        // skip every line after the first failure. Example: if Glucose has ordinal 0, slot 0
        // becomes 1.
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$DatabaseRecordType[DatabaseRecordType.Glucose.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        // Numbers follow the order of these lines, not the enum's declaration order, so Meter gets
        // 2 whatever its ordinal is.
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$DatabaseRecordType[DatabaseRecordType.Meter.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$DatabaseRecordType[DatabaseRecordType.SensorSession.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$DatabaseRecordType[DatabaseRecordType.UserEvent.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$DatabaseRecordType[DatabaseRecordType.AlertSettings.ordinal()] = 5; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$DatabaseRecordType[DatabaseRecordType.AlertState.ordinal()] = 6; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$DatabaseRecordType[DatabaseRecordType.UserActivity.ordinal()] = 7; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$DatabaseRecordType[DatabaseRecordType.CommandQueue.ordinal()] = 8; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$DatabaseRecordType[DatabaseRecordType.DebugLog.ordinal()] = 9; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$DatabaseRecordType[DatabaseRecordType.TxDownload.ordinal()] = 10; } catch (NoSuchFieldError e) {}
        // DatabaseRecordType numbers run from 1 to 11 with no gaps. A constant added to the enum
        // without a line here keeps 0, a value no named constant shares.
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$DatabaseRecordType[DatabaseRecordType.TxDataHeader.ordinal()] = 11; } catch (NoSuchFieldError e) {}
        // Allocated right before its first write. The fill lines below need this assignment to
        // have run, and Java rejects reading a blank final field before it is assigned.
        $SwitchMap$com$fendaria$cgm$test$api$model$enums$TestAlertType = new int[TestAlertType.values().length];
        // Alert numbers run from 1 to 8 in the order listed; for example, UrgentLowSoonGlucose
        // gets 7 wherever it sits in TestAlertType.
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$TestAlertType[TestAlertType.UrgentLowGlucose.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$TestAlertType[TestAlertType.LowGlucose.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$TestAlertType[TestAlertType.HighGlucose.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$TestAlertType[TestAlertType.RiseRate.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$TestAlertType[TestAlertType.FallRate.ordinal()] = 5; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$TestAlertType[TestAlertType.SignalLoss.ordinal()] = 6; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$TestAlertType[TestAlertType.UrgentLowSoonGlucose.ordinal()] = 7; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$model$enums$TestAlertType[TestAlertType.NoReadings.ordinal()] = 8; } catch (NoSuchFieldError e) {}
        // Sized from TestRequestType.values(), which can hold more constants than the 74 given
        // numbers below; any such extra constant reads 0.
        $SwitchMap$com$fendaria$cgm$test$api$TestRequestType = new int[TestRequestType.values().length];
        // Example trace: a lookup for GetTestApiVersion reads the slot at
        // GetTestApiVersion.ordinal(), which this line sets to 1, while a constant with no line
        // here reads 0.
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.GetTestApiVersion.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SkipSetupWizard.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SkipSetupWizardVideos.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ForceSetupWizardVideos.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SkipShareTutorial.ordinal()] = 5; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SetNewUser.ordinal()] = 6; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.GetTime.ordinal()] = 7; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SetTime.ordinal()] = 8; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.AccelerateTime.ordinal()] = 9; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.EnableTransmitterService.ordinal()] = 10; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.DisableTransmitterService.ordinal()] = 11; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SimulateConnectionCreated.ordinal()] = 12; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SimulateConnectionSuccessEvent.ordinal()] = 13; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SimulateConnectionSuccessEvents.ordinal()] = 14; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SimulateConnectionErrorEvent.ordinal()] = 15; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SimulateIntervalEvent.ordinal()] = 16; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SendNotification.ordinal()] = 17; } catch (NoSuchFieldError e) {}
        // Every number in this table is used once, so no two requests share a value; reusing a
        // number, say 18 again, would leave the two constants indistinguishable to anything
        // reading the table.
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.FreezeTime.ordinal()] = 18; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SetAlert.ordinal()] = 19; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ModifyAlertSetting.ordinal()] = 20; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SetInternet.ordinal()] = 21; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SetServerAvailable.ordinal()] = 22; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SetBluetooth.ordinal()] = 23; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SetTransmitterID.ordinal()] = 24; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.FakeDatabaseCorruption.ordinal()] = 25; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ClearDatabaseCorruption.ordinal()] = 26; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SkipAlertScheduleSetupWizard.ordinal()] = 27; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SkipLegalAgreements.ordinal()] = 28; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ForceLegalAgreementsCheck.ordinal()] = 29; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SelectNumberPickerValue.ordinal()] = 30; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ReadRecords.ordinal()] = 31; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ReadRecordIndexRange.ordinal()] = 32; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ReadAllRecords.ordinal()] = 33; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ReadLatestRecord.ordinal()] = 34; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SetDiskSpace.ordinal()] = 35; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SendCalibration.ordinal()] = 36; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.StartSession.ordinal()] = 37; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.StopSession.ordinal()] = 38; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.GetAuthenticationKey.ordinal()] = 39; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.DeleteAuthenticationKey.ordinal()] = 40; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.GetCurrentConnectionState.ordinal()] = 41; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.CrashTheApp.ordinal()] = 42; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.DeleteGlucoseFromSHealth.ordinal()] = 43; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ShowToastWithDesiredMessage.ordinal()] = 44; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.EraseCommandQueue.ordinal()] = 45; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ShowCallout.ordinal()] = 46; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.MakeEditFollowerNicknameTappable.ordinal()] = 47; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SetPersistentNotificationEnabled.ordinal()] = 48; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ShowInvalidSensorCodeError.ordinal()] = 49; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ShowInvalidBarcodeError.ordinal()] = 50; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ShowBarcodeTimeoutError.ordinal()] = 51; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.UnpairAllTransmitters.ordinal()] = 52; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.UseMmol.ordinal()] = 53; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.UseMgdl.ordinal()] = 54; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.LoginWithOAuth.ordinal()] = 55; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.TriggerReLogin.ordinal()] = 56; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.InvalidateDeviceKey.ordinal()] = 57; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.MediaVolume.ordinal()] = 58; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.GetAccessToken.ordinal()] = 59; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SetHUDDisplayLength.ordinal()] = 60; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.LogSupportNumbers.ordinal()] = 61; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.OptedOutAlert.ordinal()] = 62; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ScheduleRemoteOptIn.ordinal()] = 63; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ScheduleRemoteOptOut.ordinal()] = 64; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.GetOauthServerUrl.ordinal()] = 65; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.GetLegalServerUrl.ordinal()] = 66; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.GetAppCompatUrl.ordinal()] = 67; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.GetShareServerUrl.ordinal()] = 68; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.GetDataPostUrl.ordinal()] = 69; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.SetGPLLCAlarmInterval.ordinal()] = 70; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.RefreshGPLLCKeysImmediately.ordinal()] = 71; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.ShowSplashScreen.ordinal()] = 72; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.GetTermsOfUseURL.ordinal()] = 73; } catch (NoSuchFieldError e) {}
        // The highest number is 74, equal to the count of lines filling this table.
        try { $SwitchMap$com$fendaria$cgm$test$api$TestRequestType[TestRequestType.DeleteCountryCode.ordinal()] = 74; } catch (NoSuchFieldError e) {}
    }
}
