/*
 * Wraps a Retrofit REST interface for the share web service and turns each operation into a signed
 * request with typed exceptions. Nearly every public operation follows the same steps. It loads
 * the patient ID, checks the device key held in AppSettings, builds a body, signs it with
 * signRequest and sends it through call(). It then maps the resulting error type to a specific
 * exception or to UnknownWSException. The device key is a random UUID registered with the server
 * in an encrypted request and reused until a timeout of three to five days; integrity failures
 * move that timeout into the past so the next operation registers a new key. call() also records
 * whether the internet and the server were last reachable, and an expired access token in
 * AppSettings is renewed through LegalAgreementsClient.
 */
package com.fendaria.cgm.share.webservice;

import com.squareup.okhttp.OkHttpClient;
import com.fendaria.WebAPI.oauth.AccessToken;
import com.fendaria.WebAPI.legal.LegalAgreementsClient;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeBase;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.ServerConfiguration;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.share.RetrofitCallable;
import com.fendaria.cgm.share.webservice.jsonobjects.ContactIdBody;
import com.fendaria.cgm.share.webservice.jsonobjects.ContactNameBody;
import com.fendaria.cgm.share.webservice.jsonobjects.DateTimeType;
import com.fendaria.cgm.share.webservice.jsonobjects.EmptyBody;
import com.fendaria.cgm.share.webservice.jsonobjects.FollowerDetails;
import com.fendaria.cgm.share.webservice.jsonobjects.FollowerInvitationBody2;
import com.fendaria.cgm.share.webservice.jsonobjects.FollowerInvitationBody3;
import com.fendaria.cgm.share.webservice.jsonobjects.FollowerPermissions;
import com.fendaria.cgm.share.webservice.jsonobjects.ListEGV;
import com.fendaria.cgm.share.webservice.jsonobjects.ListFollowersFollowerEx;
import com.fendaria.cgm.share.webservice.jsonobjects.NamedValue2Body;
import com.fendaria.cgm.share.webservice.jsonobjects.OAuthDeviceKeyRequest;
import com.fendaria.cgm.share.webservice.jsonobjects.OAuthDeviceKeyRequestBody;
import com.fendaria.cgm.share.webservice.jsonobjects.PartitionIdBody;
import com.fendaria.cgm.share.webservice.jsonobjects.PostEventsBody;
import com.fendaria.cgm.share.webservice.jsonobjects.PostEventsContainer;
import com.fendaria.cgm.share.webservice.jsonobjects.ReadEventsBody;
import com.fendaria.cgm.share.webservice.jsonobjects.ReadEventsResponse;
import com.fendaria.cgm.share.webservice.jsonobjects.ReadLastBody;
import com.fendaria.cgm.share.webservice.jsonobjects.ReadLastEventsResponse;
import com.fendaria.cgm.share.webservice.jsonobjects.ReadNamedValueBody;
import com.fendaria.cgm.share.webservice.jsonobjects.ReceiverAssignmentStatus2;
import com.fendaria.cgm.share.webservice.jsonobjects.RuntimeInfo;
import com.fendaria.cgm.share.webservice.jsonobjects.RuntimeInfo2Payload;
import com.fendaria.cgm.share.webservice.jsonobjects.ServerEGV;
import com.fendaria.cgm.share.webservice.jsonobjects.ShareResponseContainer;
import com.fendaria.cgm.share.webservice.jsonobjects.SignedRequestGenerator;
import com.fendaria.cgm.share.webservice.jsonobjects.SignedRequestHeader;
import com.fendaria.cgm.share.webservice.jsonobjects.StartRemoteMonitoringSessionBody;
import com.fendaria.cgm.share.webservice.jsonobjects.SubscriptionIdBody;
import com.fendaria.cgm.share.webservice.jsonobjects.SubscriptionInfo;
import com.fendaria.cgm.share.webservice.jsonobjects.TransmitterIdBody;
import com.fendaria.cgm.share.webservice.jsonobjects.events.BaseEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.EventType;
import com.fendaria.cgm.share.webservice.utils.EncryptionHelper;
import com.fendaria.cgm.share.webservice.utils.ShareGSON;
import com.fendaria.cgm.share.webservice.utils.ShareUtilities;
import com.fendaria.cgm.share.webservice_exceptions.BaseWSException;
import com.fendaria.cgm.share.webservice_exceptions.ContactAlreadyDeletedWSException;
import com.fendaria.cgm.share.webservice_exceptions.IntegrityCheckFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.MonitoredReceiverNotAssignedWSException;
import com.fendaria.cgm.share.webservice_exceptions.MonitoredReceiverSerialNumberDoesNotMatchWSException;
import com.fendaria.cgm.share.webservice_exceptions.MonitoringSessionAlreadyActiveWSException;
import com.fendaria.cgm.share.webservice_exceptions.MonitoringSessionNotActiveWSException;
import com.fendaria.cgm.share.webservice_exceptions.NamedValueCreateFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.NamedValueDeleteFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.NamedValueReadFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.NamedValueUpdateFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.SerialNumberAssignedToSomeoneElseWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausableStateWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausedWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

/**
 * Every request through call() holds this instance's lock, so requests from one instance go out
 * one at a time; the validate and token methods are not synchronized and can run while another
 * thread holds the lock.
 */
