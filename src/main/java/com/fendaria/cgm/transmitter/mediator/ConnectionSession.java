/*
 * Holds the state of one transmitter connection: timestamps, the current connect step, failure and
 * warning text, a running text log, every response received, and the buffers and time windows for
 * the backfill, diagnostic, manifest, encryption and motion data streams. The main constructor
 * seeds the stream windows from optional criteria and wraps the command list in a response map.
 * The connection code then moves through ConnectStep values with setConnectStep and stores each
 * response through the setters. Callers read derived results such as isConnectSuccess,
 * getTransmitterInfo and getTransmitterBattery. Nothing here locks, so callers sharing one
 * instance across threads must serialize access.
 */
package com.fendaria.cgm.transmitter.mediator;

import android.content.res.Resources;
import android.util.TypedValue;

import com.fendaria.cgm.model.CgmCommand;
import com.fendaria.cgm.model.TransmitterBattery;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.enums.CalibrationType;
import com.fendaria.cgm.tx.message.TransmitterRequests;
import com.fendaria.cgm.log.HexUtils;
import com.fendaria.cgm.log.Log2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/*
 * this class is not thread-safe and needs to be locked properly
 * it contains transmitter connection related data
 */
public class ConnectionSession
{
	// session state
    @NotNull
    private com.fendaria.cgm.time.TimePoint m_connectTimestamp;
    @NotNull
    private String m_deviceAddress;
    /**
     * Stays null until setDisconnectTimestamp is called, and getDisconnectTimestamp passes that
     * null through.
     */
    private com.fendaria.cgm.time.TimePoint m_disconnectTimestamp;
    /**
     * isImmediateScanValid compares this step's ordinal with AuthenticationEnd, so the declaration
     * order of ConnectStep matters.
     */
    private ConnectStep m_connectStep;
    private int m_disconnectStatus;
    /**
     * Starts as an empty string in the main constructor; each setFailure call overwrites it, so
     * only the latest message is kept.
     */
    private String m_failure;
    private Throwable m_failureException;
    /**
     * Warnings accumulate in arrival order; getWarnings returns this same list, so changes a
     * caller makes to it show up in the session.
     */
    private ArrayList<String> m_warnings;
    /**
     * Entries are joined with newlines by log(); getConnectionLog turns the builder into a String
     * on each call.
     */
    private StringBuilder m_connectionLog;

    // transmitter info
    @NotNull
    private TransmitterInfo m_transmitterInfo;
    @NotNull
    private com.fendaria.cgm.model.SensorCodeInfo m_sensorCodeInfo;
    @NotNull
    private CommandResponseMap m_commandResponses;
    @NotNull
    private BackfillCriteria m_backfillCriteria;
    /**
     * The two keys and the timestamp below come from an earlier key exchange, and all three must
     * be non-null for isAppAuthenticationKeyExchangeRequired to return false.
     */
    @Nullable
    private String m_appAuthenticationPrimaryKey;
    @Nullable
    private String m_appAuthenticationSecondaryKey;
    @Nullable
    private com.fendaria.cgm.time.SystemTime m_appAuthenticationTimestamp;

    // responses
    private com.fendaria.cgm.tx.message.AdvertisingTiming m_advertisingSync;
    private com.fendaria.cgm.time.TransmitterTimeMapping m_transmitterSyncTime;
    private com.fendaria.cgm.time.TransmitterTime m_sessionSignature;
    private com.fendaria.cgm.tx.message.EgvResponse m_egvResponse;
    private com.fendaria.cgm.tx.message.PredictiveEgvResponse m_predictiveEgvResponse;
    /**
     * Integer.MIN_VALUE in the main constructor marks that no reading has been stored through
     * setRemoteRssi yet.
     */
    private int m_rssi;
    private com.fendaria.cgm.tx.message.CalBoundsResponse m_calBoundsResponse;
    private com.fendaria.cgm.tx.message.TransmitterVersionResponse m_transmitterVersionResponse;
    private com.fendaria.cgm.tx.message.FirmwareVersionResponse m_firmwareVersionResponse;
    /**
     * This is one of the four responses isTransmitterInfoDetailsResponseAvailable requires before
     * getTransmitterInfo rebuilds the info.
     */
    private com.fendaria.cgm.tx.message.SessionInfoResponse m_transmitterVersionExtendedResponse;
    /**
     * Only unrecoverable or low-battery codes are stored here (see setTransmitterStatusCode), and
     * it is 0 until one arrives.
     */
    private byte m_transmitterStatusCode;
    private com.fendaria.cgm.tx.message.TxBatteryStatusResponse m_txBatteryStatusResponse;
    
