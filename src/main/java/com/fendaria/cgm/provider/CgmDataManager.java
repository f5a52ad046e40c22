/*
 * Acts as the central glucose-monitoring service: it loads persisted session, transmitter,
 * calibration and alert data from CgmDatabase, registers itself with the communication mediator
 * and the interval source, and turns user actions and transmitter events into database writes, a
 * new LocalAlgorithmState, queued transmitter commands, and notifications to registered listeners.
 * User actions are startSensor, stopSensor, calibrate and setTransmitterId. A successful
 * connection flows through syncEvConnectionSuccess into receiveConnectionCompleteData, which
 * stores glucose and calibration bounds and then collects and dispatches alerts. Interval ticks
 * flow through syncEvInterval into checkForBleTimeOut, and radio changes flow through
 * syncEvBluetoothRadioChange into a delayed timer check. Most entry points are synchronized on the
 * instance, so listener callbacks run while that lock is held.
 */
package com.fendaria.cgm.provider;

import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.CgmData;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.DisplayGlucose;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.model.SensorCode;
import com.fendaria.cgm.model.SensorCodeInfo;
import com.fendaria.cgm.model.SmoothGlucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.TxDataHeaderRecord;
import com.fendaria.cgm.model.TxDownloadRecord;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.BluetoothRadioState;
import com.fendaria.cgm.model.enums.CalibrationType;
import com.fendaria.cgm.model.enums.EGVDisplayState;
import com.fendaria.cgm.model.enums.MeterEntryType;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TransmitterDataType;
import com.fendaria.cgm.model.enums.UserEventSubType;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.cgm.tech_support_logger.TransmitterBatteryMonitor;
import com.fendaria.cgm.time.IntervalSource;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.cgm.transmitter.mediator.BleEventListener;
import com.fendaria.cgm.transmitter.mediator.CommandResponses;
import com.fendaria.cgm.transmitter.mediator.CommunicationLoopControl;
import com.fendaria.cgm.transmitter.mediator.ConnectionError;
import com.fendaria.cgm.transmitter.mediator.SessionSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Instances come only from create. The constructor runs initialize, so a new manager is already
 * registered with the mediator and the interval source, and teardown is what removes those
 * registrations.
 */
public final class CgmDataManager implements CgmService {
    static final TimeSpan START_TIMESPAN_FOR_TRANSMITTER_EOL_PAIR_NEW = new TimeSpan(240, 0, 0);
    static final TimeSpan START_TIMESPAN_FOR_TRANSMITTER_EOL_LAST_SESSION_ALERT = new TimeSpan(480, 0, 0);
    static final TimeSpan START_TIMESPAN_FOR_TRANSMITTER_SECOND_EOL_ALERT = new TimeSpan(552, 0, 0);
    static final TimeSpan START_TIMESPAN_FOR_TRANSMITTER_FIRST_EOL_ALERT = new TimeSpan(720, 0, 0);
    /**
     * 10 minutes is 600 seconds, plus 30 gives 630 seconds. hasDataGap reports a gap only when the
     * latest EGV record is strictly older than this.
     */
    static final long TIMESPAN_FOR_DATA_GAP = TimeUnit.MINUTES.toSeconds(10) + 30;
    /**
     * Package-visible database handle; every persisted read and write in this class goes through
     * it, and getKeyValues reads settings from it on each call.
     */
    final CgmDatabase m_dal;
    CommandQueue m_commandHandler;
    private final CommunicationLoopControl m_txMediator;
    private final IntervalSource m_intervalSource;
    private SessionStateTracker m_sensorSessionTracker;
    private LocalAlgorithmState m_currentAlgorithmState;
    /**
     * Earliest glucose record of the current session in a calibration or warmup state. It is
     * seeded in initializeCurrentStateInfoFromDal and only ever moved to an earlier record by
     * computeEarliestInCalGlucoseRecord. While it is null, checkForOnDuoAlert yields nothing.
     */
    private Glucose m_firstGlucoseRecordInCurentSession;
    /**
     * Lets reScheduleTimer skip cancelling on its very first call, when no timer has been created
     * yet.
     */
    private boolean m_initialAttempt = true;
    private AlertEvaluator m_alertGenerator;
    private final ArrayList<CgmDataListener> m_cgmDataUpdateCallbacks = new ArrayList<CgmDataListener>();
    private Timer m_timer;
    /**
     * Newest user calibration. calibrate shifts the old value into m_previousMeter before
     * replacing it, and both are fed to LocalAlgorithmState.computeNewLocalAlgorithmState.
     */
    private Meter m_newMeter = null;
    private Meter m_previousMeter = null;
    /**
     * State that was current before the latest replacement in calibrate,
     * receiveConnectionCompleteData or handleTransmitterUnrecoverableError. It is exposed through
     * getPreviousStateInfo and is null until the first such change and again after
     * setTransmitterId.
     */
    private LocalAlgorithmState m_previousAlgorithmState = null;
    private ArrayList<AlertListener> m_alertCallbacks = new ArrayList<AlertListener>();
    /**
     * Calibrations entered during the current session, treated as oldest first:
     * initializeMetersFromDatabase takes the last entry as the newest meter.
     */
    private ArrayList<Meter> m_metersFromUser = new ArrayList<Meter>();
    /**
     * Indexed by schedule: getActiveAlertSettings reads index 1 when that schedule is active and
     * index 0 otherwise. Both caches are reloaded from the database after every update.
     */
    private List<AlertSettings> m_alertSettings;
    private List<DexAlertSchedule> m_alertSchedules;
    private CgmConnectionProvider m_criteriaProvider;
    /**
     * Created during field initialization with this, before the constructor body runs; initialize
     * registers this same object with both the mediator and the interval source, and teardown
     * unregisters it from both.
     */
    private BleEventListener m_communicationCallback = new ConnectionEventForwarder(this);
    TransmitterInfo m_currentTransmitterInfo = null;
    SensorCodeInfo m_currentSensorCodeInfo = null;
    BluetoothDeviceRecord m_currentDeviceRecord = null;
    private ArrayList<AlertSettingsListener> m_alertSettingsUpdateCallbacks = new ArrayList<>();
    /**
     * Starting at SystemTime.Min makes the elapsed time in checkForBleTimeOut exceed the 5 minute
     * threshold until a first connection is recorded; setTransmitterId resets it the same way.
     */
    private SystemTime m_latestSuccessfulConnectionTime = SystemTime.Min;
    /**
     * Set by handleTransmitterUnrecoverableError and cleared only by setTransmitterId. While it is
     * set, getCurrentDisplayGlucoseRecord skips the pairing states and hands the failure to the
     * resolver.
     */
    private boolean m_hasTransmitterFailed = false;
            private TransmitterBatteryMonitor m_transmitterBatteryMonitor;
    /**
     * Lower bound handed to the packet criteria. It is Zero after initialize, Unknown after a
     * transmitter change, and the snapshot's backfill start after each successful connection.
     */
    private TransmitterTime m_minBackfillTime = TransmitterTime.Zero;

    /**
     * The three collaborators are stored before initialize runs, because initialize immediately
     * reads the database and registers with the mediator and the interval source.
     */
    private CgmDataManager(CgmDatabase dal, CommunicationLoopControl comm,
                           IntervalSource intervalSource) {
        m_dal = dal;
        m_txMediator = comm;
        m_intervalSource = intervalSource;
        initialize();
    }

    public static CgmService create(CgmDatabase dal, CommunicationLoopControl comm,
                                    IntervalSource intervalSource) {
        return new CgmDataManager(dal, comm, intervalSource);
    }

