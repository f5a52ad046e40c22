package com.fendaria.cgm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.fendaria.cgm.activities.AppCompatabilityActivity;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.activities.notifications.NotificationResources.NotificationType;
import com.fendaria.cgm.alert.AlertEvent;
import com.fendaria.cgm.alert.AlertService;
import com.fendaria.cgm.component_provider.CgmComponents;
import com.fendaria.cgm.data.CgmDataAccessLayer;
import com.fendaria.cgm.data.CgmDataAccessLayer;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * An alert raised while the app is in the background, cleared when the user comes back (J39/J40):
 * the app's resume work clears the notifications and acknowledges the alerts that have no dialog.
 */
public class AlertResumeTest extends StartedApp
{
    @Test
    public void bluetoothOffAlertInTheBackgroundIsClearedWhenTheAppComesBack() throws Exception
    {
        putOnAir("8G12AB");
        CgmApplication app = startApp();
        completeSetup(app);
        pair(app, "8G12AB");
        AlertService alerts = app.getComponent(CgmComponents.class).getAlertSystem();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        int noBluetooth = NotificationType.NoBluetooth.ordinal();
        ActivityController<TrendActivity> trend = Robolectric.buildActivity(TrendActivity.class).setup();
        CgmDataAccessLayer dal = app.getComponent(CgmDataAccessLayer.class);
        await(() -> dal.getLatestGlucoseRecord() != null);
        trend.pause().stop();

        // as the phone does: the adapter goes off and the system says so; the app checks again 20 s later
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_ON)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        awaitRealTime(() -> alarming(alerts) && notifications.getNotification(noBluetooth) != null);

        // back through the launcher
        Robolectric.buildActivity(AppCompatabilityActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        awaitRealTime(() -> !alarming(alerts) && notifications.getNotification(noBluetooth) == null);
    }

    private static boolean alarming(AlertService alerts)
    {
        for (AlertEvent alert : alerts.getAlertsCurrentlyOnDisplay())
        {
            if (alert.getAlertKind() == AlertKind.BluetoothRadioOff
                    && alert.getAlertStateRecord().getAlertState() == AlertState.AlertStateActiveAlarming)
            {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until done holds, for at most 60 s of real time (the app's alert timer runs on it). */
    private static void awaitRealTime(BooleanSupplier done) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 60_000;
        boolean holds = done.getAsBoolean();
        while (!holds && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            holds = done.getAsBoolean();
        }
        assertTrue("timed out", holds);
    }
}