    /**
     * Each PacketAssembler stream buffer stays null until its setter is called.
     */
    @Nullable
    private PacketAssembler m_backfillStream;
    @Nullable
    private PacketAssembler m_privateDataStream;
    @Nullable
    private PacketAssembler m_manifest;
    @Nullable
    private PacketAssembler m_encryptionInfoStream;

    @Nullable
    private PacketAssembler m_motionDataStream;
    /**
     * The start stays null until setPrivateDataStreamStart is called, while the end is seeded by
     * the constructor.
     */
    private com.fendaria.cgm.time.TransmitterTime m_privateDataStreamStart;
    private com.fendaria.cgm.time.TransmitterTime m_privateDataStreamEnd;
    /**
     * These flags are seeded from DiagnosticCriteria and forced to true by setManifest and
     * setEncryptionInfoStream, even when the stream passed is null.
     */
    private boolean m_isManifestPopulated;
    private boolean m_isEncryptionPopulated;
    private com.fendaria.cgm.time.TransmitterTime m_motionDataStreamStart;
    private com.fendaria.cgm.time.TransmitterTime m_motionDataStreamEnd;
    /**
     * Copied from the backfill criteria at construction and replaceable later through
     * setBackfillMinStartTime.
     */
    private com.fendaria.cgm.time.TransmitterTime m_backfillMinStartTime;
    private CalibrationType m_calType;
    private boolean m_fusionMode;
    
    public ConnectionSession(
    	    @NotNull com.fendaria.cgm.time.TimePoint connectTimestamp,
            @NotNull String deviceAddress,
            @NotNull TransmitterInfo transmitterInfo,
            @NotNull com.fendaria.cgm.model.SensorCodeInfo sensorCodeInfo,
            @NotNull List<CgmCommand> cgmCommands,
            @NotNull BackfillCriteria backfillCriteria,
            @Nullable DiagnosticCriteria diagnosticCriteria,
            @Nullable MotionDataStartTime motionDataStartTime,
            @Nullable String appAuthenticationPrimaryKey,
            @Nullable String appAuthenticationSecondaryKey,
            @Nullable com.fendaria.cgm.time.SystemTime appAuthenticationTimestamp,
            boolean isFusionMode)
    {
        // Fields that are not tied to a parameter are reset first; every stream buffer and glucose
        // response starts null.
        m_disconnectTimestamp = null;
        m_connectStep = ConnectStep.ConnectStart;
        m_disconnectStatus = 255;
        m_failure = "";
        m_failureException = null;
        m_warnings = new ArrayList<>();
        m_connectionLog = new StringBuilder();
        m_egvResponse = null;
        m_predictiveEgvResponse = null;
        // The sentinel cannot be confused with a stored reading unless a caller passes the same
        // value.
        m_rssi = Integer.MIN_VALUE;
        m_backfillStream = null;
        m_manifest = null;
        m_privateDataStream = null;
        m_encryptionInfoStream = null;
        m_motionDataStream = null;

    	m_connectTimestamp = connectTimestamp;
        m_deviceAddress = deviceAddress;
        m_transmitterInfo = transmitterInfo;
        m_sensorCodeInfo = sensorCodeInfo;
        // The command list is not stored directly; it is wrapped so that each later
        // setCommandResponse call can be matched against it.
        m_commandResponses = new CommandResponseMap(cgmCommands);
        m_backfillCriteria = backfillCriteria;
        m_appAuthenticationPrimaryKey = appAuthenticationPrimaryKey;
        m_appAuthenticationSecondaryKey = appAuthenticationSecondaryKey;
        m_appAuthenticationTimestamp = appAuthenticationTimestamp;
        m_fusionMode = isFusionMode;
        
        
        // Without diagnostic criteria, the private data window starts at transmitter time 0, and
        // neither manifest nor encryption data counts as populated.
        if (diagnosticCriteria != null)
        {
        	m_privateDataStreamEnd = diagnosticCriteria.getMinStartTime();
        	m_isEncryptionPopulated = diagnosticCriteria.isEncryptionDataPopulated();
        	m_isManifestPopulated  = diagnosticCriteria.isManifestPopulated();
        }
        else
        {
        	m_privateDataStreamEnd = com.fendaria.cgm.time.TransmitterTime.create(0L);
        	m_isEncryptionPopulated = false;
        	m_isManifestPopulated = false;
        }
        // Without a motion start time, the motion window likewise starts at transmitter time 0.
        if (motionDataStartTime != null)
        {
        	m_motionDataStreamEnd = motionDataStartTime.getMinStartTime();
        }
        else
        {
        	m_motionDataStreamEnd = com.fendaria.cgm.time.TransmitterTime.create(0L);
        }
        
        // This reads m_backfillCriteria, so it must stay after that field is assigned above.
        m_backfillMinStartTime = m_backfillCriteria.getMinStartTime();
        
    }