    /**
     * Order matters here: the session tracker must exist before initializeCurrentStateInfoFromDal
     * and initializeMetersFromDatabase query it. The transmitter info must also be resolved,
     * defaulted if needed, before the criteria setters read getTransmitterId.
     */
    public synchronized void initialize() {
        m_alertGenerator = new AlertEvaluator(this);
        m_sensorSessionTracker = new SessionStateTracker(this);
        initializeCurrentStateInfoFromDal();
        m_currentTransmitterInfo = m_dal.getTransmitterInfo();
        m_currentSensorCodeInfo = m_dal.getSensorCodeInfo();
        m_currentDeviceRecord = m_dal.getLatestBluetoothDeviceRecord();
        // Built after the tracker and the stored state are loaded. Nothing is queued until
        // startSensor, stopSensor or calibrate is called.
        m_commandHandler = new CommandQueue(this);
        initializeMetersFromDatabase();
        m_alertSettings = m_dal.getAlertSettings();
        m_alertSchedules = m_dal.getAlertSchedules();
        m_criteriaProvider = new CgmConnectionProvider(this);
        // The criteria provider is attached now, but its packet, motion and diagnostic criteria
        // are filled in only below, once a transmitter id is guaranteed.
        m_txMediator.registerCommunicationCallback(m_communicationCallback);
        m_txMediator.setConnectionCriteriaProvider(m_criteriaProvider);
        //Initialize the current transmitter info and device record with a
        //default info, if none has been stored yet.
        if (m_currentTransmitterInfo == null) {
            // A placeholder transmitter id is persisted so that m_currentTransmitterInfo is
            // non-null from here on. While this default id is set, startServices and
            // syncEvInterval do not enable the communication loop, and checkForPairingFailedAlert
            // raises nothing.
            TransmitterId defaultTransmitterId = TransmitterId.getDefaultId();
            SystemTime now = SystemTime.getCurrentSystemTime();
            m_currentTransmitterInfo =
                    new TransmitterInfo.Builder()
                            .setSystemTime(now)
                            .setTransmitterId(defaultTransmitterId)
                            .build();

            m_currentDeviceRecord =
                    new BluetoothDeviceRecord.Builder()
                            .setRecordSystemTime(now)
                            .setTransmitterId(defaultTransmitterId)
                            .build();

            m_dal.writeTransmitter(m_currentTransmitterInfo, m_currentDeviceRecord);
        }
        // At startup the backfill lower bound is Zero, whereas setTransmitterId uses Unknown for a
        // freshly entered transmitter.
        m_minBackfillTime = TransmitterTime.Zero;
        m_criteriaProvider.setPacketCriteria(m_dal, getTransmitterId(), m_minBackfillTime);
        m_criteriaProvider.setMotionDataCriteria(m_dal, getTransmitterId());
        m_criteriaProvider.setDiagnosticDataCriteria(m_dal, getTransmitterId());
        m_intervalSource.registerIntervalListener(m_communicationCallback);
        //Create the transmitter battery monitor with the key values and register for ticks
        m_transmitterBatteryMonitor = new TransmitterBatteryMonitor(getKeyValues());
        // The monitor receives interval ticks from now on and gets battery values in
        // syncEvConnectionSuccess; teardown unregisters it.
        m_intervalSource.registerIntervalListener(m_transmitterBatteryMonitor);
    }


    /**
     * Without a started session the meter list and both meter fields keep their existing values.
     * Otherwise the session's calibrations are reloaded: for records [a, b, c], m_newMeter becomes
     * c and m_previousMeter becomes b. With a single record, m_previousMeter stays null.
     */
    private void initializeMetersFromDatabase() {
        if (!m_sensorSessionTracker.isSessionStarted()) {
            return;
        }
        SystemTime startTime = m_sensorSessionTracker.getSessionStartTime();
        SystemTime endTime = SystemTime.getCurrentSystemTime();
        // Wrapping the result in a new ArrayList means later add and clear calls on
        // m_metersFromUser change only this class's own copy.
        m_metersFromUser = new ArrayList<Meter>(m_dal.getCalibrationRecords(startTime, endTime));
        m_newMeter = null;
        m_previousMeter = null;
        if (!m_metersFromUser.isEmpty()) {
            m_newMeter = m_metersFromUser.get(m_metersFromUser.size() - 1);
        }
        if (m_metersFromUser.size() > 1) {
            m_previousMeter = m_metersFromUser.get(m_metersFromUser.size() - 2);
        }
    }


    /**
     * Maps the tracker's persisted session state to the starting LocalAlgorithmState. For None,
     * m_currentAlgorithmState is left as it is. For a session running on the transmitter, the
     * state is rebuilt from the latest stored glucose and calibration bounds.
     */
    private void initializeCurrentStateInfoFromDal() {
        switch (m_sensorSessionTracker.getSessionState()) {
            case None:
                return;
            case NotTrackingASession:
            case SessionStoppedOnDisplay:
                m_currentAlgorithmState = LocalAlgorithmState.createStopSessionState(m_sensorSessionTracker);
                return;
            case SessionStartedOnDisplay:
                m_currentAlgorithmState = LocalAlgorithmState.createStartSessionState(m_sensorSessionTracker);
                return;
            case TrackingSessionOnTransmitter:
                Glucose latestGlucoseRecord = m_dal.getLatestGlucoseRecord();

                // determine if this is an on duo alert eligible user
                if (!m_dal.getKeyValues().hasShownOnDuoInfo()) {
                    //from the session start until now, find the first glucose record in cal or warmup
                    CgmData cgmDataInCurrentSession = m_dal.getCgmDataInInterval
                            (m_sensorSessionTracker.getSessionSignature().getSystemTime(), SystemTime.getCurrentSystemTime());
                    // The loop keeps the first match in the order the database returns the records
                    // and stops there. If no record is in a calibration or warmup state, the field
                    // stays null.
                    for (Glucose g : cgmDataInCurrentSession.getGlucoseValues()) {
                        if (isAlgorithmStateInCalOrWarmup(g.getAlgorithmState())) {
                            m_firstGlucoseRecordInCurentSession = g;
                            break;
                        }
                    }
                }

                // When no calibration bounds have been stored yet, defaults are used so the state
                // object always gets a non-null CalBounds.
                CalBounds latestCalBoundsRecord = m_dal.getLatestCalBoundsRecord();
                if (latestCalBoundsRecord == null) {
                    latestCalBoundsRecord = CalBounds.getDefault();
                }
                // A mismatch between the record's session start and the tracked session is only
                // logged; the state is still built from this record.
                if (!latestGlucoseRecord.getSessionStartTime().equals(
                        m_sensorSessionTracker.getSessionSignature().getTransmitterTime())) {
                    String message = " Glucose record timestamp does not match that of session: Glucose = " + latestGlucoseRecord +
                            "session timestamp = " + m_sensorSessionTracker.getSessionSignature();
                    TechSupportLogger.logStateCheckInformation(message);
                }
                m_currentAlgorithmState = new LocalAlgorithmState(latestGlucoseRecord, latestCalBoundsRecord, m_sensorSessionTracker);
                return;
            default:
                // Reached only for a session state value that none of the cases above lists.
                throw new IllegalStateException("Unknown session state: " + m_sensorSessionTracker.getSessionState());
        }
    }

    /**
     * @return dal object
     */
    final CgmDatabase getDal() {
        return m_dal;
    }

    /**
     * Exactly four algorithm states count as calibration or warmup; the ON DUO eligibility logic
     * depends on this set.
     */
    private boolean isAlgorithmStateInCalOrWarmup(AlgorithmState algoState) {
        return (algoState == AlgorithmState.InCalibration || algoState == AlgorithmState.CalibrationRequest ||
                algoState == AlgorithmState.OutlierCalibrationRequest || algoState == AlgorithmState.SensorWarmup);
    }

