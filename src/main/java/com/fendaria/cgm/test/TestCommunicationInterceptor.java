/*
 * Stands between callers and a CommunicationLoopControl target, and lets tests inject connection
 * events as if they came from a transmitter. Most control calls pass straight to the target, but
 * the interceptor registers its own listener on the target and keeps callers' listeners in a local
 * list. The simulate methods rebuild SessionSnapshot or ConnectionError objects from raw test
 * messages and push them into that same intercept listener, so simulated and real events share one
 * route. setTarget must be called before any delegating method, and a connection provider must be
 * set before any simulate call, because each one reads the queued commands and transmitter id from
 * m_provider.getConnection().
 */
package com.fendaria.cgm.test;

import com.fendaria.WebAPI.legal.LegalAgreementsClient;
import com.fendaria.WebAPI.legal.LegalNoticeText;
import com.fendaria.cgm.component_provider.TransmitterMediatorProxy;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.CalibrationType;
import com.fendaria.cgm.test.api.SimCommand;
import com.fendaria.cgm.test.api.SimConnectCreateRequest;
import com.fendaria.cgm.test.api.SimConnectCreateResponse;
import com.fendaria.cgm.test.api.SimTxConnect;
import com.fendaria.cgm.test.api.SimTxConnectError;
import com.fendaria.cgm.test.api.model.database_records.GlucoseRecord;
import com.fendaria.cgm.test.api.model.database_records.MotionDataTestRecord;
import com.fendaria.cgm.tx.message.CalBoundsResponse;
import com.fendaria.cgm.tx.message.CalibrationResponse;
import com.fendaria.cgm.tx.message.FirmwareVersionResponse;
import com.fendaria.cgm.tx.message.PredictiveEgvResponse;
import com.fendaria.cgm.tx.message.SessionInfoResponse;
import com.fendaria.cgm.tx.message.SessionStartResponse;
import com.fendaria.cgm.tx.message.SessionStopResponse;
import com.fendaria.cgm.tx.message.TransmitterVersionResponse;
import com.fendaria.cgm.transmitter.mediator.BleEventListener;
import com.fendaria.cgm.transmitter.mediator.CalBoundsFactory;
import com.fendaria.cgm.transmitter.mediator.CommandResponseMap;
import com.fendaria.cgm.transmitter.mediator.CommandResponses;
import com.fendaria.cgm.transmitter.mediator.CommandResult;
import com.fendaria.cgm.transmitter.mediator.CommunicationLoopControl;
import com.fendaria.cgm.transmitter.mediator.ConnectionConfig;
import com.fendaria.cgm.transmitter.mediator.ConnectionError;
import com.fendaria.cgm.transmitter.mediator.ConnectionErrorBuilder;
import com.fendaria.cgm.transmitter.mediator.ConnectionProvider;
import com.fendaria.cgm.transmitter.mediator.GlucoseFactory;
import com.fendaria.cgm.transmitter.mediator.SessionSnapshot;
import com.fendaria.cgm.transmitter.mediator.SessionSnapshotBuilder;
import com.fendaria.cgm.transmitter.mediator.StartSessionResult;
import com.fendaria.cgm.transmitter.mediator.StopSessionResult;
import com.fendaria.cgm.transmitter.mediator.TransmitterInfoFactory;

import java.util.ArrayList;
import java.util.List;

public class TestCommunicationInterceptor implements TransmitterMediatorProxy {
    private CommunicationLoopControl m_target;
    /**
     * Listener registered on the target; the simulate methods also call it directly, so injected
     * events enter at the same point as events coming from the target.
     */
    private BleEventListener m_interceptCallback = new ConnectionEventForwarder(this);
    /**
     * Callers' listeners are kept here instead of on the target; ArrayList allows the same
     * listener twice, and remove drops only the first match.
     */
    ArrayList<BleEventListener> m_callbacks = new ArrayList<BleEventListener>();
    private ConnectionProvider m_provider;
    /**
     * Reset to zero by enableCommunicationLoop and read through getConnectionErrorCount.
     */
    int m_connectionErrorCount = 0;
    /**
     * Starts at 0 and is returned by getLastConnectionSuccessTime.
     */
    long m_lastConnectionSuccessTime = 0;