    public final boolean isConnectSuccess()
    {
        // Either kind of glucose response counts, so success turns false again only if both
        // setters are later called with null.
        return m_egvResponse != null || m_predictiveEgvResponse != null;
    }

    /*
     * returns whether the connect step has not yet reached the end of authentication
     */
    public final boolean isImmediateScanValid()
    {
        // The comparison is strict, so the method returns false once the step equals
        // AuthenticationEnd.
        return ConnectStep.AuthenticationEnd.ordinal() > m_connectStep.ordinal();
    }

    /*
     * the timestamp of the connection
     */
    @NotNull
    public final com.fendaria.cgm.time.TimePoint getConnectTimestamp() { return m_connectTimestamp; }
    
    /*
     * the timestamp corresponding to the last disconnect
     */
    @Nullable
    public final com.fendaria.cgm.time.TimePoint getDisconnectTimestamp() { return m_disconnectTimestamp; }

	public final boolean isFusionMode() {
		return m_fusionMode;
	}
    
    @NotNull
    public final String getDeviceAddress() { return m_deviceAddress; }

    @Nullable
    public final String getAppAuthenticationPrimaryKey() { return m_appAuthenticationPrimaryKey; }

    @Nullable
    public final String getAppAuthenticationSecondaryKey() { return m_appAuthenticationSecondaryKey; }

    @Nullable
    public final com.fendaria.cgm.time.SystemTime getAppAuthenticationTimestamp() { return m_appAuthenticationTimestamp; }

    public final boolean isAppAuthenticationKeyExchangeRequired(com.fendaria.cgm.time.SystemTime currentSystemTime)
    {
        // key exchange is required if we don't have any keys,
        // or if our key has expired (24-hours)
        if (m_appAuthenticationTimestamp == null || m_appAuthenticationPrimaryKey == null || m_appAuthenticationSecondaryKey == null)
        {
            // If any one of the three values is missing, a new exchange is required whatever the
            // time.
            return true;
        }

        // Both times are compared in whole seconds.
        long currentSeconds = currentSystemTime.getTimeInSeconds();
        long lastAuthSeconds = m_appAuthenticationTimestamp.getTimeInSeconds();

        // key expires after 24-hours
        boolean isKeyExpired = lastAuthSeconds + 24 * 60 * 60 < currentSeconds;

        // the current time lies before the last authentication
        boolean isSystemClockInThePast = lastAuthSeconds > currentSeconds;

        // Example: if the last authentication was at 1000 s, the limit is 1000 + 86400 = 87400. A
        // current time of 87400 is not expired, because the check is strict, while 87401 is
        // expired. A current time of 999 also returns true, because the clock is behind the stored
        // timestamp.
        return isKeyExpired || isSystemClockInThePast;
    }

    public final void setAppAuthenticationPrimaryKey(String encodedPrimarySessionToken)
    {
        m_appAuthenticationPrimaryKey = encodedPrimarySessionToken;
    }

    public final void setAppAuthenticationSecondaryKey(String encodedSecondarySessionToken)
    {
        m_appAuthenticationSecondaryKey = encodedSecondarySessionToken;
    }

    /**
     * Only after all three setters have received non-null values can
     * isAppAuthenticationKeyExchangeRequired return false, and only within the 24-hour window.
     */
    public final void setAppAuthenticationTimestamp(com.fendaria.cgm.time.SystemTime systemTimeSeconds)
    {
        m_appAuthenticationTimestamp = systemTimeSeconds;
    }

    public final int getDisconnectStatus()
    {
        return m_disconnectStatus;
    }
    
    public final ConnectStep getConnectStep()
    {
        return m_connectStep;
    }
    