    @Override
    public synchronized void teardown() {
        m_txMediator.unregisterCommunicationCallback(m_communicationCallback);
        m_intervalSource.unregisterIntervalListener(m_communicationCallback);
        m_intervalSource.unregisterIntervalListener(m_transmitterBatteryMonitor);
    }

    /**
     * Returns a new CgmData over a fresh list copy, so callers can reorder or trim the readings
     * without altering the list held by the database's result.
     */
    @Override
    public synchronized CgmData getCgmDataInInterval(SystemTime startTime, SystemTime endTime) {
        CgmData cgmData = m_dal.getCgmDataInInterval(startTime, endTime);
        ArrayList<Glucose> copyOfReadings = new ArrayList<Glucose>(cgmData.getGlucoseValues());
        return new CgmData(copyOfReadings);
    }

    @Override
    public synchronized List<SmoothGlucose> getSmoothedCgmDataInInterval(SystemTime startTime, SystemTime endTime, boolean updateGlucose) {
        CgmData cgmData = m_dal.getCgmDataInInterval(startTime, endTime);
        ArrayList<Glucose> copyOfReadings = new ArrayList<>(cgmData.getGlucoseValues());
        // The list copy and the updateGlucose flag are passed to the smoothing helper along with
        // the database, and its result is returned as is.
        return android.analytics.GlucoseAnalyticsLogger.smooth(m_dal, copyOfReadings, updateGlucose);
    }

    @Override
    public synchronized TransmitterInfo getTransmitterInfo() {
        return m_currentTransmitterInfo;
    }

    @Override
    public synchronized List<UserEvent> getUserEvents(SystemTime startTime, SystemTime endTime) {
        return m_dal.getUserEvents(startTime, endTime, false);
    }

    /**
     * Checks run in a fixed order: Bluetooth off wins over everything, then the pairing states,
     * which apply only while no transmitter data has arrived and no failure is flagged, and only
     * then the resolver. For example, if the info was stamped 100 seconds ago and that is within
     * TIME_SPAN_FOR_PAIRING_FAILED, the result is TransmitterPairing.
     */
    @Override
    public synchronized DisplayGlucose getCurrentDisplayGlucoseRecord() {

        //Translate the information retrieved from the CGM service to the data needed
        // for display.
        GlucoseDisplayResolver glucoseResolver =
                new GlucoseDisplayResolver(m_sensorSessionTracker);

        if (!m_txMediator.isBluetoothOn()) {
            return DisplayGlucose.createDisplayGlucoseForBluetoothOff();
        }

        // Details become available only once a connection has stored real transmitter information.
        // The pairing clock starts at the system time stamped on the info by initialize or
        // setTransmitterId.
        if (!m_currentTransmitterInfo.isDetailsAvailable() && !m_hasTransmitterFailed) {
            SystemTime transmitterSystemTime= m_currentTransmitterInfo.getSystemTime();
            if (SystemTime.getCurrentSystemTime().subtract(transmitterSystemTime).getSeconds() >
                    TIME_SPAN_FOR_PAIRING_FAILED.getSeconds()) {
                return new DisplayGlucose(EGVDisplayState.TransmitterNotFound);
            } else {
                return new DisplayGlucose(EGVDisplayState.TransmitterPairing);
            }
        } else {
            return glucoseResolver.resolveDisplayGlucose(m_currentAlgorithmState,
                    m_hasTransmitterFailed, m_currentTransmitterInfo);
        }
    }

    /**
     * Returns SystemTime.Unknown when no session is started; hasWarmupEnded builds its result on
     * this value.
     */
    @Override
    public synchronized SystemTime getSensorInsertionTime() {
        if (!m_sensorSessionTracker.isSessionStarted()) {
            return SystemTime.Unknown;
        } else {
            return m_sensorSessionTracker.getSessionStartTime();
        }
    }

    /**
     * Rebuilds the last calibration from the current calibration bounds rather than from
     * m_metersFromUser, so a calibration the transmitter reports is also returned. A last BG of 0
     * or a missing time counts as no calibration, and the result is null.
     */
    @Override
    public synchronized Meter getLastCalibration() {
        CalBounds calBounds = m_currentAlgorithmState.getCalBounds();

        if (calBounds == null) {
            return null;
        }

        if (calBounds.getLastBg() == 0 || calBounds.getLastCalibrationTime() == null) {
            return null;
        }

        return new Meter(calBounds.getLastBg(), MeterEntryType.SentToTransmitterResponseUnknown,
                calBounds.getLastCalibrationTime(), m_currentTransmitterInfo.getTransmitterId());
    }

    @Override
    public synchronized List<Meter> getMetersFromCurrentSession() {
        // Read-only view over the live list: later add and clear calls show through it.
        // setTransmitterId swaps in a new list, though, so views taken earlier keep showing the
        // old meters.
        return Collections.unmodifiableList(m_metersFromUser);
    }

    /**
     * The tracker is updated first so that createStartSessionState sees the new session. Default
     * bounds are persisted so that a later reload does not bring back the prior sensor's
     * calibration. The final end-of-life check and listener refresh come last.
     */
    @Override
    public synchronized void startSensor(SystemTime now) {
        // Update the sensor state
        m_sensorSessionTracker.startSensor(now);
        // Queue the start command for the transmitter
        m_commandHandler.queueStartCommand(now);
        // Remove (stale) calibrations from the prior sensor
        m_metersFromUser.clear();
        // Reset the algorithm state for the new session
        m_currentAlgorithmState = LocalAlgorithmState.createStartSessionState(m_sensorSessionTracker);

        // clear calBounds for the new session
        m_dal.writeCalBoundsRecord(CalBounds.getDefault());

        checkForLastSensorSession();

        // Notify listeners
        updateListenersOnNewData();
    }

    /**
     * The end-of-life result is dispatched even when empty, and dispatchAlerts still calls every
     * alert listener in that case.
     */
    private void checkForLastSensorSession() {
        ExpiryAlertChecker expiryAlertChecker = new ExpiryAlertChecker(m_currentTransmitterInfo);
        ArrayList<AlertInstanceInformation> list = expiryAlertChecker.checkFinalEndOfLife(getKeyValues());
        dispatchAlerts(list);
    }

    /**
     * Mirrors startSensor, with one difference in order: data listeners are refreshed before the
     * SensorRemoved alert is dispatched.
     */
    @Override
    public synchronized void stopSensor(SystemTime now) {
        m_sensorSessionTracker.stopSensor(now);
        m_commandHandler.queueStopCommand(now);
        m_currentAlgorithmState = LocalAlgorithmState.createStopSessionState(m_sensorSessionTracker);
        //clear calBounds if user stop the session
        m_dal.writeCalBoundsRecord(CalBounds.getDefault());

        m_metersFromUser.clear();
        updateListenersOnNewData();

        AlertInstanceInformation sensorRemovedAlert = new AlertInstanceInformation(AlertKind.SensorRemoved);
        ArrayList<AlertInstanceInformation> removeList = new ArrayList<AlertInstanceInformation>();
        removeList.add(sensorRemovedAlert);
        dispatchAlerts(removeList);
    }