    @Override
    public void setTarget(CommunicationLoopControl target) {
        // Detaches the intercept listener from the previous target so it stops delivering events
        // before the new target takes over; a null target argument fails on the registration line.
        if (m_target != null) {
            m_target.unregisterCommunicationCallback(m_interceptCallback);
        }

        m_target = target;
        m_target.registerCommunicationCallback(m_interceptCallback);
    }

    @Override
    public void teardown() {
        // Requires setTarget to have run first, as do all delegating methods.
        m_target.teardown();
    }

    @Override
    public void setConnectionCriteriaProvider(ConnectionProvider provider) {
        // The target gets the provider first; the local copy is what the simulate methods read, so
        // after unsetConnectionCriteriaProvider any simulate call fails on the null provider.
        m_target.setConnectionCriteriaProvider(provider);
        m_provider = provider;

    }

    @Override
    public void unsetConnectionCriteriaProvider() {
        m_target.unsetConnectionCriteriaProvider();
        m_provider = null;
    }

    @Override
    public void registerCommunicationCallback(BleEventListener callback) {
        m_callbacks.add(callback);
    }

    @Override
    public void unregisterCommunicationCallback(BleEventListener callback) {
        m_callbacks.remove(callback);
    }

    @Override
    public boolean isCommunicationLoopEnabled() {
        return m_target.isCommunicationLoopEnabled();
    }

    @Override
    public void enableCommunicationLoop() {
        // The count is cleared before the loop is enabled, so each enable starts from zero.
        m_connectionErrorCount = 0;
        m_target.enableCommunicationLoop();
    }

    @Override
    public void disableCommunicationLoop() {
        m_target.disableCommunicationLoop();
    }

    /**
     * Checks the reported Bluetooth Radio State
     */
    @Override
    public boolean isBluetoothOn() {
        return m_target.isBluetoothOn();
    }

    public void simulateInterval() {
        // Fires only an interval event, with no snapshot or error attached.
        m_interceptCallback.evInterval();
    }

    public SimConnectCreateResponse simulateConnectionCreate(SimConnectCreateRequest request) {

        // Anchors the request's display time to its transmitter time; each queued command's system
        // timestamp is converted through this mapping.
        TransmitterTimeMapping m = new TransmitterTimeMapping(
                new SystemTime(request.getDisplayTime()),
                new TransmitterTime(request.getTransmitterTime()));
        // Commands keep the order of the provider's queue, and the response echoes the mapping's
        // two times in seconds.
        final List<CgmCommand> commands = m_provider.getConnection().getCommandQueue();
        final ArrayList<SimCommand> simulatedCommands = new ArrayList<SimCommand>();
        for (CgmCommand cmd: commands) {
            simulatedCommands.add(createSimCommand(m, cmd));
        }

        return new SimConnectCreateResponse(
                m.getSystemTime().getTimeInSeconds(),
                m.getTransmitterTime().getTimeInSeconds(),
                simulatedCommands);
    }

    public void simulateConnectionSuccess(SimTxConnect message) {
        SessionSnapshot snapshot = getEvConnectionSuccess(message);
        // The success snapshot is delivered before the interval event, so listeners already hold
        // the new state when the interval runs.
        m_interceptCallback.evConnectionSuccess(snapshot);
        m_interceptCallback.evInterval();
    }

    public void simulateConnectionError(SimTxConnectError message) {
        ConnectionError error = getEvConnectionError(message);
        m_interceptCallback.evConnectionError(error);
    }

    public ArrayList<Glucose> getGlucoseList(ArrayList<SimTxConnect> succeses, int fromHistoryCount, int toHistoryCount) {
        // Both bounds are inclusive: from 2 to 4 gives capacity 3 and three entries; from 4 to 3
        // gives an empty list; from 5 to 3 gives capacity -1, which makes the ArrayList
        // constructor throw IllegalArgumentException.
        ArrayList<Glucose> result = new ArrayList<Glucose>(toHistoryCount - fromHistoryCount + 1);

        for (int i = fromHistoryCount; i <= toHistoryCount; i++) {
            // Each entry builds a full snapshot, so every message must carry as many command
            // responses as the provider has queued commands.
            result.add(getEvConnectionSuccess(succeses.get(i)).getGlucose());
        }

        return result;
    }

