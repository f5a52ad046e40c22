/*
 * Drives the running application through its background paths under Robolectric and checks what
 * each leaves behind, in the shadows or in the app's stored data. Each test provokes the app with
 * a broadcast, a memory trim, an uncaught exception, a clock jump or a click, then checks the
 * result, polling with await where a thread of the app's own writes it. The boot test does not
 * call startApp, so that it can hold back the initialization. ShadowSystemClock moves the phone's
 * elapsed time, so the five- and ten-minute rules fire without real waiting. The helpers at the
 * end pick out the heartbeat alarm, the posting service's start and the matching log rows.
 */
package com.fendaria.cgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fendaria.cgm.activities.AppInitializationMonitor;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.activities.support.TechnicalSupportActivity;
import com.fendaria.cgm.component_provider.HeartbeatAlarmReceiver;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.data.CgmDataAccessLayer;
import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.enums.TechSupportActivityType;
import com.fendaria.cgm.share.PostRealtimeEventService;
import com.fendaria.cgm.tech_support_logger.TechSupportLogSubtype;
import com.fendaria.cgm.test.CgmTestException;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;

import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * What runs behind the screens once the app is up: the heartbeat and its listeners, the system
 * broadcasts the manifest and the heartbeat service receive, crash capture, the return to the
 * trend screen after a long time in the background, and usage analytics.
 */
public class BackgroundMachineryTest extends StartedApp
{
    @Test
    public void heartbeatAlarmIsArmedFiveMinutesAheadAndATickReachesTheIntervalListeners() throws Exception
    {
        CgmApplication app = startApp();
        // the phone's battery state, which Android keeps as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_DISCHARGING).putExtra(BatteryManager.EXTRA_LEVEL, 160).putExtra(BatteryManager.EXTRA_SCALE, 200));
        // The alarm shadow holds every alarm the app has scheduled, and heartbeatAlarm filters
        // these down to the heartbeat's one.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm armed = heartbeatAlarm(alarms);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, armed.getType());
        // 300_000 ms is five minutes from the current elapsed time, on the wake-up elapsed clock,
        // so the alarm still fires while the device sleeps.
        assertEquals(SystemClock.elapsedRealtime() + 300_000, armed.getTriggerAtMs());

        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        // Firing sends the saved broadcast; idling the main looper then runs the receiver and the
        // work it posts there.
        alarms.fireAlarm(armed);
        shadowOf(Looper.getMainLooper()).idle();
        // re-armed five minutes after the tick
        assertEquals(armed.getTriggerAtMs() + 300_000, heartbeatAlarm(alarms).getTriggerAtMs());
        // the device battery logger is one of the interval listeners; it logs on the first tick
        TechSupportLogRecord battery = awaitTechLog(app, record -> TechSupportLogSubtype.DeviceBattery.toString().equals(record.getActivitySubType())).get(0);
        // Gson reads untyped JSON numbers as Double, which is why the level compares against 80.0
        // and not 80.
        Map<?, ?> state = new Gson().fromJson(battery.getData(), Map.class);
        assertEquals(TechSupportLogSubtype.Discharging.toString(), state.get("State"));
        // The sticky intent reported level 160 on a scale of 200, and 160 / 200 = 0.8, which is
        // logged as the percentage 80.
        assertEquals(80.0, state.get("Level"));
    }

    @Test
    public void screenOffReachesTheTechSupportLog() throws Exception
    {
        CgmApplication app = startApp();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        awaitTechLog(app, record -> TechSupportLogSubtype.InteractionType_ScreenOff.toString().equals(record.getActivitySubType()));
    }

    @Test
    public void memoryTrimFromModerateOnIsLogged() throws Exception
    {
        CgmApplication app = startApp();
        // UI_HIDDEN ranks below MODERATE, so only the second call should produce a row, as the
        // size check that follows requires.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        List<TechSupportLogRecord> logged = awaitTechLog(app, record -> record.getActivityType() == TechSupportActivityType.LowMemory);
        assertEquals(1, logged.size());
        // The row's data carries the trim level as a number, and the first argument makes a
        // failure print that data.
        assertTrue(logged.get(0).getData(), logged.get(0).getData().contains(String.valueOf(ComponentCallbacks2.TRIM_MEMORY_MODERATE)));
    }

