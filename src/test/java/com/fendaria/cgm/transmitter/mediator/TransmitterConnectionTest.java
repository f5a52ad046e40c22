package com.fendaria.cgm.transmitter.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;

import com.fendaria.cgm.AndroidAPSEVGCallback;
import com.fendaria.cgm.data.CgmDataAccessLayer;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.SensorCode;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.enums.BluetoothEventType;
import com.fendaria.cgm.provider.CgmDataManager;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.time.IntervalListener;
import com.fendaria.cgm.time.IntervalSource;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.platform_database.database.CgmDatabaseComponent;
import com.fendaria.start.StandInAir;
import com.fendaria.stubs.keystore.AndroidKeyStoreProvider;
import com.fendaria.stubs.transmitter.TransmitterStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The transmitter link as the app joins it (provider, mediator component, communication service),
 * against the transmitter stand-in on Robolectric's Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransmitterConnectionTest
{
    /** What the app writes on a first connection, in order. */
    private static final List<String> FIRST_CONNECTION = Arrays.asList(
            "ChallengeWithTxId", "HashFromDisplay", "KeepConnectionAlive", "SynchronizationRead", "AdvertisingConfig",
            "AppLevelKey", "TxTimeAndSessionSignature", "TransmitterVersion", "FirmwareVersion",
            "TransmitterVersionExtended", "Egv", "CalBounds", "EgvBackfill", "BatteryStatus", "Disconnect");

    private static final String ANDROID_APS_ACTION = "com.fendaria.cgm.AndroidAPSEVGCallback.BROADCAST";

    // Each test takes its own transmitter: the mediator keeps the last reading and the last battery
    // check per transmitter id for the life of the process.
    private static int s_nextId = 10;

    private Application m_app;
    private CgmDatabaseComponent m_database;
    private CgmDataAccessLayer m_dal;
    private CgmService m_provider;
    private ServiceController<BleCommunicationService> m_service;
    private String m_transmitterId;
    private TransmitterStandIn m_transmitter;
    private StandInAir m_air;

    @Before
    public void setUp()
    {
        AndroidKeyStoreProvider.install();
        m_app = RuntimeEnvironment.getApplication();
        m_database = new CgmDatabaseComponent(m_app, false);
        m_dal = CgmDataAccessLayer.create(m_database);
        // As CgmComponentsBuilder.build joins them (the interval ticks play no part here).
        CommunicationLoopControl control = TransmitterMediatorComponent.create(m_app, new BluetoothEventLogger(m_dal), 1, null, false);
        m_provider = CgmDataManager.create(m_dal, control, new IntervalSource()
        {
            @Override
            public void registerIntervalListener(IntervalListener listener)
            {
            }

            @Override
            public void unregisterIntervalListener(IntervalListener listener)
            {
            }
        });
        // As CgmApplication sets them once the components exist (warm-up: two hours).
        m_provider.getKeyValues().setCalibrationEnabled(true);
        m_provider.getKeyValues().setSensorWarmupDuration(7200);

        // The phone ready (permissions granted, Bluetooth on) and a transmitter in its session,
        // whose third reading (108) is taken now; the system ready to run the service.
        m_transmitterId = "8G" + (s_nextId++) + "AB";
        m_air = StandInAir.inSession(m_app, m_transmitterId, 600);
        m_transmitter = m_air.getTransmitter();
        m_service = Robolectric.buildService(BleCommunicationService.class);
        shadowOf(m_app).setComponentNameAndServiceForBindService(new ComponentName(m_app, BleCommunicationService.class),
                m_service.get().onBind(new Intent(m_app, BleCommunicationService.class)));
    }

    @After
    public void tearDown()
    {
        m_air.close();
        m_service.destroy();
        TimeBase.reset();
    }

    @Test
    public void withATransmitterIdTheServiceConnectsRunsTheStepsAndStoresTheReading() throws Exception
    {
        setTransmitterIdAndStartTheService();

        m_air.runUntil(() -> glucose().size() > 0);

        assertEquals(FIRST_CONNECTION, m_transmitter.getRequests());
        assertTrue(payloadOf(BluetoothEventType.ConnectionSuccess).contains("\"m_connectStep\":\"ConnectEnd\""));
        Glucose reading = m_dal.getLatestGlucoseRecord();
        assertEquals(108, reading.getGlucoseValue());
        assertEquals(m_transmitterId, reading.getTransmitterID().toString());
        TransmitterInfo info = m_dal.getTransmitterInfo();
        assertEquals(TransmitterStandIn.TRANSMITTER_VERSION, info.getTransmitterVersion());
        assertEquals(TransmitterStandIn.SOFTWARE_NUMBER, info.getSoftwareNumber());
        assertEquals(TransmitterStandIn.CGM_PROCESSOR_FIRMWARE_VERSION, info.getCgmProcessorFirmwareVersion());
        assertEquals(TransmitterStandIn.BLE_RADIO_FIRMWARE_VERSION, info.getBleRadioFirmwareVersion());
        assertEquals("{\"SV\":305,\"DV\":296,\"Temp\":34,\"Res\":910,\"Runtime\":44}", payloadOf(BluetoothEventType.Battery));
        assertTrue(payloadOf(BluetoothEventType.BondChange).contains("Bonded"));
    }

    @Test
    public void afterAGapTheNextConnectionBackfillsTheMissedReadings() throws Exception
    {
        setTransmitterIdAndStartTheService();
        m_air.runUntil(() -> glucose().size() > 0);

        // Fifteen minutes pass with the phone out of reach: the transmitter takes three readings.
        TimeBase.addTimeOffsetSeconds(900);
        m_transmitter.advanceClock(900);
        m_air.runUntil(() -> glucose().size() == 4);

        // Bonded and known by now: the app key authenticates, no pairing, no version requests.
        assertEquals(Arrays.asList("ChallengeWithAppKey", "HashFromDisplay", "SynchronizationRead",
                "TxTimeAndSessionSignature", "Egv", "CalBounds", "EgvBackfill", "Disconnect"),
                m_transmitter.getRequests().subList(FIRST_CONNECTION.size(), m_transmitter.getRequests().size()));
        List<Glucose> records = glucose();
        List<Integer> values = new ArrayList<>();
        List<Boolean> backfilled = new ArrayList<>();
        for (Glucose record : records)
        {
            values.add(record.getGlucoseValue());
            backfilled.add(record.wasBackfilled());
        }
        assertEquals(Arrays.asList(108, 112, 115, 119), values);
        assertEquals(Arrays.asList(false, true, true, false), backfilled);
        // Five minutes apart on the phone's clock too.
        assertEquals(600, records.get(3).getSystemTimeStamp().getTimeInSeconds() - records.get(1).getSystemTimeStamp().getTimeInSeconds());
    }

    @Test
    public void aSensorStartedInTheAppStartsTheSessionOnTheTransmitter() throws Exception
    {
        m_transmitter.stopSession();
        setTransmitterIdAndStartTheService();
        m_provider.setSensorCode(new SensorCode("5915"));
        long startedAt = m_transmitter.getTransmitterTime();
        m_provider.startSensor(SystemTime.getCurrentSystemTime());

        m_air.runUntil(() -> glucose().size() > 0);

        // The queued command goes out after the versions, followed by a new time and signature.
        List<String> requests = m_transmitter.getRequests();
        int command = requests.indexOf("TransmitterVersionExtended") + 1;
        assertEquals(Arrays.asList("StartSession", "TxTimeAndSessionSignature", "Egv"), requests.subList(command, command + 3));
        assertTrue(Math.abs(m_transmitter.getSessionStart() - startedAt) <= 1);
        // Started with a sensor code, the session calibrates itself.
        assertTrue(m_provider.getKeyValues().isAppInAutoCal());
    }

    @Test
    public void aWrongAuthenticationAnswerEndsTheConnectionAsAConnectionError() throws Exception
    {
        // A transmitter with another id under the same name: its hash of the app's challenge is wrong.
        m_transmitter.setTransmitterId("8G99AB");
        setTransmitterIdAndStartTheService();

        m_air.runUntil(() -> !events(BluetoothEventType.ConnectionError).isEmpty());

        String error = payloadOf(BluetoothEventType.ConnectionError);
        assertTrue(error, error.contains("\"m_connectStep\":\"AuthenticationReceiveReplyToChallenge\""));
        assertTrue(error, error.contains("\"m_failure\":\"Failed hash: "));
        assertTrue(error, error.contains("\"m_warnings\":[\"Failed authentication with Tx ID.\"]"));
        // The app never answers the transmitter's challenge, and neither bonds nor reads glucose.
        assertFalse(m_transmitter.getRequests().contains("HashFromDisplay"));
        assertTrue(events(BluetoothEventType.BondChange).isEmpty());
        assertTrue(glucose().isEmpty());
    }

    @Test
    public void withoutTheLocationPermissionTheServiceIsNotStarted() throws Exception
    {
        shadowOf(m_app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        m_provider.setTransmitterId(new TransmitterId(m_transmitterId));
        m_air.runUntil(() -> !events(BluetoothEventType.BluetoothLocationPermissionNeeded).isEmpty());

        assertNull(shadowOf(m_app).getNextStartedService());
    }

    @Test
    public void turningBluetoothOffIsRecordedAsABluetoothEvent() throws Exception
    {
        setTransmitterIdAndStartTheService();
        // The bond broadcast of the first connection is delivered before the radio goes off.
        m_air.runUntil(() -> glucose().size() > 0 && !events(BluetoothEventType.BondChange).isEmpty());

        // As the phone does: the adapter goes off and the system says so.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        m_app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_ON)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        m_air.runUntil(() -> !events(BluetoothEventType.BluetoothOff).isEmpty());

        // The link stopped with it.
        assertFalse(events(BluetoothEventType.CommunicationStop).isEmpty());
    }

    @Test
    public void androidApsIsSentTheCurrentGlucose() throws Exception
    {
        // As CgmApplication.registerComponents adds it.
        m_provider.registerCgmDataUpdateCallback(new AndroidAPSEVGCallback(m_app, m_provider));
        setTransmitterIdAndStartTheService();

        m_air.runUntil(() -> broadcast(ANDROID_APS_ACTION) != null);

        Intent intent = broadcast(ANDROID_APS_ACTION);
        assertEquals("info.nightscout.androidaps", intent.getPackage());
        assertEquals(108, intent.getIntExtra("displayGlucoseEGV", 0));
        assertEquals(m_transmitterId, intent.getStringExtra("transmitterId"));
        assertEquals(TransmitterStandIn.TRANSMITTER_VERSION, intent.getStringExtra("transmitterVersion"));
    }

    private Intent broadcast(String action)
    {
        for (Intent intent : shadowOf(m_app).getBroadcastIntents())
        {
            if (action.equals(intent.getAction()))
            {
                return intent;
            }
        }
        return null;
    }

    private void setTransmitterIdAndStartTheService()
    {
        m_provider.setTransmitterId(new TransmitterId(m_transmitterId));
        // The app started the service; the system creates it (the bind then delivers its binder).
        Intent started = shadowOf(m_app).getNextStartedService();
        assertEquals(BleCommunicationService.class.getName(), started.getComponent().getClassName());
        m_service.create().startCommand(0, 1);
    }

    private List<Glucose> glucose()
    {
        SystemTime now = SystemTime.getCurrentSystemTime();
        return m_dal.getGlucoseRecords(now.subtractSeconds(7200), now.addMilliseconds(3_600_000L));
    }

    private List<BluetoothEventRecord> events(BluetoothEventType type)
    {
        return m_database.readBluetoothEventRecords(SystemTime.Min, SystemTime.getCurrentSystemTime().addMilliseconds(3_600_000L), type);
    }

    private String payloadOf(BluetoothEventType type)
    {
        List<BluetoothEventRecord> records = events(type);
        assertFalse("no " + type + " event", records.isEmpty());
        return records.get(records.size() - 1).getPayloadString();
    }
}
