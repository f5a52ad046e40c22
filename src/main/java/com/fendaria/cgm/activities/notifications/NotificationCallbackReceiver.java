/*
 * Turns user actions on alert notifications into app behaviour. setup registers one shared
 * receiver instance for five custom actions and stores the AlertService that acknowledgements are
 * reported to, so it must run before any notification action is delivered. The get*Intent methods
 * build the PendingIntents that notifications carry. The meter-entry intent opens
 * MeterEntryActivity directly, while the others are broadcasts back to this receiver carrying the
 * alert kind's name. onReceive clears the matching notification and silences sound. It then
 * dispatches on the action to log a cancel, acknowledge the alert, open the app, or open the
 * pairing screen.
 */
package com.fendaria.cgm.activities.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.fendaria.cgm.alert.AlertAckState;
import com.fendaria.cgm.alert.AlertService;
import com.fendaria.cgm.activities.MeterEntryActivity;
import com.fendaria.cgm.activities.TheApplicationContext;
import com.fendaria.cgm.activities.TransmitterSnScanActivity;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

public class NotificationCallbackReceiver extends BroadcastReceiver
{
    /**
     * Key of the extra that holds AlertKind.name(). onReceive ignores any broadcast where this
     * extra is missing or empty.
     */
    private static final String ALERT_KIND_EXTRA = "AlertKind";
    public static final String ACTION_NOTIFICATION_SWIPED = "NOTIFICATION_SWIPED";
    public static final String ACTION_NOTIFICATION_TAPPED = "NOTIFICATION_TAPPED";
    public static final String ACTION_NOTIFICATION_ACKNOWLEDGED = "NOTIFICATION_ACKNOWLEDGED";
    public static final String ACTION_JUMP_TO_METER_ENTRY = "NOTIFICATION_METER_ENTRY";
    private static final String ACTION_PAIR = "NOTIFICATION_PAIR";

    /**
     * Bundle key that onReceiveTap sets to the string "true" on the launch intents it builds.
     */
    private static final String INTERNALCHECK = "INTERNALCHECK";

    /**
     * Set to true whenever a meter-entry PendingIntent is built, not when that intent is used.
     */
    public static Boolean s_meterEntryCalled = false;

    private static AlertService s_alertSystem;
    /**
     * The single instance that setup registers. The framework calls onReceive on this object, so
     * m_alertIntent is shared across deliveries.
     */
    private static NotificationCallbackReceiver s_notificationCallbackReceiver = new NotificationCallbackReceiver();

    /**
     * Holds the intent of the delivery being handled; onReceiveSwipe reads the alert kind from it.
     */
    private Intent m_alertIntent;

    public static void setup(AlertService alertSystem)
    {
        s_alertSystem = alertSystem;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NOTIFICATION_SWIPED);
        filter.addAction(ACTION_NOTIFICATION_TAPPED);
        filter.addAction(ACTION_NOTIFICATION_ACKNOWLEDGED);
        filter.addAction(ACTION_JUMP_TO_METER_ENTRY);
        filter.addAction(ACTION_PAIR);