    @Test
    public void bootReceiverWaitsForInitializationThenClearsTheShutdownFlagAndPostsEvents() throws Exception
    {
        // This is the application without startApp, so its initialization has not finished and the
        // monitor can still be held before it completes.
        CgmApplication app = (CgmApplication) RuntimeEnvironment.getApplication();
        AppInitializationMonitor monitor = AppInitializationMonitor.instance();
        AppSettings settings;
        // setComplete takes the monitor's lock: while the test holds it, the initialization cannot complete
        synchronized (monitor)
        {
            assertFalse(monitor.isComplete());
            // The shutdown broadcast sets the shutting-down flag; the boot broadcast should clear
            // it only after initialization completes.
            app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // A second of main-looper time gives the receivers a chance to run, which makes the
            // asserts below show they are really blocked and not just late.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settings = app.getComponent(AppSettings.class);
            assertTrue(settings.getShuttingDownBoolean());
            assertNull(postingServiceStart(app));
        }
        // Once the lock is released, initialization can complete; the receiver should then clear
        // the flag and start PostRealtimeEventService.
        await(() -> !settings.getShuttingDownBoolean() && postingServiceStart(app) != null);
    }

    @Test
    public void uncaughtExceptionIsStoredAndEndsTheProcessASecondWithinFiveMinutesGoesToThePhonesHandler() throws Exception
    {
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // the handler the phone's runtime installs, which the app's CrashHandler passes crashes on to
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        CgmApplication app = startApp();
        // Crash records go through the data access layer, so they can be read back in the same
        // process after the "kill", which Robolectric only records.
        CgmDataAccessLayer dal = app.getComponent(CgmDataAccessLayer.class);

        crashOnAThread(new IllegalStateException("first"));
        // The range from SystemTime.Min to a minute ahead takes in every record written during the
        // test.
        List<CrashLog> crashes = dal.readCrashLogRecords(SystemTime.Min, SystemTime.getCurrentSystemTime().addSeconds(60));
        assertEquals(1, crashes.size());
        assertTrue(crashes.get(0).getStackTrace().contains("IllegalStateException: first"));
        assertEquals("1.5.0.5", crashes.get(0).getAppVersion());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(passedOn.isEmpty());

        // Clearing the recorded kills makes the next wasKilled check reflect the second crash
        // alone.
        ShadowProcess.clearKilledProcesses();
        // No clock advance happens between the two crashes, so the second falls inside the
        // five-minute window: it is still stored, but it goes to the previous handler instead of
        // ending the process.
        crashOnAThread(new IllegalStateException("second"));
        assertEquals(2, dal.readCrashLogRecords(SystemTime.Min, SystemTime.getCurrentSystemTime().addSeconds(60)).size());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("second", passedOn.get(0).getMessage());
    }

