/*
 * Turns app actions into named custom analytics events and also provides a static routine that
 * smooths glucose readings. Each logging method builds a CustomEvent with a fixed name and string
 * attributes and passes it to logEvent, which drops it when no Answers instance is held. smooth
 * first removes readings outside the valid range and display-only readings. It then replaces each
 * reading with the rounded mean of itself and its neighbours when all three are valid and no more
 * than 400 seconds apart in transmitter time. In rejoin mode the neighbours of the first and last
 * readings come from the database; otherwise those two readings pass through unchanged.
 */
package android.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.logging.UsageEventLogger;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.SmoothGlucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.SensorCalibrationState;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.time.SystemTime;

import java.util.ArrayList;
import java.util.List;

public class GlucoseAnalyticsLogger implements UsageEventLogger
{
    /**
     * Used for two things: the largest transmitter-time gap between neighbours whose values may be
     * averaged, and the width of the system-time window searched in the database for a neighbour
     * before the first or after the last reading in rejoin mode.
     */
    private static final int TRANSMITTER_TIME_DIFFERENCE_BETWEEN_CONSECUTIVE_EGV = 400; // seconds

    /**
     * May be null, in which case logEvent discards every event; the private no-argument
     * constructor leaves it null.
     */
    private Answers m_answers;

    public GlucoseAnalyticsLogger(final Answers answers)
    {
        m_answers = answers;
    }

    @Override
    public final void logCalibration(final int calibrationValue, final int transmitterValue)
    {
        CustomEvent customEvent = new CustomEvent("Enter BG Screen --- Calibration vs Transmitter");

        // Difference is calibration minus transmitter, so entering 120 against a transmitter value
        // of 110 records "10", and a negative value means the entered value was below the
        // transmitter's.
        customEvent.putCustomAttribute("Difference", String.valueOf(calibrationValue - transmitterValue));
        customEvent.putCustomAttribute("Calibration Value", String.valueOf(calibrationValue));
        customEvent.putCustomAttribute("Transmitter Value", String.valueOf(transmitterValue));

        logEvent(customEvent);
    }

	/* FAQ Screen */

    @Override
    public final void logFAQViewed(final String faqItem)
    {
        CustomEvent customEvent = new CustomEvent("FAQ Screen --- FAQ Item Viewed");

        customEvent.putCustomAttribute("Item:", faqItem);

        logEvent(customEvent);
    }

	/* Alert Screen Logger*/

    @Override
    public final void logAlertSettingsChanged(final UserAlertProperties alertProps)
    {
        // The event name depends on the alert kind, and getAlertLogString throws
        // IllegalArgumentException for any kind outside its eight cases, so such a kind aborts the
        // call before anything is logged.
        CustomEvent customEvent = new CustomEvent(getAlertLogString(alertProps.getAlertType()));

        customEvent.putCustomAttribute("enabled", alertProps.isEnabled() ? "1" : "0");
        customEvent.putCustomAttribute("theLimit", Integer.toString(alertProps.getThreshold()));
        // The repeat interval is sent as total minutes, so a repeat of 1 hour 30 minutes is
        // recorded as "90".
        customEvent.putCustomAttribute("repeat", Integer.toString(alertProps.getRepeatTime().getTotalMinutes()));
        customEvent.putCustomAttribute("sound", alertProps.getAlertSound().getAlertSoundString());

        logEvent(customEvent);
    }

    /**
     * Maps eight alert kinds to event names and throws for any other kind, whereas
     * getNotificationSentString returns null for unmapped kinds.
     */
    private String getAlertLogString(AlertKind kind)
    {
        switch (kind)
        {
            case UrgentLowGlucose:
                return "Alert Settings --- Alert settings changed - UrgentLow Daytime";
            case UrgentLowSoonGlucose:
                return "Alert Settings --- Alert settings changed - UrgentLowSoon Daytime";
            case UserSelectLowGlucose:
                return "Alert Settings --- Alert settings changed - Low Daytime";
            case UserSelectHighGlucose:
                return "Alert Settings --- Alert settings changed - High Daytime";
            case RateUpAlarm:
                return "Alert Settings --- Alert settings changed - Rise Daytime";
            case RateDownAlarm:
                return "Alert Settings --- Alert settings changed - Fall Daytime";
            case OutOfRange:
                return "Alert Settings --- Alert settings changed - NoData Daytime";
            case NoReadings:
                return "Alert Settings --- Alert settings changed - NoReadings Daytime";
            default:
                throw new IllegalArgumentException("Unrecognized alert type: " + kind.name());
        }
    }

