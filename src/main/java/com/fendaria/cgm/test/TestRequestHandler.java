/*
 * Dispatches test-client requests to handlers that drive the app into chosen states: shifting or
 * freezing the clock, simulating transmitter connections, toggling web-service fault injection,
 * editing alert settings, reading database records as test models and popping up dialogs. dispatch
 * first filters repeated sequence numbers, then switches on the request type and returns the
 * handler's TestResponse, with failures mostly reported as failure responses rather than thrown.
 * Many handlers first call waitForGlobalsToBeAsyncronouslyInitialized before touching the
 * components or interceptors. State kept across calls is the last sequence number, a lazily
 * created disk-space provider, the heartbeat source, the transmitter battery monitor and a static
 * dialog counter. Time is moved only through TimeBase offsets or a fixed time.
 */
package com.fendaria.cgm.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fendaria.cgm.ServerEndpoints;
import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.AppCompatabilityActivity;
import com.fendaria.cgm.activities.DatabaseCorruptionHandler;
import com.fendaria.cgm.activities.LandscapeTrendActivity;
import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.activities.TransmitterSnEntryActivity;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.activities.WebUrlBuilder;
import com.fendaria.cgm.activities.alertdialogs.DialogCreator;
import com.fendaria.cgm.activities.controls.DexDialogBuilder;
import com.fendaria.cgm.activities.controls.ToastHelper;
import com.fendaria.cgm.activities.data_consent.DataConsentHelper;
import com.fendaria.cgm.activities.data_consent.OptedInViaWebMonitor;
import com.fendaria.cgm.activities.notifications.NotificationManager;
import com.fendaria.cgm.activities.notifications.NotificationResources;
import com.fendaria.cgm.activities.notifications.VolumeManipulator;
import com.fendaria.cgm.activities.setupwizard.SetupWizardActivity;
import com.fendaria.cgm.activities.share.EditFollowerActivity;
import com.fendaria.cgm.activities.support.SupportBaseActivity;
import com.fendaria.cgm.component_provider.AppCompatWSInterceptor;
import com.fendaria.cgm.component_provider.CgmComponents;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.AlertSettings;
import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.DebugLogRecord;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.GsonFactory;
import com.fendaria.cgm.model.Meter;
import com.fendaria.cgm.model.SensorCode;
import com.fendaria.cgm.model.SensorSession;
import com.fendaria.cgm.model.TechSupportLogRecord;
import com.fendaria.cgm.model.TransmitterBattery;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.TxDataHeaderRecord;
import com.fendaria.cgm.model.TxDownloadRecord;
import com.fendaria.cgm.model.UserAlertProperties;
import com.fendaria.cgm.model.UserEvent;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.provider.CgmDataManager;
import com.fendaria.cgm.share.webservice_exceptions.BaseWSException;
import com.fendaria.cgm.share.webservice_exceptions.IntegrityCheckFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.SerialNumberAssignedToSomeoneElseWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.tech_support_logger.TransmitterBatteryMonitor;
import com.fendaria.cgm.test.api.AccessTokenPayload;
import com.fendaria.cgm.test.api.CalibrationRequest;
import com.fendaria.cgm.test.api.FreezeTimePayload;
import com.fendaria.cgm.test.api.HUDToastPayload;
import com.fendaria.cgm.test.api.ReadRecordsPayload;
import com.fendaria.cgm.test.api.SelectNumberPickerValuePayload;
import com.fendaria.cgm.test.api.SimConnectCreateRequest;
import com.fendaria.cgm.test.api.SimConnectCreateResponse;
import com.fendaria.cgm.test.api.SimTxConnect;
import com.fendaria.cgm.test.api.SimTxConnectError;
import com.fendaria.cgm.test.api.TestDispatcher;
import com.fendaria.cgm.test.api.TestRequest;
import com.fendaria.cgm.test.api.TestRequestType;
import com.fendaria.cgm.test.api.TestResponse;
import com.fendaria.cgm.test.api.model.AlertData;
import com.fendaria.cgm.test.api.model.ConnectionState;
import com.fendaria.cgm.test.api.model.RecordRange;
import com.fendaria.cgm.test.api.model.database_records.AlertSettingRecord;
import com.fendaria.cgm.test.api.model.database_records.CommandQueueRecord;
import com.fendaria.cgm.test.api.model.database_records.GlucoseRecord;
import com.fendaria.cgm.test.api.model.database_records.MeterRecord;
import com.fendaria.cgm.test.api.model.database_records.SensorSessionRecord;
import com.fendaria.cgm.test.api.model.database_records.TestAlertStateRecord;
import com.fendaria.cgm.test.api.model.database_records.UserActivityRecord;
import com.fendaria.cgm.test.api.model.database_records.UserEventRecord;
import com.fendaria.cgm.test.api.model.enums.DatabaseRecordType;
import com.fendaria.cgm.test.api.model.enums.TestAlgorithmState;
import com.fendaria.cgm.test.api.model.enums.TestCommandState;
import com.fendaria.cgm.test.api.model.enums.TestCommandType;
import com.fendaria.cgm.test.api.model.enums.TestMeterEntryType;
import com.fendaria.cgm.test.api.model.enums.TestSensorSessionLogType;
import com.fendaria.cgm.test.api.model.enums.TestUserActivityType;
import com.fendaria.cgm.test.api.model.enums.TestUserEventSubType;
import com.fendaria.cgm.test.api.model.enums.TestUserEventType;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.time.TimeSpan;
import com.fendaria.g6.region3.mmol.R;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

/**
 * Single dispatcher for the test channel: one instance holds the injected components and
 * interceptors and keeps the small amount of state that must survive between requests, so the same
 * instance has to receive every request for duplicate filtering and the disk-space provider to
 * work.
 */
public final class TestRequestHandler implements TestDispatcher {

    /**
     * Threshold for showInvalidSensorCodeError: once the static counter goes above 2, the dialog
     * switches to its repeated-error text and neutral button, so the third and later calls in a
     * process show the repeated form.
     */
    private static final int MAX_SCAN_ATTMEPTS = 2;

    /**
     * Static, so it counts across every instance for the life of the process; this class only
     * increments it and nothing here resets it.
     */
    private static int s_scanningErrorDialogCount = 0;

    /**
     * Reported to the client by GetTestApiVersion as the decimal string "1".
     */
    private static final int TEST_API_VERSION = 1;

    /**
     * Used for the context, provider, data access layer, database and health checker; every
     * handler that reads it relies on the constructor having set it.
     */
    private final CgmComponents m_components;
    /**
     * Simulates transmitter traffic: connection success, errors, creation, intervals and the
     * connection counters read by getCurrentConnectionState.
     */
    private final TestCommunicationInterceptor m_txInterceptor;
    /**
     * Receives both the internet and server-availability switches; it is the only interceptor that
     * setServerAvailable changes.
     */
    private final ShareWebserviceFaultInjector m_shareWSInterceptor;
    /**
     * Switched together with the other two interceptors by setInternet through
     * setCommunicationsEnabled.
     */
    private final BulkDataWebserviceDelegate m_bulkDataWSInterceptor;
    /**
     * Only setInternet touches it, and waitForGlobalsToBeAsyncronouslyInitialized does not check
     * it.
     */
    private final AppCompatWSInterceptor m_appCompatWSInterceptor;
    /**
     * Last sequence number seen by isRequestDuplicate. Starting at -1 means the first request is
     * treated as new unless it also carries -1.
     */
    private long m_lastSequenceNumber = -1L;
    /**
     * Passed to the system health checker on every simulated interval and then told that an
     * interval elapsed, so heartbeat checks see test-driven intervals.
     */
    private IntervalListenerRegistry m_heartBeatSource = new IntervalListenerRegistry(this);
    /**
     * Stays null until the first SetDiskSpace request creates it and installs it on the system
     * health checker; later requests only change its byte count.
     */
    private TestRecordConverter m_diskSpaceProvider;
    /**
     * Receives an interval event on each SimulateIntervalEvent, after the device battery monitor.
     */
    private TransmitterBatteryMonitor m_transmitterBatteryMonitor;

    public TestRequestHandler(
        CgmComponents components,
        TestCommunicationInterceptor transmitterWebInterceptor,
        ShareWebserviceFaultInjector bearerShareWSInterceptor_webserviceInterceptor,
        BulkDataWebserviceDelegate bulkOldWSInterceptor_bulkWebserviceInterceptor,
        AppCompatWSInterceptor appCompatWSInterceptor) {
        // Stores the dependencies unchanged; nothing here waits for or checks them, which is left
        // to the handlers that call waitForGlobalsToBeAsyncronouslyInitialized.
        m_components = components;
        m_txInterceptor = transmitterWebInterceptor;
        m_shareWSInterceptor = bearerShareWSInterceptor_webserviceInterceptor;
        m_bulkDataWSInterceptor = bulkOldWSInterceptor_bulkWebserviceInterceptor;
        m_appCompatWSInterceptor = appCompatWSInterceptor;
        // Built from the key values reached through the ActivitiesConnections singleton, not
        // through m_components, so that singleton must already hold a CGM provider when this
        // handler is created.
        this.m_transmitterBatteryMonitor =
            new TransmitterBatteryMonitor(ActivitiesConnections.instance().getCGMProvider().getKeyValues());

        // Seeds the monitor with a battery object built from five 1 values before any interval
        // event can reach it.
        m_transmitterBatteryMonitor.setTransmitterBattery(
            new TransmitterBattery(1, 1, 1, 1, 1));
    }