public final class ShareWebserviceComponent implements ShareWebservice {
    private static final int CONNECTION_TIMEOUT;
    private static final String TAG;
    private static final int THRESHOLD_FOR_GZIP_IN_BYTES = 500;
    /**
     * Partition sent with the named values that are created, read, updated and listed; it is
     * package-private so other classes in the package can read it.
     */
    static final UUID NAMED_VALUE_PARTITION_ID;
    /**
     * Partition sent only by deleteAllNamedValues2, which differs from the one used to create,
     * read, update and list named values.
     */
    private static final UUID IOS_NAMED_VALUE_PARTITION_ID;
    /**
     * Fixed part of a device key's lifetime in seconds: three days, 259200 s.
     */
    static final long KEY_TIMEOUT_CONSTANT_PART;
    /**
     * Bound for the random part of a device key's lifetime: two days, 172800 s. A key therefore
     * lasts from 259200 s up to just under 432000 s.
     */
    static final long KEY_TIMEOUT_VARIABLE_PART;
    /**
     * Taken from the ServerConfiguration and placed in every signed request header.
     */
    private UUID m_applicationID;
    /**
     * Chooses the public key that EncryptionHelper uses for encrypted requests and is also written
     * into each header; setPublicKeyIndex can change it after construction.
     */
    private int m_publicKeyIndex;
    /**
     * In-memory copy of the registered device key, loaded lazily from AppSettings and sent in each
     * signed request; null until validatePublisherDeviceKey or registration sets it.
     */
    UUID m_currentDeviceKey;
    /**
     * Time after which the device key counts as expired; kept in step with the value stored in
     * AppSettings.
     */
    SystemTime m_deviceKeyTimeout;
    /**
     * Used to obtain a renewed access token from the stored refresh token.
     */
    private LegalAgreementsClient m_fendariaLegalServices;
    /**
     * Written by call(): true before each attempt, false after a ServiceUnavailable error.
     */
    private boolean m_lastKnownServerState;
    /**
     * Written by call(): true before each attempt, false after a ServerUnreachable error.
     */
    private boolean m_lastKnownInternetState;
    /**
     * Persistent store for tokens, the device key and its timeout, the patient ID, country code
     * and consent status.
     */
    AppSettings m_keyValueAccessor;
    /**
     * Retrofit proxy for ShareWebserviceAPI; every network request goes through it.
     */
    ShareWebserviceAPI m_api;
    /**
     * Loaded on first use by validatePatientID and then kept; every signed header and every
     * getContent call reads it.
     */
    private UUID m_patientID;
    
