/*
 * Implements the endpoint by building a Retrofit client from a server configuration and sending
 * every request through one synchronized call method. Each request object reads m_api and
 * m_applicationID only when it runs, so updateConfiguration swaps both for later calls. call
 * converts a RetrofitError into a ServiceError, records network or 503 failures in the two state
 * flags and throws the matching exception. The public methods turn any remaining ServiceError into
 * AppCompatabilityFailureException. Static helpers build and inspect short byte frames whose first
 * byte is an opcode.
 */
package com.fendaria.cgm.appcompatability.webservice;

import com.squareup.okhttp.OkHttpClient;
import com.fendaria.cgm.appcompatability.network.AppCompatabilityFailureException;
import com.fendaria.cgm.appcompatability.network.ServerUnavailableException;
import com.fendaria.cgm.appcompatability.network.ServerUnreachableException;
import com.fendaria.cgm.appcompatability.webservice.endpoint.UrlEndpoint;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.GetMessageResult;
import com.fendaria.cgm.model.ServerConfiguration;
import com.fendaria.cgm.model.ValidityResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import retrofit.RestAdapter;
import retrofit.RestAdapter.LogLevel;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

public class AppCompatabilityWebserviceImpl implements AppCompatabilityEndpoint {
    /**
     * Opcodes sit in byte 0 of every frame built or inspected below; 0xFF needs the cast because
     * it lies outside the signed byte range.
     */
    private static final byte OPCODE_CHALLENGE_FROM_DISPLAY_USING_TX_ID = 0x01;
    private static final byte OPCODE_CHALLENGE_FROM_DISPLAY_USING_APP_KEY = 0x02;
    private static final byte OPCODE_REPLY_TO_CHALLENGE = 0x03;
    private static final byte OPCODE_HASH_FROM_DISPLAY = 0x04;
    private static final byte OPCODE_AUTHENTICATION_STATUS = 0x05;
    private static final byte OPCODE_KEEP_CONNECTION_ALIVE = 0x06;
    private static final byte OPCODE_GENERIC_RESPONSE_CODE = (byte) 0xFF;

    /**
     * Last byte of both challenge frames.
     */
    private static final byte DISPLAY_TYPE_PHONE = 0x02;

    /**
     * Package-private so CheckValidityCall and GetMessageCall can read them; createNewClient
     * replaces both together.
     */
    AppCompatabilityWebserviceAPI m_api;
    UUID m_applicationID;

    private boolean m_lastKnownInternetState;
    private boolean m_lastKnownServerState;

    /**
     * Class Constructor
     *
     * @param newConfiguration ServerConfiguration
     */
    public AppCompatabilityWebserviceImpl(ServerConfiguration newConfiguration) {
        // Both flags start true, so callers see a healthy state before any request has been made.
        m_lastKnownInternetState = true;
        m_lastKnownServerState = true;
        createNewClient(newConfiguration);
    }

    /**
     * This function updates the configuration parameter.
     *
     * @param newConfiguration ServerConfiguration
     */
    public synchronized final void updateConfiguration(ServerConfiguration newConfiguration) {
        // The whole client is rebuilt on each update; a request already inside call finishes on
        // the old m_api, because both methods hold this object's lock.
        createNewClient(newConfiguration);
    }

    /**
     * Creates a new AppCompatibility client based on the URLEndpoint of the provided Server Configuration
     *
     * @param newConfiguration ServerConfiguration
     */
    private synchronized void createNewClient(ServerConfiguration newConfiguration) {

        UrlEndpoint endpoint = new UrlEndpoint(newConfiguration.getUrl());
        m_applicationID = newConfiguration.getApplicationId();

        Log2.i(getClass().getSimpleName(), "Setting App Compat endpoint to: " + newConfiguration.getUrl() + " and application ID to: " + m_applicationID);

        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setLog(new RetrofitLogger());
        builder.setLogLevel(LogLevel.BASIC);

        builder.setEndpoint(endpoint);
        OkHttpClient client = new OkHttpClient();
        // Each phase of a request gives up after 5 seconds; the timeout reaches call as a NETWORK
        // RetrofitError and so becomes ServerUnreachableException.
        client.setConnectTimeout(5, TimeUnit.SECONDS);
        client.setReadTimeout(5, TimeUnit.SECONDS);
        client.setWriteTimeout(5, TimeUnit.SECONDS);
        builder.setClient(new OkClient(client));
        // Every request asks for JSON, matching ServiceError's attempt to parse error bodies as
        // JSON.
        builder.setRequestInterceptor(request -> request.addHeader("Accept", "application/json"));

        RestAdapter adapter = builder.build();
        m_api = adapter.create(AppCompatabilityWebserviceAPI.class);
    }