    @Override
    public TestResponse dispatch(TestRequest request) {
        Log2.debug("Test", "Recieved test request " + request);

        // The duplicate check runs before the switch and also records the new sequence number, so
        // no handler runs for a filtered request and its number becomes the reference for the next
        // one.
        if (isRequestDuplicate(request)) {
            Log2.warn("Test", "Discarding duplicate request: " + request.getRequest());
            // The duplicate response carries only the request type; nothing in the app state
            // changes.
            return TestResponse.duplicate(request.getRequest());
        }

        TestRequestType requestType = request.getRequest();
        // Each case returns its handler's response directly; a type with no case reaches the
        // default and throws instead of answering.
        switch (requestType) {
            case GetTestApiVersion:
                return getTestApiVersion();
            case SkipSetupWizard:
                return skipSetupWizard(request);
            case SkipSetupWizardVideos:
                return skipSetupWizardVideos();
            case ForceSetupWizardVideos:
                return forceSetupWizardVideos();
            case SkipShareTutorial:
                return skipShareTutorial();
            case SetNewUser:
                return setNewUser(request);
            case GetTime:
                return getTime();
            case SetTime:
                return setTime(request);
            case AccelerateTime:
                return accelerateTime(request);
            case EnableTransmitterService:
                return enableTransmitterService(requestType);
            case DisableTransmitterService:
                return disableTransmitterService(requestType);
            case SimulateConnectionCreated:
                return simulateConnectionCreate(request);
            case SimulateConnectionSuccessEvent:
                return simulateConnectionSuccessEvent(request);
            case SimulateConnectionSuccessEvents:
                return simulateConnectionSuccessEvents(request);
            case SimulateConnectionErrorEvent:
                return simulateConnectionErrorEvent(request);
            case SimulateIntervalEvent:
                return simulateUpdateEvent();
            case SendNotification:
                return sendNotification(request);
            case FreezeTime:
                return freezeTime(request);
            case SetAlert:
                return setAlert(request);
            case ModifyAlertSetting:
                return modifyAlertSetting(request);
            case SetInternet:
                return setInternet(request);
            case SetServerAvailable:
                return setServerAvailable(request);
            case SetBluetooth:
                return setBluetooth(request);
            case SetTransmitterID:
                return setTransmitterID(request);
            case FakeDatabaseCorruption:
                return fakeDatabaseCorruptionError();
            case ClearDatabaseCorruption:
                return clearDatabaseCorruptionError();
            case SkipAlertScheduleSetupWizard:
                return skipAlertScheduleSetupWizard(request);
            case SkipLegalAgreements:
                return skipLegalAgreements();
            case ForceLegalAgreementsCheck:
                return forceLegalAgreementsCheck();
            case SelectNumberPickerValue:
                return selectNumberPickerValue(request);
            case ReadRecords:
                return readRecords(request);
            case ReadRecordIndexRange:
                return readRecordIndexRange(request);
            case ReadAllRecords:
                return readAllRecords(request);
            case ReadLatestRecord:
                return readLatestRecord(request);
            case SetDiskSpace:
                return setDiskSpace(request);
            case SendCalibration:
                return sendCalibration(request);
            case StartSession:
                // The overload is chosen by payload: null or empty starts a session at the current
                // clock time only, while any other text is treated as a sensor code that is
                // validated and stored first.
                if (request.getPayload() == null || request.getPayload().isEmpty()) {
                    return startSession();
                } else {
                    return startSession(request);
                }
            case StopSession:
                return stopSession();
            case GetAuthenticationKey:
                return getAuthenticationKey();
            case DeleteAuthenticationKey:
                return deleteAuthenticationKey();
            case GetCurrentConnectionState:
                return getCurrentConnectionState();
            case CrashTheApp:
                return crashTheApp();
            case DeleteGlucoseFromSHealth:
                return deleteGlucoseFromSHealth();
            case ShowToastWithDesiredMessage:
                return showToastWithDesiredMessage(request);
            case EraseCommandQueue:
                return eraseCommandQueue();
            case ShowCallout:
                return showCallout(request);
            case MakeEditFollowerNicknameTappable:
                return makeEditFollowerNicknameTappable();
            case SetPersistentNotificationEnabled:
                return setPersistentNotificationEnabled(request);
            case ShowInvalidSensorCodeError:
                return showInvalidSensorCodeError();
            case ShowInvalidBarcodeError:
                return showInvalidBarcodeError();
            case ShowBarcodeTimeoutError:
                return showBarcodeTimeoutError();
            case UnpairAllTransmitters:
                return unpairBluetoothDevices();
            case UseMmol:
                return useMmol();
            case UseMgdl:
                return useMgdl();
            case LoginWithOAuth:
                return loginWithOAuth(request);
            case TriggerReLogin:
                return triggerReLogin(request);
            case InvalidateDeviceKey:
                return invalidateDeviceKey();
            case MediaVolume:
                // The payload must parse as a number; text that Double.valueOf rejects throws
                // NumberFormatException, which leaves dispatch uncaught.
                return setMediaVolume(Double.valueOf(request.getPayload()));
            case GetAccessToken:
                return getAccessToken();
            case SetHUDDisplayLength:
                // The payload is a length in milliseconds parsed with Long.valueOf; non-numeric
                // text throws out of dispatch.
                return setHUDDisplayLength(Long.valueOf(request.getPayload()));
            case LogSupportNumbers:
                return logSupportNumbers();
            case OptedOutAlert:
                return createOptedOutAlert();
            case ScheduleRemoteOptIn:
                return simulateRemoteOptIn();
            case ScheduleRemoteOptOut:
                return simulateRemoteOptOut();
            case GetOauthServerUrl:
                return getOauthServerUrl();
            case GetLegalServerUrl:
                return getLegalServerUrl();
            case GetAppCompatUrl:
                return getAppCompatUrl();
            case GetShareServerUrl:
                return getShareServerUrl();
            case GetDataPostUrl:
                return getDataPostUrl();
            case SetGPLLCAlarmInterval:
                return setGPLLCAlarmInterval();
            case RefreshGPLLCKeysImmediately:
                return refreshGPLLCKeysImmediately();
            case ShowSplashScreen:
                // Boolean.valueOf yields true only for "true" in any letter case; any other text,
                // including null, gives false and so dismisses the splash screen.
                return showSplashScreen(Boolean.valueOf(request.getPayload()));
            case GetTermsOfUseURL:
                return getTermsOfUseUrl();
            case DeleteCountryCode:
                return deleteCountryCode();
            default:
                // Reached only by request types that have no case above; the exception propagates
                // to the caller of dispatch.
                throw new IllegalArgumentException("Unhandled test request type: " + requestType);
        }
    }

    /**
     * Returns false for a new sequence number after storing it. A repeated number is a duplicate
     * unless the request type's ordinal is one of the five listed below; for example, sequence 5
     * followed by 5 again is passed on for ordinal 6 and rejected for any other ordinal. The
     * stored number is not changed on a repeat.
     */
    private boolean isRequestDuplicate(TestRequest request) {
        long sequenceNumber = request.getSequenceNumber();
        if (m_lastSequenceNumber != sequenceNumber) {
            m_lastSequenceNumber = sequenceNumber;
            return false;
        }

        // request types at these ordinals may repeat a sequence number
        switch (request.getRequest().ordinal()) {
            case 6:
            case 30:
            case 31:
            case 32:
            case 33:
                return false;
            // Every other request type with a repeated number is rejected.
            default:
                return true;
        }
    }

    /**
     * Returns the test API version.
     *
     * @return The test API version
     */
    @NonNull
    private TestResponse getTestApiVersion() {
        // The version is sent as text, so the client must parse the payload back into an integer.
        return TestResponse.success(TestRequestType.GetTestApiVersion, Integer.toString(TEST_API_VERSION));
    }


    @NonNull
    private TestResponse deleteGlucoseFromSHealth() {
        // The deleter is built from the application context held by m_components, which is why the
        // wait comes first.
        waitForGlobalsToBeAsyncronouslyInitialized();
        final SHealthGlucoseDeleter glucoseDeleter = new SHealthGlucoseDeleter(m_components.getContext());
        glucoseDeleter.deleteAllGlucoseRecords();

        return TestResponse.success(TestRequestType.DeleteGlucoseFromSHealth);
    }


    @NonNull
    private TestResponse skipSetupWizard(TestRequest request) {
        try {
            // The payload is the transmitter ID string that is registered with the share component
            // below.
            String payload = request.getPayload();

            waitForGlobalsToBeAsyncronouslyInitialized();

            // The completed-setup flag is written before the network call, so it stays true even
            // when registration throws one of the exceptions caught below.
            m_components.getCgmProvider().getKeyValues().setCompletedInitialSetupWizard(true);
            // This call and the one below can throw the web-service exceptions caught at the end;
            // each is mapped to its own failure message.
            ActivitiesConnections.instance().getShareComponent().registerTransmitterID(new TransmitterId(payload));
            // Sharing is switched on only when the stored consent status is not OptedOut; an
            // opted-out user keeps sharing unchanged.
            if (ActivitiesConnections.instance().getCGMProvider().getKeyValues().getDataConsentStatus() != DataConsentStatus.OptedOut) {
                ActivitiesConnections.instance().getShareComponent().setSharingEnabled(true);
            }
            // Marks sensor code entry as skipped so the skipped setup does not leave that step
            // pending.
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().setUserSkippedSensorCodeEntry(true);
            Context appContext = m_components.getContext();
            Intent intent = new Intent(appContext, TrendActivity.class);
            // Starting an activity from an application context requires FLAG_ACTIVITY_NEW_TASK;
            // CLEAR_TASK with CLEAR_TOP empties the existing task so the trend screen becomes its
            // only activity.
            final int flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            intent.addFlags(flags);
            appContext.startActivity(intent);
            return TestResponse.success(TestRequestType.SkipSetupWizard);
        } catch (ServiceUnavailableWSException e) {
            return TestResponse.failure("Server unavailiable", e);
        } catch (ServerUnreachableWSException e) {
            return TestResponse.failure("No Internet", e);
        } catch (UnknownWSException e) {
            return TestResponse.failure("Unknown server error", e);
        } catch (SerialNumberAssignedToSomeoneElseWSException e) {
            return TestResponse.failure("Serial number assigned to someone else", e);
        } catch (IntegrityCheckFailedWSException e) {
            return TestResponse.failure("Signed request error", e);
        }
    }

    @NonNull
    private TestResponse skipSetupWizardVideos() {
        waitForGlobalsToBeAsyncronouslyInitialized();

        // All three video flags are set together, so the wizard treats every video as already
        // watched.
        m_components.getCgmProvider().getKeyValues().setHasOverviewVideoBeenSeen(true);
        m_components.getCgmProvider().getKeyValues().setHasTreatmentDecisionVideoBeenSeen(true);
        m_components.getCgmProvider().getKeyValues().setHasSensorInsertionVideoBeenSeen(true);

        return TestResponse.success(TestRequestType.SkipSetupWizardVideos);
    }

    @NonNull
    private TestResponse forceSetupWizardVideos() {
        waitForGlobalsToBeAsyncronouslyInitialized();

        // Mirror of skipSetupWizardVideos: clearing all three flags makes each video count as
        // unseen again.
        m_components.getCgmProvider().getKeyValues().setHasOverviewVideoBeenSeen(false);
        m_components.getCgmProvider().getKeyValues().setHasTreatmentDecisionVideoBeenSeen(false);
        m_components.getCgmProvider().getKeyValues().setHasSensorInsertionVideoBeenSeen(false);

        return TestResponse.success(TestRequestType.ForceSetupWizardVideos);
    }

    @NonNull
    private TestResponse skipShareTutorial() {
        waitForGlobalsToBeAsyncronouslyInitialized();

        // The tutorial flag is set before the follower refresh, so it stays set even when the
        // refresh fails and a failure response is returned.
        m_components.getCgmProvider().getKeyValues().setCompletedShareTutorial(true);
        try {
            // Refreshes followers from the server; any BaseWSException becomes a failure response.
            ActivitiesConnections.instance().getShareComponent().listFollowersFromServer();
        } catch (BaseWSException e) {
            return TestResponse.failure("Failed to refresh Followers from server!", e);
        }

        return TestResponse.success(TestRequestType.SkipShareTutorial);
    }