    @NotNull
    public final TransmitterId getTransmitterId() { return m_transmitterInfo.getTransmitterId(); }

    @NotNull
    public final com.fendaria.cgm.model.SensorCode getSensorCode() { return m_sensorCodeInfo.getSensorCode(); }
    
    @NotNull
    public final List<CgmCommand> getCgmCommands() { return m_commandResponses.getCommandRequests(); }

    @NotNull
    public final BackfillCriteria getBackfillCriteria() { return m_backfillCriteria; }
    
    @NotNull
    public final CommandResponses getCommandResponses() { return m_commandResponses; }
    
    // responses
    @Nullable
    public final com.fendaria.cgm.tx.message.AdvertisingTiming getAdvertisingSync() { return m_advertisingSync; }

    @Nullable
    public final com.fendaria.cgm.time.TransmitterTimeMapping getTransmitterSyncTime() { return m_transmitterSyncTime; }
    
    @Nullable
    public final com.fendaria.cgm.time.TransmitterTime getSessionSignature() { return m_sessionSignature; }
    
    @Nullable
    public final com.fendaria.cgm.tx.message.EgvResponse getEgvResponse() { return m_egvResponse; }
    
    @Nullable
    public final com.fendaria.cgm.tx.message.PredictiveEgvResponse getPredictiveEgvResponse() { return m_predictiveEgvResponse; }
    
    @Nullable
    public final com.fendaria.cgm.tx.message.CalBoundsResponse getCalBoundsResponse() { return m_calBoundsResponse; }
    
    @Nullable
    public final PacketAssembler getBackfillStream() { return m_backfillStream; }

    
    @Nullable
    public final PacketAssembler getPrivateDataStream() { return m_privateDataStream; }

    
    @Nullable
    public final com.fendaria.cgm.time.TransmitterTime getPrivateDataStreamStart()  { return m_privateDataStreamStart; }
    
    @Nullable
    public final com.fendaria.cgm.time.TransmitterTime getPrivateDataStreamEnd() { return m_privateDataStreamEnd; }
    
    /**
     * Neither window setter checks that the start lies before the end.
     */
    public final void setPrivateDataStreamEnd(com.fendaria.cgm.time.TransmitterTime newLoc)
    {
        m_privateDataStreamEnd = newLoc;
    }
    
    public final void setPrivateDataStreamStart(com.fendaria.cgm.time.TransmitterTime newLoc)
    {
        m_privateDataStreamStart = newLoc;
    }
    
    @Nullable
    public final com.fendaria.cgm.time.TransmitterTime getBackfillMinStartTime() { return m_backfillMinStartTime; }

    @NotNull
    public final String getFailure() { return m_failure; }
    
    @Nullable
    public final Throwable getFailureException() { return m_failureException; }

    @NotNull
    public final ArrayList<String> getWarnings() { return m_warnings; }
    
    // mutators
    public final void setDisconnectTimestamp(@NotNull com.fendaria.cgm.time.TimePoint disconnectTimestamp)
    {
        m_disconnectTimestamp = disconnectTimestamp;
    }
    
    public final void setDisconnectStatus(int status)
    {
        m_disconnectStatus = status;
    }
    
    public final void setConnectStep(@NotNull ConnectStep connectStep)
    {
        // Every step change is written to the verbose log before it is stored.
        Log2.verbose("TransmitterBLE","- step: " + connectStep.name());
        m_connectStep = connectStep;
    }
    
    public final int getRssi() { return m_rssi; }
    
    public final void setRemoteRssi(int rssi)
    {
        m_rssi = rssi;
    }
    
    public final void setAdvertisingSync(@Nullable com.fendaria.cgm.tx.message.AdvertisingTiming res)
    {
        m_advertisingSync = res;
    }

    public final void setTransmitterSyncTime(@Nullable com.fendaria.cgm.time.TransmitterTimeMapping syncTime)
    {
        m_transmitterSyncTime = syncTime;
    }

    public final void setSessionSignature(@Nullable com.fendaria.cgm.time.TransmitterTime res)
    {
        m_sessionSignature = res;
    }
    
    public final void setEgvResponse(@Nullable com.fendaria.cgm.tx.message.EgvResponse res)
    {
        m_egvResponse = res;
    }
    
    public final void setPredictiveEgvResponse(@Nullable com.fendaria.cgm.tx.message.PredictiveEgvResponse res)
    {
        m_predictiveEgvResponse = res;
    }
    