    private SimCommand createSimCommand(TransmitterTimeMapping mapping, CgmCommand command) {
        // The command's system timestamp is passed together with its converted transmitter time;
        // only Calibrate also carries the bg value, and any other command type throws.
        final TransmitterTime transmitterTime = TransmitterTimeMapping.convertTransmitterTime(mapping, command.getTimestamp());
        SimCommand simCommand;
        switch (command.getCommandType()) {
            case StartSensor:
                simCommand = SimCommand.createStartSensor(command.getTimestamp().getTimeInSeconds(),
                        transmitterTime.getTimeInSeconds());
                break;
            case StopSensor:
                simCommand = SimCommand.createStopSensor(command.getTimestamp().getTimeInSeconds(),
                        transmitterTime.getTimeInSeconds());
                break;
            case Calibrate:
                simCommand = SimCommand.createCalibrate(command.getTimestamp().getTimeInSeconds(),
                        transmitterTime.getTimeInSeconds(), command.getBg());
                break;
            default:
                throw new IllegalArgumentException("Unknown command type: " + command.getCommandType());
        }
        return simCommand;
    }




    /********************************************************************************************/
    /** SIMULATED EVENT DATA PARAMS                                                       */
    /********************************************************************************************/

    private SessionSnapshot getEvConnectionSuccess(SimTxConnect message) {
        final ConnectionConfig connection = m_provider.getConnection();
        // The message's system and transmitter times form the sync mapping used for the glucose,
        // the cal bounds and the command responses.
        final TransmitterTimeMapping syncTime = new TransmitterTimeMapping(
                        new SystemTime(message.getSystemTime()),
                        new TransmitterTime(message.getTransmitterTime()));
        // The session signature is carried as a transmitter time value.
        final TransmitterTime session = new TransmitterTime(message.getSessionSignature());

        final TransmitterInfo info = getTransmitterInfo(connection, message);
        final BluetoothDeviceRecord record = getDeviceRecord(connection);
        PredictiveEgvResponse pegv = new PredictiveEgvResponse(message.getPEgv());
        CalBoundsResponse calBounds = new CalBoundsResponse(message.getCalBounds());

        // A zero first cal-bound error field counts as no cal bounds: null then goes to
        // CalBoundsFactory.create and makes getCalibrationType return ManualCalibration.
        if (calBounds.getCalBoundError0() == 0)
            calBounds = null;
        // Throws IllegalArgumentException when the number of responses differs from the number of
        // queued commands.
        final CommandResponses responses = getCommandResponses(connection, message);
        final boolean lowBattery = message.isTransmitterLowBattery();

        // Backfilled records
        final ArrayList<Glucose> backfilledGlucose = createGlucose(message.getBackfilledRecords());

        // Min backfill start time (accounting for un-backfilled PEGV pair)
        final TransmitterTime minStartBackfillTime = new TransmitterTime(pegv.getTransmitterTime());

        // Diagnostic and motion data are taken from the test request as given
        final SessionSnapshot cgmState = new SessionSnapshotBuilder()
                .setTransmitterInfo(info)
                .setDeviceRecord(record)
                .setTransmitterSyncTime(syncTime)
                .setSessionSignature(session)
                .setGlucose(GlucoseFactory.createWithPredictiveEgvResponse(
                        connection.getTransmitterId(), syncTime, session, pegv))
                .setCalBounds(CalBoundsFactory.create(calBounds, syncTime))
                .setCommandResponses(responses)
                .setIsTransmitterLowBattery(lowBattery)
                .setBackfillGlucose(backfilledGlucose)
                .setBackfillMinStartTime(minStartBackfillTime)
                .setDiagnosticEncryptionInfo(message.getDiagnosticDataEncryptionMessage())
                .setDiagnosticManifest(message.getDiagnosticDataManifestMessage())
                .setDiagnosticData(message.getDiagnosticData(),
                        new TransmitterTime(message.getDiagnosticDataStartTime()),
                        new TransmitterTime(message.getDiagnosticDataEndTime()))

                .setMotionData(transformMotionTestRecord(message.getMotionDataRecords()),
                        new TransmitterTime(message.getMotionDataStartTime()),
                        new TransmitterTime(message.getMotionDataEndTime()))
                .setSessionCalType(getCalibrationType(calBounds))

                .build();

        return cgmState;
    }