    @NonNull
    private TestResponse setNewUser(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();

        // Only "true" in any letter case sets the new-user flag; any other payload clears it.
        boolean isNewUser = Boolean.valueOf(request.getPayload());
        m_components.getCgmProvider().getKeyValues().setNewUser(isNewUser);
        return TestResponse.success(TestRequestType.SetNewUser);
    }

    @NonNull
    private TestResponse getTime() {
        // Reads the app's current time, which includes any offset or fixed time set through
        // TimeBase, and returns it in whole seconds as text.
        SystemTime time = SystemTime.getCurrentSystemTime();
        return TestResponse.success(TestRequestType.GetTime, Long.toString(time.getTimeInSeconds()));
    }

    @NonNull
    private TestResponse setTime(TestRequest request) {
        // The payload is a JSON number of seconds. The offset is target minus the real clock, not
        // minus the shifted clock: with the real clock at 1000 s and a target of 4600 s, the
        // offset set is 3600 s. An empty or null payload makes Gson return null, and unboxing it
        // throws.
        Long timeInSecs = GsonFactory.get().fromJson(request.getPayload(), Long.class);
        long currentTimeSecs = TimeBase.realTimeMilliseconds() / 1000;
        TimeBase.setTimeOffsetSeconds(timeInSecs - currentTimeSecs);
        return TestResponse.success(TestRequestType.SetTime);
    }

    @NonNull
    private TestResponse accelerateTime(TestRequest request) {
        // Adds the payload in seconds to the existing offset, so repeated requests accumulate: two
        // requests of 600 move the clock 1200 s. A negative value is passed on unchanged.
        Long accelerationSeconds = GsonFactory.get().fromJson(request.getPayload(), Long.class);
        TimeBase.addTimeOffsetSeconds(accelerationSeconds);
        return TestResponse.success(TestRequestType.AccelerateTime);
    }

    @NonNull
    private TestResponse setDiskSpace(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();
        // The payload is a JSON number of bytes that the test provider reports as free disk space.
        Long diskSpaceBytes = GsonFactory.get().fromJson(request.getPayload(), Long.class);

        // The provider is created and installed once; reinstalling on every call would be needed
        // only if something else replaced it on the health checker.
        if (m_diskSpaceProvider == null) {
            m_diskSpaceProvider = new TestRecordConverter(this);
            m_components.getSystemHealthChecker().setDiskSpaceProvider(m_diskSpaceProvider);
        }

        m_diskSpaceProvider.setDiskSpaceBytes(diskSpaceBytes);

        return TestResponse.success(TestRequestType.SetDiskSpace);
    }

    @NonNull
    private TestResponse sendCalibration(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();

        Gson gson = GsonFactory.get();
        // The payload gives a glucose value and an offset in seconds from the start of the latest
        // sensor session.
        CalibrationRequest calibrationRequest = gson.fromJson(request.getPayload(), CalibrationRequest.class);
        int calibrationValue = calibrationRequest.getValue();
        long calibrationOffset = calibrationRequest.getSessionOffset();

        SensorSession session = m_components.getCgmDal().getLatestSessionRecord();
        // The calibration time is session start plus offset: a session that started at 10000 s
        // with an offset of 7200 gives a calibration at 17200 s, and the clock is then advanced to
        // 17201 s.
        long sessionStartTime = session.getSessionSignatureAsSyncTime().getSystemTime().getTimeInSeconds();
        long calibrationTime = sessionStartTime + calibrationOffset;
        long calibrationTimeInSeconds = 1 + calibrationTime; // one second after the calibration time

        // The clock only moves forward, so if it already reads past 17201 it is left alone; either
        // way the calibration time is not later than the clock when calibrate runs.
        accelerateToSystemTime(calibrationTimeInSeconds);
        m_components.getCgmProvider().calibrate(calibrationValue, new SystemTime(calibrationTime));

        return TestResponse.success(TestRequestType.SendCalibration);
    }

    @NonNull
    private TestResponse startSession() {
        waitForGlobalsToBeAsyncronouslyInitialized();
        // Uses the possibly offset or frozen TimeBase clock, so earlier SetTime, AccelerateTime or
        // FreezeTime requests decide the session start.
        SystemTime startTime = new SystemTime(TimeBase.currentTimeSeconds());

        m_components.getCgmProvider().startSensor(startTime);
        return TestResponse.success(TestRequestType.StartSession);
    }

    @NonNull
    private TestResponse startSession(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();
        String payload = request.getPayload();

        // Accepts any code SensorCode considers valid, plus the literal "0000"; anything else
        // returns a failure before the provider is touched.
        if (!SensorCode.isValidSensorCode(payload) && !payload.equals("0000")) {
            return TestResponse.failure("Invalid Sensor Code: " + payload + ". A valid sensor code is 3399", new Throwable("Invalid Sensor Code"));
        }

        // The code and the completed-entry flag are stored before the session starts, so the
        // session is started with this code already set.
        m_components.getCgmProvider().setSensorCode(new SensorCode(payload));
        m_components.getCgmProvider().getKeyValues().setCompletedSensorCodeEntry(true);
        return startSession();
    }

    @NonNull
    private TestResponse stopSession() {
        waitForGlobalsToBeAsyncronouslyInitialized();
        // The stop time comes from the TimeBase clock, as in startSession.
        SystemTime stopTime = new SystemTime(TimeBase.currentTimeSeconds());

        m_components.getCgmProvider().stopSensor(stopTime);
        return TestResponse.success(TestRequestType.StopSession);
    }

    // get the transmitter authentication records for the latest bluetooth device record
    @NonNull
    private TestResponse getAuthenticationKey() {
        waitForGlobalsToBeAsyncronouslyInitialized();
        // Both missing cases return the same fixed placeholder text, so the client cannot tell a
        // missing device record from a missing key.
        BluetoothDeviceRecord deviceRecord = m_components.getCgmDal().getLatestBluetoothDeviceRecord();
        if (deviceRecord == null) {
            // if there's no device record, return '000...'
            return TestResponse.success(TestRequestType.GetAuthenticationKey, "00000000-0000-00");
        }

        String authenticationKey = deviceRecord.getAppAuthenticationPrimaryKey();
        if (authenticationKey == null) {
            // if there's no authentication key, return '000...'
            return TestResponse.success(TestRequestType.GetAuthenticationKey, "00000000-0000-00");
        }
        // otherwise, return the authentication key
        return TestResponse.success(TestRequestType.GetAuthenticationKey, authenticationKey);
    }

    @NonNull // deletes the transmitter authentication records for the latest bluetooth device record
    private TestResponse deleteAuthenticationKey() {
        waitForGlobalsToBeAsyncronouslyInitialized();
        // The transmitter info is read only to be written back unchanged together with the updated
        // device record.
        TransmitterInfo txInfo = m_components.getCgmDal().getTransmitterInfo();
        BluetoothDeviceRecord deviceRecord = m_components.getCgmDal().getLatestBluetoothDeviceRecord();
        if (deviceRecord == null) {
            // no device record, so there is no authentication key to delete
            return TestResponse.success(TestRequestType.DeleteAuthenticationKey);
        }
        // The builder copies the existing record, so only the primary key, secondary key and
        // timestamp are cleared; every other field is kept.
        BluetoothDeviceRecord.Builder deviceRecordBuilder = new BluetoothDeviceRecord.Builder(deviceRecord);

        deviceRecordBuilder.setAppAuthenticationPrimaryKey(null);
        deviceRecordBuilder.setAppAuthenticationSecondaryKey(null);
        deviceRecordBuilder.setAppAuthenticationTimestamp(null);
        BluetoothDeviceRecord updatedBtDeviceRecord = deviceRecordBuilder.build();
        // After writing, the provider's cached device record is reloaded so it no longer holds the
        // old keys; this cast requires the provider to be a CgmDataManager, otherwise it throws
        // ClassCastException.
        m_components.getCgmDal().writeTransmitter(txInfo, updatedBtDeviceRecord);
        ((CgmDataManager)m_components.getCgmProvider()).reloadCurrentDeviceRecord();
        return TestResponse.success(TestRequestType.DeleteAuthenticationKey);
    }

    @NonNull
    private TestResponse getCurrentConnectionState() {
        waitForGlobalsToBeAsyncronouslyInitialized();
        // Combines the provider's transmitter ID with counters kept by the transmitter interceptor
        // and the current app time in seconds.
        String transmitterId = m_components.getCgmProvider().getTransmitterInfo().getTransmitterId().toString();
        int connectionErrorCount = m_txInterceptor.getConnectionErrorCount();
        long lastSuccessfulConnectionSeconds = m_txInterceptor.getLastConnectionSuccessTime();
        long currentTimeInSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds();

        ConnectionState currentConnectionState = new ConnectionState(
            transmitterId, connectionErrorCount, lastSuccessfulConnectionSeconds,
            currentTimeInSeconds);

        // A pretty-printing Gson is used here instead of GsonFactory, so this payload is
        // multi-line JSON while other handlers return compact JSON.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String payload = gson.toJson(currentConnectionState);

        return TestResponse.success(TestRequestType.GetCurrentConnectionState, payload);
    }

    @NonNull
    private TestResponse enableTransmitterService(TestRequestType requestType) {
        waitForGlobalsToBeAsyncronouslyInitialized();
        // Restarts the interceptor's communication loop; disableTransmitterService below is its
        // counterpart.
        m_txInterceptor.enableCommunicationLoop();
        return TestResponse.success(requestType);
    }

    @NonNull
    private TestResponse disableTransmitterService(TestRequestType requestType) {
        waitForGlobalsToBeAsyncronouslyInitialized();
        // Stops simulated transmitter communication by tearing the interceptor down.
        m_txInterceptor.teardown();
        return TestResponse.success(requestType);
    }

    @NonNull
    private TestResponse simulateConnectionSuccessEvents(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();

        Gson gson = GsonFactory.get();
        // The type token supplies the generic list type so Gson builds SimTxConnect elements
        // instead of untyped maps.
        Type type = new SimTxConnectListTypeToken(this).getType();
        ArrayList<SimTxConnect> simTxConnectList = gson.fromJson(request.getPayload(), type);

        // The first element is replayed as a full connection. For a list of one element only this
        // runs; for two, the first and last are replayed with no records in between.
        if (!simTxConnectList.isEmpty()) {
            SimTxConnect initializationTxConnect = simTxConnectList.get(0);
            simulateConnectionSuccessData(initializationTxConnect);
        }

        // Elements between the first and last are not replayed as connections: getGlucoseList is
        // called with 1 and size minus 2 (1 and 3 for five elements) and its glucose is written
        // straight to the database, so the clock is not advanced for them.
        if (simTxConnectList.size() > 2) {
            ArrayList<Glucose> glucoseList = m_txInterceptor.getGlucoseList(simTxConnectList, 1, simTxConnectList.size() - 2);
            m_components.getCgmDal().writeGlucoseRecords(glucoseList);
        }

        // The last element is replayed last, advancing the clock to its time after the bulk write.
        if (simTxConnectList.size() > 1) {
            SimTxConnect dataTxConnect = simTxConnectList.get(simTxConnectList.size() - 1);
            simulateConnectionSuccessData(dataTxConnect);
        }

        return TestResponse.success(TestRequestType.SimulateConnectionSuccessEvents);
    }

