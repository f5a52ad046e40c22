/*
 * Drives the CGM engine with simulated transmitter connections on a fixed clock that tests move
 * forward by hand. connect builds a SessionSnapshot from the test's current fields (remaining
 * transmitter life, calibration bounds, pending command responses) and hands it to the mediator
 * component's listeners, which include the provider. Results are read back from the provider, the
 * database's alert and command records, and the connection's command queue. Tests that read alert
 * states build the alert manager first. One TickSource drives both the provider and the disk space
 * monitor.
 */
package com.fendaria.cgm.transmitter.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.fendaria.cgm.activities.AndroidLogProxy;
import com.fendaria.cgm.alert.AlertManagerImpl;
import com.fendaria.cgm.alert.AlertService;
import com.fendaria.cgm.data.CgmDataAccessLayer;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.CgmCommand.CommandState;
import com.fendaria.cgm.model.CgmCommand.CommandType;
import com.fendaria.cgm.model.DisplayGlucose;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertState;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.CalibrationType;
import com.fendaria.cgm.model.enums.EGVDisplayState;
import com.fendaria.cgm.model.enums.SessionLogType;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.provider.CgmDataManager;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.cgm.time.IntervalListener;
import com.fendaria.cgm.time.IntervalSource;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.monitor.DiskSpaceMonitor;
import com.fendaria.platform_database.database.CgmDatabaseComponent;
import com.fendaria.stubs.keystore.AndroidKeyStoreProvider;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The CGM engine as CgmComponentsBuilder joins it: the transmitter mediator component, the
 * provider made by CgmDataManager.create over the encrypted database, the disk space monitor and
 * the alert manager. Connections are handed to the provider the way TransmitterMediatorPublisher
 * does it: a SessionSnapshot passed to every BleEventListener registered on the component.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CgmEngineTest
{
    private static final TransmitterId TX = new TransmitterId("8G1234");
    /**
     * Every test starts from this fixed system time in seconds; advanceMinutes and direct TimeBase
     * offsets move the clock from here.
     */
    private static final long NOW = 1_700_000_000L;
    /** Transmitter clock = system clock - this offset; the transmitter session began 2 days ago. */
    private static final long TX_CLOCK_OFFSET = NOW - 1_000L - TimeUnit.DAYS.toSeconds(2);
    /**
     * The session start in transmitter time. With the offset above, the transmitter clock reads
     * 173800 at NOW, which is 1000 plus two days.
     */
    private static final TransmitterTime SESSION = new TransmitterTime(1_000L);
    private static final long HOUR = 3600L;

    private CgmDataAccessLayer m_dal;
    private TransmitterMediatorComponent m_component;
    private final TickSource m_ticks = new TickSource();
    private CgmService m_cgm;
    private DiskSpaceMonitor m_diskMonitor;
    /**
     * Alert kinds the provider reported through its alert callback, in order; endOfLifeAlerts
     * empties it as it reads.
     */
    private final List<AlertKind> m_providerAlerts = new ArrayList<>();
    /**
     * Kinds the alert manager reported as active; the latest one is checked as the last alarm to
     * sound.
     */
    private final List<AlertKind> m_sounded = new ArrayList<>();
    /**
     * Transmitter life left, used by connect to set the activation date: with 60 days of a 110-day
     * runtime left, the transmitter was activated 50 days ago.
     */
    private long m_remainingSeconds = TimeUnit.DAYS.toSeconds(60);
    private long m_sequence = 1;
    /** What the next connection reports besides its readings. */
    private CalBounds m_calBounds = null;
    /**
     * Command responses for the next connection only; connect resets this to an empty map once the
     * snapshot is built.
     */
    private CommandResponses m_responses = new CommandResponseMap(Collections.emptyList());
    /**
     * Bytes the disk space monitor sees as free; it reads this field through the provider lambda
     * set in the disk test.
     */
    private long m_freeBytes;

    @Before
    public void setUp()
    {
        // The clock is fixed before anything is created, so records stored during setUp and the
        // start of every test share the same time.
        TimeBase.setFixedTimeSeconds(NOW);
        AndroidKeyStoreProvider.install();
        Context context = RuntimeEnvironment.getApplication();
        m_dal = CgmDataAccessLayer.create(new CgmDatabaseComponent(context, false));
        TechSupportLogger.initialize(m_dal);
        // as CgmApplication stores it at start-up; the phone's Bluetooth is on
        m_dal.getKeyValues().setSensorWarmupDuration(TimeUnit.HOURS.toSeconds(2));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        m_component = (TransmitterMediatorComponent) TransmitterMediatorComponent.create(
                context, new BluetoothEventLogger(m_dal), 1, null, false);
        m_diskMonitor = DiskSpaceMonitor.create(m_ticks);
        // The provider is registered on the same TickSource as the monitor, so one tick reaches
        // both.
        m_cgm = CgmDataManager.create(m_dal, m_component, m_ticks);
        m_cgm.registerCgmAlertUpdateCallback(list -> {
            for (AlertInstanceInformation alert : list.getAlerts())
            {
                m_providerAlerts.add(alert.getAlertKind());
            }
        });
    }

    @After
    public void tearDown()
    {
        // Resets the static TimeBase, clearing the fixed time and every offset a test added.
        TimeBase.reset();
        Log2.initialize(new AndroidLogProxy(false));
    }

    @Test
    public void connectionStoresReadingsAndShowsTheLatestWithItsTrend()
    {
        // Backfill from 600 and 300 seconds ago plus the current reading gives three readings five
        // minutes apart, all inside the last hour.
        connect(SESSION, egv(120, 1.5, AlgorithmState.InCalibration),
                Arrays.asList(backfill(110, 600), backfill(115, 300)));

        SystemTime now = SystemTime.getCurrentSystemTime();
        assertEquals(Arrays.asList(110, 115, 120),
                values(m_cgm.getCgmDataInInterval(now.subtractSeconds(HOUR), now).getGlucoseValues()));
        DisplayGlucose shown = m_cgm.getCurrentDisplayGlucoseRecord();
        assertEquals(120, shown.getEgv());
        // A trend rate of 1.5 should map to the forty-five-degree-up arrow.
        assertEquals(TrendArrow.FortyFiveUp, shown.getTrendArrow());
        assertEquals(EGVDisplayState.EGVAvailable, shown.getDisplayState());
    }

    @Test
    public void glucoseOutsideTheStoredThresholdsAlarmsUntilBackInRange()
    {
        alertManager();
        // The first connection at 120 gives a normal starting point, so each excursion below is a
        // change from in range.
        connect(SESSION, egv(120, 0, AlgorithmState.InCalibration), Collections.emptyList());

        // default settings: urgent low at 55, low at 80, high at 200
        Object[][] excursions = {
                {55, AlertKind.UrgentLowGlucose},
                {80, AlertKind.UserSelectLowGlucose},
                {200, AlertKind.UserSelectHighGlucose}};
        for (Object[] excursion : excursions)
        {
            AlertKind kind = (AlertKind) excursion[1];
            // Each connection is five minutes after the one before, matching the reading interval.
            advanceMinutes(5);
            connect(SESSION, egv((Integer) excursion[0], 0, AlgorithmState.InCalibration), Collections.emptyList());
            // The threshold value itself triggers the alarm: 55, 80 and 200 each alarm exactly at
            // the limit.
            assertEquals(kind.name(), AlertState.AlertStateActiveAlarming, stateOf(kind));
            assertEquals(kind, m_sounded.get(m_sounded.size() - 1));

            advanceMinutes(5);
            // A reading back at 120 must clear the same kind before the next excursion is tried.
            connect(SESSION, egv(120, 0, AlgorithmState.InCalibration), Collections.emptyList());
            assertEquals(kind.name(), AlertState.AlertStateInactive, stateOf(kind));
        }
        // one step inside each threshold raises nothing
        for (int inRange : new int[] {81, 199})
        {
            advanceMinutes(5);
            connect(SESSION, egv(inRange, 0, AlgorithmState.InCalibration), Collections.emptyList());
            for (Object[] excursion : excursions)
            {
                assertEquals(AlertState.AlertStateInactive, stateOf((AlertKind) excursion[1]));
            }
        }
    }

    @Test
    public void calibrationIsQueuedAndMovesTheLocalAlgorithmState()
    {
        alertManager();
        // EGV weight 25 %; meter values above 300 are a low wedge
        m_calBounds = new CalBounds(SystemTime.getCurrentSystemTime(), 25, 300, 40, 40, 400, 0, null);
        connect(SESSION, egv(120, 0, AlgorithmState.InCalibration), Collections.emptyList());

        m_cgm.calibrate(110, SystemTime.getCurrentSystemTime());
        assertEquals(AlgorithmState.CalState_InCalDisplay, m_cgm.getCurrentAlgorithmState());
        // 0.25 * 120 + 0.75 * 110 = 112.5, rounded
        assertEquals(113, m_cgm.getCurrentDisplayGlucoseRecord().getEgv());
        assertEquals(Collections.singletonList(110), queuedCalibrations());
        CgmCommand stored = m_dal.getLatestCommands(1).get(0);
        assertEquals(CommandType.Calibrate, stored.getCommandType());
        assertEquals(CommandState.Pending, stored.getState());

        advanceMinutes(1);
        m_cgm.calibrate(350, SystemTime.getCurrentSystemTime());
        // 350 is above the 300 bound, so the local state moves to the low-wedge display, the
        // display shows the wedge error and its alert alarms.
        assertEquals(AlgorithmState.CalState_LowWedgeDisplay, m_cgm.getCurrentAlgorithmState());
        assertEquals(EGVDisplayState.SensorLowWedgeError, m_cgm.getCurrentDisplayGlucoseRecord().getDisplayState());
        assertEquals(AlertState.AlertStateActiveAlarming, stateOf(AlertKind.SensorLowWedgeError));
        // The wedge calibration is still queued for the transmitter after the first one.
        assertEquals(Arrays.asList(110, 350), queuedCalibrations());

        // a passing meter value ends the wedge error
        advanceMinutes(1);
        m_cgm.calibrate(150, SystemTime.getCurrentSystemTime());
        assertEquals(AlgorithmState.CalState_InCalDisplay, m_cgm.getCurrentAlgorithmState());
        assertEquals(150, m_cgm.getCurrentDisplayGlucoseRecord().getEgv());
        assertEquals(AlertState.AlertStateInactive, stateOf(AlertKind.SensorLowWedgeError));
    }

    @Test
    public void startAndStopSensorAreQueuedAndTheSessionIsTracked()
    {
        // a paired transmitter with no session
        connectWithoutSession();
        SystemTime start = SystemTime.getCurrentSystemTime();
        m_cgm.startSensor(start);
        // Starting the sensor logs a start on the display and queues one StartSensor command as
        // pending before the transmitter has seen it.
        assertEquals(SessionLogType.CGMSessionStartedOnDisplay, m_dal.getLatestSessionRecord().getLogType());
        CgmCommand startCommand = onlyQueuedCommand(CommandType.StartSensor);
        assertEquals(EGVDisplayState.StartUpPeriod, m_cgm.getCurrentDisplayGlucoseRecord().getDisplayState());

        // the transmitter reports the session that this display started
        advanceMinutes(5);
        CommandResponseMap started = new CommandResponseMap(Collections.singletonList(startCommand));
        // The response ties to the queued start command, so the next connection can mark that
        // command as sent.
        started.setResponse(StartSessionResult.createComplete(startCommand, syncTime(),
                SessionLogType.CGMSessionStartedOnTxFromThisDisplay, null, CalibrationType.AutomaticCalibration));
        m_responses = started;
        // The session signature is the start time converted to transmitter time with the same
        // offset, so the engine recognises this session as the one the display started.
        connect(new TransmitterTime(start.getTimeInSeconds() - TX_CLOCK_OFFSET),
                egv(SpecialGlucoseValues.SensorOutOfCal.getValue(), 0, AlgorithmState.SensorWarmup), Collections.emptyList());
        assertEquals(SessionLogType.CGMSessionStartedOnTxFromThisDisplay, m_dal.getLatestSessionRecord().getLogType());
        // The insertion time equals the display's start time, and the queue is emptied once the
        // command has been sent.
        assertEquals(start, m_cgm.getSensorInsertionTime());
        assertTrue(connectionConfig().getCommandQueue().isEmpty());
        assertEquals(CommandState.SentToTransmitter, m_dal.getLatestCommands(1).get(0).getState());

        advanceMinutes(5);
        m_cgm.stopSensor(SystemTime.getCurrentSystemTime());
        assertEquals(SessionLogType.CGMSessionStoppedOnDisplay, m_dal.getLatestSessionRecord().getLogType());
        // Stopping queues one StopSensor command, reports the SensorRemoved alert through the
        // provider and shows the sensor as removed.
        CgmCommand stopCommand = onlyQueuedCommand(CommandType.StopSensor);
        assertTrue(m_providerAlerts.contains(AlertKind.SensorRemoved));
        assertEquals(EGVDisplayState.SensorRemoved, m_cgm.getCurrentDisplayGlucoseRecord().getDisplayState());

        // the transmitter confirms the stop
        advanceMinutes(5);
        CommandResponseMap stopped = new CommandResponseMap(Collections.singletonList(stopCommand));
        stopped.setResponse(StopSessionResult.createComplete(stopCommand, syncTime(), txNow(),
                SessionLogType.CGMSessionStoppedOnTxFromThisDisplay, null, CalibrationType.AutomaticCalibration));
        m_responses = stopped;
        // An unknown signature and a SensorNotActive reading report that no session is running,
        // which clears the insertion time.
        connect(TransmitterTime.Unknown,
                egv(SpecialGlucoseValues.SensorNotActive.getValue(), 0, AlgorithmState.SessionStopped), Collections.emptyList());
        assertEquals(SessionLogType.CGMSessionStoppedOnTxFromThisDisplay, m_dal.getLatestSessionRecord().getLogType());
        assertEquals(SystemTime.Unknown, m_cgm.getSensorInsertionTime());
        assertTrue(connectionConfig().getCommandQueue().isEmpty());
    }

    @Test
    public void transmitterEndOfLifeAlertsFireAtTheirHours()
    {
        // first alert at 720 h left, second at 552 h, each once
        long[] remainingHours = {720, 720, 552, 552};
        AlertKind[] expected = {AlertKind.TransmitterEndOfLifeFirst, null, AlertKind.TransmitterEndOfLifeSecond, null};
        // 720 hours plus 60 seconds is just above the first threshold, so the first connection
        // raises nothing.
        m_remainingSeconds = 720 * HOUR + 60;
        connectWithoutSession();
        assertEquals(Collections.emptyList(), endOfLifeAlerts());
        // Alerts are read after each connection. Worked: 720 h gives the first alert, a second 720
        // h gives none, 552 h gives the second, and a repeat gives none, so each alert fires once
        // as its threshold is reached.
        for (int i = 0; i < remainingHours.length; i++)
        {
            m_remainingSeconds = remainingHours[i] * HOUR;
            connectWithoutSession();
            assertEquals(remainingHours[i] + " h", expected[i] == null ? Collections.emptyList()
                    : Collections.singletonList(expected[i]), endOfLifeAlerts());
        }

        // the last-session alert comes with a sensor start once 20 days or fewer are left
        m_remainingSeconds = TimeUnit.DAYS.toSeconds(21);
        connectWithoutSession();
        m_cgm.startSensor(SystemTime.getCurrentSystemTime());
        assertEquals(Collections.emptyList(), endOfLifeAlerts());
        m_remainingSeconds = TimeUnit.DAYS.toSeconds(20);
        connectWithoutSession();
        m_cgm.startSensor(SystemTime.getCurrentSystemTime());
        assertEquals(Collections.singletonList(AlertKind.TransmitterEndOfLifeFinal), endOfLifeAlerts());
    }

    @Test
    public void diskSpaceMonitorAlarmsBelowEachFreeSpaceBand()
    {
        alertManager();
        long mb = 1024L * 1024L;
        // 100 MB, 20 MB and 20 MB minus half a MB (20447232 bytes) each fall in a different band.
        // Only that band's alert should be alarming after the tick.
        long[] free = {100 * mb, 20 * mb, 20 * mb - mb / 2};
        AlertKind[] expected = {AlertKind.DiskSpaceBelowFirstLimit, AlertKind.DiskSpaceBelowSecondLimit,
                AlertKind.DiskSpaceBelowSevereLimit};
        m_diskMonitor.setDiskSpaceProvider(() -> m_freeBytes);
        for (int i = 0; i < free.length; i++)
        {
            m_freeBytes = free[i];
            // The tick makes the monitor read free space from the provider lambda above and report
            // it to the alert manager.
            m_ticks.tick();
            for (AlertKind kind : expected)
            {
                assertEquals(free[i] + " bytes: " + kind,
                        kind == expected[i] ? AlertState.AlertStateActiveAlarming : AlertState.AlertStateInactive,
                        stateOf(kind));
            }
        }
        assertTrue(m_diskMonitor.isDiskSpaceCriticallyLow());

        // 250 MB clears every band: all three alerts end and the monitor no longer reports
        // critically low space.
        m_freeBytes = 250 * mb;
        m_ticks.tick();
        for (AlertKind kind : expected)
        {
            assertEquals(kind.name(), AlertState.AlertStateInactive, stateOf(kind));
        }
        assertFalse(m_diskMonitor.isDiskSpaceCriticallyLow());
    }

    // ---- helpers -------------------------------------------------------------------------

    /** As CgmComponentsBuilder.build joins it, fed by the provider and the disk space monitor. */
    private AlertService alertManager()
    {
        // Built on the provider, data layer and disk monitor of this test, so alert states it
        // writes can be read through stateOf.
        AlertService alerts = AlertManagerImpl.create(m_cgm, m_dal, m_diskMonitor, shareService());
        // Records only activations, so m_sounded holds alarms that started sounding, not ones that
        // ended.
        alerts.registerAlertCallback(event -> {
            if (event.isActive())
            {
                m_sounded.add(event.getAlertKind());
            }
        });
        return alerts;
    }

    /**
     * ShareServiceComponent, the app's ShareService, is not in the build yet; this stand-in only
     * accepts the alert callback registration that AlertManagerImpl makes.
     */
    private static ShareService shareService()
    {
        // Every method call on the proxy returns null, so only calls with object or void return
        // types can be made on it.
        return (ShareService) Proxy.newProxyInstance(ShareService.class.getClassLoader(),
                new Class<?>[] {ShareService.class}, (proxy, method, args) -> null);
    }

    /** A connection success as TransmitterMediatorPublisher.evConnectionSuccess hands it on. */
    private void connect(TransmitterTime signature, Glucose egv, List<Glucose> backfill)
    {
        SystemTime now = SystemTime.getCurrentSystemTime();
        // Activated on now minus (110 days minus remaining life). For example, 720 h left gives an
        // activation 80 days ago, 110 days less 30.
        TransmitterInfo info = new TransmitterInfo.Builder()
                .setSystemTime(now)
                .setTransmitterId(TX)
                .setDetailsAvailable(true)
                .setMaxRuntimeDays(110)
                .setActivatedOn(now.subtractSeconds(TimeUnit.DAYS.toSeconds(110) - m_remainingSeconds))
                .setSessionTimeDays(10)
                .build();
        SessionSnapshot snapshot = new SessionSnapshotBuilder()
                .setTransmitterInfo(info)
                .setDeviceRecord(new BluetoothDeviceRecord.Builder()
                        .setRecordSystemTime(now).setTransmitterId(TX).build())
                .setTransmitterSyncTime(syncTime())
                .setSessionSignature(signature)
                .setGlucose(egv)
                .setCalBounds(m_calBounds)
                .setCommandResponses(m_responses)
                .setBackfillGlucose(backfill)
                .setBackfillMinStartTime(txNow())
                .setIsTransmitterLowBattery(false)
                .setSessionCalType(CalibrationType.AutomaticCalibration)
                .build();
        // Reset after the snapshot is built, so the command responses a test sets are delivered on
        // this connection only.
        m_responses = new CommandResponseMap(Collections.emptyList());
        // Iterates over a copy, because a listener that registers or unregisters during the
        // callback would otherwise change the list while it is being read.
        for (BleEventListener listener : new ArrayList<>(m_component.m_callbacks))
        {
            listener.evConnectionSuccess(snapshot);
        }
    }

    private void connectWithoutSession()
    {
        // Every session-less connection is five minutes after the previous one.
        advanceMinutes(5);
        connect(TransmitterTime.Unknown,
                egv(SpecialGlucoseValues.SensorNotActive.getValue(), 0, AlgorithmState.SessionStopped), Collections.emptyList());
    }

    private Glucose egv(int value, double trendRate, AlgorithmState state)
    {
        // Each reading gets the next sequence number and the current sync mapping, and belongs to
        // the session that began at SESSION.
        return Glucose.createWithTxData(m_sequence++, state, value, value, trendRate, syncTime(), TX, SESSION, false);
    }

    private Glucose backfill(int value, long secondsAgo)
    {
        SystemTime then = SystemTime.getCurrentSystemTime().subtractSeconds(secondsAgo);
        // Transmitter time is system time minus the clock offset, the same rule txNow uses.
        // Flagging the result as backfill keeps it apart from live readings.
        TransmitterTimeMapping at = new TransmitterTimeMapping(then, new TransmitterTime(then.getTimeInSeconds() - TX_CLOCK_OFFSET));
        return Glucose.createWithTxData(m_sequence++, AlgorithmState.InCalibration, value, value, 0, at, TX, SESSION, true);
    }

    private static TransmitterTime txNow()
    {
        return new TransmitterTime(TimeBase.currentTimeSeconds() - TX_CLOCK_OFFSET);
    }

    private static TransmitterTimeMapping syncTime()
    {
        // Pairs the current system time with the current transmitter time; snapshots and readings
        // use it as their sync point.
        return new TransmitterTimeMapping(SystemTime.getCurrentSystemTime(), txNow());
    }

    private static void advanceMinutes(int minutes)
    {
        // Adds to the TimeBase offset, so every later time read, system and transmitter, moves
        // forward together.
        TimeBase.addTimeOffsetSeconds(TimeUnit.MINUTES.toSeconds(minutes));
    }

    private ConnectionConfig connectionConfig()
    {
        // Reads the provider's connection config from inside the mediator component to inspect its
        // command queue.
        return m_component.m_provider.getConnection();
    }

    private CgmCommand onlyQueuedCommand(CommandType type)
    {
        List<CgmCommand> queue = connectionConfig().getCommandQueue();
        assertEquals(1, queue.size());
        assertEquals(type, queue.get(0).getCommandType());
        // The newest stored command must still be pending, meaning it was queued but not yet sent.
        assertEquals(CommandState.Pending, m_dal.getLatestCommands(1).get(0).getState());
        return queue.get(0);
    }

    private List<Integer> queuedCalibrations()
    {
        List<Integer> bgs = new ArrayList<>();
        for (CgmCommand command : connectionConfig().getCommandQueue())
        {
            if (command.getCommandType() == CommandType.Calibrate)
            {
                // Collects the blood glucose value of each queued calibration, in queue order.
                bgs.add(command.getBg());
            }
        }
        return bgs;
    }

    /** End-of-life kinds dispatched by the provider since the last call. */
    private List<AlertKind> endOfLifeAlerts()
    {
        List<AlertKind> found = new ArrayList<>();
        for (AlertKind kind : m_providerAlerts)
        {
            if (kind.isTransmitterEolAlert())
            {
                found.add(kind);
            }
        }
        // Clears the captured kinds, so each call sees only alerts raised after the previous call.
        m_providerAlerts.clear();
        return found;
    }

    private AlertState stateOf(AlertKind kind)
    {
        for (AlertStateRecord record : m_dal.getAlertStateRecords())
        {
            if (record.getAlertType() == kind)
            {
                return record.getAlertState();
            }
        }
        // A kind with no stored record counts as inactive, so tests can check kinds that have
        // never been raised.
        return AlertState.AlertStateInactive;
    }

    private static List<Integer> values(List<Glucose> readings)
    {
        List<Integer> values = new ArrayList<>();
        for (Glucose g : readings)
        {
            values.add(g.getGlucoseValue());
        }
        return values;
    }

    /** The one IntervalSource shared by the monitor and the provider, as IntervalDispatcher is. */
    private static final class TickSource implements IntervalSource
    {
        private final List<IntervalListener> m_listeners = new ArrayList<>();

        @Override
        public void registerIntervalListener(IntervalListener listener)
        {
            m_listeners.add(listener);
        }

        @Override
        public void unregisterIntervalListener(IntervalListener listener)
        {
            m_listeners.remove(listener);
        }

        void tick()
        {
            // Ticks a copy of the listener list, so a listener may unregister during its own
            // interval callback.
            for (IntervalListener listener : new ArrayList<>(m_listeners))
            {
                listener.evInterval();
            }
        }
    }
}