    public final void setCalBoundsResponse(@Nullable com.fendaria.cgm.tx.message.CalBoundsResponse res)
    {
        m_calBoundsResponse = res;
    }
    
    /**
     * The three overloads are chosen by the argument's static type, and each passes the result to
     * the matching setResponse of the map.
     */
    public final void setCommandResponse(@NotNull StartSessionResult response)
    {
        m_commandResponses.setResponse(response);
    }
    
    public final void setCommandResponse(@NotNull StopSessionResult response)
    {
        m_commandResponses.setResponse(response);
    }
    
    public final void setCommandResponse(@NotNull CommandResult response)
    {
        m_commandResponses.setResponse(response);
    }
    
    /**
     * This overload logs the message as an error and replaces it, but leaves any exception stored
     * by the two-argument overload in place.
     */
    public final void setFailure(@NotNull String fail)
    {
    	Log2.error("TransmitterBLE", fail);
    	m_failure = fail;
    }
    
    public final void setFailure(@NotNull String fail, @NotNull Throwable exception)
    {
    	Log2.e("TransmitterBLE", fail, exception);
    	m_failure = fail;
    	m_failureException = exception;
    }
    
    public final void addWarning(@NotNull String warning)
    {
    	// Each warning is logged at warn level as well as kept in the list.
    	Log2.warn("TransmitterBLE", warning);
    	m_warnings.add(warning);
    }
    
    public final void log(@NotNull String message)
    {
        Log2.verbose("TransmitterBLE", message);
        // The separator goes only between entries, so logging "a" then "b" yields "a\nb" with no
        // leading or trailing newline.
        if (m_connectionLog.length() > 0)
        {
            m_connectionLog.append("\n");
        }
        m_connectionLog.append(message);
    }
    
    @NotNull
    public final String getConnectionLog() { return m_connectionLog.toString(); }
    
    public final boolean isTransmitterInfoDetailsAvailable()
    {
    	// True if the constructor's info already had details, or if all four detail responses have
    	// arrived during this session.
    	return m_transmitterInfo.isDetailsAvailable() || isTransmitterInfoDetailsResponseAvailable();
    }
    
    private boolean isTransmitterInfoDetailsResponseAvailable()
    {
    	return m_transmitterSyncTime != null && m_transmitterVersionResponse != null && m_firmwareVersionResponse != null && m_transmitterVersionExtendedResponse != null;
    }

    public final TransmitterInfo getTransmitterInfo()
    {
    	if (isTransmitterInfoDetailsResponseAvailable())
    	{
    		// Builds a new TransmitterInfo on every call from the stored responses, keeping the
    		// original transmitter id.
    		return TransmitterInfoFactory.create(m_transmitterInfo.getTransmitterId(), m_transmitterSyncTime, m_transmitterVersionResponse, m_transmitterVersionExtendedResponse, m_firmwareVersionResponse);
    	}
    	else
    	{
    		return m_transmitterInfo;
    	}
    }
    
    public final void setTransmitterVersionResponse(@Nullable com.fendaria.cgm.tx.message.TransmitterVersionResponse response)
    {
    	m_transmitterVersionResponse = response;
    }

    public final void setFirmwareVersionResponse(@Nullable com.fendaria.cgm.tx.message.FirmwareVersionResponse response)
    {
    	m_firmwareVersionResponse = response;
    }
    
    public final void setTransmitterVersionExtendedResponse(@Nullable com.fendaria.cgm.tx.message.SessionInfoResponse response)
    {
    	m_transmitterVersionExtendedResponse = response;
    }

    public final void setTransmitterStatusCode(byte statusCode)
    {
    	// An unrecoverable code is always stored and recorded as the failure. A low-battery code
    	// is stored only if the code already held is not unrecoverable, so it never overwrites an
    	// unrecoverable one. Any other code is ignored and the previous value remains.
    	if (TransmitterRequests.isUnrecoverableError(statusCode))
    	{
    	    m_transmitterStatusCode = statusCode;
    		setFailure("Unrecoverable error: 0x" + HexUtils.toHex(statusCode));
    	}
		else if (TransmitterRequests.isTransmitterLowBattery(statusCode) && !TransmitterRequests.isUnrecoverableError(m_transmitterStatusCode))
		{
            m_transmitterStatusCode = statusCode;
		}
    }