    @NonNull
    private TestResponse simulateUpdateEvent() {
        // Order matters: the interceptor sees the interval first, then the heartbeat source is
        // installed and notified, then the device battery monitor and last the transmitter battery
        // monitor.
        waitForGlobalsToBeAsyncronouslyInitialized();
        m_txInterceptor.simulateInterval();
        // Installed again on every interval, so the health checker uses this heartbeat source even
        // if something else replaced it since the previous request.
        m_components.getSystemHealthChecker().setHeartBeatSource(m_heartBeatSource);
        m_heartBeatSource.notifyInterval();
        m_components.getDeviceBatteryLevelMonitor().evInterval();
        m_transmitterBatteryMonitor.evInterval();
        return TestResponse.success(TestRequestType.SimulateIntervalEvent);
    }

    @NonNull
    private TestResponse simulateConnectionSuccessEvent(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();

        Gson gson = GsonFactory.get();
        // The payload describes one successful connection; the shared helper moves the clock and
        // replays it.
        SimTxConnect simTxConnect = gson.fromJson(request.getPayload(), SimTxConnect.class);

        simulateConnectionSuccessData(simTxConnect);

        return TestResponse.success(TestRequestType.SimulateConnectionSuccessEvent);
    }

    @NonNull
    private TestResponse simulateConnectionErrorEvent(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();

        Gson gson = GsonFactory.get();
        SimTxConnectError simTxConnectError = gson.fromJson(request.getPayload(), SimTxConnectError.class);

        // The clock is advanced to the error's system time before the interceptor records the
        // error; an earlier time leaves the clock as it is.
        accelerateToSystemTime(simTxConnectError.getSystemTime());

        m_txInterceptor.simulateConnectionError(simTxConnectError);

        return TestResponse.success(TestRequestType.SimulateConnectionErrorEvent);
    }

    /**
     * Shared by single and batched success events: the clock is moved forward to the connection's
     * time and then the interceptor replays the connection.
     */
    private void simulateConnectionSuccessData(SimTxConnect simTxConnect) {
        waitForGlobalsToBeAsyncronouslyInitialized();
        accelerateToSystemTime(simTxConnect.getSystemTime());

        m_txInterceptor.simulateConnectionSuccess(simTxConnect);
    }

    /**
     * Moves the clock forward only. With the app clock at 5000 s, a target of 5300 adds 300 s of
     * offset, while a target of 4900 changes nothing, so simulated events never move time
     * backwards.
     */
    private void accelerateToSystemTime(long systemTimeSeconds) {
        long currentTimeSeconds = SystemTime.getCurrentSystemTime().getTimeInSeconds();
        long accelerationSeconds = systemTimeSeconds - currentTimeSeconds;
        if (accelerationSeconds > 0) {
            TimeBase.addTimeOffsetSeconds(accelerationSeconds);
        }
    }

    @NonNull
    private TestResponse simulateConnectionCreate(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();

        Gson gson = GsonFactory.get();
        // The clock is moved to the request's display time before the interceptor creates the
        // connection.
        SimConnectCreateRequest simConnectCreateRequest = gson.fromJson(request.getPayload(), SimConnectCreateRequest.class);
        accelerateToSystemTime(simConnectCreateRequest.getDisplayTime());
        SimConnectCreateResponse simConnectCreateResponse = m_txInterceptor.simulateConnectionCreate(simConnectCreateRequest);

        // The interceptor's response object is returned to the client as JSON built by
        // GsonFactory.
        return TestResponse.success(
            TestRequestType.SimulateConnectionCreated,
            GsonFactory.get().toJson(simConnectCreateResponse));
    }


    @NonNull
    private TestResponse sendNotification(TestRequest request) {
        // The payload must be the exact, case-sensitive name of a NotificationType constant.
        String typeNameSent = request.getPayload();
        NotificationResources.NotificationType notificationType;

        try {
            // An unknown name throws IllegalArgumentException, caught below; a null payload would
            // instead throw NullPointerException from valueOf, which is not caught.
            notificationType = NotificationResources.NotificationType.valueOf(typeNameSent);
        } catch (IllegalArgumentException e) {
            return TestResponse.failure("No notification has the name: " + typeNameSent, e);
        }
        // Sent through a static helper, so this request does not depend on m_components.
        TestRecordConverter.sendNotification(notificationType);
        return TestResponse.success(TestRequestType.SendNotification);
    }


    @NonNull
    private TestResponse freezeTime(TestRequest request) {
        // When freezing, a negative time freezes at the current app time, for example -1 keeps the
        // clock at whatever it reads now, while zero or more freezes at that many seconds; when
        // not freezing, any fixed time is removed.
        FreezeTimePayload freezeTimePayload = GsonFactory.get().fromJson(request.getPayload(), FreezeTimePayload.class);
        if (freezeTimePayload.shouldFreezeTime()) {
            if (freezeTimePayload.getSecondsToFreezeAt() < 0) {
                TimeBase.setFixedTimeSeconds(TimeBase.currentTimeSeconds());
            } else {
                TimeBase.setFixedTimeSeconds(freezeTimePayload.getSecondsToFreezeAt());
            }
        } else {
            TimeBase.removeFixedTime();
        }

        return TestResponse.success(TestRequestType.FreezeTime);
    }


    @NonNull
    private TestResponse setAlert(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();

        Gson gson = GsonFactory.get();
        // The schedule index picks which AlertSettings to read, and the alert type picks the
        // properties to copy. Only six alert types are accepted here; other types return a
        // failure.
        AlertData alertData = gson.fromJson(request.getPayload(), AlertData.class);
        UserAlertProperties oldAlertProperties;

        AlertSettings alertSettings = m_components.getCgmProvider().getAlertSettings(alertData.getAlertScheduleIndex());
        switch (alertData.getAlertType()) {
            case UrgentLowGlucose:
                oldAlertProperties = alertSettings.getUrgentLow();
                break;
            case LowGlucose:
                oldAlertProperties = alertSettings.getUserLow();
                break;
            case HighGlucose:
                oldAlertProperties = alertSettings.getUserHigh();
                break;
            case RiseRate:
                oldAlertProperties = alertSettings.getRiseRate();
                break;
            case FallRate:
                oldAlertProperties = alertSettings.getFallRate();
                break;
            case SignalLoss:
                oldAlertProperties = alertSettings.getNoData();
                break;
            default:
                return TestResponse.failure("Non-existent TestAlertType: " + alertData.getAlertType().name(), new Exception());
        }

        UserAlertProperties newAlertProperties;
        // The threshold is always replaced; the repeat time changes only when the payload marks it
        // as set, and every other property is copied from the existing settings.
        if (alertData.isRepeatTimeSet()) {
            newAlertProperties = new UserAlertProperties.Builder(oldAlertProperties)
                .setThreshold(alertData.getNewValue())
                .setRepeatTime(TimeSpan.fromMinutes(alertData.getRepeatTimeMinutes()))
                .build();
        } else {
            newAlertProperties = new UserAlertProperties.Builder(oldAlertProperties)
                .setThreshold(alertData.getNewValue())
                .build();
        }

        // Only the properties are passed; their schedule index comes from the copied properties,
        // not from a separate argument.
        m_components.getCgmProvider().updateAlertSettings(newAlertProperties);

        return TestResponse.success(TestRequestType.SetAlert);
    }


    @NonNull
    private TestResponse modifyAlertSetting(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();

        Gson gson = GsonFactory.get();
        // Unlike setAlert, this request replaces the full set of editable fields and accepts eight
        // alert types.
        AlertSettingRecord alertSettingRecord = gson.fromJson(request.getPayload(), AlertSettingRecord.class);
        int alertScheduleIndex = alertSettingRecord.getAlertSchedueIndex();

        UserAlertProperties oldAlertProperties;

        AlertSettings alertSettings = m_components.getCgmProvider().getAlertSettings(alertScheduleIndex);
        switch (alertSettingRecord.getAlertType()) {
            case UrgentLowGlucose:
                oldAlertProperties = alertSettings.getUrgentLow();
                break;
            case LowGlucose:
                oldAlertProperties = alertSettings.getUserLow();
                break;
            case HighGlucose:
                oldAlertProperties = alertSettings.getUserHigh();
                break;
            case RiseRate:
                oldAlertProperties = alertSettings.getRiseRate();
                break;
            case FallRate:
                oldAlertProperties = alertSettings.getFallRate();
                break;
            case SignalLoss:
                oldAlertProperties = alertSettings.getNoData();
                break;
            case UrgentLowSoonGlucose:
                oldAlertProperties = alertSettings.getUrgentLowSoon();
                break;
            case NoReadings:
                oldAlertProperties = alertSettings.getNoReading();
                break;
            default:
                return TestResponse.failure("Non-existent TestAlertType: " + alertSettingRecord.getAlertType().name(), new Exception());
        }

        // The test sound enum is converted by constant name, so both enums must share the name; a
        // name missing from AlertSound makes valueOf throw IllegalArgumentException.
        AlertSound alertSound = AlertSound.valueOf(alertSettingRecord.getAlertSound().name());
        // Threshold, repeat time in minutes, enabled flag, sound and schedule index are all taken
        // from the payload; any other property is kept from the stored settings.
        UserAlertProperties newAlertProperties = new UserAlertProperties.Builder(oldAlertProperties)
            .setThreshold(alertSettingRecord.getThreshold())
            .setRepeatTime(TimeSpan.fromMinutes(alertSettingRecord.getRepeatTime()))
            .setIsEnabled(alertSettingRecord.isEnabled())
            .setAlertSound(alertSound)
            .setAlertScheduleIndex(alertSettingRecord.getAlertSchedueIndex())
            .build();

        m_components.getCgmProvider().updateAlertSettings(newAlertProperties);

        return TestResponse.success(TestRequestType.ModifyAlertSetting);
    }


    @NonNull
    private TestResponse setInternet(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();
        // One flag drives all three interceptors, so share, bulk-data and app-compatibility
        // traffic fail or succeed together.
        boolean isInternetAvailable = Boolean.valueOf(request.getPayload());
        m_shareWSInterceptor.setInternetAvailable(isInternetAvailable);
        m_bulkDataWSInterceptor.setCommunicationsEnabled(isInternetAvailable);
        m_appCompatWSInterceptor.setInternetAvailable(isInternetAvailable);
        return TestResponse.success(TestRequestType.SetInternet);
    }