    /**
     * Runs in this order: shift the meters, persist the meter, derive the new state, write a
     * glucose record stamped at the calibration time, queue the transmitter command, then dispatch
     * alerts. For example, after entering 120 and then 140, m_previousMeter holds the 120 meter
     * and m_newMeter holds the 140 meter.
     */
    @Override
    public synchronized void calibrate(int meterReading, SystemTime lastCalTimeSysTime) {
        m_previousMeter = m_newMeter;
        m_newMeter = new Meter(meterReading, MeterEntryType.UserEntered, lastCalTimeSysTime, getTransmitterId());
        m_metersFromUser.add(m_newMeter);
        //Store this calibration in the database
        m_dal.writeCalibrationRecord(m_newMeter);
        // The prior state is saved before it is replaced, so getPreviousStateInfo returns the
        // state from before this calibration while the evaluator collects alerts below.
        m_previousAlgorithmState = m_currentAlgorithmState;
        m_currentAlgorithmState = LocalAlgorithmState.computeNewLocalAlgorithmState(
                m_currentAlgorithmState, m_previousMeter, m_newMeter);
        // The stored record takes its algorithm state and value from the freshly computed local
        // state, marks the predicted value unavailable, and copies the trend rate and session
        // start from the current EGV record.
        Glucose calibratedGlucose = new Glucose(m_currentAlgorithmState.getLocalAlgorithmState(),
                m_currentAlgorithmState.getLocalEgv(), SpecialGlucoseValues.PredictedEgvUnavailable.getValue(),
                m_currentAlgorithmState.getEgvRecord().getTrendRate(), lastCalTimeSysTime,
                m_currentTransmitterInfo.getTransmitterId(), m_currentAlgorithmState.getEgvRecord().getSessionStartTime(), true);
        List<Glucose> valuesToWrite = new ArrayList<Glucose>();
        valuesToWrite.add(calibratedGlucose);
        m_dal.writeGlucoseRecords(valuesToWrite);
        m_commandHandler.queueCalibrationCommand(lastCalTimeSysTime, meterReading);

        Iterable<AlertInstanceInformation> algoNotices = m_alertGenerator.collectAlerts();
        AlertInstanceInformation userEnterNotice = new AlertInstanceInformation(AlertKind.CalibrationValueEntered);
        List<AlertInstanceInformation> userEnterdList = Collections.singletonList(userEnterNotice);
        // The CalibrationValueEntered notice is placed ahead of the evaluator's alerts in the
        // dispatched list.
        ArrayList<AlertInstanceInformation> combinedAlerts = combineAlerts(userEnterdList, algoNotices);
        dispatchAlerts(combinedAlerts);
        updateListenersOnNewData();
    }

    /**
     * Returns null only when no transmitter info is held; initialize assigns a default info when
     * none has been stored.
     */
    final TransmitterId getTransmitterId() {
        if (m_currentTransmitterInfo != null) {
            return m_currentTransmitterInfo.getTransmitterId();
        } else {
            return null;
        }
    }

    /**
     * Returns early only when the same id is entered and transmitter details are already
     * available. Re-entering the same id while still pairing runs the full reset and stamps a new
     * time, which restarts the pairing-failed window measured from that time.
     */
    @Override
    public synchronized void setTransmitterId(TransmitterId transmitterId) {
        if (m_currentTransmitterInfo != null &&
                m_currentTransmitterInfo.getTransmitterId().equals(transmitterId) &&
                m_currentTransmitterInfo.isDetailsAvailable())
        {
            return;    // don't do anything if entered value is identical
        }

        // Inactivate any active alert
        inactivateAlerts();
        // Cancel any outstanding query because we are moving to a new device
        m_commandHandler.cancelAllCommands();


        // Reset the sensor session information
        m_sensorSessionTracker.onTransmitterIdChanged();
        // Reset the algorithm state
        m_previousMeter = null;
        m_newMeter = null;
        m_hasTransmitterFailed = false;
        // With Min, the next interval tick's BLE timeout check treats the new transmitter as
        // unconnected for more than 5 minutes.
        m_latestSuccessfulConnectionTime = SystemTime.Min; // reset Successful TimeStamp
        // A new list is assigned rather than clearing the old one, so read-only views handed out
        // earlier keep the previous meters.
        m_metersFromUser = new ArrayList<Meter>();
        m_previousAlgorithmState = null;
        m_currentAlgorithmState = LocalAlgorithmState.createStopSessionState(m_sensorSessionTracker);
        SystemTime now = SystemTime.getCurrentSystemTime();

        //Update the transmitter record, and the current transmitter info for Cgm Service
        TransmitterInfo newTransmitterInfo =
                new TransmitterInfo.Builder()
                        .setSystemTime(now)
                        .setTransmitterId(transmitterId)
                        .build();

        BluetoothDeviceRecord newDeviceRecord =
                new BluetoothDeviceRecord.Builder()
                        .setRecordSystemTime(now)
                        .setTransmitterId(transmitterId)
                        .build();

        m_dal.writeTransmitter(newTransmitterInfo, newDeviceRecord);
        // The fields are re-read from the database after the write rather than taken from the
        // built objects, so they hold what was actually stored.
        m_currentTransmitterInfo = m_dal.getTransmitterInfo();
        m_currentDeviceRecord = m_dal.getLatestBluetoothDeviceRecord();
        // Unknown, rather than the Zero used at startup, is handed to the packet criteria for a
        // newly entered transmitter.
        m_minBackfillTime = TransmitterTime.Unknown;
        m_criteriaProvider.setPacketCriteria(m_dal, getTransmitterId(), m_minBackfillTime);
        m_criteriaProvider.setMotionDataCriteria(m_dal, getTransmitterId());
        m_criteriaProvider.setDiagnosticDataCriteria(m_dal, getTransmitterId());
        //disable and enable the communication loop
        m_txMediator.disableCommunicationLoop();
        m_txMediator.enableCommunicationLoop();
    }

    /**
     * Sends a single inactivate-all AlertList straight to each alert listener, bypassing
     * dispatchAlerts.
     */
    private void inactivateAlerts() {
        AlertList alertList = AlertList.createInactivateAllAlerts();
        for (AlertListener callback : getAlertCallbacks()) {
            callback.evAlertData(alertList);
        }
    }

    @Override
    public synchronized void setSensorCode(SensorCode sensorCode) {
        m_currentSensorCodeInfo = new SensorCodeInfo.Builder().setSensorCode(sensorCode).build();
        m_dal.writeSensorCodeInfo(m_currentSensorCodeInfo);
    }

    @Override
    public SensorCode getSensorCode() {
        return m_currentSensorCodeInfo != null ? m_currentSensorCodeInfo.getSensorCode() : null;
    }

    /**
     * Every event is persisted. Only the long-acting insulin subtype additionally dispatches an
     * alert.
     */
    @Override
    public synchronized void setUserEvent(UserEvent userEvent) {
        m_dal.writeUserEventRecord(userEvent);
        // Add a long duration insulin log alert
        if (userEvent.getEventSubType() == UserEventSubType.InsulinSubTypeLong) {
            ArrayList<AlertInstanceInformation> alertInstanceInformationList =
                    new ArrayList<AlertInstanceInformation>();
            alertInstanceInformationList.add(
                    new AlertInstanceInformation(AlertKind.LongActingInsulinLogged));
            dispatchAlerts(alertInstanceInformationList);
        }
    }

    /**
     * Settings are persisted before listeners run, and each listener gets its own holder around
     * the same properties. The cached m_alertSettings is reloaded only after all callbacks, so
     * getAlertSettings still returns the old values while they run.
     */
    @Override
    public synchronized void updateAlertSettings(UserAlertProperties updatedAlertSettings) {
        //persist the updated alert settings
        m_dal.writeOrUpdateAlertSettingsRecord(updatedAlertSettings);
        AlertPropertiesHolder alertPropertiesHolder;
        for (AlertSettingsListener callback : m_alertSettingsUpdateCallbacks) {
            alertPropertiesHolder = new AlertPropertiesHolder(updatedAlertSettings);
            callback.evAlertSettingsData(alertPropertiesHolder);
        }
        //updates the settings
        m_alertSettings = m_dal.getAlertSettings();
    }