        // The RECEIVER_NOT_EXPORTED flag exists from API 33. With it, only broadcasts from this
        // app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            TheApplicationContext.getApplicationContext().registerReceiver(s_notificationCallbackReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            TheApplicationContext.getApplicationContext().registerReceiver(s_notificationCallbackReceiver, filter);
        }
    }

    public static PendingIntent getSwipeIntent(AlertKind alertKind)
    {
        return getPendingIntent(ACTION_NOTIFICATION_SWIPED, alertKind);
    }

    public static PendingIntent getTapIntent(AlertKind alertKind)
    {
        return getPendingIntent(ACTION_NOTIFICATION_TAPPED, alertKind);
    }

    public static PendingIntent getAcknowledgeIntent(AlertKind alertKind)
    {
        return getPendingIntent(ACTION_NOTIFICATION_ACKNOWLEDGED, alertKind);
    }

    public static PendingIntent getMeterEntryIntent(AlertKind alertKind)
    {
        return getPendingIntent(ACTION_JUMP_TO_METER_ENTRY, alertKind);
    }

    public static PendingIntent getPairIntent(AlertKind alertKind)
    {
        return getPendingIntent(ACTION_PAIR, alertKind);
    }

    /**
     * The request code is the alert kind's ordinal, or -1 for null. So each alert kind gets its
     * own PendingIntent, and intents with the same kind differ by action. With flags 0, an
     * existing matching PendingIntent is returned as it is, and its extras are not replaced.
     */
    private static PendingIntent getPendingIntent(String action, AlertKind alertKind)
    {
        boolean jumpToMeterScreen = action.equals(ACTION_JUMP_TO_METER_ENTRY);

        if (jumpToMeterScreen)
        {
            s_meterEntryCalled = true;
            Intent intent = new Intent(action, null, TheApplicationContext.getApplicationContext(), MeterEntryActivity.class);
            intent.putExtra("LAUNCHED_FROM_NOTIFICATION", true);

            if (alertKind != null)
            {
                // The acknowledgement is logged here, while the PendingIntent is being built,
                // because this activity launch does not pass through onReceive.
                TechSupportLogger.logAlertAcknowledged(alertKind);
            }
            return PendingIntent.getActivity(TheApplicationContext.getApplicationContext(), alertKind != null ? alertKind.ordinal() : -1, intent, 0);
        }
        else
        {
            Intent intent = new Intent(action);
            // A null kind is sent as an empty string, which makes onReceive return early without
            // clearing or acting.
            intent.putExtra(ALERT_KIND_EXTRA, alertKind != null ? alertKind.name() : "");
            return PendingIntent.getBroadcast(TheApplicationContext.getApplicationContext(), alertKind != null ? alertKind.ordinal() : -1, intent, 0);
        }
    }

    /**
     * Example: a tap on a CalibrationRequired notification arrives as NOTIFICATION_TAPPED with the
     * extra "CalibrationRequired". valueOf turns that into the AlertKind, the notification of its
     * type is cleared and sound stops. onReceiveTap then marks the alert acknowledged and launches
     * the app. An extra that is not an AlertKind name makes valueOf throw
     * IllegalArgumentException.
     */
    @Override public void onReceive(Context context, Intent intent)
    {
        m_alertIntent = intent;

        String alertKindName = m_alertIntent.getStringExtra(ALERT_KIND_EXTRA);
        if (alertKindName == null || alertKindName.isEmpty())
        {
            return;
        }
        AlertKind alertKind = AlertKind.valueOf(alertKindName);
        NotificationResources.NotificationType notificationType = NotificationResources.NotificationType
                .fromAlertKind(alertKind);

        // fromAlertKind may return null. In that case nothing is cleared, but the action is still
        // handled.
        if (notificationType != null)
        {
            NotificationManager.clearNotification(notificationType);
        }

        // Sound is silenced for every action, swipe included, before the dispatch below.
        VolumeManipulator.remutePhoneImmediately();
        VolumeManipulator.stopSound();

        switch (intent.getAction())
        {
            case ACTION_NOTIFICATION_SWIPED:
                onReceiveSwipe();
                break;
            case ACTION_NOTIFICATION_TAPPED:
            case ACTION_JUMP_TO_METER_ENTRY:
                onReceiveTap(intent);
                break;
            case ACTION_NOTIFICATION_ACKNOWLEDGED:
                onReceiveAcknowledge(intent);
                break;
            // Pairing first acknowledges the alert and then opens the transmitter scan screen.
            case ACTION_PAIR:
                onReceiveAcknowledge(intent);
                onReceivePair();
                break;
            default:
                throw new RuntimeException("Unknown action: " + intent.getAction());
        }
    }

    private void onReceiveSwipe()
    {
        TechSupportLogger.logAlertCancelled(AlertKind.valueOf(m_alertIntent.getStringExtra(ALERT_KIND_EXTRA)));
    }

    /**
     * The parameter shadows the m_alertIntent field; both hold the same intent when called from
     * onReceive. For FingerStickRequest, CalibrationRequired and OneOfTwoDrops, the alert is
     * marked acknowledged and logged before falling into the shared launch code. Every kind ends
     * by starting the app's launch activity.
     */
    private void onReceiveTap(Intent m_alertIntent)
    {
        Context context = TheApplicationContext.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();

        String alertKindExtra = m_alertIntent.getStringExtra(ALERT_KIND_EXTRA);

        Intent intent;
        AlertKind alertKind = AlertKind.valueOf(alertKindExtra);
        switch (alertKind)
        {
            case FingerStickRequest:
            case CalibrationRequired:
            case OneOfTwoDrops:
                s_alertSystem.setUserAction(alertKind, AlertAckState.Acknowledged);
                TechSupportLogger.logAlertAcknowledged(AlertKind.valueOf(alertKindExtra));
                // fall through is intentional
            case DualBloodDrop:
                intent = packageManager
                        .getLaunchIntentForPackage(context.getPackageName());

                Bundle bundle = new Bundle();
                bundle.putString(INTERNALCHECK, "true");
                intent.putExtras(bundle);
                break;
            default:
                intent = packageManager
                        .getLaunchIntentForPackage(context.getPackageName());

                bundle = new Bundle();
                bundle.putString(INTERNALCHECK, "true");
                intent.putExtras(bundle);
                break;
        }
        // NEW_TASK is required because startActivity is called from a non-activity context, and
        // CLEAR_TASK drops any activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Reports the acknowledgement to the AlertService stored by setup; s_alertSystem stays null
     * until setup has run.
     */
    private void onReceiveAcknowledge(Intent m_alertIntent)
    {
        String alertKindExtra = m_alertIntent.getStringExtra(ALERT_KIND_EXTRA);
        AlertKind alertKind = AlertKind.valueOf(alertKindExtra);

        s_alertSystem.setUserAction(alertKind, AlertAckState.Acknowledged);

        TechSupportLogger.logAlertAcknowledged(AlertKind.valueOf(alertKindExtra));
    }

    private void onReceivePair()
    {
        Context context = TheApplicationContext.getApplicationContext();
        Intent intent = new Intent(context, TransmitterSnScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("LAUNCHED_FROM_NOTIFICATION", true);
        context.startActivity(intent);
    }
}