    @NonNull
    private TestResponse setServerAvailable(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();
        boolean serverAvailable = Boolean.valueOf(request.getPayload());
        // Only the share interceptor distinguishes a reachable but unavailable server; the other
        // interceptors keep their current state.
        m_shareWSInterceptor.setServerAvailable(serverAvailable);
        return TestResponse.success(TestRequestType.SetServerAvailable);
    }

    @NonNull
    private TestResponse setBluetooth(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();
        boolean isBluetoothOn = Boolean.valueOf(request.getPayload());
        Context context = m_components.getContext();
        // Works on the real adapter, not an interceptor.
        BluetoothManager m_btManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter m_btAdapter = m_btManager.getAdapter();

        Log2.debug(getClass().getSimpleName(),
            (isBluetoothOn ? "Enabling" : "Disabling") + " Bluetooth via TestClient.setBluetooth()");
        // Adapter enable and disable only start the change and return at once, and their boolean
        // results are ignored here, so a success response does not mean the adapter has reached
        // the new state.
        if (isBluetoothOn) {
            m_btAdapter.enable();
        } else {
            m_btAdapter.disable();
        }
        return TestResponse.success(TestRequestType.SetBluetooth);
    }

    /**
     * @param request a string response containing the test client message sent over from the test client.
     *                This string will be in the form of a transmitter id, and must be said transmitter id.
     *                Otherwise, a failed test response will be returned.
     * @return The success or failure TestResponse object.
     *
     * This method calls the isTransmitterIdValid method of the TransmitterId class to check if the test
     * client message in the passed request object is a valid transmitter id. If the transmitter id is
     * valid, a new TransmitterId object is created using the test client message string and set on the
     * CGM provider.
     */
    @NonNull
    private TestResponse setTransmitterID(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();
        String testClientTxId = request.getPayload();

        // The allowed first character comes from ServerEndpoints; an invalid ID leaves the
        // provider's transmitter ID unchanged.
        if (!TransmitterId.isTransmitterIdValid(testClientTxId, ServerEndpoints.getValidFirstTxIdChar())){
            return TestResponse.failure("Invalid transmitter ID: " + testClientTxId, new Throwable("Invalid Transmitter"));
        } else {
            m_components.getCgmProvider().setTransmitterId(new TransmitterId(testClientTxId));
            return TestResponse.success(TestRequestType.SetTransmitterID);
        }
    }

    @NonNull
    private TestResponse fakeDatabaseCorruptionError() {
        waitForGlobalsToBeAsyncronouslyInitialized();
        // Delegates to the database, which then reports a corruption error to the app.
        m_components.getCgmDatabase().fakeDatabaseCorruptionError();
        return TestResponse.success(TestRequestType.FakeDatabaseCorruption);
    }

    @NonNull
    private TestResponse clearDatabaseCorruptionError() {
        // The SQL error dialog is cancelled before the flag is reset, so it is already gone even
        // if the reflection below fails and a failure is returned.
        DialogCreator.cancelDialogForAlert(AlertKind.SQLError);
        try {
            // The flag is a private static field, so it is read by name through reflection and set
            // with a null target; renaming the field makes this throw, which is caught and
            // reported as a failure.
            Field isDatabaseCorrupted = DatabaseCorruptionHandler.class.
                getDeclaredField("s_isDatabaseCorrupted");
            isDatabaseCorrupted.setAccessible(true);
            isDatabaseCorrupted.set(null, false);
        } catch (Exception e) {
            return TestResponse.failure("Error clearing database corruption", e);
        }
        return TestResponse.success(TestRequestType.ClearDatabaseCorruption);
    }

    /**
     * @return A success test response.
     *
     *  This method triggers an error dialog to be returned on the app screen. This can be dismissed by
     *  clicking either of the buttons shown in the dialog.
     */
    @NonNull
    private TestResponse showInvalidSensorCodeError() {

        // The counter is increased before the check: the first and second calls show the
        // enter-manually button and the second text, and from the third call on the dialog shows
        // the no-code button and the third text.
        s_scanningErrorDialogCount += 1;
        final boolean repeatedError = s_scanningErrorDialogCount > MAX_SCAN_ATTMEPTS;
        int errorNeutralButtonId = repeatedError ? R.string.sensor_code_no_code : R.string.sensor_code_take_photo_enter_manually;

        // Dialog work is posted to the UI thread and the response returns before the dialog
        // appears; the current activity is read again inside the task.
        ActivitiesConnections.instance().getCurrentActivity().runOnUiThread(() -> {
            DexDialogBuilder dexDialogBuilder = new DexDialogBuilder(ActivitiesConnections.instance().getCurrentActivity());
            dexDialogBuilder.setTitle(R.string.enter_sensor_code_invalid_entry_title)
                .setContentLayout(R.layout.dialog_sensor_code_error, view -> {
                ((TextView) view.findViewById(R.id.id_sensor_code_error_text_1)).setText(R.string.sensor_code_scan_error_text_1);
                TextView text2View = view.findViewById(R.id.id_sensor_code_error_text_2);
                if (repeatedError) {
                    text2View.setText(R.string.sensor_code_scan_timeout_error_text_3);
                } else {
                    text2View.setText(R.string.sensor_code_scan_timeout_error_text_2);
                }
            })
                .setPositiveButton(R.string.setup_wizard_take_photo_repeat_gemini, view -> {
            })
                .setNeutralButton(errorNeutralButtonId, view -> {
                // Read when the button is tapped, so the activity in front at that moment must be
                // a SetupWizardActivity or the cast throws.
                SetupWizardActivity currentActivity = (SetupWizardActivity)ActivitiesConnections.instance().getCurrentActivity();
                // The action follows the button label chosen when the dialog was built, so the two
                // stay in step.
                if (errorNeutralButtonId == R.string.sensor_code_take_photo_enter_manually) {
                    currentActivity.onClickEnterManually(view);
                } else {
                    currentActivity.onClickDontHaveSensorCodeScanningScreen();
                }
            });
            dexDialogBuilder.show();
        });

        return TestResponse.success(TestRequestType.ShowInvalidSensorCodeError);
    }

    @NonNull
    private TestResponse showInvalidBarcodeError() {

        // The response does not wait for the posted dialog; the neutral button opens the manual
        // transmitter serial number entry screen from whichever activity is current when it is
        // tapped.
        ActivitiesConnections.instance().getCurrentActivity().runOnUiThread(() -> new DexDialogBuilder(ActivitiesConnections.instance().getCurrentActivity())
            .setTitle(R.string.enter_transmitter_code_invalid_entry_title)
            .setContentText(R.string.enter_transmitter_code_invalid_entry_body)
            .setPositiveButton(R.string.setup_wizard_take_photo_repeat_gemini, view -> {
        })
            .setNeutralButton(R.string.sensor_code_take_photo_enter_manually, view -> {
            // The current activity is read again at tap time rather than captured when the dialog
            // was built.
            Intent intent = new Intent(ActivitiesConnections.instance().getCurrentActivity(), TransmitterSnEntryActivity.class);
            ActivitiesConnections.instance().getCurrentActivity().startActivity(intent);
        })
            .show());

        return TestResponse.success(TestRequestType.ShowInvalidBarcodeError);
    }

    @NonNull
    private TestResponse showBarcodeTimeoutError() {
        // The cast happens before the null check, so a missing activity gives a failure response
        // while an activity of another type makes the cast throw.
        final SetupWizardActivity setupWizard = (SetupWizardActivity)ActivitiesConnections.instance().getCurrentActivity();
        if (setupWizard == null) {
            return TestResponse.failure(
                "TestClient.onClickScanCode() was called without being on the Setup Wizard Activity.",
                new Exception());
        }

        ActivitiesConnections.instance().getCurrentActivity().runOnUiThread(() -> {
            DexDialogBuilder dexDialogBuilder = new DexDialogBuilder(ActivitiesConnections.instance().getCurrentActivity())
                .setTitle(R.string.scan_code_timeout_error_title)
                .setContentLayout(R.layout.dialog_transmitter_sn_error);

            // The retry button gets a listener built from the setup wizard captured above, and the
            // neutral button opens manual serial number entry.
            dexDialogBuilder.setPositiveButton(R.string.setup_wizard_take_photo_repeat_gemini, ScanCodeClickListener.create(setupWizard))
                .setNeutralButton(R.string.sensor_code_take_photo_enter_manually, view -> {
                Intent intent = new Intent(ActivitiesConnections.instance().getCurrentActivity(), TransmitterSnEntryActivity.class);
                ActivitiesConnections.instance().getCurrentActivity().startActivity(intent);
            })
                .show();
        });

        return TestResponse.success(TestRequestType.ShowBarcodeTimeoutError);
    }

    @NonNull
    private TestResponse skipAlertScheduleSetupWizard(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();

        // The schedule starts as a copy of the default schedule; only its name is taken from the
        // payload.
        DexAlertSchedule newAlertSchedule = DexAlertSchedule.getDefaultAlertSchedule();
        DexAlertSchedule.Builder builder = new DexAlertSchedule.Builder(newAlertSchedule);
        builder.setScheduleName(request.getPayload());

        m_components.getCgmProvider().updateAlertSchedule(builder.build());
        return TestResponse.success(TestRequestType.SkipAlertScheduleSetupWizard);
    }

    @NonNull
    private TestResponse skipLegalAgreements() {
        waitForGlobalsToBeAsyncronouslyInitialized();

        // Written through the data access layer's key values, not the provider's, unlike most
        // flags in this class.
        m_components.getCgmDal().getKeyValues().setHasAcceptedLegalAgreements(true);
        return TestResponse.success(TestRequestType.SkipLegalAgreements);
    }

    @NonNull
    private TestResponse forceLegalAgreementsCheck() {
        waitForGlobalsToBeAsyncronouslyInitialized();

        // A fresh random UUID string differs on every call and from any stored version string.
        m_components.getCgmDal().getKeyValues().setLastKnownAppVersion(UUID.randomUUID().toString());
        return TestResponse.success(TestRequestType.ForceLegalAgreementsCheck);
    }