	/* Event Screen Logger */

    @Override
    public final void logEventAdded()
    {
        CustomEvent customEvent = new CustomEvent("Event Logger --- Event logged by user");
        logEvent(customEvent);
    }

    @Override
    public final void logCarbsEvent(final int grams, final int glucoseLevel, final TrendArrow trendArrow)
    {
        CustomEvent customEvent = new CustomEvent("Event Logger --- Glucose level when entering carb data");

        // trendArrow must be non-null because its enum constant name is read for the attribute
        // value.
        customEvent.putCustomAttribute("Current Glucose Level:", String.valueOf(glucoseLevel));
        customEvent.putCustomAttribute("Current Trend Arrow:", trendArrow.name());
        customEvent.putCustomAttribute("Entered Grams:", String.valueOf(grams));

        logEvent(customEvent);
    }

    @Override
    public final void logSignalLossDuration(final long duration)
    {
        CustomEvent customEvent = new CustomEvent("Resource Manager --- Time spent out of range / no data");
        // The duration is recorded unchanged as a decimal string, so its unit is whatever the
        // caller passes.
        customEvent.putCustomAttribute("Time:", String.valueOf(duration));
        logEvent(customEvent);
    }

	/* Share Logger*/

    @Override
    public final void logShareBackfill(final int numberOfEvgs)
    {
        CustomEvent customEvent = new CustomEvent("Share Logic Engine --- Backfilling EGVs - Phone to Server");

        customEvent.putCustomAttribute("Number Of EGVs:", String.valueOf(numberOfEvgs));

        logEvent(customEvent);
    }

	/* Glucose Level Changes After An Alert */

    @Override
    public final void logGlucoseLevelChangesAfterAnAlert(final String causingAlert, final int causingAlertLevel, final List<Integer> neighboringEGVs)
    {
        CustomEvent customEvent = new CustomEvent("Analytics Logger --- Glucose level changes after an alert");

        // The reading that raised the alert is stored under a key that includes the alert text.
        // The loop then adds one attribute per neighbouring reading, numbered from 0, so an event
        // carries one more attribute than the list has elements.
        customEvent.putCustomAttribute("EGV #0 which caused the " + causingAlert + ":", String.valueOf(causingAlertLevel));

        for (int i = 0; i < neighboringEGVs.size(); i++)
        {
            customEvent.putCustomAttribute("EGV #" + i + ":", String.valueOf(neighboringEGVs.get(i)));
        }

        logEvent(customEvent);
    }

    @Override
    public final void logNotificationSent(AlertKind alertType)
    {
        // Any kind without a mapping yields null, and the method then returns without logging
        // anything; SQLError maps to an error-manager event name rather than an alert
        // notification.
        String alertTypeName = getNotificationSentString(alertType);
        if (alertTypeName == null)
        {
            return;
        }

        CustomEvent customEvent = new CustomEvent(alertTypeName);
        logEvent(customEvent);
    }

    private String getNotificationSentString(AlertKind alertType)
    {
        switch (alertType)
        {
            case UrgentLowGlucose:
                return "Alerts Engine --- Urgent Low Glucose Alarm notification";
            case UrgentLowSoonGlucose:
                return "Alerts Engine --- Urgent Low Soon Glucose Alarm notification";
            case UserSelectLowGlucose:
                return "Alerts Engine --- Low Glucose Alert notification";
            case UserSelectHighGlucose:
                return "Alerts Engine --- High Glucose Alert notification";
            case RateUpAlarm:
                return "Alerts Engine --- Rise Rate Alert notification";
            case RateDownAlarm:
                return "Alerts Engine --- Fall Rate Alert notification";
            case OutOfRange:
                return "Alerts Engine --- Time spent out of glucose control range";
            case NoReadings:
                return "Alerts Engine --- No Reading Alert notification";
            case SQLError:
                return "SQLite Error Manager --- Nonrecoverable Error";
            default:
                return null;
        }
    }