    public final byte getTransmitterStatusCode() { return m_transmitterStatusCode; }
    
    public final void setTxBatteryStatusResponse(@NotNull com.fendaria.cgm.tx.message.TxBatteryStatusResponse response)
    {
    	m_txBatteryStatusResponse = response;
    }

    @Nullable
    public final TransmitterBattery getTransmitterBattery()
    {
    	// Builds a new TransmitterBattery from the five fields of the battery response on each
    	// call, or returns null if no response has been stored.
    	return m_txBatteryStatusResponse != null ?
    			new TransmitterBattery(
    		    m_txBatteryStatusResponse.getStaticVoltage(),
    			m_txBatteryStatusResponse.getDynamicVoltage(),
    			m_txBatteryStatusResponse.getTemperature(),
    			m_txBatteryStatusResponse.getBatteryResistance(),
    			m_txBatteryStatusResponse.getRunTime()) : null;
    }
    
    public final void setBackfillStream(@Nullable PacketAssembler stream)
    {
    	m_backfillStream = stream;
    }
    
    public final void setPrivateDataStream(@Nullable PacketAssembler stream)
    {
    	m_privateDataStream = stream;
    }
    
    public final PacketAssembler getManifest() { return m_manifest; }
    
    public final void setManifest(@Nullable PacketAssembler stream)
    {
        m_manifest = stream;
        // The flag is set even for a null stream, so isManifestPopulated reports that the setter
        // ran, not that data exists.
        m_isManifestPopulated = true;
    }
    
    public final PacketAssembler getEncryptionInfoStream() { return m_encryptionInfoStream; }

    public final void setEncryptionInfoStream(@Nullable PacketAssembler stream)
    {
    	m_encryptionInfoStream = stream;
    	// As with the manifest, the flag becomes true whatever stream is passed.
    	m_isEncryptionPopulated = true;
    }
    
    public final boolean isEncryptionPopulated()
    {
    	return m_isEncryptionPopulated;
    }
    
    public final boolean isManifestPopulated()
    {
    	return m_isManifestPopulated;
    }
    
    public final void setBackfillMinStartTime(com.fendaria.cgm.time.TransmitterTime start)
    {
    	// Replaces the value copied from the backfill criteria in the constructor.
    	m_backfillMinStartTime = start;
    }
    
    public final void setMotionDataStream(@Nullable PacketAssembler stream)
    {
    	m_motionDataStream = stream;
    }
    
    public final void setMotionDataStreamEnd(com.fendaria.cgm.time.TransmitterTime mdsEnd)
    {
    	m_motionDataStreamEnd = mdsEnd;
    }
    
    public final void setMotionDataStreamStart(com.fendaria.cgm.time.TransmitterTime mdsStart)
    {
    	m_motionDataStreamStart = mdsStart;
    }
    
    public final PacketAssembler getMotionDataStream()
    {
    	return m_motionDataStream;
    }
    
    public final com.fendaria.cgm.time.TransmitterTime getMotionDataStreamStart()
    {
    	return m_motionDataStreamStart;
    }
    
    public final com.fendaria.cgm.time.TransmitterTime getMotionDataStreamEnd()
    {
    	return m_motionDataStreamEnd;
    }
    
    public final void setCalType(CalibrationType calType)
    {
        m_calType = calType;
    }
    
    public final CalibrationType getCalType()
    {
        return m_calType;
    }

    public static int getPXFromDP(int dp) {
        // The int and double overloads narrow to float and delegate to the float version.
        return getPXFromDP((float)dp);
    }
    public static int getPXFromDP(double dp) {
        return getPXFromDP((float)dp);
    }
    /** Provides the number of pixels for the given dp */
    public static int getPXFromDP(float dp) {
        // Uses the system display metrics rather than those of a specific context, and rounds half
        // up. At density 2.0, 10 dp gives 20 px; at density 1.5, 3 dp gives 4.5, which rounds to
        // 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * Only the step, warnings, log and an empty command map are set here. Every other reference
     * stays null, the RSSI and disconnect status stay 0 instead of the main constructor's
     * sentinels, and the stream windows stay null.
     */
    public ConnectionSession() {
        m_connectStep = ConnectStep.ConnectStart;
        m_warnings = new ArrayList<>();
        m_connectionLog = new StringBuilder();
        m_commandResponses = new CommandResponseMap(new ArrayList<CgmCommand>());
    }

}