    @NonNull
    private TestResponse selectNumberPickerValue(TestRequest request) {
        // The payload names a picker by its position among all pickers found and a displayed text
        // to select.
        SelectNumberPickerValuePayload payload = GsonFactory.get().fromJson(request.getPayload(), SelectNumberPickerValuePayload.class);
        List<NumberPicker> numberPickerList = getNumberPickers();

        // An empty list covers both a screen with no pickers and a failed window lookup, since
        // getNumberPickers returns an empty list on any exception.
        if (numberPickerList.isEmpty()) {
            return TestResponse.failure("Could not find a NumberPicker object.", new Exception());
        }

        // Rejects an index equal to or beyond the list size, so with two pickers only indexes 0
        // and 1 pass.
        if (numberPickerList.size() <= payload.getNumberPickerIndex()) {
            return TestResponse.failure("Index '" + payload.getNumberPickerIndex() +
                                            "' is out of bounds of the number picker array (size " +
                                            numberPickerList.size() + ").", new Exception());
        }

        final NumberPicker numberPicker = numberPickerList.get(payload.getNumberPickerIndex());

        // Picker changes must run on the UI thread; the value is set later, after the success
        // response has been built.
        ActivitiesConnections.instance().getCurrentActivity().runOnUiThread(() -> {
            String[] displayedValues = numberPicker.getDisplayedValues();

            List<String> listStrings = Lists.newArrayList(displayedValues);

            // The value passed is the position of the text among the displayed values: with
            // displayed values 40, 45 and 50, selecting 45 calls setValue(1).
            int valueIndex = listStrings.indexOf(payload.getValueToSelect());
            numberPicker.setValue(valueIndex);
        });

        return TestResponse.success(TestRequestType.SelectNumberPickerValue);
    }

    @NonNull
    private TestResponse makeEditFollowerNicknameTappable() {
        // The cast runs before the null check, so only a missing activity is reported as a failure
        // here.
        final EditFollowerActivity editFollowerActivity = (EditFollowerActivity)ActivitiesConnections.instance().getCurrentActivity();
        if (editFollowerActivity == null) {
            return TestResponse.failure(
                "TestClient.makeEditFollowerNicknameTappable() was called without being on the Edit Follower Activity",
                new Exception());
        }

        editFollowerActivity.makeNicknameTappable();
        return TestResponse.success(TestRequestType.MakeEditFollowerNicknameTappable);
    }

    @NonNull
    private TestResponse setPersistentNotificationEnabled(TestRequest request) {
        // Only "true" in any letter case enables the persistent notification.
        boolean persistentNotificationEnabled = Boolean.valueOf(request.getPayload());

        ActivitiesConnections.instance()
            .getCGMProvider()
            .getKeyValues()
            .setPersistentNotification(persistentNotificationEnabled);

        return TestResponse.success(TestRequestType.SetPersistentNotificationEnabled);
    }

    /**
     * Collects pickers from every window, including dialogs, by calling the platform's hidden
     * WindowManagerGlobal through reflection. Pickers are listed window by window in the order the
     * root names are returned, then depth-first within each window, which defines the indexes used
     * by selectNumberPickerValue.
     */
    private List<NumberPicker> getNumberPickers() {
        try {
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Object windowManagerGlobal = windowManagerGlobalClass.getMethod("getInstance").invoke(null);
            Method getViewRootNames = windowManagerGlobalClass.getMethod("getViewRootNames");
            Method getRootView = windowManagerGlobalClass.getMethod("getRootView", String.class);
            final String[] viewRootNames = (String[])getViewRootNames.invoke(windowManagerGlobal);
            ArrayList<NumberPicker> numberPickers = new ArrayList<>();

            for (String viewRootName : viewRootNames) {
                ViewGroup rootView = (ViewGroup)getRootView.invoke(windowManagerGlobal, viewRootName);
                numberPickers.addAll(getNumberPickers(rootView));
            }
            return numberPickers;
        } catch (Exception e) {
            // Any reflection or cast failure yields an empty list instead of an exception.
            return new ArrayList<>();
        }
    }

    /**
     * Walks the view tree depth-first; the root itself is not tested, only its children and their
     * descendants.
     */
    private List<NumberPicker> getNumberPickers(ViewGroup rootView) {
        ArrayList<NumberPicker> numberPickers = new ArrayList<>();

        for (int i = 0; i < rootView.getChildCount(); i++) {
            View potentialClickableView = rootView.getChildAt(i);
            // The picker test comes first, so a picker's own child views are not searched even
            // though NumberPicker is itself a ViewGroup.
            if (potentialClickableView instanceof NumberPicker) {
                numberPickers.add((NumberPicker)potentialClickableView);
            } else if (potentialClickableView instanceof ViewGroup) {
                numberPickers.addAll(getNumberPickers((ViewGroup)potentialClickableView));
            }
        }

        return numberPickers;
    }

    @NonNull
    private TestResponse crashTheApp() {
        // Throws out of dispatch so the test can exercise a crash.
        throw new CgmTestException("'Crash the app' was called");
    }

    @NonNull
    private TestResponse readRecordIndexRange(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();


        // The payload is a DatabaseRecordType constant name; an unknown name makes valueOf throw
        // before any database read.
        String dbRecordTypeString = request.getPayload();
        DatabaseRecordType dbRecordType = DatabaseRecordType.valueOf(dbRecordTypeString);
        Gson gson = new Gson();

        Class recordClass = recordClassFromType(dbRecordType);
        int lowestId = m_components.getCgmDatabase().readLowestRecordID(recordClass);
        int highestId = m_components.getCgmDatabase().readHighestRecordID(recordClass);
        // Returns the lowest and highest record IDs as JSON for the client to request slices with
        // ReadRecords.
        RecordRange range = new RecordRange(lowestId, highestId);
        String jsonRange = gson.toJson(range);

        return TestResponse.success(TestRequestType.ReadRecordIndexRange, jsonRange);
    }


    @SuppressWarnings("unchecked") // Doesn't really apply in this case, we do check the class types
    @NonNull
    private TestResponse readRecords(TestRequest request) {
        // Plain Gson is used for both parsing and output, not GsonFactory, and this handler does
        // not wait for initialization.
        Gson gson = new Gson();
        String requestedRecords = request.getPayload();
        ReadRecordsPayload requestPayload = gson.fromJson(requestedRecords, ReadRecordsPayload.class);
        RecordRange recordRange = requestPayload.getRecordRange();

        Class recordClass = recordClassFromType(requestPayload.getRecordType());

        // The range is passed as first and last ID; readLatestRecord uses the same ID for both to
        // read a single record.
        List records = m_components.getCgmDatabase().readRecordsByID(
            recordClass, recordRange.getFirstRecordID(), recordRange.getLastRecordID());

        // Database models are converted into test API models before serialization, so the client
        // sees only the test record fields.
        List<?> testRecords = transformRecords(requestPayload.getRecordType(), records);

        String json = gson.toJson(testRecords);

        return TestResponse.success(TestRequestType.ReadRecords, json);
    }


    @NonNull
    private TestResponse showToastWithDesiredMessage(TestRequest request) {

        // data mapping
        final HUDToastPayload toastPayload = GsonFactory.get().fromJson(request.getPayload(), HUDToastPayload.class);
        // The payload carries the message and a flag for the toast style.
        final String desiredMessage = toastPayload.getToastmessage();
        final Boolean isGreenCheckBoolean = toastPayload.toastTypeBoolean();

        // Display Generation
        final ToastHelper toastHelper = new ToastHelper(ActivitiesConnections.instance().getCurrentActivity());
        // True shows the green check toast, false the red X toast; both use the current activity.
        if (isGreenCheckBoolean)
            toastHelper.showGreenCheckToastForTesting(desiredMessage);
        else
            toastHelper.showRedXToastForTesting(desiredMessage);

        return TestResponse.success(TestRequestType.ShowToastWithDesiredMessage);
    }

    @NonNull
    private TestResponse eraseCommandQueue() {
        // The queue is emptied before the provider is torn down and initialized again, so the
        // restarted provider starts with an empty command queue; the cast requires a
        // CgmDataManager.
        m_components.getCgmDatabase().deleteAllCommandsFromQueue();
        m_components.getCgmProvider().teardown();
        ((CgmDataManager) m_components.getCgmProvider()).initialize();
        return TestResponse.success(TestRequestType.EraseCommandQueue);
    }