    @Override
    public final void logManualTransmitterEntryDuration(final long duration)
    {
        CustomEvent customEvent = new CustomEvent("Sensor Pairing Wizard - Step 16 - Manual Entry of Transmitter SN --- Pairing process timer");

        customEvent.putCustomAttribute("Time", String.valueOf(duration));

        logEvent(customEvent);
    }

    @Override
    public final void logBarcodeScanningDuration(final long duration)
    {
        CustomEvent customEvent = new CustomEvent("Sensor Pairing Wizard - Step 16 - Barcode Scanner --- Pairing process timer");

        customEvent.putCustomAttribute("Time", String.valueOf(duration));

        logEvent(customEvent);
    }

    @Override
    public final void logSetupWizardDuration(final long duration)
    {
        CustomEvent customEvent = new CustomEvent("Sensor Pairing Wizard - Step 17 --- Setup wizard duration");

        customEvent.putCustomAttribute("Time", String.valueOf(duration));

        logEvent(customEvent);
    }

    @Override
    public final void logApplicationInstalled()
    {
        CustomEvent customEvent = new CustomEvent("Application --- Application Installed");
        logEvent(customEvent);
    }

	/* Share Screen */

    @Override
    public final void logNumberOfFollowersChanged(final int numberOfFollowers)
    {
        CustomEvent customEvent = new CustomEvent("Share Screen --- Number Of Followers Event");

        customEvent.putCustomAttribute("Number Of Followers:", String.valueOf(numberOfFollowers));

        logEvent(customEvent);
    }

    @Override
    public final void logCalledTechSupport()
    {
        logEvent(new CustomEvent("Tech Support --- Called tech support"));
    }

    @Override
    public final void logEmailedTechSupport()
    {
        logEvent(new CustomEvent("Tech Support --- Emailed tech support"));
    }

    @Override
    public final void logAlertScheduleStatusChanged(boolean status)
    {
        CustomEvent customEvent = new CustomEvent("Alert Schedule --- Status Changed");

        customEvent.putCustomAttribute("Status:", status ? "Enabled" : "Disabled");
        logEvent(customEvent);
    }

    @Override
    public final void logFixedAlertPost(AlertKind alertType)
    {
        // The event name comes from the enum constant name, so RateUpAlarm produces "Alert Post
        // --- RateUpAlarm".
        logEvent(new CustomEvent("Alert Post --- " + alertType.name()));
    }

    @Override
    public final void logSensorSessionStarted(SessionLogType sessionState, SensorCalibrationState calibrationType)
    {
        CustomEvent customEvent = new CustomEvent("Sensor Session --- Session Started");

        customEvent.putCustomAttribute("SessionState:", sessionState.toString());
        customEvent.putCustomAttribute("SessionCalibrationType:", calibrationType.toString());

        logEvent(customEvent);
    }

    /**
     * Every logging method ends here, and the null check lets an instance without Answers act as a
     * no-op logger.
     */
    private void logEvent(CustomEvent event)
    {
        if (m_answers != null)
        {
            m_answers.logCustom(event);
        }
    }

    /**
     * An instance built here holds no Answers, so each event it is asked to log is discarded; the
     * smoothing methods are static and need no instance.
     */
    private GlucoseAnalyticsLogger()
    {
    }

