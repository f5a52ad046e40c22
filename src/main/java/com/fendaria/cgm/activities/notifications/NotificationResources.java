/*
 * Builds the text and button set of every alert notification. Each NotificationType constant holds
 * string resource IDs for a title, a message and an optional subtext, plus a list of buttons.
 * fromAlertKind maps a service AlertKind to a constant, and toAlertKind searches that same mapping
 * in reverse. The getters resolve the IDs through the application context and, for some kinds,
 * fill in live data from the CGM service: the current glucose value and trend arrow, alert
 * thresholds, or calibration times. The SensorFailed title ID is shared, mutable state that
 * fromAlertKind may swap, so callers that want the variant title must call fromAlertKind before
 * getNotificationTitle.
 */
package com.fendaria.cgm.activities.notifications;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.alertdialogs.AlertDialogHelper;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.compat.days.AppCompatValidator;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Notification texts and buttons for each alert kind, in the nested {@link NotificationType}.
 */
public final class NotificationResources
{
    private NotificationResources()
    {
        // Holds only the NotificationType enum.
    }

// NotificationType keeps the indentation it had as a top-level file.
public enum NotificationType
    {
    /**
     * getNotificationTitle prefixes the titles of this constant and the five after it (through
     * FallRate) with the current glucose reading and trend arrow.
     */
    UrgentLowGlucose(R.string.notification_title_urgent_low,
            R.string.notification_message_urgent_low,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    UrgentLowSoonGlucose(R.string.notification_title_urgent_low_soon,
            R.string.notification_message_low_soon,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    LowGlucose(R.string.notification_title_low,
            R.string.notification_message_low,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    HighGlucose(R.string.notification_title_high,
            R.string.notification_message_high,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    RiseRate(R.string.notification_title_rise_rate,
            R.string.notification_message_rise,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    FallRate(R.string.notification_title_fall_rate,
            R.string.notification_message_fall,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    NoData(R.string.notification_no_data,
            R.string.notification_message_no_data,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    /**
     * Shares its message ID with NoData; only the title tells the two apart.
     */
    NoReading(R.string.no_readings_alert_text,
            R.string.notification_message_no_data,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    /**
     * LowWedge and HighWedge carry identical resource IDs, and getNotificationMessage treats them
     * the same way, filling in a calibration time.
     */
    LowWedge(R.string.notification_title_calibration_error,
            R.string.notification_message_wedge,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    HighWedge(R.string.notification_title_calibration_error,
            R.string.notification_message_wedge,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    FirstOfTwoCalibrations(R.string.notification_title_calibration_required,
            R.string.notification_message_first_of_two_cals,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    SecondOfTwoCalibrations(R.string.notification_title_calibration_required,
            R.string.notification_message_second_of_two_cals,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    /**
     * A null subtext makes getNotificationSubtext return null for this constant.
     */
    SensorWarmupComplete(R.string.notification_title_sensor_warm_up_complete,
            R.string.notification_message_sensor_warm_up_complete,
            null,
            NotificationButton.AcknowledgeButton),
    /**
     * Its message contains a placeholder that getNotificationMessage fills with either the product
     * instructions or the user guide name, depending on ActivitiesConfig.
     */
    SensorFailedDueToRestart(R.string.sensor_failed_due_to_restart_dialog_banner_text,
            R.string.sensor_failed_due_to_restart_dialog_text,
            null,
            NotificationButton.AcknowledgeButton),
    /**
     * fromAlertKind may replace this constant's title ID with a variant, and the replacement stays
     * in place for every later title lookup.
     */
    SensorFailed(R.string.notification_title_sensor_failed,
            R.string.notification_message_sensor_failed,
            null,
            NotificationButton.AcknowledgeButton),
    LowTransmitterBattery(R.string.notification_title_transmitter_low_battery,
            R.string.notification_message_low_transmitter_battery,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    SensorExpiration6Hours(R.string.notification_title_sensor_expiring,
            R.string.notification_message_sensor_expiration_6_hours,
            null,
            NotificationButton.AcknowledgeButton),
    SensorExpiration2Hours(R.string.notification_title_sensor_expiring,
            R.string.notification_message_sensor_expiration_2_hours,
            null,
            NotificationButton.AcknowledgeButton),
    SensorExpiration30Minutes(R.string.notification_title_sensor_expiring,
            R.string.notification_message_sensor_expiration_30_minutes,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    SensorExpiration(R.string.notification_title_final_sensor_expiration_gemini,
            R.string.notification_message_sensor_expired,
            null,
            NotificationButton.AcknowledgeButton),
    CalibrationRequired(R.string.notification_title_calibration_error,
            R.string.notification_message_calibration_required,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    CalibrationRequested(R.string.notification_title_calibration_alert,
            R.string.notification_message_calibration_requested,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    /**
     * Passes no buttons, so m_buttons is empty and hasAcknowledgeButton returns false. No
     * AlertKind maps here in fromAlertKind, so toAlertKind returns AlertKind.None.
     */
    TransmitterPaired(R.string.notification_title_transmitter_paired,
            R.string.notification_message_transmitter_paired,
            R.string.notification_subtext_transmitter_paired),
    TransmitterError(R.string.notification_title_transmitter_error,
            R.string.notification_message_transmitter_error,
            null,
            NotificationButton.AcknowledgeButton),
    TransmitterEOL3Weeks(R.string.notification_title_transmitter_expiring,
            R.string.notification_message_transmitter_EOL_3_weeks,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    TransmitterEOL2Weeks(R.string.notification_title_transmitter_expiring,
            R.string.notification_message_transmitter_EOL_2_weeks,
            R.string.notification_subtext_swipe_to_silence,
            NotificationButton.AcknowledgeButton),
    TransmitterEOL(R.string.notification_title_transmitter_expired,
            R.string.notification_message_transmitter_EOL,
            null,
            NotificationButton.AcknowledgeButton),
    NoBluetooth(R.string.notification_title_no_bluetooth,
            R.string.notification_message_no_bluetooth,
            null,
            NotificationButton.AcknowledgeButton),
    TransmitterNotFound(R.string.notification_title_transmitter_not_found,
            R.string.notification_message_transmitter_not_found,
            null,
            NotificationButton.AcknowledgeButton),
    DiskSpaceLow(R.string.notification_title_storage_low,
            R.string.notification_message_disk_space_low,
            null,
            NotificationButton.AcknowledgeButton),
    DiskSpaceVeryLow(R.string.notification_title_storage_very_low,
            R.string.notification_message_disk_space_very_low,
            null,
            NotificationButton.AcknowledgeButton),
    DiskSpaceCriticallyLow(R.string.notification_title_storage_empty,
            R.string.notification_message_disk_space_critically_low,
            R.string.notification_subtext_touch_for_more_info,
            NotificationButton.AcknowledgeButton),
    /**
     * Like TransmitterPaired, SQLError has no buttons and no AlertKind mapping, yet
     * isMuteOverrideEnabled and isCriticalAlert both return true for it.
     */
    SQLError(R.string.notification_title_app_failed_alert,
            R.string.notification_message_app_failed,
            R.string.notification_subtext_touch_for_more_info),
    CoarseLocationPermissionOff(R.string.notification_title_location_permission,
            R.string.notification_message_coarse_location,
            R.string.notification_subtext_touch_for_more_info,
            NotificationButton.AcknowledgeButton),
    ConsentDeclinedViaWeb(R.string.data_sharing_disabled,
            R.string.data_sharing_disabled_explanation,
            null,
            NotificationButton.AcknowledgeButton);

    /**
     * This field is not final because setNotificationTitle rewrites it for SensorFailed, and enum
     * constants are single instances shared by the whole process.
     */
    private int m_notificationTitleID;
    @Nullable
    private Integer m_notificationMessageID;
    @Nullable
    private Integer m_notificationSubtextID;
    /**
     * Fixed-size view over the varargs array from the constructor; it is empty for constants
     * declared with no buttons.
     */
    private List<NotificationButton> m_buttons;

    /**
     * The varargs button list lets constants omit buttons entirely, as TransmitterPaired and
     * SQLError do.
     */
    private NotificationType(
            int notificationTitle,
            @Nullable Integer notificationMessage,
            @Nullable Integer notificationSubtext,
            NotificationButton... types)
        {
        m_notificationTitleID = notificationTitle;
        m_notificationMessageID = notificationMessage;
        m_notificationSubtextID = notificationSubtext;
        m_buttons = Arrays.asList(types);
        }

    @Nullable
    public static NotificationType fromAlertKind(AlertKind alertKind)
        {
        // A null kind returns null here, instead of the NullPointerException that a switch on null
        // would throw.
        if (alertKind == null)
            {
            return null;
            }

        // Every case maps to a different constant, so toAlertKind can invert this mapping
        // unambiguously. Kinds not listed fall to default and return null.
        switch (alertKind)
            {
            case UrgentLowGlucose:
                return UrgentLowGlucose;
            case UrgentLowSoonGlucose:
                return UrgentLowSoonGlucose;
            case UserSelectLowGlucose:
                return LowGlucose;
            case UserSelectHighGlucose:
                return HighGlucose;
            case CalibrationRequired:
                return CalibrationRequired;
            case FingerStickRequest:
                return CalibrationRequested;
            case SensorWarmupComplete:
                return SensorWarmupComplete;
            case SensorFailedDueToRestart:
                return SensorFailedDueToRestart;
            case SensorFailed:
                // The title swap happens as a side effect of the lookup. toAlertKind also calls
                // this method, so a SensorFailed reverse lookup can trigger it too.
                if (AlertDialogHelper.shouldShowGeminiSensorFailedAlertTitle())
                    {
                    SensorFailed.setNotificationTitle(R.string.notification_title_sensor_failed_gemini);
                    }

                return SensorFailed;
            case DualBloodDrop:
                return FirstOfTwoCalibrations;
            case OneOfTwoDrops:
                return SecondOfTwoCalibrations;
            case SensorShutoff:
                return SensorExpiration;
            case PreSensorExpirationFirst:
                return SensorExpiration6Hours;
            case PreSensorExpirationSecond:
                return SensorExpiration2Hours;
            case PreSensorExpirationFinal:
                return SensorExpiration30Minutes;
            case SensorHighWedgeError:
                return HighWedge;
            case SensorLowWedgeError:
                return LowWedge;
            case OutOfRange:
                return NoData;
            case RateUpAlarm:
                return RiseRate;
            case RateDownAlarm:
                return FallRate;
            case NoReadings:
                return NoReading;
            case TransmitterLowBattery:
                return LowTransmitterBattery;
            case TransmitterFailed:
                return TransmitterError;
            case TransmitterEndOfLifeFirst:
                return TransmitterEOL3Weeks;
            case TransmitterEndOfLifeSecond:
                return TransmitterEOL2Weeks;
            case TransmitterEndOfLifeFinal:
                return TransmitterEOL;
            case PairingFailed:
                return TransmitterNotFound;
            case DiskSpaceBelowFirstLimit:
                return DiskSpaceLow;
            case DiskSpaceBelowSecondLimit:
                return DiskSpaceVeryLow;
            case DiskSpaceBelowSevereLimit:
                return DiskSpaceCriticallyLow;
            case BluetoothRadioOff:
                return NoBluetooth;
            case CoarseLocationPermissionOff:
                return CoarseLocationPermissionOff;
            case ConsentDeclinedViaWeb:
                return ConsentDeclinedViaWeb;

            default:
                return null;
            }
        }

    /**
     * The result is the plain title for most constants. The glucose kinds get a prefix built from
     * the record that the CGM provider currently displays.
     */
    public final String getNotificationTitle()
        {
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();

        String notificationTitle;
        Context applicationContext = TheApplicationContext.getApplicationContext();
        notificationTitle = applicationContext.getString(m_notificationTitleID);

        switch (this)
            {
            case UrgentLowGlucose:
            case UrgentLowSoonGlucose:
            case LowGlucose:
            case HighGlucose:
            case RiseRate:
            case FallRate:
                // getUnicodeTrendArrow reads this same display record again to decide whether to
                // bend a flat arrow, so both reads assume the record does not change between them.
                int egv = cgmProvider.getCurrentDisplayGlucoseRecord().getEgv();
                TrendArrow trendArrow = cgmProvider.getCurrentDisplayGlucoseRecord().getTrendArrow();

                // Values strictly outside the valid range get triple dashes and no arrow. The
                // exact boundary values use the high or low text plus the arrow. Anything else
                // shows the localized number, for example egv 120 with SingleUp gives the number,
                // the up arrow, then the title, separated by spaces.
                if (egv > SpecialGlucoseValues.HighestValidGlucoseValue || egv < SpecialGlucoseValues.LowestValidGlucoseValue)
                    {
                    notificationTitle = applicationContext.getString(R.string.dex_common_triple_dashes) + " " + notificationTitle;
                    }
                else if (egv == SpecialGlucoseValues.HighestValidGlucoseValue)
                    {
                    notificationTitle = applicationContext.getString(R.string.glucose_alert_text_high) + " " + getUnicodeTrendArrow(trendArrow) + " " + notificationTitle;
                    }
                else if (egv == SpecialGlucoseValues.LowestValidGlucoseValue)
                    {
                    notificationTitle = applicationContext.getString(R.string.glucose_alert_text_low) + " " + getUnicodeTrendArrow(trendArrow) + " " + notificationTitle;
                    }
                else
                    {
                    notificationTitle = MmolUtil.getLocalizedEgv(egv) + " " + getUnicodeTrendArrow(trendArrow) + " " + notificationTitle;
                    }

                break;
            default:
                break;
            }

        return notificationTitle;
        }

    /**
     * Used only for SensorFailed in fromAlertKind, and nothing shown resets the ID to the default,
     * so a swapped title persists.
     */
    private void setNotificationTitle(int notificationTitle)
        {
        m_notificationTitleID = notificationTitle;
        }

    /**
     * Converts the trendArrow enum to its respective unicode value. If the Urgent Low Soon alert is enabled, a flat
     * arrow may be shown as a 45 degree down arrow.
     *
     * @param trendArrow the current {@link TrendArrow}
     *
     * @return String that contains the unicode values of the modified arrow
     */
    private String getUnicodeTrendArrow(final TrendArrow trendArrow)
        {
        // Starts empty so that NotComputable and None yield no arrow, which leaves two adjacent
        // spaces in the title built by getNotificationTitle.
        String unicodeArrow = "";
        Context applicationContext = TheApplicationContext.getApplicationContext();
        CgmService cgmService = ActivitiesConnections.instance().getCGMProvider();

        int egv = cgmService.getCurrentDisplayGlucoseRecord().getEgv();

        // The predictive value is compared with the same constants as displayed values, in the
        // units of the current session.
        int predictiveEgvInSessionUnit = cgmService.getCurrentDisplayGlucoseRecord().getPredictiveEgv();

        TrendArrow modifiedTrendArrow = trendArrow;

        // If Urgent Low Soon is enabled, the predicted value is in the urgent low range and the current value is
        // above it, a flat arrow is shown as 45 degrees down.
        // This is only for updating notification display logic.
        if (cgmService.getActiveAlertSettings().getUrgentLowSoon().isEnabled()
                && predictiveEgvInSessionUnit >= SpecialGlucoseValues.LowestValidGlucoseValue
                && predictiveEgvInSessionUnit <= 55
                && trendArrow == TrendArrow.Flat
                && egv > 55)
            {
            modifiedTrendArrow = TrendArrow.FortyFiveDown;
            }

        // Each double arrow is two copies of the single-arrow string joined together.
        switch (modifiedTrendArrow)
            {
            case SingleUp:
                unicodeArrow = applicationContext.getString(R.string.unicode_arrow_up);
                break;
            case SingleDown:
                unicodeArrow = applicationContext.getString(R.string.unicode_arrow_down);
                break;
            case DoubleUp:
                unicodeArrow = applicationContext.getString(R.string.unicode_arrow_up) + applicationContext.getString(R.string.unicode_arrow_up);
                break;
            case DoubleDown:
                unicodeArrow = applicationContext.getString(R.string.unicode_arrow_down) + applicationContext.getString(R.string.unicode_arrow_down);
                break;
            case Flat:
                unicodeArrow = applicationContext.getString(R.string.unicode_arrow_flat);
                break;
            case FortyFiveUp:
                unicodeArrow = applicationContext.getString(R.string.unicode_arrow_45_up);
                break;
            case FortyFiveDown:
                unicodeArrow = applicationContext.getString(R.string.unicode_arrow_45_down);
                break;
            case NotComputable:
            case None:
                unicodeArrow = "";
                break;
            // Any TrendArrow constant not listed above throws here rather than producing an empty
            // arrow.
            default:
                throw new IllegalArgumentException("An unknown TrendArrow was passed into getUnicodeTrendArrow()");
            }

        return unicodeArrow;
        }

    private String getEgvUnitString(int rawEgv)
        {
        // The share_mgdl resource is the pattern. It receives the localized value first and the
        // localized unit second, so its placeholders must expect them in that order.
        String localizedEgvAndUnit = String.format(
                TheApplicationContext.getApplicationContext().getString(R.string.share_mgdl),
                MmolUtil.getLocalizedEgv(rawEgv),
                MmolUtil.getLocalizedEgvUnits());

        return localizedEgvAndUnit;
        }

    /**
     * Returns the message resource text, with format arguments filled in for the urgent-low-soon,
     * rate, wedge and restart-failure kinds; other kinds return the raw resource string.
     */
    @Nullable
    public final String getNotificationMessage()
        {
        // The provider and its active settings are fetched for every constant, although only the
        // threshold cases use the settings.
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        AlertSettings alertSettings = cgmProvider.getActiveAlertSettings();

        String notificationMessage;

        // Every constant declared above passes a message ID, so the null branch is reached only by
        // a constant declared with a null message.
        if (m_notificationMessageID == null)
            {
            notificationMessage = null;
            }
        else
            {
            notificationMessage = TheApplicationContext.getApplicationContext().getString(m_notificationMessageID);

            switch (this)
                {
                case UrgentLowGlucose:
                    break;
                case UrgentLowSoonGlucose:
                    // The resource string supplies a single placeholder, which receives the active
                    // Urgent Low Soon threshold formatted with its unit.
                    notificationMessage = String.format(
                            Locale.getDefault(),
                            notificationMessage,
                            getEgvUnitString(alertSettings.getUrgentLowSoon().getThreshold()));
                    break;
                case LowGlucose:
                    break;
                case HighGlucose:
                    break;
                case RiseRate:
                    // The rise-rate and fall-rate thresholds go through getEgvUnitString, so they
                    // are formatted like glucose values with the glucose unit.
                    notificationMessage = String.format(
                            Locale.getDefault(),
                            notificationMessage,
                            getEgvUnitString(alertSettings.getRiseRate().getThreshold()));
                    break;
                case FallRate:
                    notificationMessage = String.format(
                            Locale.getDefault(),
                            notificationMessage,
                            getEgvUnitString(alertSettings.getFallRate().getThreshold()));
                    break;
                case LowWedge:
                case HighWedge:
                    // Without a last calibration, the message comes from
                    // getMessageToDisplayWithWedgeErrors, which can fall back to session meters or
                    // to the current time.
                    Meter lastMeter = cgmProvider.getLastCalibration();

                    if (lastMeter == null)
                        {
                        notificationMessage = getMessageToDisplayWithWedgeErrors();
                        }
                    else
                        {
                        // Time of day of the last calibration plus 15 minutes.
                        long meterTimeInSeconds = lastMeter.getMeterTimeStamp().getTimeInSeconds();

                        // Calendar.getInstance uses the default time zone, so the hour and minute
                        // are local wall-clock values.
                        Calendar lastMeterCalendar = Calendar.getInstance();
                        lastMeterCalendar.setTimeInMillis(TimeUnit.SECONDS.toMillis(meterTimeInSeconds));

                        // Seconds are dropped. A calibration at 14:52:30 gives 14*3600 + 52*60 +
                        // 900 = 54420 seconds after midnight, which is 15:07.
                        long meterResetTimeInSeconds = TimeUnit.HOURS.toSeconds(lastMeterCalendar.get(Calendar.HOUR_OF_DAY)) +
                                TimeUnit.MINUTES.toSeconds(lastMeterCalendar.get(Calendar.MINUTE)) +
                                TimeUnit.MINUTES.toSeconds(15L);

                        String formattedTimeString = AppCompatValidator.formatTimeOfDay(
                                TheApplicationContext.getApplicationContext(),
                                meterResetTimeInSeconds);

                        notificationMessage = String.format(
                                Locale.getDefault(),
                                notificationMessage,
                                formattedTimeString);
                        }

                    break;
                case SensorFailedDueToRestart:
                    // No Locale argument is passed, so String.format uses the default locale. The
                    // argument is the resource name chosen by the IS_G6_OUS_ENABLED flag.
                    notificationMessage = String.format(
                            notificationMessage,
                            TheApplicationContext.getApplicationContext().getString(
                                    (ActivitiesConfig.IS_G6_OUS_ENABLED) ? R.string.product_instructions_text : R.string.user_guide_text));
                    break;
                default:
                    // no change
                    break;
                }
            }

        return notificationMessage;
        }

    /**
     * Picks a reference calibration and reports when calibrating becomes acceptable: that
     * calibration time plus 15 minutes, or the current time once that moment has passed. With no
     * calibration at all, it reports now plus 15 minutes.
     */
    @NonNull
    private String getMessageToDisplayWithWedgeErrors()
        {
        CgmService cgmProvider = ActivitiesConnections.instance().getCGMProvider();
        // Reached from getNotificationMessage only when getLastCalibration returned null, but it
        // queries the provider again and tolerates either value.
        Meter lastMeter = cgmProvider.getLastCalibration();
        List<Meter> currentSessionUpdatedCalibrations = cgmProvider.getMetersFromCurrentSession();

        // Takes the last element of the current-session list as the candidate, or null when the
        // list is empty.
        Meter meterToUse = currentSessionUpdatedCalibrations.isEmpty() ? null : currentSessionUpdatedCalibrations.get(currentSessionUpdatedCalibrations.size() - 1);

        // Falls back to the last calibration when there is no session meter, or when the session
        // meter is older. When both exist, the newer timestamp is kept.
        if (meterToUse == null ||
                (lastMeter != null && meterToUse.getMeterTimeStamp().getTimeInSeconds() < lastMeter.getMeterTimeStamp().getTimeInSeconds()))
            {
            meterToUse = lastMeter;
            }

        String messageToDisplay;
        Context applicationContext = TheApplicationContext.getApplicationContext();

        String notificationMessage = applicationContext.getString(R.string.notification_message_wedge);

        if (meterToUse != null)
            {
            SystemTime currentSystemTime = SystemTime.getCurrentSystemTime();
            // For example, a calibration at 10:00 gives 10:15. If it is now 10:05 the message
            // shows 10:15; at 10:20 it shows 10:20 instead.
            SystemTime timeWhenCalibrationBecomesAccepted = meterToUse.getMeterTimeStamp().addSeconds(TimeUnit.MINUTES.toSeconds(15L));
            String meterTimeToDisplay = DateFormat.getTimeFormat(applicationContext).format(new Date(TimeUnit.SECONDS.toMillis(timeWhenCalibrationBecomesAccepted.getTimeInSeconds())));
            // Formats through Resources.getString with arguments, not String.format, and uses the
            // device's 12- or 24-hour time format.
            messageToDisplay = applicationContext.getResources().getString(R.string.notification_message_wedge, meterTimeToDisplay);

            // Once that time has passed, the current time is put into the message instead.
            if (currentSystemTime.getTimeInSeconds() > timeWhenCalibrationBecomesAccepted.getTimeInSeconds())
                {
                messageToDisplay = applicationContext.getResources().getString(R.string.notification_message_wedge,
                        DateFormat.getTimeFormat(applicationContext).format(new Date(TimeUnit.SECONDS.toMillis(currentSystemTime.getTimeInSeconds()))));
                }
            }
        else
            {
            // With no calibration on record, the reported time is the current time plus 15
            // minutes.
            SystemTime timeFifteenMinutesFromNow = SystemTime.getCurrentSystemTime().addSeconds(TimeUnit.MINUTES.toSeconds(15L));

            String formattedTimeString = AppCompatValidator.formatTimeString(TheApplicationContext.getApplicationContext(), timeFifteenMinutesFromNow.getTimeInSeconds());
            // This path formats with AppCompatValidator.formatTimeString instead of the DateFormat
            // used in the branch above.
            messageToDisplay = String.format(Locale.getDefault(), notificationMessage, formattedTimeString);
            }

        return messageToDisplay;
        }

    @Nullable
    public final String getNotificationSubtext()
        {
        String notificationSubtext;

        // Null for the constants declared with a null subtext, such as SensorWarmupComplete and
        // TransmitterEOL.
        if (m_notificationSubtextID == null)
            {
            notificationSubtext = null;
            }
        else
            {
            notificationSubtext = TheApplicationContext.getApplicationContext().getString(m_notificationSubtextID);
            }

        return notificationSubtext;
        }

    public final boolean hasAcknowledgeButton()
        {
        // False only for constants declared without buttons, which are TransmitterPaired and
        // SQLError.
        return m_buttons.contains(NotificationButton.AcknowledgeButton);
        }

    public final boolean isMuteOverrideEnabled()
        {
        // True for nineteen constants: all glucose and rate kinds, the no-data kinds, both wedges,
        // the first of two calibrations, the sensor failure and expiry kinds, CalibrationRequired,
        // TransmitterError, DiskSpaceCriticallyLow, SQLError and TransmitterNotFound.
        return this == UrgentLowGlucose ||
                this == UrgentLowSoonGlucose ||
                this == LowGlucose ||
                this == HighGlucose ||
                this == RiseRate ||
                this == FallRate ||
                this == NoData ||
                this == NoReading ||
                this == LowWedge ||
                this == HighWedge ||
                this == FirstOfTwoCalibrations ||
                this == SensorFailedDueToRestart ||
                this == SensorFailed ||
                this == SensorExpiration ||
                this == CalibrationRequired ||
                this == TransmitterError ||
                this == DiskSpaceCriticallyLow ||
                this == SQLError ||
                this == TransmitterNotFound;
        }

    public final boolean isCriticalAlert()
        {
        // Each of these five constants also returns true from isMuteOverrideEnabled.
        return this == UrgentLowGlucose ||
                this == SensorFailedDueToRestart ||
                this == TransmitterError ||
                this == SensorFailed ||
                this == SQLError;
        }

    @NonNull
    public final AlertKind toAlertKind()
        {
        // Scans every AlertKind and calls fromAlertKind on each. Because fromAlertKind maps each
        // kind to a different constant, at most one kind matches. Constants with no mapping, such
        // as SQLError, get AlertKind.None.
        for (AlertKind notificationType : AlertKind.values())
            {
            if (fromAlertKind(notificationType) == this)
                {
                return notificationType;
                }
            }
        return AlertKind.None;
        }

    /**
     * AcknowledgeButton is the only button declared, and hasAcknowledgeButton tests for it.
     */
    public enum NotificationButton
        {
        AcknowledgeButton
        }
    }
}
