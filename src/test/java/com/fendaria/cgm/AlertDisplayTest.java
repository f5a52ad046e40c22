package com.fendaria.cgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.activities.notifications.NotificationCallbackReceiver;
import com.fendaria.cgm.activities.notifications.NotificationResources.NotificationType;
import com.fendaria.cgm.activities.notifications.PersistentNotificationBuilder;
import com.fendaria.cgm.data.CgmDataAccessLayer;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.start.StandInAir;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Alerts as the user meets them, with the transmitter stand-in's readings: the alert dialog over
 * the app, the notification when the app is in the background (cleared by its acknowledge action,
 * or when the user comes back), and the quick-glance notification.
 */
public class AlertDisplayTest extends StartedApp
{
    private static final String TRANSMITTER = "8G12AB";
    private static final int NO_BLUETOOTH = NotificationType.NoBluetooth.ordinal();

    @Test
    public void urgentLowReadingShowsItsDialogAndOkSnoozesIt() throws Exception
    {
        StandInAir air = putOnAir(TRANSMITTER);
        // 50 mg/dL taken now, below the urgent-low limit of 55
        air.getTransmitter().setGlucose(air.getTransmitter().getTransmitterTime() - 1500, 80, 74, 68, 62, 56, 50);
        CgmApplication app = startApp();
        open(app);

        String title = app.getString(R.string.urgent_low_glucose_alarm);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CgmDataAccessLayer dal = app.getComponent(CgmDataAccessLayer.class);
        await(() -> dal.readAlertStateRecord(AlertKind.UrgentLowGlucose).getAlertState() == AlertState.AlertStateActiveSnoozed);
    }

    @Test
    public void bluetoothOffInTheBackgroundPostsANotificationWhoseAcknowledgeClearsIt() throws Exception
    {
        ShadowNotificationManager notifications = bluetoothOffInTheBackground();
        for (Notification.Action action : notifications.getNotification(NO_BLUETOOTH).actions)
        {
            if (NotificationCallbackReceiver.ACTION_NOTIFICATION_ACKNOWLEDGED.equals(shadowOf(action.actionIntent).getSavedIntent().getAction()))
            {
                action.actionIntent.send();
            }
        }
        await(() -> notifications.getNotification(NO_BLUETOOTH) == null);
    }

    @Test
    public void bluetoothOffAlertFromTheBackgroundIsAcknowledgedAndClearedWhenTheAppComesBack() throws Exception
    {
        ShadowNotificationManager notifications = bluetoothOffInTheBackground();
        CgmApplication app = (CgmApplication) RuntimeEnvironment.getApplication();
        CgmDataAccessLayer dal = app.getComponent(CgmDataAccessLayer.class);
        assertEquals(AlertState.AlertStateActiveAlarming, dal.readAlertStateRecord(AlertKind.BluetoothRadioOff).getAlertState());

        // back through the launcher: the resume work clears the notifications and acknowledges alerts without a dialog
        splash(app);
        await(() -> notifications.getNotification(NO_BLUETOOTH) == null
                && dal.readAlertStateRecord(AlertKind.BluetoothRadioOff).getAlertState() != AlertState.AlertStateActiveAlarming);
    }

    @Test
    public void quickGlanceNotificationIsOngoingOnceReadingsArrive() throws Exception
    {
        StandInAir air = putOnAir(TRANSMITTER);
        CgmApplication app = startApp();
        open(app);
        awaitReading(119);

        // five minutes on, the next reading
        TimeBase.addTimeOffsetSeconds(300);
        air.getTransmitter().advanceClock(300);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification[] glance = new Notification[1];
        await(() -> (glance[0] = shadowOf(notifications).getNotification(PersistentNotificationBuilder.PERSISTENT_NOTIFICATION_ID)).contentView != null
                && glance[0].contentView.getLayoutId() == R.layout.persistent_notification);
        assertTrue((glance[0].flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    /** The paired app goes to the background and the phone's Bluetooth goes off: the app's notification, once posted. */
    private ShadowNotificationManager bluetoothOffInTheBackground() throws Exception
    {
        putOnAir(TRANSMITTER);
        CgmApplication app = startApp();
        ActivityController<TrendActivity> trend = open(app);
        awaitReading(119);
        trend.pause().stop();

        // the phone's Bluetooth goes off; the app raises its alert when it is still off 20 s later
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        awaitRealTime(() -> notifications.getNotification(NO_BLUETOOTH) != null);
        return notifications;
    }

    /** The set-up app paired with the stand-in, from its launcher to the trend screen. */
    private static ActivityController<TrendActivity> open(CgmApplication app) throws InterruptedException
    {
        completeSetup(app);
        pair(app, TRANSMITTER);
        splash(app);
        return Robolectric.buildActivity(TrendActivity.class, nextStarted(TrendActivity.class)).setup();
    }

    private static void awaitReading(int mgdl) throws InterruptedException
    {
        CgmService provider = ActivitiesConnections.instance().getCGMProvider();
        await(() -> provider.getCurrentDisplayGlucoseRecord().getEgv() == mgdl);
    }

    /** Runs the main thread until done holds, where the app times on the host's clock (java.util.Timer): at most 60 s. */
    private static void awaitRealTime(BooleanSupplier done) throws InterruptedException
    {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!done.getAsBoolean())
        {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