    /**
     * Returns a new list and never modifies egvs. It is empty when no reading survives filtering.
     * isEGVWithinFiveMinutes requires each later neighbour to have a strictly later transmitter
     * time, so readings are expected in chronological order.
     */
    public static List<SmoothGlucose> smooth(CgmDatabase database, ArrayList<Glucose> egvs, boolean isRejoin)
    {
        // After this step every reading in filteredInputs is in range and not display-only. In
        // rejoin mode the neighbours fetched from the database are not filtered, and
        // addSmoothedEgvForBulkData checks them instead.
        ArrayList<Glucose> filteredInputs = removeImpureEgvs(egvs);
        if (filteredInputs.isEmpty())
        {
            return new ArrayList<>();
        }

        ArrayList<SmoothGlucose> smoothedEgvs = new ArrayList<>();

        // In rejoin mode every reading, including the first and last, needs both neighbours. If
        // the database window holds no neighbour, the null result makes addSmoothedEgvForBulkData
        // skip that reading, so the output can be shorter than the input.
        if (isRejoin)
        {
            for (int i = 0; i < filteredInputs.size(); i++)
            {
                Glucose egv = filteredInputs.get(i);
                // Only the first reading looks backwards in the database; later readings use the
                // preceding list element.
                Glucose previousEgv = i == 0 ? getPreviousEgv(database, egv) : filteredInputs.get(i - 1);
                Glucose nextEgv = i == filteredInputs.size() - 1 ? getNextEgv(database, egv) : filteredInputs.get(i + 1);
                addSmoothedEgvForBulkData(smoothedEgvs, previousEgv, egv, nextEgv);
            }
        }
        else
        {
            // With one or two readings no reading has neighbours on both sides, so each is wrapped
            // unsmoothed.
            if (filteredInputs.size() <= 2)
            {
                ArrayList<SmoothGlucose> rawGlucose = new ArrayList<>();
                for (Glucose egv : filteredInputs)
                {
                    rawGlucose.add(new SmoothGlucose(egv));
                }
                return rawGlucose;
            }

            // The end readings are kept raw. Every middle reading is valid and has non-null
            // neighbours from the list, so addSmoothedEgv always adds one entry, and the output
            // has as many entries as filteredInputs.
            smoothedEgvs.add(new SmoothGlucose(filteredInputs.get(0)));

            for (int i = 1; i < filteredInputs.size() - 1; i++)
            {
                Glucose previousEgv = filteredInputs.get(i - 1);
                Glucose egv = filteredInputs.get(i);
                Glucose nextEgv = filteredInputs.get(i + 1);
                addSmoothedEgv(smoothedEgvs, previousEgv, egv, nextEgv);
            }

            smoothedEgvs.add(new SmoothGlucose(filteredInputs.get(filteredInputs.size() - 1)));
        }

        return smoothedEgvs;
    }

    private static Glucose getPreviousEgv(CgmDatabase database, Glucose egv)
    {
        SystemTime timeStamp = egv.getSystemTimeStamp();
        // Searches the 400 seconds of system time ending at this reading and takes the first
        // element returned, so which reading is chosen depends on the ordering and bounds used by
        // getCgmDataInInterval; an empty result gives null.
        List<Glucose> previousEgvs = database.getCgmDataInInterval(timeStamp.subtractSeconds(TRANSMITTER_TIME_DIFFERENCE_BETWEEN_CONSECUTIVE_EGV), timeStamp).getGlucoseValues();
        if (!previousEgvs.isEmpty())
        {
            return previousEgvs.get(0);
        }
        return null;
    }

    private static Glucose getNextEgv(CgmDatabase database, Glucose egv)
    {
        SystemTime timeStamp = egv.getSystemTimeStamp();
        // This is the forward counterpart of getPreviousEgv: it searches the 400 seconds of system
        // time starting at this reading.
        List<Glucose> nextEgvs = database.getCgmDataInInterval(timeStamp, timeStamp.addSeconds(TRANSMITTER_TIME_DIFFERENCE_BETWEEN_CONSECUTIVE_EGV)).getGlucoseValues();
        if (!nextEgvs.isEmpty())
        {
            return nextEgvs.get(0);
        }
        return null;
    }

    /**
     * The output copies every field of the middle reading except the glucose value. If either gap
     * exceeds 400 seconds, the raw value is kept instead of the mean: 100 at t=0, 110 at t=300 and
     * 130 at t=900 give a second gap of 600 seconds, so 110 is stored.
     */
    private static void addSmoothedEgv(ArrayList<SmoothGlucose> smoothedEgvs, Glucose previousEgv, Glucose egv, Glucose nextEgv)
    {
        if (previousEgv == null || nextEgv == null)
        {
            return;
        }

        if (isEgvValid(previousEgv.getGlucoseValue()) &&
                isEgvValid(egv.getGlucoseValue()) &&
                isEgvValid(nextEgv.getGlucoseValue()))
        {
            SystemTime systemTimeStamp = egv.getSystemTimeStamp();
            TransmitterId transmitterID = egv.getTransmitterID();
            int predictedGlucoseValue = egv.getPredictedGlucoseValue();
            TrendArrow trendArrow = egv.getTrendArrow();
            long transmitterTimeStamp = egv.getTransmitterTimeStamp().getTimeInSeconds();

            int glucoseValue;
            if (isEGVWithinFiveMinutes(previousEgv, egv) && isEGVWithinFiveMinutes(egv, nextEgv))
            {
                // Dividing by 3.0 keeps the fraction for Math.round, which rounds half up: 100 +
                // 101 + 101 = 302 gives 100.67, which rounds to 101. The long result is cast back
                // to int.
                glucoseValue = (int) Math.round((previousEgv.getGlucoseValue() + egv.getGlucoseValue() + nextEgv.getGlucoseValue()) / 3.0d);
            }
            else
            {
                glucoseValue = egv.getGlucoseValue();
            }
            SmoothGlucose smoothEgv = new SmoothGlucose(systemTimeStamp, glucoseValue, transmitterID, predictedGlucoseValue, trendArrow, transmitterTimeStamp);
            smoothedEgvs.add(smoothEgv);
        }
    }