    /**
     * This function is used to perform an API call. It is the central location where retrofit errors are translated to App Compatability's ServiceError.
     * It is synchronized so this class only handles one api call at a time.
     *
     * @param call ApiCall
     * @param <T>  Response type.
     * @return Typed Response object.
     * @throws ServiceError If an error occurs during api execution
     */
    @SneakyThrows
    private synchronized <T> T call(ApiCall<T> call) throws ServiceError {
        // Flags are reset on every call, so they describe only the most recent request, never a
        // history.
        m_lastKnownInternetState = true;
        m_lastKnownServerState = true;

        try {
            return call.execute();
        } catch (RetrofitError retrofitError) {
            // A NETWORK kind maps to ServerUnreachable, a non-JSON HTTP 503 body to
            // ServiceUnavailable, and a JSON body to the ErrorType named by its Code field.
            ServiceError error = ServiceError.fromRetrofitError(retrofitError);
            switch (error.getType()) {
                case ServerUnreachable: {
                    m_lastKnownInternetState = false;
                    // @SneakyThrows lets these checked exceptions leave undeclared; getMessage and
                    // checkValidity catch only ServiceError, so these two reach their callers
                    // unchanged.
                    throw new ServerUnreachableException();
                }
                case ServiceUnavailable: {
                    m_lastKnownServerState = false;
                    throw new ServerUnavailableException();
                }
                default:
                    // Any other type is rethrown as ServiceError, and the public methods replace
                    // it with AppCompatabilityFailureException, which drops the type.
                    throw error;
            }
        }
    }

    /**
     * This function makes a GetMessage call to the service.
     *
     * @param messageId UUID
     * @param culture   String
     * @return GetMessageResult
     * @throws AppCompatabilityFailureException If the request is unsuccessful
     */
    @Override
    public synchronized final GetMessageResult getMessage(UUID messageId, String culture)
            throws AppCompatabilityFailureException {
        try {
            // Runs reentrantly, since this method and call lock the same object.
            return call(new GetMessageCall(this, messageId, culture));
        } catch (ServiceError error) {
            throw new AppCompatabilityFailureException();
        }
    }

    /**
     * This function makes a checkValidity call to the service.
     *
     * @param runtimeInfo AppRuntimeInfo
     * @return ValidityResult
     * @throws AppCompatabilityFailureException If the request is unsuccessful
     */
    @Override
    public synchronized final ValidityResult checkValidity(AppRuntimeInfo runtimeInfo)
            throws AppCompatabilityFailureException {
        try {
            return call(new CheckValidityCall(this, runtimeInfo));
        } catch (ServiceError error) {
            throw new AppCompatabilityFailureException();
        }
    }

    @Override
    public final boolean lastKnownInternetState() {
        return m_lastKnownInternetState;
    }

    @Override
    public final boolean lastKnownServerState() {
        return m_lastKnownServerState;
    }

    /**
     * Leaves m_api and m_applicationID null, so an instance built this way cannot run requests.
     */
    private AppCompatabilityWebserviceImpl() {
    }

    /**
     * Frame is 10 bytes: opcode, txID, DISPLAY_TYPE_PHONE. txID must be 8 bytes long: a longer
     * array throws BufferOverflowException, while a 6-byte one puts the display type at index 7
     * and leaves bytes 8 and 9 zero.
     */
    public static byte[] createChallengeFromDisplayUsingTxId(byte[] txID) {
        ByteBuffer bb = createByteBuffer(1 + 8 + 1);
        bb.put(OPCODE_CHALLENGE_FROM_DISPLAY_USING_TX_ID).put(txID).put(DISPLAY_TYPE_PHONE);
        return bb.array();
    }

    /**
     * Same 10-byte layout and the same length rule as the transaction-ID challenge, under its own
     * opcode.
     */
    public static byte[] createChallengeFromDisplayUsingAppKey(byte[] appkey) {
        ByteBuffer bb = createByteBuffer(1 + 8 + 1);
        bb.put(OPCODE_CHALLENGE_FROM_DISPLAY_USING_APP_KEY).put(appkey).put(DISPLAY_TYPE_PHONE);
        return bb.array();
    }

    /**
     * 9 bytes: opcode, then an 8-byte hash; a longer hash overflows the buffer.
     */
    public static byte[] createHashFromDisplay(byte[] hash) {
        ByteBuffer bb = createByteBuffer(1 + 8);
        bb.put(OPCODE_HASH_FROM_DISPLAY).put(hash);
        return bb.array();
    }

    /**
     * Checks byte 0 only; an empty array throws ArrayIndexOutOfBoundsException and a null one
     * NullPointerException.
     */
    public static boolean isReplyToChallenge(byte[] value) {
        return value[0] == OPCODE_REPLY_TO_CHALLENGE;
    }

    public static boolean isAuthenticationStatus(byte[] value) {
        return value[0] == OPCODE_AUTHENTICATION_STATUS;
    }

    /**
     * The cast keeps the low 8 bits, so 300 minutes is sent as 44, and 200 is stored as 0xC8,
     * which reads back as -56 when signed.
     */
    public static byte[] createKeepConnectionAliveRequest(int minutes) {
        ByteBuffer bb = createByteBuffer(1 + 1);
        bb.put(OPCODE_KEEP_CONNECTION_ALIVE).put((byte) minutes);
        return bb.array();
    }

    /**
     * Byte order only affects multi-byte puts; every helper here writes single bytes or byte
     * arrays, which are copied as given.
     */
    private static ByteBuffer createByteBuffer(int length) {
        return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Same byte-0 check, with the same empty and null behaviour, as isReplyToChallenge.
     */
    public static boolean isGenericResponse(byte[] value) {
        return value[0] == OPCODE_GENERIC_RESPONSE_CODE;
    }
}
