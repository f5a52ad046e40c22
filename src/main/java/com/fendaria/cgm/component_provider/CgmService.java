/*
 * An Android Service that keeps a five-minute heartbeat going with exact wakeup alarms. onCreate
 * goes foreground on Android O and later, creates a wake lock and a background handler thread, and
 * registers the receivers. It then schedules the first heartbeat. Each alarm reaches
 * HeartbeatAlarmReceiver, which sends the heartbeat action as a local broadcast to m_receiver. The
 * package-private fields m_listener, m_wakeLock, m_handler and m_heartbeatTask are shared with
 * helper classes in this package, and CgmBinder carries the interval listener in from
 * CgmServiceConnection.
 */
package com.fendaria.cgm.component_provider;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.time.IntervalListener;

public class CgmService extends Service
{
    /**
     * Returned by onBind; CgmServiceConnection casts it and sets the interval listener through it.
     */
    private CgmBinder m_binder = new CgmBinder(CgmService.this);

    // five minutes
    private static final long HEARTBEAT_INTERVAL_MS = 300000L;

    private static final String NOTIFICATION_CHANNEL_ID = "CgmServiceChannel";

    private AlarmManager m_alarmManager;

    /**
     * Package-private with the fields declared below, so the helper classes built with this
     * service can use them.
     */
    Runnable m_heartbeatTask = new HeartbeatTask(this);

    private BroadcastReceiver m_receiver = new HeartbeatReceiver(this);
    private BroadcastReceiver m_interactionReceiver = new ScreenInteractionReceiver(this);

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Below O the service runs without a foreground notification. On O and later the id comes
        // from CgmComponents.s_notificationId, which the builder must set before the service
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            startForeground(CgmComponents.s_notificationId, createDefaultNotification());
        }

        // Created here but not acquired in this class.
        m_wakeLock = ((PowerManager) getSystemService(android.content.Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CgmServiceWakeLock");

        // Work posted to m_handler runs on this thread rather than the main thread; onDestroy
        // quits its looper.
        HandlerThread thread = new HandlerThread("CgmServiceThread");
        thread.start();
        m_handler = new Handler(thread.getLooper());

        IntentFilter intervalFilter = new IntentFilter("com.fendaria.cgm.action.Heartbeat");
        // Registered with LocalBroadcastManager, so only in-process broadcasts, like the one
        // HeartbeatAlarmReceiver sends, reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, intervalFilter);

        IntentFilter interactionFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        interactionFilter.addAction(Intent.ACTION_SCREEN_OFF);
        interactionFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts are delivered only to receivers registered at runtime,
        // which is why this uses registerReceiver rather than the manifest.
        registerReceiver(m_interactionReceiver, interactionFilter);

        m_alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Uses time since boot, which includes deep sleep, to match the ELAPSED_REALTIME_WAKEUP
        // alarm type.
        long elapsedBoot = SystemClock.elapsedRealtime();
        long heartbeatTime = elapsedBoot + HEARTBEAT_INTERVAL_MS;
        createNextHeartbeat(heartbeatTime);
    }

    private Notification createDefaultNotification()
    {
        Intent launcher = getPackageManager().getLaunchIntentForPackage(getPackageName());

        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // IMPORTANCE_MIN keeps the persistent foreground notification as quiet as possible;
            // creating a channel that already exists does nothing.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_MIN);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        }
        else
        {
            notificationBuilder = new Notification.Builder(this);
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_g6_appicon);
        notificationBuilder.setShowWhen(false);
        // Tapping the notification opens the app's launcher activity.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, launcher, 0));

        notificationBuilder.setPriority(Notification.PRIORITY_MIN);

        return notificationBuilder.build();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
        unregisterReceiver(m_interactionReceiver);
        // quitSafely lets messages already due on the handler finish before the thread stops.
        m_handler.getLooper().quitSafely();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return m_binder;
    }

    IntervalListener m_listener;
    PowerManager.WakeLock m_wakeLock;
    Handler m_handler;
    static int WAKE_LOCK_TIME = 10;

    /**
     * elapsedBootTime is an absolute elapsedRealtime value, not a delay: onCreate passes now +
     * 300000 ms. Cancelling first replaces any pending heartbeat, so only one alarm is
     * outstanding.
     */
    final void createNextHeartbeat(long elapsedBootTime)
    {
        PendingIntent pendingIntent = createPendingIntent();
        m_alarmManager.cancel(pendingIntent);

        // The exact, allow-while-idle variant fires at the set time even when the device is idle.
        m_alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedBootTime, pendingIntent);
    }

    private PendingIntent createPendingIntent()
    {
        Intent intent = new Intent(this, HeartbeatAlarmReceiver.class);
        // A fixed request code and the same intent make each call return a matching PendingIntent,
        // which is what lets cancel remove the earlier alarm.
        int alarmIntentRequestCode = 1000;
        return PendingIntent.getBroadcast(this, alarmIntentRequestCode, intent, 0);
    }
}