    /**
     * A null list gives an empty result; each test record is copied field by field, with its end
     * ticks wrapped as a TransmitterTime.
     */
    private static List<MotionDataRecord> transformMotionTestRecord(List<MotionDataTestRecord> motionDataTestRecords) {
        List<MotionDataRecord> motionDataRecords = new ArrayList<MotionDataRecord>();

        if (motionDataTestRecords != null) {
            for (int i = 0; i < motionDataTestRecords.size(); i++) {
                MotionDataRecord record = new MotionDataRecord(motionDataTestRecords.get(i).getRecordType(),
                        motionDataTestRecords.get(i).getTransmitterId(), motionDataTestRecords.get(i).getMotionTime()
                        , motionDataTestRecords.get(i).getStepCount(), motionDataTestRecords.get(i).getErrorCode(),
                        motionDataTestRecords.get(i).getNoActivity(), motionDataTestRecords.get(i).getLowActivity(),
                        motionDataTestRecords.get(i).getHighActivity(),
                        new TransmitterTime(motionDataTestRecords.get(i).getEndTimeTicks()), motionDataTestRecords.get(i).getendReferenceTime());

                motionDataRecords.add(record);
            }
        }
        return motionDataRecords;
    }

    /**
     * The list must not be null, since the for-each loop would fail on it.
     */
    private ArrayList<Glucose> createGlucose(List<? extends GlucoseRecord> backfilledRecords) {
        final ArrayList<Glucose> result = new ArrayList<Glucose>();

        for (GlucoseRecord r: backfilledRecords) {
            // The algorithm state is converted by enum name, so a name absent from AlgorithmState
            // makes valueOf throw IllegalArgumentException; each record gets its own time mapping
            // from its own timestamps.
            Glucose glucose = Glucose.createWithTxData(r.getSequenceNumber(),
                    AlgorithmState.valueOf(r.getAlgorithmState().name()),
                    r.getGlucoseValue(),
                    r.getPredictedGlucoseValue(),
                    r.getTrendRate(),
                    new TransmitterTimeMapping(
                            new SystemTime(r.getSystemTimestamp()),
                            new TransmitterTime(r.getTransmitterTimeStamp())),
                    new TransmitterId(r.getTransmitterID()),
                    new TransmitterTime(r.getSessionSignature()),
                    r.wasBackfilled());
            result.add(glucose);
        }

        return result;
    }


    /**
     * Responses are paired with commands by position: for a queue of StartSensor then Calibrate,
     * responses[0] is parsed as SessionStartResponse and responses[1] as CalibrationResponse.
     */
    private CommandResponses getCommandResponses(ConnectionConfig connection, SimTxConnect message) {
        final TransmitterTimeMapping syncTime = new TransmitterTimeMapping(
                new SystemTime(message.getSystemTime()),
                new TransmitterTime(message.getTransmitterTime()));
        final List<CgmCommand> commands = connection.getCommandQueue();
        final byte[][] responses = message.getCommandResponses();
        if (responses.length != commands.size()) throw new IllegalArgumentException("Mismatched simulated command responses to queued commands: expected=" + responses.length + ", actual=" + commands.size());

        // The map starts from the queued commands, and each case below attaches a completed result
        // to its command.
        final CommandResponseMap map = new CommandResponseMap(commands);
        int resultIndex = 0;
        for (CgmCommand command : commands) {
            final CgmCommand.CommandType type  = command.getCommandType();
            switch (type) {
                case StartSensor:{
                    final SessionStartResponse sessionStartMsg = new SessionStartResponse(responses[resultIndex]);
                    // The start response's application status code is mapped to a log type through
                    // LegalNoticeText; the raw response bytes are kept with the result.
                    map.setResponse(
                            StartSessionResult.createComplete(command,
                                    syncTime,
                                    LegalNoticeText.getStartSessionLogType(sessionStartMsg.getApplicationStatusCode()),
                                    sessionStartMsg.getRawBytes(),
                                    null));
                    break;}
                case StopSensor:{
                    final SessionStopResponse sessionStopMsg = new SessionStopResponse(responses[resultIndex]);
                    map.setResponse(
                            StopSessionResult.createComplete(command,
                                    syncTime,
                                    new TransmitterTime(sessionStopMsg.getSensorStopTime()),
                                    LegalNoticeText.getStopSessionLogType(sessionStopMsg.getApplicationStatusCode()),
                                    sessionStopMsg.getRawBytes(),
                                    null));
                    break;}
                case Calibrate:{
                    final CalibrationResponse calibrationMsg = new CalibrationResponse(responses[resultIndex]);
                    map.setResponse(
                            CommandResult.createComplete(command,
                                    syncTime,
                                    LegalAgreementsClient.getMeterEntryType(calibrationMsg.getApplicationStatusCode()),
                                    calibrationMsg.getRawBytes()));
                    break;}
                default:
                    // Other command types get no response, but the index still advances below, so
                    // later commands stay paired with their own byte arrays.
                    break;
            }
            resultIndex++;
        }

        return map;
    }