    /**
     * Unlike addSmoothedEgv, a spacing check here decides whether the reading is included at all,
     * so a gap over 400 seconds or an out-of-range database neighbour drops the reading instead of
     * keeping its raw value.
     */
    private static void addSmoothedEgvForBulkData(ArrayList<SmoothGlucose> smoothedEgvs, Glucose previousEgv, Glucose egv, Glucose nextEgv)
    {
        if (previousEgv == null || nextEgv == null)
        {
            return;
        }

        if (isEgvValid(previousEgv.getGlucoseValue()) &&
                isEgvValid(egv.getGlucoseValue()) &&
                isEgvValid(nextEgv.getGlucoseValue()) &&
                isEGVWithinFiveMinutes(previousEgv, egv) && isEGVWithinFiveMinutes(egv, nextEgv))
        {
            SystemTime systemTimeStamp = egv.getSystemTimeStamp();
            TransmitterId transmitterID = egv.getTransmitterID();
            int predictedGlucoseValue = egv.getPredictedGlucoseValue();
            TrendArrow trendArrow = egv.getTrendArrow();
            long transmitterTimeStamp = egv.getTransmitterTimeStamp().getTimeInSeconds();
            // With 100, 103 and 109 at transmitter times 0, 300 and 600, both gaps are 300 seconds
            // and the stored value is round(312 / 3) = 104.
            int glucoseValue = (int) Math.round((previousEgv.getGlucoseValue() + egv.getGlucoseValue() + nextEgv.getGlucoseValue()) / 3.0d);
            SmoothGlucose smoothEgv = new SmoothGlucose(systemTimeStamp, glucoseValue, transmitterID, predictedGlucoseValue, trendArrow, transmitterTimeStamp);
            smoothedEgvs.add(smoothEgv);
        }
    }

    /**
     * Removal happens on a copy while the loop walks the original list, which avoids a
     * ConcurrentModificationException. remove(Object) drops the first element that equals the
     * reading by Glucose.equals.
     */
    private static ArrayList<Glucose> removeImpureEgvs(List<Glucose> rawEGVs)
    {
        ArrayList<Glucose> realTimeGlucose = new ArrayList<>(rawEGVs);
        for (Glucose egv : rawEGVs)
        {
            if (!isEgvValid(egv.getGlucoseValue()))
            {
                realTimeGlucose.remove(egv);
            }
            if (egv.isDisplayOnly())
            {
                realTimeGlucose.remove(egv);
            }
        }

        return realTimeGlucose;
    }

    /**
     * Takes seconds from transmitter timestamps and requires egv2 to be strictly later than egv1
     * by at most 400 seconds. Times 1000 and 1400 pass, 1000 and 1401 fail, and equal or reversed
     * times fail.
     */
    private static boolean isEGVWithinFiveMinutes(Glucose egv1, Glucose egv2)
    {
        if (egv2.getTransmitterTimeStamp().getTimeInSeconds() <= egv1.getTransmitterTimeStamp().getTimeInSeconds())
        {
            return false;
        }

        return egv2.getTransmitterTimeStamp().getTimeInSeconds() - egv1.getTransmitterTimeStamp().getTimeInSeconds() <= TRANSMITTER_TIME_DIFFERENCE_BETWEEN_CONSECUTIVE_EGV;
    }

    /**
     * Both bounds are inclusive, so values equal to LowestValidGlucoseValue or
     * HighestValidGlucoseValue count as valid.
     */
    private static boolean isEgvValid(int egv)
    {
        return egv >= SpecialGlucoseValues.LowestValidGlucoseValue
                && egv <= SpecialGlucoseValues.HighestValidGlucoseValue;
    }
}