    private TestResponse showCallout(TestRequest request) {
        // The instanceof check also fails when there is no current activity, so both cases return
        // the same failure.
        final Activity currentActivity = ActivitiesConnections.instance().getCurrentActivity();

        if (!(currentActivity instanceof LandscapeTrendActivity)) {
            return TestResponse.failure(
                "TestClient.showCallout() was called without being on the landscape trend screen!",
                new Exception());
        }

        // The payload is a fraction of screen width, such as 0.25 for one quarter across.
        final double percentScreenWidth = Double.valueOf(request.getPayload());

        currentActivity.runOnUiThread(() -> {
            final Point displaySize = new Point();

            // On Nougat and above the real display size, including system decorations, is used;
            // earlier versions use the usable size.
            if (ActivitiesConfig.isNougatOrAbove()) {
                currentActivity.getWindowManager().getDefaultDisplay().getRealSize(displaySize);
            } else {
                currentActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);
            }

            // The touch is placed at width times fraction and half the height: on a 1080 by 1920
            // display a fraction of 0.25 gives x 270 and y 960. The event is a MotionEvent with
            // action 0, ACTION_DOWN, delivered straight to the activity's touch handler.
            double screenWidth = displaySize.x;
            double screenHeight = displaySize.y;

            ((LandscapeTrendActivity)currentActivity).onScreenTouch(MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), 0, (int)(screenWidth * percentScreenWidth), (int)(screenHeight * 0.5), 0, 1, 0, 0, 0, 0, 0));
        });
        return TestResponse.success(TestRequestType.ShowCallout);
    }

    @SuppressWarnings("unchecked") // Doesn't really apply in this case, we do check the class types
    @NonNull
    private TestResponse readAllRecords(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();


        // Reads IDs 0 through Integer.MAX_VALUE, so the result covers every stored record of that
        // type.
        Gson gson = new Gson();
        DatabaseRecordType dbType = DatabaseRecordType.valueOf(request.getPayload());
        Class recordClass = recordClassFromType(dbType);
        List records = m_components.getCgmDatabase().readRecordsByID(recordClass, 0, Integer.MAX_VALUE);

        List<?> dbRecords = transformRecords(dbType, records);

        String json = gson.toJson(dbRecords);

        return TestResponse.success(TestRequestType.ReadAllRecords, json);
    }

    @SuppressWarnings("unchecked") // Doesn't really apply in this case, we do check the class types
    @NonNull
    private TestResponse readLatestRecord(TestRequest request) {
        waitForGlobalsToBeAsyncronouslyInitialized();


        Gson gson = new Gson();
        DatabaseRecordType dbType = DatabaseRecordType.valueOf(request.getPayload());
        Class recordClass = recordClassFromType(dbType);

        // The highest ID is used as both ends of the range to read one record.
        int highestId = m_components.getCgmDatabase().readHighestRecordID(recordClass);
        List records = m_components.getCgmDatabase().readRecordsByID(recordClass, highestId, highestId);

        List<?> dbRecords = transformRecords(dbType, records);

        // No matching record gives a success with an empty payload, not a failure, so the client
        // must check for empty text.
        if (dbRecords.isEmpty()) {
            return TestResponse.success(TestRequestType.ReadLatestRecord, "");
        }

        Object latestRecord = dbRecords.get(0);
        String json = gson.toJson(latestRecord);

        return TestResponse.success(TestRequestType.ReadLatestRecord, json);
    }

    /**
     * Maps the test enum to the database model class; two entries differ in name from their model,
     * AlertSettings to UserAlertProperties and UserActivity to TechSupportLogRecord. The casts in
     * transformRecords depend on this mapping.
     */
    private Class recordClassFromType(DatabaseRecordType type) {
        switch (type) {
            case Glucose:
                return Glucose.class;
            case Meter:
                return Meter.class;
            case SensorSession:
                return SensorSession.class;
            case UserEvent:
                return UserEvent.class;
            case AlertSettings:
                return UserAlertProperties.class;
            case AlertState:
                return AlertStateRecord.class;
            case UserActivity:
                return TechSupportLogRecord.class;
            case CommandQueue:
                return CgmCommand.class;
            case DebugLog:
                return DebugLogRecord.class;
            case TxDownload:
                return TxDownloadRecord.class;
            case TxDataHeader:
                return TxDataHeaderRecord.class;
            default:
                throw new IllegalArgumentException("recordClassFromType was given an unknown type: " + type.name());
        }
    }

    /**
     * Converts database models to test API records. Each branch casts to the class chosen by
     * recordClassFromType and converts times to seconds. Enum values are mapped by constant name,
     * so a name with no match in the test enum makes valueOf throw IllegalArgumentException.
     */
    private List<?> transformRecords(DatabaseRecordType type, List records) {
        ArrayList<Object> testModelList = new ArrayList<>();

        switch (type) {
            case Glucose:
                for (Object objectModel : records) {
                    Glucose dbRecord = (Glucose) objectModel;
                    TestAlgorithmState testAlgorithmState = TestAlgorithmState.valueOf((dbRecord).getAlgorithmState().name());
                    testModelList.add(new GlucoseRecord(
                        dbRecord.getRecordID(),
                        (dbRecord).getRecordedTimeStamp().getTimeInSeconds(),
                        (dbRecord).getSystemTimeStamp().getTimeInSeconds(),
                        (dbRecord).getTransmitterTimeStamp().getTimeInSeconds(),
                        (dbRecord).getTransmitterID().toString(),
                        (dbRecord).getSessionStartTime().getTimeInSeconds(),
                        (dbRecord).getSequenceNumber(),
                        (dbRecord).getGlucoseValue(),
                        (dbRecord).getPredictedGlucoseValue(),
                        (dbRecord).getTrendRate(),
                        testAlgorithmState,
                        (dbRecord).isDisplayOnly(),
                        (dbRecord).isBgGeneratedOnTx(),
                        (dbRecord).wasBackfilled()));
                }
                // Glucose records keep their database ID, all time stamps in seconds, values and
                // the algorithm state by name.
                break;
            case Meter:
                for (Object objectRecord : records) {
                    Meter dbRecord = (Meter) objectRecord;
                    // Meter entry types are converted by name into the test enum.
                    TestMeterEntryType meterMeterEntryType = TestMeterEntryType.valueOf((dbRecord).getMeterEntryType().name());

                    testModelList.add(new MeterRecord(
                        (dbRecord).getRecordID(),
                        (dbRecord).getRecordedTimeStamp().getTimeInSeconds(),
                        (dbRecord).getMeterValue(),
                        meterMeterEntryType,
                        (dbRecord).getMeterTimeStamp().getTimeInSeconds(),
                        (dbRecord).getTransmitterTimeStamp().getTimeInSeconds(),
                        (dbRecord).getTransmitterID().toString()));
                }
                break;
            case SensorSession:
                for (Object dbObject : records) {
                    SensorSession dbRecord = (SensorSession) dbObject;
                    // The session log type is converted by name; the session signature is passed
                    // as it is.
                    TestSensorSessionLogType sensorSessionLog = TestSensorSessionLogType.valueOf((dbRecord).getLogType().name());
                    testModelList.add(new SensorSessionRecord(
                        dbRecord.getRecordID(),
                        (dbRecord).getRecordedSystemTime().getTimeInSeconds(),
                        (dbRecord).getTransmitterID().toString(),
                        (dbRecord).getSystemTimeStamp().getTimeInSeconds(),
                        (dbRecord).getTransmitterTimeStamp().getTimeInSeconds(),
                        (dbRecord).getSessionSignature(),
                        (sensorSessionLog)));
                }
                break;
            case UserEvent:
                for (Object dbObject : records) {
                    UserEvent dbRecord = (UserEvent) dbObject;
                    // Both the event type and subtype are converted by name, so both test enums
                    // must contain the matching constants.
                    TestUserEventType userEventType = TestUserEventType.valueOf((dbRecord).getEventType().name());
                    TestUserEventSubType userEventSubType = TestUserEventSubType.valueOf((dbRecord).getEventSubType().name());
                    testModelList.add(new UserEventRecord(
                        dbRecord.getRecordID(),
                        (dbRecord).getRecordedTimeStamp().getTimeInSeconds(),
                        userEventType,
                        userEventSubType,
                        (dbRecord).getEventTime().getTimeInSeconds(),
                        (dbRecord).getEventValue(),
                        (dbRecord).isDeleted()));
                }
                break;
            case AlertSettings:
                for (Object dbObject : records) {
                    UserAlertProperties dbRecord = (UserAlertProperties) dbObject;
                    // Alert settings are converted by TestRecordConverter rather than inline.
                    AlertSettingRecord testRecord = TestRecordConverter.transformAlertSetting(dbRecord);
                    testModelList.add(testRecord);
                }
                break;
            case AlertState:
                for (Object dbObject : records) {
                    AlertStateRecord dbRecord = (AlertStateRecord) dbObject;
                    TestAlertStateRecord testRecord = TestRecordConverter.transformAlertState(dbRecord);
                    // The converter can return null for an alert state; such records are left out,
                    // so the result can be shorter than the records read.
                    if (testRecord != null) {
                        testModelList.add(testRecord);
                    }
                }
                break;
            case UserActivity:
                for (Object dbObject : records) {
                    TechSupportLogRecord dbRecord = (TechSupportLogRecord) dbObject;
                    // Only the activity type is converted by name; the subtype and data are copied
                    // as they are.
                    TestUserActivityType testUserActivityType = TestUserActivityType.valueOf((dbRecord).getActivityType().name());
                    testModelList.add(new UserActivityRecord(
                        dbRecord.getRecordID(),
                        (dbRecord).getRecordedTimeStamp().getTimeInSeconds(),
                        testUserActivityType,
                        (dbRecord).getActivitySubType(),
                        (dbRecord).getData()));
                }
                break;
            case CommandQueue:
                for (Object dbObject : records) {
                    CgmCommand dbRecord = (CgmCommand) dbObject;
                    // Both the command type and its state are converted by name.
                    TestCommandType testCommandType = TestCommandType.valueOf((dbRecord).getCommandType().name());
                    TestCommandState testCommandState = TestCommandState.valueOf((dbRecord).getState().name());
                    // a command may have a null sensor code
                    String sensorCode = "0000";
                    if (dbRecord.getSensorCode() != null){
                        sensorCode = dbRecord.getSensorCode().toString();
                    }
                    testModelList.add(new CommandQueueRecord(
                        dbRecord.getRecordID(),
                        testCommandType,
                        dbRecord.getTimestamp().getTimeInSeconds(),
                        dbRecord.getBg(),
                        dbRecord.getTransmitterId().toString(),
                        sensorCode,
                        testCommandState));
                }
                break;
            case DebugLog:
                for (Object dbObject : records) {
                    DebugLogRecord dbRecord = (DebugLogRecord) dbObject;
                    // Fully qualified because the test model shares its simple name with the
                    // imported database class.
                    testModelList.add(new com.fendaria.cgm.test.api.model.database_records.DebugLogRecord(
                        dbRecord.getRecordID(),
                        (dbRecord).getRecordedTimeStamp().getTimeInSeconds(),
                        (dbRecord).getMessage(),
                        (dbRecord).getTag()));
                }
                break;
            case TxDownload:
                for (Object dbObject : records) {
                    TxDownloadRecord dbRecord = (TxDownloadRecord)dbObject;
                    // Download records are built without a record ID, so the test model holds only
                    // type, transmitter, time span, message and recorded time.
                    testModelList.add(new com.fendaria.cgm.test.api.model.database_records.TxDownloadRecord(
                        dbRecord.getRecordType(),
                        dbRecord.getTransmitterId(),
                        dbRecord.getStartTimeTicks().getTimeInSeconds(),
                        dbRecord.getEndTimeTicks().getTimeInSeconds(),
                        dbRecord.getMessage(),
                        dbRecord.getRecordedTimeStamp().getTimeInSeconds()));
                }
                break;
            case TxDataHeader:
                for (Object dbObject : records) {
                    TxDataHeaderRecord dbRecord = (TxDataHeaderRecord)dbObject;
                    // Header records also omit the record ID; the time stamp comes first, followed
                    // by the transmitter and both messages.
                    testModelList.add(new com.fendaria.cgm.test.api.model.database_records.TxDataHeaderRecord(
                        dbRecord.getTimeStamp().getTimeInSeconds(),
                        dbRecord.getTransmitterId(),
                        (dbRecord).getManifestMessage(),
                        dbRecord.getEncryptionMessage(),
                        dbRecord.getRecordedTimeStamp().getTimeInSeconds()));
                }
            break;
            default:
                throw new IllegalArgumentException("DatabaseRecordType '" + type.name() + "' is not implemented yet!");
        }
        // The list is built fresh on each call and holds only test API records.
        return testModelList;
    }

    @NonNull
    private TestResponse unpairBluetoothDevices() {
        // This method does not wait for the m_components object to be initialized since it simply
        // calls a static method.
        unpairAllTransmitters();
        return TestResponse.success(TestRequestType.UnpairAllTransmitters);
    }

    /**
     * Bonds are removed through the hidden removeBond method found by reflection; a null device is
     * ignored, and any reflection failure is wrapped in a RuntimeException that propagates out of
     * dispatch.
     */
    private static void unpairDevice(BluetoothDevice device) {
        if(device == null) {
            return;
        }
        try {

            Method m = device.getClass()
                .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);

        } catch (Exception e) { throw new RuntimeException(e); }
    }

    /**
     * Uses the default adapter directly; a device without Bluetooth, or with no bonded set
     * returned, makes this return without unpairing anything.
     */
    private static void unpairAllTransmitters(){
        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            return;
        }
        final Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        if(pairedDevices == null){
            return;
        }
        // Only bonded devices whose name starts with "Fendaria" are unpaired; other pairings are
        // kept.
        for (BluetoothDevice device:pairedDevices){
            String deviceNameStart = "Fendaria";
            if (device.getName() != null && device.getName().startsWith(deviceNameStart)){
                unpairDevice(device);
            }
        }
    }

    private TestResponse useMmol(){
        // Switches the display units through MmolUtil; useMgdl below clears the same setting.
        MmolUtil.setUsesMmol(true);
        return TestResponse.success(TestRequestType.UseMmol);
    }

    private TestResponse useMgdl(){
        MmolUtil.setUsesMmol(false);
        return TestResponse.success(TestRequestType.UseMgdl);
    }

    private TestResponse loginWithOAuth(TestRequest request){
              waitForGlobalsToBeAsyncronouslyInitialized();
        // The payload supplies the access token, its lifetime in seconds and the refresh token.
        AccessTokenPayload accessTokenPayload = GsonFactory.get().fromJson(request.getPayload(), AccessTokenPayload.class);
        String accessToken = accessTokenPayload.getAccessToken();
        int accessTokenExpiryTime = accessTokenPayload.getAccessTokenExpiryTime();
        String refreshToken = accessTokenPayload.getRefreshToken();
            try {
                ActivitiesConnections.instance().getCGMProvider().getKeyValues().setAccessToken(accessToken);
                // The expiry is the wall clock in seconds plus the lifetime, ignoring any TimeBase
                // offset: a wall clock of 1000 s and a lifetime of 3600 store 4600.
                ActivitiesConnections.instance().getCGMProvider().getKeyValues().setAccessTokenExpiryTime(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + accessTokenExpiryTime);
                ActivitiesConnections.instance().getCGMProvider().getKeyValues().setRefreshToken(refreshToken);
                // Login uses the token just stored, read back from key values, with a consent
                // status of NonApplicable.
                ActivitiesConnections.instance().getShareComponent().login(
                    ActivitiesConnections.instance().getCGMProvider().getKeyValues().getAccessToken(),
                    DataConsentStatus.NonApplicable);
            } catch (ServerUnreachableWSException e) {
                return TestResponse.failure("No Internet", e);
            } catch (UnknownWSException e) {
                return TestResponse.failure("Unknown server error", e);
            } catch (ServiceUnavailableWSException e) {
                return TestResponse.failure("Server unavailiable", e);
            }
        return TestResponse.success(TestRequestType.LoginWithOAuth);
    }

    private TestResponse triggerReLogin(TestRequest request){
        waitForGlobalsToBeAsyncronouslyInitialized();
        // The payload is stored as the refresh token in place of the current one.
        String brokenRefreshToken = request.getPayload();
            try {
                ActivitiesConnections.instance().getCGMProvider().getKeyValues().setRefreshToken(brokenRefreshToken);
                // An expiry of 0 lies before any current time in seconds, and validateAccessToken
                // is then run against these stored values.
                ActivitiesConnections.instance().getCGMProvider().getKeyValues().setAccessTokenExpiryTime(0L);
                ActivitiesConnections.instance().getShareComponent().validateAccessToken();
            } catch (UnknownWSException e) {
                return TestResponse.failure("Unknown server error", e);
            }
        return TestResponse.success(TestRequestType.TriggerReLogin);
    }

    private TestResponse invalidateDeviceKey(){
                waitForGlobalsToBeAsyncronouslyInitialized();
        // Delegated to the share component with no payload.
        ActivitiesConnections.instance().getShareComponent().invalidateDeviceKey();
        return TestResponse.success(TestRequestType.InvalidateDeviceKey);
    }

    private TestResponse setMediaVolume(double percentage) {
        // The payload was parsed by dispatch; this only passes the value to VolumeManipulator.
        VolumeManipulator.setMediaVolume(percentage);
        return TestResponse.success(TestRequestType.MediaVolume);
    }

    @NonNull
    private TestResponse getAccessToken() {
        // Returned as stored, which can be null before any login.
        String accessToken = ActivitiesConnections.instance().getCGMProvider().getKeyValues().getAccessToken();
        return TestResponse.success(TestRequestType.GetAccessToken, accessToken);
    }

    private TestResponse logSupportNumbers() {
        // The cast runs before the null check, so a current activity of another type throws
        // ClassCastException instead of returning this failure.
        final SupportBaseActivity supportBaseActivity = (SupportBaseActivity)ActivitiesConnections.instance().getCurrentActivity();
        if (supportBaseActivity == null) {
            return TestResponse.failure(
                "TestClient.logSupportNumbers() was called without being on a support activity",
                new Exception());
        }

        supportBaseActivity.setLogSupportNumbers(true);

        return TestResponse.success(TestRequestType.LogSupportNumbers);
    }

    private TestResponse setHUDDisplayLength(long lengthMS) {
        // The length applies to toasts shown through ToastHelper afterwards.
        ToastHelper.setToastTestDuration(lengthMS);
        return TestResponse.success(TestRequestType.SetHUDDisplayLength);

    }

    /**
     * @return A success test response.
     *
     *  This method shows the consent declined alert as a dialog, or as a notification when no
     *  activity is in the foreground.
     */
    private TestResponse createOptedOutAlert() {

        // Without a foreground activity the alert is sent as a notification; otherwise dialog
        // creation is posted to the UI thread, reading the current activity again there.
        if (ActivitiesConnections.instance().getCurrentActivity() == null) {
            NotificationManager.sendNotification(NotificationResources.NotificationType.ConsentDeclinedViaWeb, 1);
        } else {
            ActivitiesConnections.instance().getCurrentActivity().runOnUiThread(() ->
                DialogCreator.createDialogForAlert(ActivitiesConnections.instance().getCurrentActivity(), AlertKind.ConsentDeclinedViaWeb, null)
            );
        }
        return TestResponse.success(TestRequestType.OptedOutAlert);
    }

    @SuppressLint("CheckResult")
    private TestResponse simulateRemoteOptIn() {

        // The consent update runs asynchronously and the success response returns at once, so
        // success does not mean the update or the opt-in callback has finished.
        DataConsentHelper.updateConsentAndAccessToken(DataConsentStatus.OptedIn,
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().getAccessToken())
            .subscribe(() -> {
                // Runs only after the consent and access token update completes.
                OptedInViaWebMonitor.instance().onOptInViaWeb();
            });

        return TestResponse.success(TestRequestType.ScheduleRemoteOptIn);
    }

    @SuppressLint("CheckResult")
    private TestResponse simulateRemoteOptOut() {

        // The completion is observed on the main thread so the callback can start activities and
        // create dialogs directly; as with opt-in, the response returns before it runs.
        DataConsentHelper.updateConsentAndAccessToken(DataConsentStatus.OptedOut,
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().getAccessToken())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
                Activity activity = ActivitiesConnections.instance().getCurrentActivity();

                // With no foreground activity the alert is sent as a notification instead.
                if (activity == null) {
                    NotificationManager.sendNotification(NotificationResources.NotificationType.ConsentDeclinedViaWeb, 1);
                } else {
                    // Any screen other than the trend screen is replaced by a new trend task
                    // carrying the extra that asks it to show the consent alert; on the trend
                    // screen the dialog is created at once.
                    if (!(activity instanceof TrendActivity)) {
                        Intent intent = new Intent(activity, TrendActivity.class);
                        intent.putExtra("ShouldDisplayConsentAlert", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                    } else {
                        // We need to be on the UI thread before attemping to create the dialog
                        DialogCreator.createDialogForAlert(activity, AlertKind.ConsentDeclinedViaWeb, null);
                    }
                }
            });

        return TestResponse.success(TestRequestType.ScheduleRemoteOptOut);
    }

    private TestResponse getOauthServerUrl(){
        // Reports the OAuth server address currently configured in ServerEndpoints.
        String outhServerUrl = ServerEndpoints.getOuthServerUrl();
        return TestResponse.success(TestRequestType.GetOauthServerUrl, outhServerUrl);
    }

    private TestResponse getLegalServerUrl(){
        // Reports the legal services address from ServerEndpoints.
        String legalServicesServerUrl = ServerEndpoints.getLegalServicesUrl();
        return TestResponse.success(TestRequestType.GetLegalServerUrl, legalServicesServerUrl);
    }

    private TestResponse getAppCompatUrl() {
        // Reports the app compatibility address from ServerEndpoints.
        String appCompatUrl = ServerEndpoints.getAppCompatUrl();
        return TestResponse.success(TestRequestType.GetAppCompatUrl, appCompatUrl);
    }

    private TestResponse getShareServerUrl() {
        // Reports the share server address from ServerEndpoints.
        String shareServerUrl = ServerEndpoints.getShareUrl();
        return TestResponse.success(TestRequestType.GetShareServerUrl, shareServerUrl);
    }

    private TestResponse getDataPostUrl() {
        // The data post URL is the bulk data endpoint.
        String dataPostUrl = ServerEndpoints.getBulkDataUrl();
        return TestResponse.success(TestRequestType.GetDataPostUrl, dataPostUrl);
    }

    private TestResponse getTermsOfUseUrl() {
        // The localized suffix is appended directly to the configured base URL with no separator
        // added here.
        String termsUrl = ActivitiesConfig.getTermsOfUseUrl() + WebUrlBuilder.getLocalizedUrlSuffix();
        return TestResponse.success(TestRequestType.GetTermsOfUseURL, termsUrl);
    }

    private TestResponse deleteCountryCode() {
        // Writes an empty string to clear the stored country code.
        ActivitiesConnections.instance().getCGMProvider().getKeyValues().setCountryCode("");
        return TestResponse.success(TestRequestType.DeleteCountryCode);
    }

    /**
     * Polls every millisecond until the transmitter interceptor, components, bulk-data and share
     * interceptors are all non-null; SneakyThrows lets an InterruptedException from sleep
     * propagate without being declared.
     */
    @SneakyThrows
    private void waitForGlobalsToBeAsyncronouslyInitialized() {
        while (m_txInterceptor == null || m_components == null ||
            m_bulkDataWSInterceptor == null || m_shareWSInterceptor == null) {
            Thread.sleep(1L);// spin until all are initialized
        }
    }

    private TestResponse setGPLLCAlarmInterval() {
        throw new UnsupportedOperationException("Unsupported method");
    }

    private TestResponse refreshGPLLCKeysImmediately() {
        throw new UnsupportedOperationException("Unsupported method");
    }

    private TestResponse showSplashScreen(boolean displaySplashScreen) {

        // This handler does not wait for initialization and uses m_components directly for the
        // application context.
        Context appContext = m_components.getContext();

        if (displaySplashScreen) {
            // Showing starts the compatibility activity in splash mode; NEW_TASK is required
            // because the start comes from an application context.
            Intent intent = new Intent(appContext, AppCompatabilityActivity.class);
            intent.putExtra("splash_screen_mode",
                true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } else {
            // Hiding sends a local broadcast, so only receivers registered with
            // LocalBroadcastManager for this action see it.
            Intent intent = new Intent("dismiss_splash_screen");
            intent.putExtra("splash_screen_mode",
                false);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }

        return TestResponse.success(TestRequestType.ShowSplashScreen);
    }
}