    public ShareWebserviceComponent(final ServerConfiguration serverConfiguration, final LegalAgreementsClient fendariaLegalServices, final AppSettings keyValueStore, final int publicKeyIndex) {
        this.m_patientID = null;
        this.m_lastKnownInternetState = false;
        this.m_lastKnownServerState = false;
        this.m_fendariaLegalServices = fendariaLegalServices;
        this.m_keyValueAccessor = keyValueStore;
        this.m_publicKeyIndex = publicKeyIndex;
        // The endpoint is built from the configured URL, which the log line below also prints.
        final FendariaEndpoint fendariaEndpoint = new FendariaEndpoint(serverConfiguration.getUrl());
        this.m_applicationID = serverConfiguration.getApplicationId();
        Log2.info(this.getClass().getSimpleName(), "Setting Share endpoint to: " + serverConfiguration.getUrl() + " and application ID to: " + this.m_applicationID);
        final OkHttpClient okHttpClient = new OkHttpClient();
        // Read and connect timeouts are both five seconds, so an unreachable host fails quickly
        // and reaches call() as a RetrofitError.
        okHttpClient.setReadTimeout(5L, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(5L, TimeUnit.SECONDS);
        final RestAdapter.Builder restAdapterBuilder;
        restAdapterBuilder = new RestAdapter.Builder();
        restAdapterBuilder.setLog(new FendariaRetrofitLogger());
        // BASIC logging through FendariaRetrofitLogger records request lines and status, not
        // bodies.
        restAdapterBuilder.setLogLevel(RestAdapter.LogLevel.BASIC);
        restAdapterBuilder.setEndpoint(fendariaEndpoint);
        restAdapterBuilder.setClient(new OkClient(okHttpClient));
        // Adds an Accept header for JSON to every request the adapter sends.
        restAdapterBuilder.setRequestInterceptor(facade -> facade.addHeader("Accept", "application/json"));
        final RestAdapter build = restAdapterBuilder.build();
        m_api = build.create(ShareWebserviceAPI.class);
        // Runs last, after m_api exists, because the background probe uses it.
        this.initializeStatus();
    }
    
    /**
     * Starts a background request so the connection flags hold real values soon after construction
     * instead of their initial false.
     */
    private void initializeStatus() {
        new Thread(() -> {
            try {
                // systemUtcTime is synchronized, so this thread may wait for the lock if a caller
                // already holds it.
                systemUtcTime();
            } catch (BaseWSException ex) {
                // Only the connection state recorded by call() is of interest here
            }
        }).start();
    }
    
    @Override
    public final boolean lastKnownInternetState() {
        return this.m_lastKnownInternetState;
    }
    
    @Override
    public final boolean lastKnownServerState() {
        return this.m_lastKnownServerState;
    }

    @Override
    public final synchronized DateTimeType systemUtcTime() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        try {
            return call(new RetrofitCallable<DateTimeType>() {
                @Override
                public DateTimeType call() {
                    return m_api.systemUtcTime();
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new UnknownWSException();
        } catch (FendariaWebserviceException ex2) {
            throw new UnknownWSException();
        }
    }

    @Override
    public final void validatePatientID() throws UnknownWSException {
        if (this.m_keyValueAccessor == null) {
            throw new IllegalStateException("KeyValue accessor not set");
        }
        if (this.m_patientID == null) {
            this.m_patientID = this.m_keyValueAccessor.getPublisherID();
            if (this.m_patientID == null) {
                // No publisher ID stored means no request can be signed for a patient, so every
                // caller stops here.
                throw new UnknownWSException();
            }
        }
    }

    @Override
    public final void validateAccessToken() {
        if (this.m_keyValueAccessor == null) {
            throw new IllegalStateException("KeyValue accessor not set");
        }
        final String accessToken = this.m_keyValueAccessor.getAccessToken();
        boolean b = false;
        if (accessToken != null) {
            b = (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) <= this.m_keyValueAccessor.getAccessTokenExpiryTime());
        }
        if (accessToken == null || !b) {
            if (this.m_keyValueAccessor.getRefreshToken().isEmpty()) {
                this.m_keyValueAccessor.setRefreshTokenExpired(true);
                this.invalidateDeviceKey();
                return;
            }
            // Renewal runs on a new thread, so this method returns at once and the request that
            // follows still uses the old token.
            new Thread(() -> {
                final AccessToken renewedAccessToken = m_fendariaLegalServices.getRenewedAccessToken(m_keyValueAccessor.getRefreshToken());
                if (renewedAccessToken != null && renewedAccessToken.getAccessToken() != null) {
                    // getRenewedAccessToken reports failure through the strings InvalidGrant and
                    // Exception in the token field. InvalidGrant marks the refresh token expired
                    // and invalidates the device key.
                    if (renewedAccessToken.getAccessToken().equals("InvalidGrant")) {
                        m_keyValueAccessor.setRefreshTokenExpired(true);
                        invalidateDeviceKey();
                        return;
                    }
                    // On Exception nothing is stored, so the next validateAccessToken call tries
                    // the renewal again.
                    if (!renewedAccessToken.getAccessToken().equals("Exception")) {
                        m_keyValueAccessor.setAccessToken(renewedAccessToken.getAccessToken());
                        m_keyValueAccessor.setIdToken(renewedAccessToken.getIdToken());
                        m_keyValueAccessor.setAccessTokenExpiryTime(renewedAccessToken.getExpiryTime());
                    }
                }
            }).start();
        }
    }

    @Override
    public final void validatePublisherDeviceKey() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        if (this.m_currentDeviceKey == null || this.m_deviceKeyTimeout == null) {
            this.m_currentDeviceKey = this.m_keyValueAccessor.getWsDeviceKey();
            this.m_deviceKeyTimeout = this.m_keyValueAccessor.getWsDeviceKeyTimeout();
        }
        if (this.m_currentDeviceKey == null || this.m_deviceKeyTimeout == null || SystemTime.getCurrentSystemTime().getTimeInSeconds() > this.m_deviceKeyTimeout.getTimeInSeconds()) {
            this.registerOAuthPublisherDeviceKey(true);
        }
    }

    @Override
    public final void invalidateDeviceKey() {
        this.m_deviceKeyTimeout = SystemTime.getCurrentSystemTime().addSeconds(-60L);
        this.m_keyValueAccessor.setWsDeviceKeyTimeout(this.m_deviceKeyTimeout);
    }

    /**
     * Creates a new random device key and registers it with the server, encrypted and tied to the
     * current access token. On success the key is kept in memory and in AppSettings, together with
     * a timeout. With b true, a Security error renews the access token and retries once with b
     * false. A second Security error ends in UnknownWSException.
     */
    @Override
    public final void registerOAuthPublisherDeviceKey(final boolean b) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        // The patient ID and the access token both go into the registration request, so both are
        // checked first.
        this.validatePatientID();
        this.validateAccessToken();
        // The new key is stored in the field before signing because signRequest puts
        // m_currentDeviceKey into the header. If registration fails, the field keeps this new
        // value while AppSettings keeps the old key.
        this.m_currentDeviceKey = UUID.randomUUID();
        // Signed with encryption on, so the access token and new key travel in an encrypted
        // payload. The text null is sent as a fixed value in the third field.
        final String signRequest = this.signRequest(new OAuthDeviceKeyRequestBody(new OAuthDeviceKeyRequest(this.m_applicationID, this.m_patientID, "null", this.m_currentDeviceKey, this.m_keyValueAccessor.getAccessToken())), true);
        try {
            this.call(new RetrofitCallable<Void>() {
                @Override
                @Nullable
                public Void call() {
                    m_api.registerPublisherDeviceKey(signRequest);
                    // Math.random gives a value in [0, 1), so n is 0 to 172799 s; for example 0.5
                    // gives 86400 s, and n2 is 345600 s, four days.
                    final long n = (long)(Math.random() * ShareWebserviceComponent.KEY_TIMEOUT_VARIABLE_PART);
                    final long n2 = ShareWebserviceComponent.KEY_TIMEOUT_CONSTANT_PART + n;
                    m_deviceKeyTimeout = SystemTime.getCurrentSystemTime().addSeconds(n2);
                    // AppSettings is written only after the server accepted the key, so a failed
                    // registration leaves the stored key and timeout as they were.
                    m_keyValueAccessor.setWsDeviceKey(m_currentDeviceKey);
                    m_keyValueAccessor.setWsDeviceKeyTimeout(m_deviceKeyTimeout);
                    return null;
                }
            });
        }
        catch (IntegrityCheckFailedWSException ex) {
            // Registration is signed with the new key, so an integrity failure here is logged and
            // reported as UnknownWSException without invalidating anything.
            Log2.e(ShareWebserviceComponent.TAG, "Should not get integrity check error during device key register", ex);
            throw new UnknownWSException();
        }
        catch (FendariaWebserviceException ex2) {
            switch (ex2.getType()) {
                default: {
                    throw new UnknownWSException();
                }
                case Security: {
                    if (b) {
                        // The token is renewed on this thread, so the retry carries the renewed
                        // access token.
                        final AccessToken renewedAccessToken = this.m_fendariaLegalServices.getRenewedAccessToken(this.m_keyValueAccessor.getRefreshToken());
                        final String renewedToken = renewedAccessToken != null ? renewedAccessToken.getAccessToken() : null;
                        if (renewedToken != null && !renewedToken.equals("InvalidGrant") && !renewedToken.equals("Exception")) {
                            this.m_keyValueAccessor.setAccessToken(renewedToken);
                            this.m_keyValueAccessor.setIdToken(renewedAccessToken.getIdToken());
                            this.m_keyValueAccessor.setAccessTokenExpiryTime(renewedAccessToken.getExpiryTime());
                        } else {
                            // An expiry of 0 is in the past, so validateAccessToken inside the
                            // retry handles the failed renewal as before.
                            this.m_keyValueAccessor.setAccessTokenExpiryTime(0L);
                        }
                        // The retry passes false, so a second Security error ends in
                        // UnknownWSException instead of renewing again.
                        this.registerOAuthPublisherDeviceKey(false);
                        break;
                    }
                    throw new UnknownWSException();
                }
                case NotConsented: {
                    // Records that the user has opted out and returns normally, so the caller sees
                    // no exception even though no key was stored.
                    this.m_keyValueAccessor.setDataConsentStatus(DataConsentStatus.OptedOut);
                    break;
                }
            }
        }
    }