    /**
     * The schedule is persisted first and the cache is then reloaded in full, so
     * getActiveAlertSchedule sees the change on its next call.
     */
    @Override
    public synchronized void updateAlertSchedule(DexAlertSchedule schedule) {
        m_dal.writeAlertSchedule(schedule);
        m_alertSchedules = m_dal.getAlertSchedules();
    }

    /**
     * An index past the end returns null. For example, with only one stored schedule, index 1
     * returns null and callers fall back to schedule 0. A negative index reaches List.get and
     * throws IndexOutOfBoundsException.
     */
    @Override
    public DexAlertSchedule getAlertSchedule(int scheduleIndex) {
        if (scheduleIndex > m_alertSchedules.size() - 1) {
            return null;
        }

        DexAlertSchedule schedule = m_alertSchedules.get(scheduleIndex);
        return schedule;
    }

    /**
     * These lists accept duplicates: registering the same listener twice makes it run twice per
     * event, and each unregister call removes one occurrence.
     */
    @Override
    public synchronized void registerCgmDataUpdateCallback(CgmDataListener callback) {
        m_cgmDataUpdateCallbacks.add(callback);
    }

    @Override
    public synchronized void unregisterCgmDataUpdateCallback(CgmDataListener callback) {
        m_cgmDataUpdateCallbacks.remove(callback);
    }

    @Override
    public synchronized void registerCgmAlertUpdateCallback(AlertListener callback) {
        m_alertCallbacks.add(callback);
    }

    @Override
    public synchronized void unregisterCgmAlertUpdateCallback(AlertListener callback) {
        m_alertCallbacks.remove(callback);
    }

    @Override
    public synchronized void registerAlertSettingsUpdateCallback(AlertSettingsListener callback) {
        m_alertSettingsUpdateCallbacks.add(callback);
    }

    @Override
    public synchronized void unregisterAlertSettingsUpdateCallback(AlertSettingsListener caxllback) {
        m_alertSettingsUpdateCallbacks.remove(caxllback);
    }

    /**
     * Enables the communication loop when a device record exists and a non-default
     * transmitter id is set.
     * */
    @Override
    public synchronized void startServices() {
        // Nothing happens without a stored device record. With one present, the loop is enabled
        // only for a non-default transmitter id.
        if (m_currentDeviceRecord != null) {
            //Do nothing while the transmitter id is still the default id.
            if(m_currentTransmitterInfo.getTransmitterId().equals
                    (TransmitterId.getDefaultId()))
            {
                return;
            }
            //start the communication loop only if it is not yet enabled.
            if (!m_txMediator.isCommunicationLoopEnabled()) {
                m_txMediator.enableCommunicationLoop();
            }
        }
    }

    /**
     * Called once per successful connection. The tracker sees the command results before the
     * command queue consumes them, then the algorithm state is replaced and glucose is stored.
     * Alerts are assembled in this order: session expiry, evaluator, transmitter end of life, low
     * battery, PacketReceived, then optionally ON DUO. algoEgvRecord must be non-null, because its
     * algorithm state is read at once.
     */
    @Override
    public synchronized void receiveConnectionCompleteData(TransmitterTime transmitterTime,
                                         TransmitterTimeMapping systemTimeMapping, Glucose algoEgvRecord,
                                         CalBounds calBounds,
                                         CommandResponses commandResults, List<Glucose> backfillEgval, boolean lowTransmitterBattery) {
        // record the time of this successful connection
        m_latestSuccessfulConnectionTime = SystemTime.getCurrentSystemTime();
        Iterable<AlertInstanceInformation> sessionExpiryAlerts;
        // Update the running state and check for expiry alerts
        sessionExpiryAlerts = m_sensorSessionTracker.checkForSessionChanges(transmitterTime,
                systemTimeMapping, algoEgvRecord.getAlgorithmState(), commandResults);

        // Update the command queue with the results of the request, if any
        m_commandHandler.processRequestResults(commandResults);

        // Without a started session the meter fields are cleared, but m_metersFromUser itself is
        // left as it is.
        if (!m_sensorSessionTracker.isSessionStarted()) {
            m_previousMeter = null;
            m_newMeter = null;
        }
        m_previousAlgorithmState = m_currentAlgorithmState;
        m_currentAlgorithmState =
                LocalAlgorithmState.getLocalStateFromTransmitterInfo(algoEgvRecord, calBounds,
                        m_sensorSessionTracker);

        // Write egv and backfill records to the database
        List<Glucose> allEgvRecords = new ArrayList<Glucose>(backfillEgval.size() + 1);
        allEgvRecords.add(algoEgvRecord);
        allEgvRecords.addAll(backfillEgval);
        m_dal.writeGlucoseRecords(allEgvRecords);

        //sort the egvRecords by the timestamp oldest to newest
        Collections.sort(allEgvRecords, (left, right) ->
                Long.compare(left.getSystemTimeStamp().getTimeInSeconds(), right.getSystemTimeStamp().getTimeInSeconds()));

        // keep track of the first glucoseRecord in the session that had the algo state in cal period
        computeEarliestInCalGlucoseRecord(allEgvRecords);

        //set start point for backfill glucose record
        setStartTimeOfEgvBackfill(allEgvRecords);

        // write CalBounds to database
        if (calBounds != null) {
            m_dal.writeCalBoundsRecord(calBounds);
        }
        // Refresh listeners
        updateListenersOnNewData();
        // Alerts are collected only after the state has been replaced and listeners refreshed, so
        // the evaluator sees this connection's state.
        Iterable<AlertInstanceInformation> algoNotices = m_alertGenerator.collectAlerts();
        ArrayList<AlertInstanceInformation> alertList = combineAlerts(sessionExpiryAlerts, algoNotices);
        //check for transmitter expiry alerts
        ExpiryAlertChecker expiryAlertChecker = new ExpiryAlertChecker(m_currentTransmitterInfo);
        ArrayList<AlertInstanceInformation> transmitterExpiryAlerts = expiryAlertChecker.checkEndOfLife(getKeyValues());
        alertList = combineAlerts(alertList, transmitterExpiryAlerts);

        //check if transmitter is low battery to set alert
        if (lowTransmitterBattery) {
            AlertInstanceInformation transmitterLowBatteryAlert = new AlertInstanceInformation(AlertKind.TransmitterLowBattery);
            alertList.add(transmitterLowBatteryAlert);
        }

        //add PacketReceived to alert list
        AlertInstanceInformation packetReceivedAlert = new AlertInstanceInformation(AlertKind.PacketReceived);
        alertList.add(packetReceivedAlert);

        // Add the ON DUO alert before dispatching the alert if eligible
        if(getKeyValues().isFendariaProSettingsEnabled()) {
            ArrayList<AlertInstanceInformation> alertsToDispatch = combineAlerts(alertList, checkForOnDuoAlert());
            dispatchAlerts(alertsToDispatch);
        } else {
            dispatchAlerts(alertList);
        }
    }

    /**
     * Checks whether the ON DUO info alert should be shown for the current session.
     * @return a list with the ShowOnDuoAuthInfo alert if the session has an in cal/warmup glucose record and
     *          the current glucose is between the low and high thresholds or in warmup, else an empty list
     */
    private Iterable<AlertInstanceInformation> checkForOnDuoAlert(){
        ArrayList<AlertInstanceInformation> alertsToDispatch = new ArrayList<>();
        if(m_dal.getKeyValues().hasShownOnDuoInfo()){
            return alertsToDispatch;
        }
        if(m_firstGlucoseRecordInCurentSession != null){ //will check only if cur session has in cal/warmup glucose states
            Glucose curEgvRecord = m_currentAlgorithmState.getEgvRecord();
            boolean inRange;
            AlertSettings curAS = getActiveAlertSettings();
            UserAlertProperties lowThreshold = curAS.getUserLow();
            UserAlertProperties hightThreshold = curAS.getUserHigh();
            // disabled alerts fall back to a low bound of 80 and no high bound
            int lowMgDl = lowThreshold.isEnabled() ? lowThreshold.getThreshold() : 80;
            int highMgDl = hightThreshold.isEnabled() ? hightThreshold.getThreshold() : Integer.MAX_VALUE;
            inRange = (curEgvRecord.getGlucoseValue() > lowMgDl)&& (curEgvRecord.getGlucoseValue() <highMgDl) ;

            if((inRange || curEgvRecord.getAlgorithmState() == AlgorithmState.SensorWarmup )){
                alertsToDispatch.add(new AlertInstanceInformation(AlertKind.ShowOnDuoAuthInfo));
            }
        }
        return alertsToDispatch;
    }