    @Test
    public void aTestExceptionGoesOnlyToThePhonesHandler() throws Exception
    {
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        startApp();

        // A CgmTestException is expected to bypass the app's own crash handling: it only reaches
        // the default handler and ends no process.
        crashOnAThread(new CgmTestException("test"));

        assertEquals(1, passedOn.size());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void comingBackAfterTenMinutesInTheBackgroundGoesToTrend() throws Exception
    {
        CgmApplication app = startApp();
        completeSetup(app);
        AppSettings settings = app.getComponent(AppSettings.class);
        // The support screen stands in for any app screen; its stop and restart are what put the
        // app into the background and bring it back.
        ActivityController<TechnicalSupportActivity> screen = Robolectric.buildActivity(TechnicalSupportActivity.class).setup();
        // the first start comes to the foreground from a background time never stored
        nextStarted(TrendActivity.class);
        // the app's clock follows the phone's elapsed time, which the test moves, only once that
        // foreground's Share sync has set it from the server; before, it is the wall clock
        await(() -> !TimeBase.needToInitializeTimeBase());

        screen.pause().stop();
        // The backgrounded time is stored asynchronously, so the test waits until it is set before
        // moving the clock.
        await(() -> settings.getBackgroundedTime() > 0);
        long backgrounded = settings.getBackgroundedTime();
        // Nine minutes is under the threshold, so coming back must start no activity.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9));
        screen.restart().resume();
        // Fifty rounds of 16 ms of looper time plus a short real sleep give both the main looper
        // and background threads time to start an activity if they were going to, before the test
        // concludes none came.
        for (int i = 0; i < 50; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(4);
        }
        assertNull(shadowOf(app).getNextStartedActivity());

        screen.pause().stop();
        // Waiting for a value later than the first stop's ensures that the ten-minute jump is
        // measured from the second stop.
        await(() -> settings.getBackgroundedTime() > backgrounded);
        // Ten minutes reaches the threshold, so the resume should send the user to the trend
        // screen.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        screen.restart().resume();
        nextStarted(TrendActivity.class);
    }

    @Test
    public void usageEventReachesAnswers() throws Exception
    {
        startApp();
        TechnicalSupportActivity support = Robolectric.buildActivity(TechnicalSupportActivity.class).setup().get();
        // the layout's second item, "Email"
        ((ViewGroup) ((ViewGroup) support.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // Robolectric runs the real Answers kit here, so its record of logged events is read and
        // its last one checked.
        List<CustomEvent> events = Fabric.getKit(Answers.class).getLoggedEvents();
        assertEquals("Tech Support --- Emailed tech support", events.get(events.size() - 1).getName());
    }

    /** The tech-support log rows that match, once there is one (the log is written on a thread of its own). */
    private static List<TechSupportLogRecord> awaitTechLog(CgmApplication app, Predicate<TechSupportLogRecord> match) throws InterruptedException
    {
        CgmDataAccessLayer dal = app.getComponent(CgmDataAccessLayer.class);
        List<TechSupportLogRecord> found = new ArrayList<>();
        // Each poll clears found first, so a retry does not keep matches from an earlier pass or
        // count them twice.
        await(() -> {
            found.clear();
            for (TechSupportLogRecord record : dal.getTechSupportRecords(SystemTime.Min, SystemTime.getCurrentSystemTime().addSeconds(60)))
            {
                if (match.test(record))
                {
                    found.add(record);
                }
            }
            // The poll ends at the first pass that finds any match, so a row logged later is not
            // included.
            return !found.isEmpty();
        });
        return found;
    }

    /** The one alarm that wakes HeartbeatAlarmReceiver. */
    private static ShadowAlarmManager.ScheduledAlarm heartbeatAlarm(ShadowAlarmManager alarms)
    {
        List<ShadowAlarmManager.ScheduledAlarm> heartbeats = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
        {
            // An alarm set with a listener has no PendingIntent, hence the null check before
            // reading the saved intent's target.
            ComponentName target = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && HeartbeatAlarmReceiver.class.getName().equals(target.getClassName()))
            {
                heartbeats.add(alarm);
            }
        }
        // Exactly one heartbeat alarm must be pending, so a missing alarm or a second arming fails
        // here.
        assertEquals(1, heartbeats.size());
        return heartbeats.get(0);
    }

    private static Intent postingServiceStart(CgmApplication app)
    {
        for (Intent started : shadowOf(app).getAllStartedServices())
        {
            // The first recorded start of the posting service is returned, or null while none has
            // happened.
            if (PostRealtimeEventService.class.getName().equals(started.getComponent().getClassName()))
            {
                return started;
            }
        }
        return null;
    }

    private static void crashOnAThread(RuntimeException exception) throws InterruptedException
    {
        Thread thread = new Thread(() -> {
            throw exception;
        });
        thread.start();
        // A thread's uncaught handler runs on that thread before it ends, so once join returns the
        // crash has been handled.
        thread.join();
    }
}