    @Override
    public final synchronized void updateContact(final UUID id, final String email, final String alias) throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        try {
            this.call(new RetrofitCallable<Void>() {
                @Override
                @Nullable
                public Void call() {
                    final String signRequest = signRequest(new FollowerDetails(id, email, alias), false);
                    m_api.updateContact(signRequest);
                    return null;
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new IntegrityCheckFailedWSException();
        } catch (FendariaWebserviceException ex2) {
            throw new UnknownWSException();
        }
    }

    @Override
    public final synchronized void deleteContact2(final UUID id) throws ContactAlreadyDeletedWSException, IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        try {
            this.call(new RetrofitCallable<Void>() {
                @Override
                @Nullable
                public Void call() {
                    final String signRequest = signRequest(new ContactIdBody(id), false);
                    m_api.deleteContact2(signRequest);
                    return null;
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new IntegrityCheckFailedWSException();
        } catch (FendariaWebserviceException ex2) {
            switch (ex2.getType()) {
                default: {
                    throw new UnknownWSException();
                }
                case ContactAlreadyDeleted: {
                    throw new ContactAlreadyDeletedWSException();
                }
            }
        }
    }

    @Override
    public final synchronized boolean readContactByName(final String name) throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        try {
            return this.call(new RetrofitCallable<Boolean>() {
                @Override
                public Boolean call() {
                    final String signRequest = signRequest(new ContactNameBody(name), false);
                    return m_api.readContactByName(signRequest).Name.equals(name);
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new IntegrityCheckFailedWSException();
        } catch (FendariaWebserviceException ex2) {
            switch (ex2.getType()) {
                default: {
                    throw new UnknownWSException();
                }
                case ContactIdNotFound:
                    return false;
            }
        }
    }

    @Override
    public final synchronized SubscriptionInfo createFollowerInvitation2(final Follower follower, final FollowerInvitationBody2 followerInvitationBody2) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        final String countryCode = this.m_keyValueAccessor.getCountryCode();
        ShareResponseContainer call;
        try {
            call = this.call(new RetrofitCallable<ShareResponseContainer>() {
                @Override
                public ShareResponseContainer call() {
                    final String signRequest = signRequest(new FollowerInvitationBody3(follower, followerInvitationBody2, countryCode), false);
                    return m_api.createFollowerInvitation2(signRequest);
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new UnknownWSException();
        } catch (FendariaWebserviceException ex2) {
            throw new UnknownWSException();
        }
        // Reached only when call() returned, so call is set here; a failure has already thrown
        // above.
        return new Gson().fromJson(call.getContent(this.m_patientID), new TypeToken<SubscriptionInfo>() {}.getType());
    }

    @Override
    public final synchronized void pauseSubscription2(final UUID subscriptionId) throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, SubscriptionNotPausableStateWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        try {
            this.call(new RetrofitCallable<Void>() {
                @Override
                @Nullable
                public Void call() {
                    final String signRequest = signRequest(new SubscriptionIdBody(subscriptionId), false);
                    m_api.pauseSubscription2(signRequest);
                    return null;
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new IntegrityCheckFailedWSException();
        } catch (FendariaWebserviceException ex2) {
            switch (ex2.getType()) {
                default: {
                    throw new UnknownWSException();
                }
                case SubscriptionNotPausableState:
                    throw new SubscriptionNotPausableStateWSException();
            }
        }
    }

    @Override
    public final synchronized void resumeSubscription2(final UUID subscriptionId) throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, SubscriptionNotPausedWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        try {
            this.call(new RetrofitCallable<Void>() {
                @Override
                @Nullable
                public Void call() {
                    final String signRequest = signRequest(new SubscriptionIdBody(subscriptionId), false);
                    m_api.resumeSubscription2(signRequest);
                    return null;
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new IntegrityCheckFailedWSException();
        } catch (FendariaWebserviceException ex2) {
            switch (ex2.getType()) {
                default: {
                    throw new UnknownWSException();
                }
                case SubscriptionNotPaused:
                    throw new SubscriptionNotPausedWSException();
            }
        }
    }

    @Override
    public final synchronized List<ListFollowersFollowerEx> listPublisherAccountSubscriptionsEx2() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        final String signRequest = this.signRequest(new EmptyBody(), false);
        ShareResponseContainer call;
        try {
            call = this.call(new RetrofitCallable<ShareResponseContainer>() {
                @Override
                public ShareResponseContainer call() {
                    return m_api.listPublisherAccountSubscriptionsEx2(signRequest);
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new UnknownWSException();
        } catch (FendariaWebserviceException ex2) {
            throw new UnknownWSException();
        }
        return new Gson().fromJson(call.getContent(this.m_patientID), new TypeToken<List<ListFollowersFollowerEx>>() {}.getType());
    }

    @Override
    public final synchronized void updateSubscriptionPermissions2(final UUID subscriptionId, final boolean b) throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        try {
            this.call(new RetrofitCallable<Void>() {
                @Override
                @Nullable
                public Void call() {
                    final FollowerPermissions followerPermissions = new FollowerPermissions();
                    followerPermissions.SubscriptionId = subscriptionId;
                    followerPermissions.Permissions = (b ? 1 : 0);
                    final String signRequest = signRequest(followerPermissions, false);
                    m_api.updateSubscriptionPermissions2(signRequest);
                    return null;
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new IntegrityCheckFailedWSException();
        } catch (FendariaWebserviceException ex2) {
            throw new UnknownWSException();
        }
    }

    @Override
    public final synchronized void createNamedValue2(final String name, final String value) throws IntegrityCheckFailedWSException, NamedValueCreateFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        try {
            this.call(new RetrofitCallable<Void>() {
                @Override
                @Nullable
                public Void call() {
                    final NamedValue2Body namedValue2Body = new NamedValue2Body();
                    namedValue2Body.PartitionId = ShareWebserviceComponent.NAMED_VALUE_PARTITION_ID;
                    namedValue2Body.Name = name;
                    namedValue2Body.Value = value;
                    final String signRequest = signRequest(namedValue2Body, false);
                    m_api.createNamedValue2(signRequest);
                    return null;
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new IntegrityCheckFailedWSException();
        } catch (FendariaWebserviceException ex2) {
            switch (ex2.getType()) {
                default: {
                    throw new UnknownWSException();
                }
                case NamedValueCreateFailed:
                    throw new NamedValueCreateFailedWSException();
            }
        }
    }

    @Override
    public final synchronized String readNamedValue2(final String name) throws NamedValueReadFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        final String signRequest = this.signRequest(new ReadNamedValueBody(ShareWebserviceComponent.NAMED_VALUE_PARTITION_ID.toString(), name), false);
        try {
            return this.call(new RetrofitCallable<String>() {
                @Override
                public String call() {
                    return m_api.readNamedValue2(signRequest);
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new UnknownWSException();
        } catch (FendariaWebserviceException ex2) {
            switch (ex2.getType()) {
                default: {
                    throw new UnknownWSException();
                }
                case NamedValueReadFailed:
                    throw new NamedValueReadFailedWSException();
            }
        }
    }

    @Override
    public final synchronized void updateNamedValue2(final String name, final String value) throws IntegrityCheckFailedWSException, NamedValueUpdateFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        try {
            this.call(new RetrofitCallable<Void>() {
                @Override
                @Nullable
                public Void call() {
                    final NamedValue2Body namedValue2Body = new NamedValue2Body();
                    namedValue2Body.PartitionId = ShareWebserviceComponent.NAMED_VALUE_PARTITION_ID;
                    namedValue2Body.Name = name;
                    namedValue2Body.Value = value;
                    final String signRequest = signRequest(namedValue2Body, false);
                    m_api.updateNamedValue2(signRequest);
                    return null;
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new IntegrityCheckFailedWSException();
        } catch (FendariaWebserviceException ex2) {
            switch (ex2.getType()) {
                default: {
                    throw new UnknownWSException();
                }
                case NamedValueUpdateFailed:
                    throw new NamedValueUpdateFailedWSException();
            }
        }
    }

    @Override
    public final synchronized void deleteAllNamedValues2() throws IntegrityCheckFailedWSException, NamedValueDeleteFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        final String signRequest = this.signRequest(new PartitionIdBody(ShareWebserviceComponent.IOS_NAMED_VALUE_PARTITION_ID.toString()), false);
        try {
            this.call(new RetrofitCallable<Void>() {
                @Override
                @Nullable
                public Void call() {
                    m_api.deleteAllNamedValues2(signRequest);
                    return null;
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new IntegrityCheckFailedWSException();
        } catch (FendariaWebserviceException ex2) {
            switch (ex2.getType()) {
                default: {
                    throw new UnknownWSException();
                }
                case NamedValueDeleteFailed:
                    throw new NamedValueDeleteFailedWSException();
            }
        }
    }

    @Override
    public final synchronized List<String> listValueNames2() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        final String signRequest = this.signRequest(new PartitionIdBody(ShareWebserviceComponent.NAMED_VALUE_PARTITION_ID.toString()), false);
        ShareResponseContainer call;
        try {
            call = this.call(new RetrofitCallable<ShareResponseContainer>() {
                @Override
                public ShareResponseContainer call() {
                    return m_api.listValueNames2(signRequest);
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new UnknownWSException();
        } catch (FendariaWebserviceException ex2) {
            throw new UnknownWSException();
        }
        return new Gson().fromJson(call.getContent(this.m_patientID), new TypeToken<List<String>>() {}.getType());
    }

    @Override
    public final synchronized ReceiverAssignmentStatus2 checkMonitoredReceiverAssignmentStatus2(final TransmitterId transmitter) throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        try {
            return ReceiverAssignmentStatus2.valueOf(this.call(new RetrofitCallable<String>() {
                @Override
                public String call() {
                    final String signRequest = signRequest(new TransmitterIdBody(transmitter.toString()), false);
                    return m_api.checkMonitoredReceiverAssignmentStatus2(signRequest);
                }
            }));
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new IntegrityCheckFailedWSException();
        } catch (FendariaWebserviceException ex2) {
            throw new UnknownWSException();
        }
    }

    @Override
    public final synchronized void replacePublisherAccountMonitoredReceiver2(final TransmitterId transmitterId) throws IntegrityCheckFailedWSException, SerialNumberAssignedToSomeoneElseWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        try {
            this.call(new RetrofitCallable<Void>() {
                @Override
                @Nullable
                public Void call() {
                    final String signRequest = signRequest(new TransmitterIdBody(transmitterId.toString()), false);
                    m_api.replacePublisherAccountMonitoredReceiver2(signRequest);
                    return null;
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new IntegrityCheckFailedWSException();
        } catch (FendariaWebserviceException ex2) {
            // Matched on the raw ordinal of the error type
            switch (ex2.getType().ordinal()) {
                default: {
                    throw new UnknownWSException();
                }
                // Ordinal 5 is the type reported as assigned to someone else.
                case 5: {
                    throw new SerialNumberAssignedToSomeoneElseWSException();
                }
                // Ordinals 6 and 20 end the method normally, as if the request had succeeded.
                case 6:
                case 20: {
                    return;
                }
            }
        }
    }

    @Override
    public final synchronized List<ServerEGV> readPublisherLatestGlucoseValues2(final int n, final int n2) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        ShareResponseContainer call;
        try {
            call = this.call(new RetrofitCallable<ShareResponseContainer>() {
                @Override
                public ShareResponseContainer call() {
                    final ListEGV listEGV = new ListEGV();
                    listEGV.Minutes = n;
                    listEGV.MaxCount = n2;
                    final String signRequest = signRequest(listEGV, false);
                    return m_api.readPublisherLatestGlucoseValues2(signRequest);
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new UnknownWSException();
        } catch (FendariaWebserviceException ex2) {
            throw new UnknownWSException();
        }
        return new Gson().fromJson(call.getContent(this.m_patientID), new TypeToken<List<ServerEGV>>() {}.getType());
    }

    @Override
    public final void updateRuntimeInfo2(final RuntimeInfo runtimeInfo) throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        try {
            this.call(new RetrofitCallable<Void>() {
                @Override
                @Nullable
                public Void call() {
                    final String signRequest = signRequest(new RuntimeInfo2Payload(runtimeInfo), false);
                    m_api.updatePublisherAccountRuntimeInfo2(signRequest);
                    return null;
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new IntegrityCheckFailedWSException();
        } catch (FendariaWebserviceException ex2) {
            throw new UnknownWSException();
        }
    }

    /**
     * Runs one Retrofit request and turns a RetrofitError into this component's exception types.
     * Both state flags are set to true before every attempt. Only ServerUnreachable clears the
     * internet flag and only ServiceUnavailable clears the server flag, so any other failure
     * leaves both reading true. Error types without a case here come back wrapped in
     * FendariaWebserviceException, for the public methods to map.
     */
    private synchronized <T> T call(final RetrofitCallable<T> retrofitCallable) throws FendariaWebserviceException, IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        // The flags are set before the request, so a success leaves both true and each flag is
        // cleared only by its own error case below.
        try {
            this.m_lastKnownInternetState = true;
            this.m_lastKnownServerState = true;
            return retrofitCallable.cleanCall();
        } catch (RetrofitError retrofitError) {
            // Maps the Retrofit failure to a type first; types without a case are wrapped and
            // thrown for the caller to map.
            final FendariaWebserviceExceptionType type = FendariaWebserviceException.getType(retrofitError);
            switch (type) {
                default: {
                    throw new FendariaWebserviceException(type);
                }
                case InvalidArgument: {
                    // An invalid argument marks the time base for re-initialization before the
                    // request is reported as UnknownWSException.
                    TimeBase.setNeedsToInitializeTimeBase();
                    throw new UnknownWSException();
                }
                case IntegrityCheckFailed: {
                    throw new IntegrityCheckFailedWSException();
                }
                case ServerUnreachable: {
                    this.m_lastKnownInternetState = false;
                    throw new ServerUnreachableWSException();
                }
                case ServiceUnavailable: {
                    this.m_lastKnownServerState = false;
                    throw new ServiceUnavailableWSException();
                }
            }
        }
    }

    @Override
    public final void postEvents(final PostEventsContainer postEventsContainer, final long n) throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        final String signRequest = this.signRequest(new PostEventsBody(postEventsContainer, n), false);
        try {
            this.call(new RetrofitCallable<Void>() {
                @Override
                @Nullable
                public Void call() {
                    m_api.postEvents(signRequest);
                    return null;
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            throw new IntegrityCheckFailedWSException();
        } catch (FendariaWebserviceException ex2) {
            throw new UnknownWSException();
        }
    }

    @Override
    public final Map<EventType, List<? extends BaseEventRecord>> readEvents() throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        final String signRequest = this.signRequest(new ReadEventsBody(EventType.values()), false);
        ShareResponseContainer call;
        try {
            call = this.call(new RetrofitCallable<ShareResponseContainer>() {
                @Override
                public ShareResponseContainer call() {
                    return m_api.readEvents(signRequest);
                }
            });
        } catch (FendariaWebserviceException ex2) {
            throw new UnknownWSException();
        }
        final ReadEventsResponse readEventsResponse = new Gson().fromJson(call.getContent(this.m_patientID), ReadEventsResponse.class);
        final HashMap<EventType, List<? extends BaseEventRecord>> hashMap = new HashMap<EventType, List<? extends BaseEventRecord>>();
        for (final EventType eventType : EventType.values()) {
            hashMap.put(eventType, readEventsResponse.getRecords(eventType));
        }
        return hashMap;
    }

    @Override
    public final Map<EventType, BaseEventRecord> readLastEvents(final EventType... array) throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        final String signRequest = this.signRequest(new ReadLastBody(array), false);
        ShareResponseContainer call;
        try {
            call = this.call(new RetrofitCallable<ShareResponseContainer>() {
                @Override
                public ShareResponseContainer call() {
                    return m_api.readLastEventPosted(signRequest);
                }
            });
        } catch (FendariaWebserviceException ex2) {
            throw new UnknownWSException();
        }
        final ReadLastEventsResponse readLastEventsResponse = new Gson().fromJson(call.getContent(this.m_patientID), ReadLastEventsResponse.class);
        final HashMap<EventType, BaseEventRecord> hashMap = new HashMap<EventType, BaseEventRecord>();
        for (final EventType eventType : array) {
            hashMap.put(eventType, readLastEventsResponse.getRecord(eventType));
        }
        return hashMap;
    }

    @Override
    public final Map<EventType, Long> readLastTimestamps(final EventType... array) throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        final String signRequest = this.signRequest(new ReadLastBody(array), false);
        String call;
        try {
            call = this.call(new RetrofitCallable<String>() {
                @Override
                public String call() {
                    // The reply is read as a raw string and parsed directly, with no getContent
                    // unpacking.
                    return m_api.timestamps(signRequest);
                }
            });
        } catch (FendariaWebserviceException ex2) {
            throw new UnknownWSException();
        }
        final Map<EventType, String> map = new Gson().fromJson(call, new TypeToken<Map<EventType, String>>() {}.getType());
        final HashMap<EventType, Long> hashMap = new HashMap<EventType, Long>();
        for (final EventType eventType : map.keySet()) {
            hashMap.put(eventType, ISO8601DateConverter.getUnixTimeFromISO8601Date(map.get(eventType)));
        }
        return hashMap;
    }

    /**
     * Affects every request signed after this call, including the header and the key used for
     * encryption.
     */
    public final void setPublicKeyIndex(final int publicKeyIndex) {
        this.m_publicKeyIndex = publicKeyIndex;
    }

    @Override
    public final void startRemoteMonitoringSession2(final TransmitterId transmitterId) throws MonitoredReceiverNotAssignedWSException, MonitoredReceiverSerialNumberDoesNotMatchWSException, MonitoringSessionAlreadyActiveWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        final String signRequest = this.signRequest(new StartRemoteMonitoringSessionBody(transmitterId.toString()), false);
        try {
            this.call(new RetrofitCallable<Void>() {
                @Override
                @Nullable
                public Void call() {
                    m_api.startRemoteMonitoringSession2(signRequest);
                    return null;
                }
            });
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            // The key is invalidated, so the next signed call registers a fresh device key.
            throw new UnknownWSException();
        } catch (FendariaWebserviceException ex2) {
            switch (ex2.getType()) {
                default: {
                    throw new UnknownWSException();
                }
                case MonitoredReceiverSerialNumberDoesNotMatch: {
                    throw new MonitoredReceiverSerialNumberDoesNotMatchWSException();
                }
                case MonitoredReceiverNotAssigned: {
                    throw new MonitoredReceiverNotAssignedWSException();
                }
                case MonitoringSessionAlreadyActive: {
                    throw new MonitoringSessionAlreadyActiveWSException();
                }
            }
        }
    }

    @Override
    public final void stopRemoteMonitoringSession2() throws MonitoringSessionNotActiveWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        this.validatePatientID();
        this.validatePublisherDeviceKey();
        final String signRequest = this.signRequest(new Object(), false);
        try {
            this.call(new RetrofitCallable<Void>() {
                @Override
                @Nullable
                public Void call() {
                    m_api.stopRemoteMonitoringSession2(signRequest);
                    return null;
                }
            });
        } catch (RetrofitError retrofitError) {
            // In this branch an integrity failure retries and MonitoringSessionNotActive throws;
            // any other type ends the method normally.
            if (FendariaWebserviceException.getType(retrofitError) == FendariaWebserviceExceptionType.IntegrityCheckFailed) {
                this.invalidateDeviceKey();
                this.stopRemoteMonitoringSession2();
                return;
            }
            if (FendariaWebserviceException.getType(retrofitError) == FendariaWebserviceExceptionType.MonitoringSessionNotActive) {
                throw new MonitoringSessionNotActiveWSException();
            }
        } catch (IntegrityCheckFailedWSException ex) {
            this.invalidateDeviceKey();
            this.stopRemoteMonitoringSession2();
            return;
        } catch (FendariaWebserviceException ex2) {
            if (ex2.getType() == FendariaWebserviceExceptionType.MonitoringSessionNotActive) {
                throw new MonitoringSessionNotActiveWSException();
            }
            throw new UnknownWSException();
        }
    }

    @Override
    public final boolean isRemoteMonitoringSessionActive2() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        // Retries with a fresh device key after an integrity check failure
        while (true) {
            this.validatePatientID();
            this.validatePublisherDeviceKey();
            // Signing happens inside the loop, so each pass uses the key that is current after
            // validatePublisherDeviceKey.
            final String signRequest = this.signRequest(new Object(), false);
            try {
                return this.call(new RetrofitCallable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return m_api.isRemoteMonitoringSessionActive2(signRequest);
                    }
                });
            } catch (IntegrityCheckFailedWSException ex) {
                // No return or throw here, so the loop runs again; validatePublisherDeviceKey then
                // sees the timeout in the past and registers a new key.
                this.invalidateDeviceKey();
            } catch (FendariaWebserviceException ex2) {
                // Every other wrapped error type ends the loop with UnknownWSException.
                throw new UnknownWSException();
            }
        }
    }

    @Override
    public final String signRequest(final Object entity, final boolean b) {
        final byte[] randomlyGenerateKeyOrIV = EncryptionHelper.randomlyGenerateKeyOrIV();
        final byte[] randomlyGenerateKeyOrIV2 = EncryptionHelper.randomlyGenerateKeyOrIV();
        String encryptKey;
        if (b) {
            encryptKey = EncryptionHelper.encryptKey(randomlyGenerateKeyOrIV, this.m_publicKeyIndex);
        } else {
            encryptKey = "";
        }
        String encryptKey2;
        if (b) {
            encryptKey2 = EncryptionHelper.encryptKey(randomlyGenerateKeyOrIV2, this.m_publicKeyIndex);
        } else {
            encryptKey2 = "";
        }
        final String json = ShareGSON.toJSON(entity);
        boolean gzipFilter = false;
        // JSON longer than 500 characters is compressed; for example 501 characters sets the flag
        // and 500 does not. The flag also goes into the header.
        if (json.length() > 500) {
            gzipFilter = true;
        }
        String correctBase64URLEncode = ShareUtilities.correctBase64URLEncode(json, gzipFilter);
        if (b) {
            correctBase64URLEncode = EncryptionHelper.encryptPayload(correctBase64URLEncode, randomlyGenerateKeyOrIV, randomlyGenerateKeyOrIV2);
        }
        // The header carries the patient ID, application ID, compression flag, key index and both
        // encrypted values, and the current device key signs the whole request.
        return SignedRequestGenerator.generateSignedRequest(new SignedRequestHeader(this.m_patientID, this.m_applicationID, gzipFilter, this.m_publicKeyIndex, encryptKey, encryptKey2), correctBase64URLEncode, this.m_currentDeviceKey);
    }
    
    static {
        // The tag comes from the ShareWebservice interface's simple name, not this class's.
        TAG = ShareWebservice.class.getSimpleName();
        CONNECTION_TIMEOUT = 5;
        KEY_TIMEOUT_CONSTANT_PART = TimeUnit.DAYS.toSeconds(3L);
        KEY_TIMEOUT_VARIABLE_PART = TimeUnit.DAYS.toSeconds(2L);
        // Fixed partition identifiers parsed once when the class loads.
        NAMED_VALUE_PARTITION_ID = UUID.fromString("8d61be97-5cc9-4428-9823-1e3b97c36262");
        IOS_NAMED_VALUE_PARTITION_ID = UUID.fromString("8c23da83-e0f3-4909-b10c-1aba079ffe2f");
    }
}