    /**
     * checks if first glucose Record in current sessions is not set, or there is an earlier glucose record that has an algorithm state in cal/warmup
     * @param allEgvRecords glucose records sorted from oldest to newest
     */
    private void computeEarliestInCalGlucoseRecord(List<Glucose> allEgvRecords){
        Glucose earliestInCal = null;
        for(int i = 0; i < allEgvRecords.size(); i++){//if there is no record that has the algo state in cal period, will return null
            if(isAlgorithmStateInCalOrWarmup(allEgvRecords.get(i).getAlgorithmState())){
                earliestInCal = allEgvRecords.get(i);
                break;
            }
        }
        //sets if there is not field set or if there is an earlier glucoseRecord that has the AlgorithmState in cal period
        if(earliestInCal != null &&(m_firstGlucoseRecordInCurentSession == null ||
                earliestInCal.getSystemTimeStamp().getTimeInSeconds() < m_firstGlucoseRecordInCurentSession.getSystemTimeStamp().getTimeInSeconds())){
            m_firstGlucoseRecordInCurentSession = earliestInCal;
        }

    }

    /**
     * On the first batch, detected when the stored start equals SystemTime.Min in seconds, the
     * oldest record's time is stored. Afterwards the start advances to the first record strictly
     * newer than the stored value: stored 1000 and batch [900, 1200, 1500] gives 1200. The list is
     * never empty, because the current record is always included.
     */
    private void setStartTimeOfEgvBackfill(List<Glucose> allEgvRecords) {

        long startPoint = getKeyValues().getEgvBackFillStartTime();
        long sysTimeMinValue = SystemTime.Min.getTimeInSeconds();

        //save the oldest glucose of the first EgvBackFill
        if (startPoint == sysTimeMinValue) {
            startPoint = allEgvRecords.get(0).getSystemTimeStamp().getTimeInSeconds();
            getKeyValues().setEgvBackFillStartTime(startPoint);
        } else {
            //checks if gap is created from streaming data and save newer glucose as startPoint
            for (int i = 0; i < allEgvRecords.size(); i++) {
                Glucose glucoseElement = allEgvRecords.get(i);
                long currentGlucoseSystemTime = glucoseElement.getSystemTimeStamp().getTimeInSeconds();

                if (currentGlucoseSystemTime > startPoint) {
                    startPoint = allEgvRecords.get(i).getSystemTimeStamp().getTimeInSeconds();
                    getKeyValues().setEgvBackFillStartTime(startPoint);
                    break;
                }
            }
        }
    }

    /**
     * No value is cached here; each call goes back to the database's settings object.
     */
    @Override
    public synchronized AppSettings getKeyValues() {
        return m_dal.getKeyValues();
    }

    /*Alarm section*/
    private void checkForBleTimeOut() {
        //first check for paring failed
        ArrayList<AlertInstanceInformation> alertList = checkForPairingFailedAlert();
        if (!alertList.isEmpty()) {
            dispatchAlerts(alertList);
            updateListenersOnNewData();
            return;
        }

        ArrayList<AlertInstanceInformation> btRadioAlertAlertList = new ArrayList<AlertInstanceInformation>();
        if (m_txMediator.isBluetoothOn()) {
            btRadioAlertAlertList.add(new AlertInstanceInformation(AlertKind.BluetoothRadioOn));
        }

        SystemTime now = SystemTime.getCurrentSystemTime();
        long secondsSinceLastConnection = now.subtract(m_latestSuccessfulConnectionTime).getSeconds();
        // Only check for transmitter alerts after 5 mins without a successful connection
        if (secondsSinceLastConnection >= 5*60) {
            Iterable<AlertInstanceInformation> sessionExpiryAlerts =
                    m_sensorSessionTracker.checkForSessionExpiryAlertsOnBleTimeOut();
            ArrayList<AlertInstanceInformation> dataAvailAlert = new ArrayList<AlertInstanceInformation>();

            // Out of range takes precedence over trend signal loss. isInSignalLoss also records
            // its result on the current algorithm state.
            if (isInSignalLoss()) {
                dataAvailAlert.add(new AlertInstanceInformation(AlertKind.OutOfRange));
            } else if (hasDataGap()) {
                dataAvailAlert.add(new AlertInstanceInformation(AlertKind.TrendSignalLoss));
            }
            ArrayList<AlertInstanceInformation> combinedList = combineAlerts(dataAvailAlert, sessionExpiryAlerts);
            //add bluetooth alerts
            combinedList = combineAlerts(btRadioAlertAlertList, combinedList);
            dispatchAlerts(combinedList);
            updateListenersOnNewData();
        }else{
            dispatchAlerts(btRadioAlertAlertList);
        }
    }

    /**
     * Raises PairingFailed only for a non-default id with no transmitter details once
     * TIME_SPAN_FOR_PAIRING_FAILED has elapsed since the info's time. Because the test is
     * less-than, the alert is already raised when the elapsed time exactly equals the span.
     */
    private ArrayList<AlertInstanceInformation> checkForPairingFailedAlert() {
        ArrayList<AlertInstanceInformation> alertToReturn = new ArrayList<>();
        if (m_currentTransmitterInfo.getTransmitterId().isDefaultTransmitterId()) {
            return alertToReturn;
        }

        // if no data received from transmitter ...
        if (m_currentTransmitterInfo.isDetailsAvailable()) {
            return alertToReturn;
        }

        // AND the pairing failed time span has passed since the time of pairing ...
        SystemTime now = SystemTime.getCurrentSystemTime();
        long secondsSincePairingSuccess = now.subtract(m_currentTransmitterInfo.getSystemTime()).getSeconds();
        if (secondsSincePairingSuccess < TIME_SPAN_FOR_PAIRING_FAILED.getSeconds()) {
            return alertToReturn;
        }

        // then Pairing Failed Alert.
        AlertInstanceInformation pairingFailed = new AlertInstanceInformation(AlertKind.PairingFailed);
        ArrayList<AlertInstanceInformation> alertList = new ArrayList<>();
        alertList.add(pairingFailed);
        return alertList;
    }


    /*When the transmitter has failed, we do the following:
     * 1. Set the flag to indicate the transmitter has failed.
     * 2. Check for session expiry alerts.
     * 3. Discard all commands.
     * 4. Set the algorithm state to indicate the transmitter failure.
     * 5. Dispatch Alerts and update the listeners.*/
    private void handleTransmitterUnrecoverableError() {
        // Setting the flag switches the display path to the failure branch. Stamping the
        // connection time now makes checkForBleTimeOut wait another 5 minutes before its
        // signal-loss checks.
        m_hasTransmitterFailed = true;
        // record the time of the transmitter error
        m_latestSuccessfulConnectionTime = SystemTime.getCurrentSystemTime();
        Iterable<AlertInstanceInformation> expiryAlert;
        expiryAlert = m_sensorSessionTracker.handleTransmitterFailed();
        m_commandHandler.discardAllCommands();
        m_previousAlgorithmState = m_currentAlgorithmState;
        m_currentAlgorithmState = LocalAlgorithmState.getLocalStateForTransmitterFailure();
        ArrayList<AlertInstanceInformation> alertList = new ArrayList<AlertInstanceInformation>();
        AlertInstanceInformation transmitterFailedAlert =
                new AlertInstanceInformation(AlertKind.TransmitterFailed);
        alertList.add(transmitterFailedAlert);
        // update the sessionStoppedTime value
        getKeyValues().setSessionStoppedTimeInSeconds(SystemTime.getCurrentSystemTime().getTimeInSeconds());

        // TransmitterFailed stays first, followed by whatever session expiry alerts the tracker
        // returned.
        alertList = combineAlerts(alertList, expiryAlert);
        dispatchAlerts(alertList);
        updateListenersOnNewData();
    }

