package com.fendaria.cgm.share;

import com.fendaria.WebAPI.oauth.AccessToken;
import com.fendaria.WebAPI.legal.LegalAgreementsClient;
import com.fendaria.cgm.alert.AlertStateChangeCallback;
import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.data.GlucoseRecordListener;
import com.fendaria.cgm.data.MeterRecordListener;
import com.fendaria.cgm.data.MotionRecordListener;
import com.fendaria.cgm.data.UserEventRecordListener;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.AccountInfo;
import com.fendaria.cgm.model.AlertInstanceInformation;
import com.fendaria.cgm.model.Exceptions.NullAccessTokenException;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.model.ServerConfiguration;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.model.enums.FollowerState;
import com.fendaria.cgm.provider.AlertList;
import com.fendaria.cgm.provider.CgmService;
import com.fendaria.cgm.share.NamedValueHelpers.NamedValueHelper;
import com.fendaria.cgm.share.NamedValueHelpers.NamedValues;
import com.fendaria.cgm.share.webservice.FendariaWebsite;
import com.fendaria.cgm.share.webservice.ShareWebservice;
import com.fendaria.cgm.share.webservice.ShareWebserviceComponent;
import com.fendaria.cgm.share.webservice.UamWebService;
import com.fendaria.cgm.share.webservice.jsonobjects.DateTimeType;
import com.fendaria.cgm.share.webservice.jsonobjects.FollowerInvitationBody2;
import com.fendaria.cgm.share.webservice.jsonobjects.ListFollowersFollowerEx;
import com.fendaria.cgm.share.webservice.jsonobjects.RuntimeInfo;
import com.fendaria.cgm.share.webservice.jsonobjects.UserAccountInfo;
import com.fendaria.cgm.share.webservice_exceptions.BaseWSException;
import com.fendaria.cgm.share.webservice_exceptions.ContactAlreadyDeletedWSException;
import com.fendaria.cgm.share.webservice_exceptions.IntegrityCheckFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.MonitoredReceiverNotAssignedWSException;
import com.fendaria.cgm.share.webservice_exceptions.MonitoredReceiverSerialNumberDoesNotMatchWSException;
import com.fendaria.cgm.share.webservice_exceptions.MonitoringSessionAlreadyActiveWSException;
import com.fendaria.cgm.share.webservice_exceptions.MonitoringSessionNotActiveWSException;
import com.fendaria.cgm.share.webservice_exceptions.SerialNumberAssignedToSomeoneElseWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausableStateWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausedWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.time.ServerTime;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.time.TimeCorrelation;
import com.google.common.io.BaseEncoding;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareServiceComponent implements ShareService {

    CgmDatabase m_dal;
    private ShareWebservice m_webservice;
    private NamedValueHelper m_namedValueHelper;
    private CgmService m_cgmProvider;
    private LegalAgreementsClient m_legalServices;
    private ShareAlertUpdateCallback m_shareAlertUpdateCallback;

    private static final String ACCESS_TOKEN_CLAIM_DATA_CONSENT = "cnst";

    public ShareServiceComponent(CgmDatabase dal, CgmService cgmService, ServerConfiguration serverConfig, LegalAgreementsClient legalServices) {
        m_webservice = new ShareWebserviceComponent(serverConfig, legalServices, dal.getKeyValues(),serverConfig.getPublicKeyIndex());
        m_dal = dal;
        m_namedValueHelper = new NamedValueHelper(m_webservice, dal, cgmService);
        m_cgmProvider = cgmService;
        m_legalServices = legalServices;
       
        // register callback so that we know when new data is saved to the database
        m_dal.registerGlucoseRecordCallback(m_glucoseRecordSavedCallback);
        // The listener fields are instance initializers, so they are already assigned when these
        // register calls run, even though they appear later in the file.
        m_dal.registerMeterRecordCallback(m_meterRecordSavedCallback);
        m_dal.registerUserEventRecordCallback(m_userEventRecordSavedCallback);
        m_dal.registerMotionRecordCallback(m_motionRecordSavedCallback);
    }

    /**
     * This replaces only this class's reference. The NamedValueHelper keeps the webservice it was
     * given in the constructor.
     */
    public void setShareWebservice(ShareWebservice shareWebservice) {
        m_webservice = shareWebservice;
    }

    public ShareWebservice getWebservice() {
        return m_webservice;
    }

    /**
     * Upon login, a publisher ID must be retrieved for identification.
     * The device key must be registered with the Share server.
     * @param consentStatus the publisher's data consent status
     * @throws ServerUnreachableWSException if the device tries making a web service call but the server is inaccessible
     * @throws ServiceUnavailableWSException if the servers are not responding normally
     * @throws UnknownWSException unknown error
     */
    @Override
    public void login(String accessToken, DataConsentStatus consentStatus) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {

        // Save the publisherID so that it's available for API requests
        UUID publisherID = getPublisherId(accessToken);
        m_dal.getKeyValues().setPublisherID(publisherID);
        m_dal.getKeyValues().setDataConsentStatus(consentStatus);

        // Register device key.
        m_webservice.registerOAuthPublisherDeviceKey(true);

        // Read userEmail, userDisplayName, userName from NPAPI
        // If the UAM call did not succeed, the account info values will be set to default values ("---")
        readAndStoreUserAccountInfo(accessToken);

        // Followers are only fetched from the server when the user has not opted out
        if (consentStatus != DataConsentStatus.OptedOut) {
            // Any exception from here aborts login after the publisher ID was stored.
            // isUserLoggedIn then reports true while LoginProcessDone stays unset.
            listFollowersFromServer();
        }

        // This only sets the local flag. It makes no server call to start a monitoring session.
        m_dal.getKeyValues().setShareEnabled(true);
        // this will download all named values from the Share cloud
        m_namedValueHelper.loadAllNamedValues(consentStatus);
        // Set LoginProcessDone value to true when the login process is completed
        m_dal.getKeyValues().setLoginProcessDone(true);
    }

    private void readAndStoreUserAccountInfo(String accessToken) {
        try {
            String hostname = m_dal.getKeyValues().getUamUrl();
            String publisherId = getPublisherId(accessToken).toString();
            UamWebService uamWebService = new UamWebService(hostname);
            UserAccountInfo info = uamWebService.loadUserAccountInfo(publisherId, accessToken);

            saveAccountInfo(info);

        } catch (UnknownWSException | ServiceUnavailableWSException |ServerUnreachableWSException  e) {
            // Token parsing failures also land here, because getPublisherId throws
            // UnknownWSException. On this path the legal services are not given a country code.
            m_dal.getKeyValues().setUserEmail("---");
            m_dal.getKeyValues().setUserDisplayName("---");
            m_dal.getKeyValues().setUsername("---");
            m_dal.getKeyValues().setCountryCode("GB");
        }
    }

    /**
     * The same country code goes to both the key-value store and the legal services, so the two
     * stay in step after a successful read.
     */
    private void saveAccountInfo(UserAccountInfo info) {
        m_dal.getKeyValues().setUserEmail(info.getEmail());
        m_dal.getKeyValues().setUserDisplayName(info.getDisplayName());
        m_dal.getKeyValues().setUsername(info.getUserName());
        m_dal.getKeyValues().setCountryCode(info.getCountry());

        //Pass the user's country code on to the legal services
        m_legalServices.setCountryCode(info.getCountry());
    }

    /**
     * @param accessToken: The access token of the publisher
     * @return publisherID
     * @throws UnknownWSException if the publisher ID cannot be read from the token
     */
    private UUID getPublisherId(String accessToken) throws UnknownWSException {
        UUID publisherID;
        try {
            JSONObject jsonObject = getAccessTokenPayload(accessToken);
            // The "sub" claim of the token payload holds the publisher ID as a UUID string.
            publisherID = UUID.fromString(jsonObject.getString("sub"));
        } catch (JSONException e) {
            Log2.e(getClass().getSimpleName(), "Error getting publisher ID", e);
            throw new UnknownWSException();
        }
        return publisherID;
    }

    @Override
    public DataConsentStatus getConsentStatusFromAccessToken(String accessToken){
        try {
            JSONObject jsonObject = getAccessTokenPayload(accessToken);
            return DataConsentStatus.fromValue(Integer.valueOf(jsonObject.getString(ACCESS_TOKEN_CLAIM_DATA_CONSENT)));
        } catch (JSONException e) {
            Log2.e(getClass().getSimpleName(), "Unable to get data consent status from access token. Writing opted out to user access token", e);
            //Override the malformed access token with opted out status
            m_dal.getKeyValues().setAccessToken(getAccessTokenWithNewConsentStatus(DataConsentStatus.OptedOut, accessToken));
            return DataConsentStatus.OptedOut;
        }
    }

    private JSONObject getAccessTokenPayload(String accessToken) throws JSONException {
        //Get access token payload
        String payload = accessToken.split("\\.")[1];
        //Base64 decode the payload
        byte[] decoded = BaseEncoding.base64().decode(payload.replace('-', '+').replace('_', '/'));
        String decodedPayload = new String(decoded);
        //Return payload in json format
        JSONObject jsonObject = new JSONObject(decodedPayload);
        return jsonObject;
    }

    @Override
    public void invalidateDeviceKey() {
        m_webservice.invalidateDeviceKey();
    }

    /**
     * Send the Patient ID to the web service and ask it to validate it.
     */
    @Override
    public void validatePatientId() throws UnknownWSException {
        m_webservice.validatePatientID();
    }

    @Override
    public void validateAccessToken() {
        m_webservice.validateAccessToken();
    }

    @Override
    public void validatePublisherDeviceKey() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        m_webservice.validatePublisherDeviceKey();
    }

    @Override
    public boolean isRemoteMonitoringSessionActive2() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        return m_webservice.isRemoteMonitoringSessionActive2();
    }

    /**
     * Signs the request through the webservice.
     */
    @Override
    public String signRequest(Object data, boolean useDevicePublishingKey) {
        return m_webservice.signRequest(data, useDevicePublishingKey);
    }

    /**
     * Associates an CGM user's transmitter ID to the Share cloud.
     * @param transmitterId the new transmitter ID string to register with the server
     * @throws IntegrityCheckFailedWSException
     * @throws SerialNumberAssignedToSomeoneElseWSException
     * @throws ServerUnreachableWSException
     * @throws ServiceUnavailableWSException
     * @throws UnknownWSException
     */
    @Override
    public void registerTransmitterID(TransmitterId transmitterId) throws IntegrityCheckFailedWSException, SerialNumberAssignedToSomeoneElseWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        // When the user has opted out, the server call is skipped, but the provider and the last
        // registered ID are still updated. A later opt-in with the same transmitter therefore
        // finds the IDs equal and does not register it again. It stays that way until the ID
        // changes or is cleared in startRemoteMonitoringSession.
        if(m_dal.getKeyValues().getDataConsentStatus() != DataConsentStatus.OptedOut) {
            m_webservice.replacePublisherAccountMonitoredReceiver2(transmitterId);
        }
        m_cgmProvider.setTransmitterId(transmitterId);
        m_dal.getKeyValues().setLastRegisteredTransmitterId(transmitterId.toString());
    }

    /**
     * Tells the web service the user wants to share to the cloud OR to stop sharing,
     * and saves the 'shareEnabled' setting.
     */
    @Override
    public void setSharingEnabled(boolean value) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        boolean remoteMonitoringSessionStsEnabled = m_webservice.isRemoteMonitoringSessionActive2();

        // When the server state already matches, only the local flag is written. The ShareEnabled
        // named value is not uploaded in that case.
        if (remoteMonitoringSessionStsEnabled == value) {
            // if they're the same (e.g. false==false), don't make any web service calls.
            // continue to just save the value to the DAL like before if there's no state change
            m_dal.getKeyValues().setShareEnabled(value);
            return;
        }

        TransmitterInfo transmitterInfo = m_dal.getTransmitterInfo();
        TransmitterId id = transmitterInfo == null ? null : transmitterInfo.getTransmitterId();
        if (value) {
            startRemoteMonitoringSession(id);

            // The session start time, in system seconds, becomes the last shared EGV time stamp.
            long currentTime = SystemTime.getCurrentSystemTime().getTimeInSeconds();
            m_dal.getKeyValues().setLastShareEGVTimeStamp(currentTime);

        } else {
            try {
                m_webservice.stopRemoteMonitoringSession2();
            } catch (MonitoringSessionNotActiveWSException e) {
                // cloud monitoring is already turned off
            }
        }

        // The local value is saved before the named value is uploaded.
        m_dal.getKeyValues().setShareEnabled(value);

        // Upload the 'shareEnabled' named value to the server
        m_namedValueHelper.uploadNamedValue(NamedValues.ShareEnabled);
    }

    /**
     * Sends an invitation for the given Follower to the Share cloud.
     * @param follower Default Follower object. Other methods should be used to change alert states and values.
     * @throws ServerUnreachableWSException
     * @throws ServiceUnavailableWSException
     * @throws UnknownWSException
     */
    @Override
    public void addFollower(Follower follower) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        String publisherDisplayName = m_dal.getKeyValues().getUserDisplayName();
        FollowerInvitationBody2 followerInvitation = FollowerInvitationBody2.fromFollower(follower, publisherDisplayName);
        m_webservice.createFollowerInvitation2(follower, followerInvitation);
    }

    /**
     * Pauses a Follower's subscription.
     * @param subscriptionUuid Identifies which Follower to pause
     * @throws ServerUnreachableWSException
     * @throws ServiceUnavailableWSException
     * @throws SubscriptionNotPausableStateWSException
     * @throws UnknownWSException
     */
    @Override
    public void pauseFollower2(UUID subscriptionUuid) throws ServerUnreachableWSException, ServiceUnavailableWSException, SubscriptionNotPausableStateWSException, UnknownWSException {
        try {
            m_webservice.pauseSubscription2(subscriptionUuid);
        } catch (IntegrityCheckFailedWSException e) {
            throw new UnknownWSException();
        }
    }

    @Override
    public void resumeFollower2(UUID subscriptionUuid) throws ServerUnreachableWSException, ServiceUnavailableWSException, SubscriptionNotPausedWSException, UnknownWSException {
        try {
            m_webservice.resumeSubscription2(subscriptionUuid);
        } catch (IntegrityCheckFailedWSException e) {
            throw new UnknownWSException();
        }
    }

    /**
     * Deletes the follower's contact on the server.
     * @param subscriptionId
     * @throws ContactAlreadyDeletedWSException
     * @throws ServerUnreachableWSException
     * @throws ServiceUnavailableWSException
     * @throws UnknownWSException
     */
    @Override
    public void removeFollower2(UUID subscriptionId) throws ContactAlreadyDeletedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        try {
            m_webservice.deleteContact2(subscriptionId);
        } catch (IntegrityCheckFailedWSException e) {
            throw new UnknownWSException();
        }
    }

    /**
     * Saves the custom name in the cloud, overwriting the Follower invitation information.
     * @param contactId
     * @param followerDisplayName
     * @param email
     * @throws ServerUnreachableWSException
     * @throws ServiceUnavailableWSException
     * @throws UnknownWSException
     */
    @Override
    public void updateFollowerName(UUID contactId, String followerDisplayName, String email) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        try {
            m_webservice.updateContact(contactId, followerDisplayName, email);
        } catch (IntegrityCheckFailedWSException e) {
            throw new UnknownWSException();
        }
    }

    /**
     * @param subscriptionId
     * @param hasTrendGraphPermission
     * @throws ServerUnreachableWSException
     * @throws ServiceUnavailableWSException
     * @throws UnknownWSException
     */
    @Override
    public void updateFollowerTrendGraphPermission(UUID subscriptionId, boolean hasTrendGraphPermission) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        try {
            m_webservice.updateSubscriptionPermissions2(subscriptionId, hasTrendGraphPermission);
        } catch (IntegrityCheckFailedWSException e) {
            throw new UnknownWSException();
        }

    }

    /**
     * @param displayName
     * @return
     * @throws ServerUnreachableWSException
     * @throws ServiceUnavailableWSException
     * @throws UnknownWSException
     */
    @Override
    public boolean doesFollowerExistByName(String displayName) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        boolean result = false;
        try {
            result = m_webservice.readContactByName(displayName);
        } catch (IntegrityCheckFailedWSException e) {
            throw new UnknownWSException();
        }

        return result;
    }

    @Override
    public Single<AccountInfo> getAndSaveAccountInfo(){
        // Single.create defers the work until something subscribes, and it runs on the
        // subscriber's thread. readAndStoreUserAccountInfo handles its own web service errors, so
        // a failed read still emits an AccountInfo holding the "---" defaults.
        return Single.create((SingleEmitter<AccountInfo> e) -> {
            readAndStoreUserAccountInfo(m_dal.getKeyValues().getAccessToken());
            String userDisplayName = m_dal.getKeyValues().getUserDisplayName();
            String userName = m_dal.getKeyValues().getUsername();
            String userEmail = m_dal.getKeyValues().getUserEmail();
            AccountInfo result = new AccountInfo(userDisplayName, userName, userEmail);

            e.onSuccess(result);
        });
    }    

    /**
     * Called whenever the device app comes to the foreground. This is where we handle communication with the server.
     */
    @Override
    public void onApplicationCameToForeground() {

        // Run in its own thread since web service calls can take a long time 
        new Thread(() -> {
            // Inside the lambda, "this" is the enclosing ShareServiceComponent, so this block and
            // the one in onTransmitterCommunicationEvent share one monitor. Overlapping foreground
            // and transmitter events therefore run their server work one at a time. The
            // alert-setting upload threads below take no lock.
            synchronized (this) { // lock
                initializeTimeBaseIfNeeded();
                m_namedValueHelper.uploadNamedValuesIfNeeded();
                PostRealtimeEventService.postEvents();
                handleDataConsentAlert();
            } // end lock
        }).start();
    }

    /**
     * This is called whenever the CGM service establishes communication with a CGM transmitter.
     * The transmitter ID is registered with the web service here if needed.
     */
    @Override
    public void onTransmitterCommunicationEvent() {

        // Run in its own thread since web service calls can take a long time
        new Thread(() -> {
            synchronized (this) { // lock

                initializeTimeBaseIfNeeded();

                m_namedValueHelper.uploadNamedValuesIfNeeded();

                TransmitterInfo transmitterInfo = m_dal.getTransmitterInfo();
                if (transmitterInfo == null){
                    // A missing transmitter or ID ends the pass here, so the consent check below
                    // is also skipped for this event.
                    return;
                }
                TransmitterId transmitterID = transmitterInfo.getTransmitterId();
                if (transmitterID == null){
                    return;
                }

                // When registration throws, postEvents is skipped as well. Both are attempted
                // again on the next communication event.
                try {
                    registerTransmitterIfNeeded(transmitterID);
                    PostRealtimeEventService.postEvents();
                } catch (BaseWSException e) {
                    // ignore ... try again on the next communication event
                }

                handleDataConsentAlert();

            } // end lock
        }).start();
    }

    private void handleDataConsentAlert() {
        if (shouldQueryServerForConsentChange()) {
            DataConsentStatus consentStatus = m_dal.getKeyValues().getDataConsentStatus();
            DataConsentStatus serverSideConsentStatus;

            try {
                serverSideConsentStatus = getConsentStatusFromServer();
            } catch (NullAccessTokenException e) {
                Log2.e(ShareServiceComponent.class.getSimpleName(), "Unable to query data consent status from server", e);
                return;
            }

            // An alert is raised only when the server value differs from the stored status. The
            // stored status itself is not changed here.
            if (consentStatus.getValue() != serverSideConsentStatus.getValue()) {
                //The consent status has changed, display alert
                ArrayList<AlertInstanceInformation> alertsList = new ArrayList<>();
                if (serverSideConsentStatus == DataConsentStatus.OptedOut) {
                    alertsList.add(new AlertInstanceInformation(AlertKind.ConsentDeclinedViaWeb));
                    dispatchAlerts(alertsList);

                } else {
                    alertsList.add(new AlertInstanceInformation((AlertKind.ConsentAcceptedViaWeb)));
                    dispatchAlerts(alertsList);
                }
            }

            //Update time since we queried the server (the actual state of the database didn't change)
            m_dal.getKeyValues().setTimeOfLastConsentQuery(SystemTime.getCurrentSystemTime().getTimeInSeconds());
        }
    }

    private boolean shouldQueryServerForConsentChange() {
        //Check if user is NA or not
        if (m_dal.getKeyValues().getDataConsentStatus() == DataConsentStatus.NonApplicable) {
            //User is NA, we don't want to query the server
            return false;
        }
        long currentTime = SystemTime.getCurrentSystemTime().getTimeInSeconds();
        //Check if it has been 1 hour since the last query to the server
        return currentTime > m_dal.getKeyValues().getTimeOfLastConsentQuery() + TimeUnit.HOURS.toSeconds(1);
    }

    private DataConsentStatus getConsentStatusFromServer() throws NullAccessTokenException {
        String refreshToken = m_dal.getKeyValues().getRefreshToken();
        AccessToken accessToken = m_legalServices.getRenewedAccessToken(refreshToken);

        // The strings "InvalidGrant" and "Exception" count as failed renewals, the same as null.
        // None of them is stored.
        if (accessToken == null || accessToken.getAccessToken().equals("InvalidGrant") || accessToken.getAccessToken().equals("Exception")){
            throw new NullAccessTokenException();
        }

        // The renewed tokens are saved before the consent claim is parsed. If parsing fails,
        // getConsentStatusFromAccessToken then overwrites this stored token with an opted-out
        // copy.
        m_dal.getKeyValues().setAccessToken(accessToken.getAccessToken());
        m_dal.getKeyValues().setIdToken(accessToken.getIdToken());

        return getConsentStatusFromAccessToken(accessToken.getAccessToken());
    }

    /**
     * Registers the transmitter with the server only if its details are known and it differs from the
     * last registered transmitter ID.
     * @param transmitterInfoId
     * @throws IntegrityCheckFailedWSException
     * @throws ServerUnreachableWSException
     * @throws ServiceUnavailableWSException
     * @throws UnknownWSException
     */
    private void registerTransmitterIfNeeded(TransmitterId transmitterInfoId) throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {

        TransmitterInfo transmitterInfo = m_dal.getTransmitterInfo();
        if (transmitterInfo == null) {
            return;
        }

        // don't bother making this call if the transmitter details are not known. 
        if (transmitterInfo.isDetailsAvailable()) {

            // avoid registering the transmitter on every communication event
            if(m_dal.getKeyValues().getLastRegisteredTransmitterId().equals(transmitterInfoId.toString())) {
                // Comparing against the stored ID keeps each transmitter to one registration,
                // instead of one on every event.
                return;
            }

            try {
                registerTransmitterID(transmitterInfoId);
            } catch (SerialNumberAssignedToSomeoneElseWSException e) {
                Log2.e(getClass().getSimpleName(), "TECH SUPPORT: The user is getting data from transmitter ID '" + transmitterInfoId + "', " +
                        "but the server said that transmitter ID belongs to somebody else. Release the ID, and " +
                        "the user's problem will be fixed automatically. ");
                // The ownership conflict is logged for support and then reported as an unknown
                // error. The only other types the method declares are the integrity, reachability
                // and availability exceptions.
                throw new UnknownWSException();
            }
        }
    }

    private void initializeTimeBaseIfNeeded() {
        if (TimeBase.needToInitializeTimeBase()) {
            try {
                // This gets the time from the Share cloud.
                TimeCorrelation tc = getServerUTCTime();
                // Any failure is swallowed. The time base check runs again on the next foreground
                // or transmitter event.
                TimeBase.initializeTimeBase(tc.getServerTime().getTimeInSeconds());

            } catch (BaseWSException e) {
                // ignore ... just come back later and try again later
            }
        }
    }
    

    /**
     * Attempts to start on the server (turn on remote monitoring).
     * @param id the transmitter ID to include in the web service request
     * @throws ServerUnreachableWSException
     * @throws ServiceUnavailableWSException
     * @throws UnknownWSException
     */
    private void startRemoteMonitoringSession(TransmitterId id) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        try {
            m_webservice.startRemoteMonitoringSession2(id);
        } catch (MonitoringSessionAlreadyActiveWSException e) {
            // do nothing.. that's the desired behavior
            return;
        } catch (MonitoredReceiverNotAssignedWSException | MonitoredReceiverSerialNumberDoesNotMatchWSException e) {

            try {
                // try to re-registerTransmitterID on the cloud (e.g. meaning, set owner on cloud to this device)
                m_dal.getKeyValues().setLastRegisteredTransmitterId(null);
                // If the transmitter info is missing or its details are unavailable, this returns
                // without registering, and the retry below goes ahead anyway.
                registerTransmitterIfNeeded(id);

                // after trying to recover, try to make the call again
                m_webservice.startRemoteMonitoringSession2(id);

            } catch (MonitoringSessionAlreadyActiveWSException ee) {
                // do nothing super quietly 

            } catch (MonitoredReceiverNotAssignedWSException | MonitoredReceiverSerialNumberDoesNotMatchWSException ee) {
                // This message includes the text of the first exception, not the one caught by
                // this clause.
                Log2.e(getClass().getSimpleName(), "TECH SUPPORT: The user is getting data from transmitter ID '" + id + "', " +
                        "Attempt to re-register transmitter after clearing local value failed to correct the issue - registration failed " +
                        "for some unknown reason or the transmitter is now attached to another account. " +
                        "Following exception occurred: " + e.getMessage());
                throw new UnknownWSException();
            } catch (IntegrityCheckFailedWSException ee) {
                throw new UnknownWSException();
            }

        }
    }

    @Override
    public boolean isUserLoggedIn() {
        return m_dal.getKeyValues().getPublisherID() != null;
    }

    /**
     * Retrieves the current time from the Share cloud. Used to initialize the time base.
     * @return TimeCorrelation containing a SystemTime and ServerTime object
     * @throws ServerUnreachableWSException
     * @throws ServiceUnavailableWSException
     * @throws UnknownWSException
     */
    private TimeCorrelation getServerUTCTime() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        DateTimeType result = m_webservice.systemUtcTime();

        // Both times are built from the same server seconds value.
        ServerTime serverTime = new ServerTime(result.getSecondsSince1970());
        SystemTime systemTime = new SystemTime(result.getSecondsSince1970());

        return new TimeCorrelation(systemTime, serverTime);
    }


    /**
     * Queries all cached followers to determine whether at least 1 is Active.
     * @return
     */
    @Override
    public boolean hasActiveFollowers() {
        // This reads only the cached table and makes no network call.
        List<Follower> followersList = this.listFollowers();
        for (Follower follower : followersList) {
            if(follower.getState() == FollowerState.Active) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether sharing is enabled and at least 1 follower is active.
     * @return
     */
    @Override
    public boolean getPhoneStatus() {
        // The && short-circuits, so the follower cache is not read when sharing is disabled.
        return (isShareEnabled() && hasActiveFollowers());
    }

    @Override
    public boolean getInternetStatus() {
        return m_webservice.lastKnownInternetState();
    }

    @Override
    public boolean getServerStatus() {
        return m_webservice.lastKnownServerState();
    }

    /**
     * Fetches the list of followers from the Share cloud and writes them to the database.
     * @return List and database records of followers from the server
     * @throws ServerUnreachableWSException
     * @throws ServiceUnavailableWSException
     * @throws UnknownWSException
     */
    @Override
    public List<Follower> listFollowersFromServer() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        ArrayList<Follower> returnList = new ArrayList<>();
        List<ListFollowersFollowerEx> response;
        response = m_webservice.listPublisherAccountSubscriptionsEx2();
        for (ListFollowersFollowerEx followerEx : response) {
            Follower.Builder builder = new Follower.Builder();
            builder.setContactID(followerEx.ContactId);
            builder.setSubscriptionID(followerEx.SubscriptionId);
            builder.setName(followerEx.ContactName);
            builder.setEmail(followerEx.ContactInfo.Email);
            builder.setState(FollowerState.fromStateNumber(followerEx.State));
            // Any permission value above zero grants trend graph access.
            builder.setHasTrendPermission(followerEx.Permissions > 0);
            builder.setUrgentLowEnabled(followerEx.AlertSettings.FixedLowAlert.isEnabled());
            builder.setLowEnabled(followerEx.AlertSettings.LowAlert.isEnabled());
            builder.setHighEnabled(followerEx.AlertSettings.HighAlert.isEnabled());
            builder.setNoDataEnabled(followerEx.AlertSettings.NoDataAlert.isEnabled());
            builder.setUrgentLowThreshold(followerEx.AlertSettings.FixedLowAlert.getThreshold());
            builder.setLowThreshold(followerEx.AlertSettings.LowAlert.getThreshold());
            builder.setHighThreshold(followerEx.AlertSettings.HighAlert.getThreshold());
            builder.setLowDelay(followerEx.AlertSettings.LowAlert.getDelayInMinutes());
            builder.setHighDelay(followerEx.AlertSettings.HighAlert.getDelayInMinutes());
            builder.setNoDataDelay(followerEx.AlertSettings.NoDataAlert.getDelayInMinutes());
            Follower follower = builder.build();
            returnList.add(follower);
        }
        // The server list is always written, even when it is empty.
        m_dal.writeFollowers(returnList);
        return returnList;
    }

    /**
     * Returns a cached list of followers from the Follower database table. It is updated anytime the server responds
     * to a request for the list of followers (all calls to listFollowersFromServer).
     * @return
     */
    @Override
    public List<Follower> listFollowers() {
        return m_dal.getFollowers();
    }

    /**
     * Returns the saved 'shareEnabled' setting.
     * @return
     */
    @Override
    public boolean isShareEnabled() {
        return m_dal.getKeyValues().getShareEnabled();
    }

    @Override
    public void updateRuntimeInfo(String appVersion, String osName, String osVersion, String deviceName, String deviceVersion, String deviceType, String lastKnownTimeZone) {
        // Runtime info is sent only after login has stored a publisher ID. Every web service
        // failure is ignored, so this call never throws them.
        if(!isUserLoggedIn()) {
            return;
        }
        try {
            m_webservice.updateRuntimeInfo2(new RuntimeInfo(appVersion, osName, osVersion, deviceName, deviceVersion, deviceType, lastKnownTimeZone));
        } catch (UnknownWSException e) {
            // ignore exceptions
        } catch (ServerUnreachableWSException e) {
            // ignore exceptions
        } catch (ServiceUnavailableWSException e) {
           // ignore exceptions
        } catch (IntegrityCheckFailedWSException e) {
            // ignore exceptions
        }
    }

    /**
     * Gets contents of FAQ screen from the website
     * @return
     * @throws ServerUnreachableWSException
     * @throws ServiceUnavailableWSException
     * @throws UnknownWSException
     */
    @Override
    public List<FaqItem> readFAQItems(String countryCode) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        FendariaWebsite fendariaWebsite = new FendariaWebsite(countryCode);
        return fendariaWebsite.readFaqList();
    }

    // queues changed alert states and posts them to the cloud
    private AlertStateChangeCallback m_alertStateChangeCallback = alertStateChange -> {
        // Queuing and posting run on the thread that reports the alert state change.
        PostRealtimeEventService.queueEvent(alertStateChange);
        PostRealtimeEventService.postEvents();
    };

    public AlertStateChangeCallback getAlertStateChangeCallback() {
        return m_alertStateChangeCallback;
    }

    /**
     * This gets called whenever new EGVs are saved.
     */
    private GlucoseRecordListener m_glucoseRecordSavedCallback = new GlucoseRecordListener() {
        @Override
        public void onGlucoseRecordSaved(List<Glucose> glucosesList) {

            // This sorts the caller's list in place by ascending sequence number, so events are
            // queued in sequence order. Equal numbers compare as 0, and Collections.sort is
            // stable, so duplicates keep their arrival order.
            Collections.sort(glucosesList, (g1, g2) -> {
                if(g1.getSequenceNumber() == g2.getSequenceNumber()) {
                    return 0;
                }
                return g1.getSequenceNumber() > g2.getSequenceNumber() ? 1 : -1;
            });

            long minTimeSeconds = m_dal.getKeyValues().getEgvBackFillStartTime();
            for (Glucose glucose : glucosesList) {
                long startTime = glucose.getSystemTimeStamp().getTimeInSeconds();
                if (startTime >= minTimeSeconds) {
                    // Only readings from 39 to 401 inclusive are queued. For example, 38 and 402
                    // are dropped, while 39 and 401 are posted. Readings stamped before the
                    // back-fill start time are skipped, and so are display-only readings and those
                    // generated on the transmitter.
                    if (glucose.getGlucoseValue() >= 39
                            && glucose.getGlucoseValue() <= 401) {
                        if (!glucose.isDisplayOnly() && !glucose.isBgGeneratedOnTx()) {
                            PostRealtimeEventService.queueEvent(glucose);
                        }
                    }
                }
            }

        }
    };

    /**
     * Meter, user event and motion records are only queued here. They go out on the next
     * postEvents call.
     */
    private MeterRecordListener m_meterRecordSavedCallback = meterRecord -> PostRealtimeEventService.queueEvent(meterRecord);

    private UserEventRecordListener m_userEventRecordSavedCallback = userEvent -> PostRealtimeEventService.queueEvent(userEvent);

    private MotionRecordListener m_motionRecordSavedCallback = motionDataRecords -> {
        for (MotionDataRecord motionDataRecord : motionDataRecords) {
            PostRealtimeEventService.queueEvent(motionDataRecord);
        }
    };

    @Override
    public String getAccessTokenWithNewConsentStatus(DataConsentStatus consentStatus, String accessToken){

        String newAccessToken;
        try {
            JSONObject jsonObject = getAccessTokenPayload(accessToken);
            //Replace consent property
            jsonObject.put(ACCESS_TOKEN_CLAIM_DATA_CONSENT, Integer.toString(consentStatus.getValue()));

            byte[] jsonBytes = jsonObject.toString().getBytes("utf-8");
            String encodedJson = BaseEncoding.base64().encode(jsonBytes);

            //Replace the old payload with the modified paylod
            newAccessToken = replaceAccessTokenPayload(accessToken, encodedJson);
        } catch (JSONException | UnsupportedEncodingException e) {
            Log2.e(getClass().getSimpleName(), "Error saving data consent to access token", e);
            //If an error is thrown, just use the current access token
            newAccessToken = accessToken;
        }

        return newAccessToken;
    }

    private String replaceAccessTokenPayload(String accessToken, String newPayload){
        // The header and signature segments are kept as they are, and only index 1 is replaced.
        // For example, "a.b.c" with payload "X" becomes "a.X.c". String.split drops trailing empty
        // segments, so a token ending in a dot comes back without it.
        String[] accessTokenSplit = accessToken.split("\\.");
        accessTokenSplit[1] = newPayload;

        StringBuilder stringBuilder = new StringBuilder();

        for(int i = 0; i < accessTokenSplit.length; i++){
            stringBuilder.append(accessTokenSplit[i]);

            if(i != accessTokenSplit.length - 1){
                stringBuilder.append(".");
            }
        }

        return stringBuilder.toString();
    }

    @Override
    public void saveAlertSettings(boolean shouldSaveTimeDisabledAlerts) {
        // The corruption check runs on the calling thread. The consent check runs on the worker
        // thread, at the moment the upload starts.
        if(m_dal.databaseIsCorrupted()) {
            return;
        }

        // Upload the alert settings as NamedValues to the server
        // This runs in its own thread since web service calls can take a long time
        new Thread(() -> {
            if(m_dal.getKeyValues().getDataConsentStatus() == DataConsentStatus.OptedOut) {
                return;
            }
            m_namedValueHelper.uploadNamedValue(NamedValues.UrgentLowAlert);
            m_namedValueHelper.uploadNamedValue(NamedValues.UrgentLowSoonAlert);
            m_namedValueHelper.uploadNamedValue(NamedValues.LowAlert);
            m_namedValueHelper.uploadNamedValue(NamedValues.HighAlert);
            m_namedValueHelper.uploadNamedValue(NamedValues.RiseRateAlert);
            m_namedValueHelper.uploadNamedValue(NamedValues.FallRateAlert);
            m_namedValueHelper.uploadNamedValue(NamedValues.NoDataAlert);
            m_namedValueHelper.uploadNamedValue(NamedValues.NoReadingDataAlert);
            // The scheduled variants are uploaded only when the caller asks for them. Otherwise
            // only the base alert values go to the server.
            if (shouldSaveTimeDisabledAlerts) {
                m_namedValueHelper.uploadNamedValue(NamedValues.UrgentLowAlertScheduled);
                m_namedValueHelper.uploadNamedValue(NamedValues.UrgentLowSoonAlertScheduled);
                m_namedValueHelper.uploadNamedValue(NamedValues.LowAlertScheduled);
                m_namedValueHelper.uploadNamedValue(NamedValues.HighAlertScheduled);
                m_namedValueHelper.uploadNamedValue(NamedValues.RiseRateAlertScheduled);
                m_namedValueHelper.uploadNamedValue(NamedValues.FallRateAlertScheduled);
        
            }
        }).start();
    }

    @Override
    public void saveAlertSchedule() {
        new Thread(() -> {
            if(m_dal.getKeyValues().getDataConsentStatus() == DataConsentStatus.OptedOut) {
                return;
            }
            m_namedValueHelper.uploadNamedValue(NamedValues.AlertSchedule);
        }).start();
    }

    @Override
    public void saveGraphHeightSetting() {
        new Thread(() -> {
            if(m_dal.getKeyValues().getDataConsentStatus() == DataConsentStatus.OptedOut) {
                return;
            }
            m_namedValueHelper.uploadNamedValue(NamedValues.TrendMaxRange);
        }).start();
    }

    @Override
    public void registerShareAlertUpdateCallback(ShareAlertUpdateCallback callback) {
        m_shareAlertUpdateCallback = callback;
    }

    @Override
    public void unregisterShareAlertUpdateCallback() {
        m_shareAlertUpdateCallback = null;
    }

    private void dispatchAlerts(ArrayList<AlertInstanceInformation> activeAlerts) {
        // package active alerts into a container that represents the entire current alert state
        AlertList shareAlertList = AlertList.createAlertList(activeAlerts);
        // The field is copied to a local so that an unregister between the null check and the call
        // cannot cause a null dereference.
        ShareAlertUpdateCallback callback = m_shareAlertUpdateCallback;
        if (callback != null) {
            callback.evAlertData(shareAlertList);
        }
    }
}