    private ConnectionError getEvConnectionError(SimTxConnectError message) {
        final ConnectionConfig connection = m_provider.getConnection();
        // Only the current connection's transmitter id and the message's unrecoverable flag and
        // status code go into the error.
        ConnectionError error = new ConnectionErrorBuilder()
                .setTransmitterId(connection.getTransmitterId())
                .setIsTransmitterUnrecoverableError(message.isTransmitterUnrecoverableError())
                .setTransmitterStatusCode(message.getTransmitterStatusCode())
                .createEvConnectionError();
        return error;
    }

    private BluetoothDeviceRecord getDeviceRecord(ConnectionConfig connection) {
        // Record time and authentication time both take the current system time at the moment of
        // the call; the address and both keys are fixed literals.
        BluetoothDeviceRecord record = new BluetoothDeviceRecord.Builder()
                .setRecordSystemTime(SystemTime.getCurrentSystemTime())
                .setTransmitterId(connection.getTransmitterId())
                .setDeviceAddress("FF:FF:FF:FF:FF:FF")
                .setAppAuthenticationPrimaryKey("1234567890123456")
                .setAppAuthenticationSecondaryKey("1234567890123456")
                .setAppAuthenticationTimestamp(SystemTime.getCurrentSystemTime())
                .build();
        return record;
    }

    private TransmitterInfo getTransmitterInfo(ConnectionConfig connection, SimTxConnect message) {
        final TransmitterInfo known = connection.getTransmitterInfo();
        // Known details are reused as they are; only when none are available is the info rebuilt
        // from the three version responses in the message.
        if (known.isDetailsAvailable()) return known;

        final TransmitterVersionResponse txVersionMsg = new TransmitterVersionResponse(message.getTransmitterVersion());
        final SessionInfoResponse txVersionExtendedMsg = new SessionInfoResponse(message.getTransmitterVersionExtended());
        final FirmwareVersionResponse firmwareVersionMsg = new FirmwareVersionResponse(message.getFirmwareVersion());
        final TransmitterInfo simulated =
                TransmitterInfoFactory.create(known.getTransmitterId(),
                        new TransmitterTimeMapping(
                                new SystemTime(message.getSystemTime()),
                                new TransmitterTime(message.getTransmitterTime())),
                        txVersionMsg,
                        txVersionExtendedMsg,
                        firmwareVersionMsg);
        return simulated;
    }

    public int getConnectionErrorCount() {
        return m_connectionErrorCount;
    }

    public long getLastConnectionSuccessTime() { return m_lastConnectionSuccessTime; }

    private CalibrationType getCalibrationType(CalBoundsResponse calBounds) {
        // Both null bounds and an autoCalibration of 0 give ManualCalibration; any other value,
        // for example 1, gives AutomaticCalibration.
        if(calBounds == null) {
            return CalibrationType.ManualCalibration;
        }
        if (calBounds.getAutoCalibration() == 0) {
            return CalibrationType.ManualCalibration;
        }
        return CalibrationType.AutomaticCalibration;
    }

}