    /**
     * Checks whether the data signal loss has exceeded the repeat time set in the alert settings.
     */
    private boolean isInSignalLoss() {
        m_currentAlgorithmState.setInSignalLoss(false);
        if (!m_sensorSessionTracker.isSessionStarted()) {
            return false;
        }

        AlertSettings alertSettings = getActiveAlertSettings();
        if (!alertSettings.getNoData().isEnabled()) {
            return false;
        }

        SystemTime now = SystemTime.getCurrentSystemTime();
        long elapsedSecondsSinceLastEgv = now.subtract(
                m_currentAlgorithmState.getLastEgvTimestamp()).getSeconds();
        if (elapsedSecondsSinceLastEgv > alertSettings.getNoData().getRepeatTime().getSeconds()) {
            m_currentAlgorithmState.setInSignalLoss(true);
            return true;
        }

        return false;
    }

    /**
     * Checks whether it is a data gap situation or not when we are within the signal loss
     * boundary but the tracker has detected a data gap.
     *
     * @return true if a data gap
     */
    private boolean hasDataGap() {
        if (!m_sensorSessionTracker.isSessionStarted()) {
            return false;
        }
        long currentTime = TimeBase.currentTimeSeconds();
        SystemTime egvSystemTime = m_currentAlgorithmState.getEgvRecord().getRecordedTimeStamp();
        long egvTimeInSeconds = egvSystemTime.getTimeInSeconds();
        long timeDiff = currentTime - egvTimeInSeconds;
        return timeDiff > TIMESPAN_FOR_DATA_GAP;
    }

    /**
     * Combines two alerts lists into one, taking arguments of iterable types.
     */
    private ArrayList<AlertInstanceInformation> combineAlerts(Iterable<AlertInstanceInformation> listA,
                                                              Iterable<AlertInstanceInformation> listB) {
        ArrayList<AlertInstanceInformation> newCombinedList = new ArrayList<AlertInstanceInformation>();
        for (AlertInstanceInformation alert : listA) {
            newCombinedList.add(alert);
        }
        for (AlertInstanceInformation alert : listB) {
            newCombinedList.add(alert);
        }
        return newCombinedList;
    }

    /**
     * One AlertList instance is shared by all listeners, and it is delivered even when the input
     * list is empty.
     */
    private void dispatchAlerts(ArrayList<AlertInstanceInformation> alertList) {
        AlertList listStepOne = AlertList.createAlertList(alertList);
        for (AlertListener callback : getAlertCallbacks()) {
            callback.evAlertData(listStepOne);
        }

    }

    /**
     * Listeners are called in registration order with no payload; they read fresh data back
     * through the service methods.
     */
    private void updateListenersOnNewData() {
        for (CgmDataListener callback : m_cgmDataUpdateCallbacks) {
            callback.evCgmData();
        }
    }

    @Override
    public AlgorithmState getCurrentAlgorithmState() {
        return m_currentAlgorithmState.getLocalAlgorithmState();
    }

    /**
     * Package-visible accessors for the collaborators constructed with this, which get the current
     * state and the one saved before its last replacement.
     */
    final LocalAlgorithmState getCurrentStateInfo() {
        return m_currentAlgorithmState;
    }

    final LocalAlgorithmState getPreviousStateInfo() {
        return m_previousAlgorithmState;
    }

    private ArrayList<AlertListener> getAlertCallbacks() {
        return m_alertCallbacks;
    }

    /**
     * The schedule id is used directly as the list index, so an id beyond the stored settings
     * throws from List.get.
     */
    @Override
    public synchronized AlertSettings getAlertSettings(int scheduleId) {
        return m_alertSettings.get(scheduleId);
    }

    /**
     * Schedule 1 takes over only when it exists and reports itself active at the user's display
     * time; every other case uses settings 0.
     */
    @Override
    public AlertSettings getActiveAlertSettings() {
        DexAlertSchedule activeSchedule = getAlertSchedule(1);
        if (activeSchedule != null && activeSchedule.isScheduleActive(TimeBase.getUserDisplayTimeSeconds())) {
            return getAlertSettings(1);
        }
        //If we get here then we are using either default or the primary schedule
        return getAlertSettings(0);
    }

    /**
     * Same selection rule as getActiveAlertSettings, but returns the schedule itself, which is
     * null when no schedule 0 is stored.
     */
    @Override
    public DexAlertSchedule getActiveAlertSchedule() {
        DexAlertSchedule activeSchedule = getAlertSchedule(1);
        if (activeSchedule != null && activeSchedule.isScheduleActive(TimeBase.getUserDisplayTimeSeconds())) {
            return activeSchedule;
        }

        //If we get here then we are using either default or the primary schedule
        return getAlertSchedule(0);
    }

    /**
     * Unlike getMetersFromCurrentSession, this returns the mutable live list itself.
     */
    public synchronized ArrayList<Meter> getMetersFromUser() {
        return m_metersFromUser;
    }

    /**
     * Dispatches exactly one alert, on or off, matching the reported permission state.
     */
    synchronized void syncEvCoarseLocationPermission(boolean isEnabled) {
        ArrayList<AlertInstanceInformation> alertList = new ArrayList<>();
        AlertInstanceInformation alert;
        if (isEnabled) {
            alert = new AlertInstanceInformation(AlertKind.CoarseLocationPermissionOn);
        } else {
            alert = new AlertInstanceInformation(AlertKind.CoarseLocationPermissionOff);
        }
        alertList.add(alert);
        dispatchAlerts(alertList);
    }

    /**
     * Radio on raises its alert immediately. Radio off raises nothing now and only schedules the
     * delayed check. Any other state skips both cases. Data listeners are refreshed in every case.
     */
    synchronized void syncEvBluetoothRadioChange(BluetoothRadioState state) {
        ArrayList<AlertInstanceInformation> alertList;
        switch (state) {
            case On:
                alertList = new ArrayList<>();
                alertList.add(new AlertInstanceInformation(AlertKind.BluetoothRadioOn));
                dispatchAlerts(alertList);
                TechSupportLogger.logBluetoothToggle(true);
                break;

            case Off:
                TechSupportLogger.logBluetoothToggle(false);
                reScheduleTimer();
                break;
        }
        updateListenersOnNewData();
    }

    /**
     * After the first call, each call cancels the previous timer, so only the latest 20 second
     * check stays pending, and repeated off events keep pushing it back. The Timer is created as a
     * daemon thread, so it does not keep the process alive.
     */
    private void reScheduleTimer() {
        //needs this statements so the first timer will not cancel before it is scheduled
        if (m_initialAttempt) {
            m_initialAttempt = false;
        } else if (m_timer != null) {
            m_timer.cancel();
        }
        Log2.debug("Notifications", "Bluetooth Alert start timer");
        //start timer for twenty seconds to check for bluetooth alert
        m_timer = new Timer("bluetoothAlertTimer", true);
        AlertCheckTask alertCallbackTask = new AlertCheckTask(this);
        m_timer.schedule(alertCallbackTask, TimeUnit.SECONDS.toMillis(20));
    }


    /***
     * Called by the Bluetooth alert timer task to check if the Bluetooth State is Off
     * */
    synchronized void syncBluetoothDelayedAlertCheck() {
        if (!m_txMediator.isBluetoothOn() && m_sensorSessionTracker.getSessionState() != SessionState.NotTrackingASession
                && m_sensorSessionTracker.getSessionState() != SessionState.SessionStoppedOnDisplay &&
                m_sensorSessionTracker.getSessionState() != SessionState.None) {
            AlertInstanceInformation alertType = new AlertInstanceInformation(AlertKind.BluetoothRadioOff);
            ArrayList<AlertInstanceInformation> alertList = new ArrayList<>();
            alertList.add(alertType);
            dispatchAlerts(alertList);
            Log2.debug("Notifications", "Bluetooth Alert dispatch");
            updateListenersOnNewData();
        }
    }

    /**
     * Enables the communication loop if needed and checks for BLE timeout alerts.
     */
    synchronized void syncEvInterval() {
        // Unlike startServices, this does not require a stored device record before enabling the
        // loop.
        if (!m_currentTransmitterInfo.getTransmitterId().equals(TransmitterId.getDefaultId())){
            if (!m_txMediator.isCommunicationLoopEnabled()) {
                m_txMediator.enableCommunicationLoop();
            }
        }

        checkForBleTimeOut();
    }

    /**
     * Only unrecoverable errors change state here; every other connection error is ignored by this
     * method.
     */
    synchronized void syncEvConnectionError(ConnectionError connectionError) {
        if (connectionError.isTransmitterUnrecoverableError()) {
            handleTransmitterUnrecoverableError();
        }
    }


    /**
     * The snapshot's transmitter info is persisted and reloaded first, so getTransmitterId and the
     * expiry checks in receiveConnectionCompleteData use the new info. The criteria are refreshed
     * last, so the next connection requests data from this snapshot's backfill start.
     */
    synchronized void syncEvConnectionSuccess(SessionSnapshot sessionSnapshot) {
        //Save the latest transmitter info
        TransmitterInfo info = sessionSnapshot.getTransmitterInfo();
        BluetoothDeviceRecord deviceRecord = sessionSnapshot.getDeviceRecord();
        m_dal.writeTransmitter(info, deviceRecord);
        m_currentTransmitterInfo = m_dal.getTransmitterInfo();
        m_currentDeviceRecord = m_dal.getLatestBluetoothDeviceRecord();
        //Update the value of the transmitter battery
        m_transmitterBatteryMonitor.setTransmitterBattery(sessionSnapshot.getTransmitterBattery());
        //Handle Auto Mode
        handleAutoCalMode(sessionSnapshot);
        //Handle Connection complete data
        receiveConnectionCompleteData(
                sessionSnapshot.getSessionSignature(),
                sessionSnapshot.getTransmitterSyncTime(),
                sessionSnapshot.getGlucose(),
                sessionSnapshot.getCalBounds(),
                sessionSnapshot.getCommandResponses(),
                sessionSnapshot.getBackfillGlucose(),
                sessionSnapshot.isTransmitterLowBattery());
        //Handle diagnostic data
        handleTransmitterDiagnosticData(sessionSnapshot);
        handleTransmitterMotionRecords(sessionSnapshot);

        //Update the backfill time for the criteria provider, and reset.
        m_minBackfillTime = sessionSnapshot.getBackfillMinStartTime();
        m_criteriaProvider.setPacketCriteria(m_dal, getTransmitterId(), m_minBackfillTime);
        m_criteriaProvider.setMotionDataCriteria(m_dal, getTransmitterId());
        m_criteriaProvider.setDiagnosticDataCriteria(m_dal, getTransmitterId());
    }

    /**
     * A null or unrecognized calibration type leaves the stored auto-calibration flag unchanged.
     */
    private void handleAutoCalMode(SessionSnapshot sessionSnapshot) {
        CalibrationType responseCalType = sessionSnapshot.getCalType();
        if (responseCalType == null) {
            return;
        }
        if (responseCalType == CalibrationType.AutomaticCalibration) {
            m_dal.getKeyValues().setIsAppInAutoCal(true);
        } else if (responseCalType == CalibrationType.ManualCalibration) {
            m_dal.getKeyValues().setIsAppInAutoCal(false);
        }
    }

    /**
     * Because && binds tighter than ||, a header record is written when either the manifest or the
     * encryption info is non-null and non-empty. The diagnostic data is stored separately under
     * its own condition.
     */
    private void handleTransmitterDiagnosticData(SessionSnapshot sessionSnapshot) {
        //Handle the Transmitter Diagnostic Information
        if (sessionSnapshot.getDiagnosticManifest() != null
                && !sessionSnapshot.getDiagnosticManifest().isEmpty()
                || sessionSnapshot.getDiagnosticEncryptionInfo() != null
                && !sessionSnapshot.getDiagnosticEncryptionInfo().isEmpty()) {
            TxDataHeaderRecord txDataHeaderRecord =
                    new TxDataHeaderRecord(
                            SystemTime.getCurrentSystemTime(),
                            sessionSnapshot.getTransmitterInfo().getTransmitterId().toString(),
                            sessionSnapshot.getDiagnosticManifest(),
                            sessionSnapshot.getDiagnosticEncryptionInfo());
            m_dal.writeTxDataHeaderRecord(txDataHeaderRecord);
        }
        //Handle the Transmitter Diagnostic Data
        if (sessionSnapshot.getDiagnosticData() != null && !sessionSnapshot.getDiagnosticData().isEmpty()) {
            TxDownloadRecord txDownloadRecord =
                    new TxDownloadRecord(
                            TransmitterDataType.DiagnosticData.getStringifiedDataType(),
                            sessionSnapshot.getTransmitterInfo().getTransmitterId().toString(),
                            sessionSnapshot.getPrivateDataStreamStart(),
                            sessionSnapshot.getPrivateDataStreamEnd(),
                            sessionSnapshot.getDiagnosticData());
            m_dal.writeTxDataRecord(txDownloadRecord);
        }
    }

    /**
     * A null snapshot, a null record list or an empty record list leaves the database untouched.
     */
    private void handleTransmitterMotionRecords(SessionSnapshot sessionSnapshot) {
        //Handle the Transmitter motion records
        if (sessionSnapshot == null) {
            return;
        }
        List<MotionDataRecord> motionDataRecords = sessionSnapshot.getMotionDataRecords();
        if(motionDataRecords == null || motionDataRecords.isEmpty()) {
            return;
        }
        m_dal.writeMotionDataRecords(motionDataRecords);
    }

    /**
     * Re-reads the latest device record, which startServices checks before enabling the
     * communication loop.
     */
    public final void reloadCurrentDeviceRecord() {
        m_currentDeviceRecord = m_dal.getLatestBluetoothDeviceRecord();
    }

    /**
     * Delegates to the alert evaluator, which holds the no-reading suppression state.
     */
    @Override
    public final void setActiveNoReadingsAcknowledged() {
        m_alertGenerator.suppressNoReadingAlert();
    }

    /**
     * Warmup counts as ended strictly after insertion plus the configured duration. For example,
     * with insertion at 1000 s and a duration of 7200 s, the result becomes true from 8201 s
     * onward.
     */
    public final boolean hasWarmupEnded() {
        SystemTime now = SystemTime.getCurrentSystemTime();
        return now.getTimeInSeconds() > getSensorInsertionTime().getTimeInSeconds() +
                getKeyValues().getSensorWarmupDuration();
    }

}
