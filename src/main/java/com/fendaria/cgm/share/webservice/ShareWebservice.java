/*
 * Declares the contract the app uses for the share webservice: device-key setup, named values,
 * followers, receiver monitoring, and reading and posting events. Methods take and return app
 * types (UUID ids, TransmitterId, Follower, maps keyed by EventType). Failures come back as
 * checked exceptions, each named after one FendariaWebserviceExceptionType constant;
 * FendariaWebserviceException.getType picks that constant from the server's error Code by exact
 * name match. Many methods return different types than the matching Retrofit calls in
 * ShareWebserviceAPI, such as a boolean or list where the wire call gives a container or string,
 * so an implementation converts between them.
 */
package com.fendaria.cgm.share.webservice;

import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.share.webservice.jsonobjects.DateTimeType;
import com.fendaria.cgm.share.webservice.jsonobjects.FollowerInvitationBody2;
import com.fendaria.cgm.share.webservice.jsonobjects.ListFollowersFollowerEx;
import com.fendaria.cgm.share.webservice.jsonobjects.PostEventsContainer;
import com.fendaria.cgm.share.webservice.jsonobjects.ReceiverAssignmentStatus2;
import com.fendaria.cgm.share.webservice.jsonobjects.RuntimeInfo;
import com.fendaria.cgm.share.webservice.jsonobjects.ServerEGV;
import com.fendaria.cgm.share.webservice.jsonobjects.SubscriptionInfo;
import com.fendaria.cgm.share.webservice.jsonobjects.events.BaseEventRecord;
import com.fendaria.cgm.share.webservice.jsonobjects.events.EventType;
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

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A wrapper for all calls to the share webservice API.
 *
 * @see com.fendaria.cgm.share.webservice.jsonobjects
 */
public interface ShareWebservice {
	/**
	 * Interface fields are implicitly public static final, so these two strings are constants
	 * shared by every implementation and caller.
	 */
	String INVALID_GRANT_ERROR = "InvalidGrant";
	String EXCEPTION = "Exception";

	// General
	void invalidateDeviceKey();
	/**
	 * Declares no checked exceptions, so callers need no handling for it; any failure here must be
	 * unchecked.
	 */
	void validateAccessToken();
	/**
	 * Declares only UnknownWSException, without the unreachable and unavailable pair that the
	 * network calls below carry.
	 */
	void validatePatientID() throws UnknownWSException;
	/**
	 * Takes any Object as the body plus a GET flag and returns a String, while every POST in
	 * ShareWebserviceAPI takes its body as a String.
	 */
	String signRequest(Object body, boolean isGET);
	/**
	 * Every network call declares ServerUnreachable, ServiceUnavailable and Unknown, the three
	 * outcomes that transport failures are mapped to. Each extra exception matches one server Code
	 * constant in FendariaWebserviceExceptionType.
	 */
	void registerOAuthPublisherDeviceKey(boolean canAlterShareServerSettings)
			throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * Declares only the three transport outcomes, so no server Code beyond those is surfaced as
	 * its own exception here.
	 */
	void validatePublisherDeviceKey()
			throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * Matches the only GET in ShareWebserviceAPI, which is also the only call there without a body
	 * parameter.
	 */
	DateTimeType systemUtcTime()
			throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * The matching Retrofit call is named updatePublisherAccountRuntimeInfo2 and returns Void, so
	 * nothing comes back on success.
	 */
	void updateRuntimeInfo2(RuntimeInfo runtimeInfo)
			throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * The serverEGVVisibility flag applies to the one subscription given by subscriptionId.
	 */
	void updateSubscriptionPermissions2(UUID subscriptionId, boolean serverEGVVisibility)
			throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * A server Code of NamedValueCreateFailed surfaces as its own exception rather than as
	 * UnknownWSException.
	 */
	void createNamedValue2(String name, String val)
			throws IntegrityCheckFailedWSException, NamedValueCreateFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * Returns the stored value as a String, the same type the Retrofit call readNamedValue2
	 * declares.
	 */
	String readNamedValue2(String name)
			throws NamedValueReadFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * A server Code of NamedValueUpdateFailed is reported separately from an integrity failure.
	 */
	void updateNamedValue2(String name, String val)
			throws IntegrityCheckFailedWSException, NamedValueUpdateFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * Returns List<String>, while the Retrofit call returns a ShareResponseContainer, so the names
	 * are unpacked by the implementation.
	 */
	List<String> listValueNames2()
			throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * Returns void although the Retrofit call returns an int, so that number is not passed to
	 * callers.
	 */
	void deleteAllNamedValues2()
			throws IntegrityCheckFailedWSException, NamedValueDeleteFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	// ------------------------------------------------------------------------------------------------------------

	// Followers
	List<ListFollowersFollowerEx> listPublisherAccountSubscriptionsEx2()
		throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * Returns SubscriptionInfo, while the wire call returns a ShareResponseContainer.
	 */
	SubscriptionInfo createFollowerInvitation2(Follower follower, FollowerInvitationBody2 followerInvitationBody2)
		throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * SubscriptionNotPausableStateWSException covers a subscription the server refuses to pause.
	 */
	void pauseSubscription2(UUID subscriptionId)
		throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, SubscriptionNotPausableStateWSException, UnknownWSException;
	/**
	 * SubscriptionNotPausedWSException is the matching error for resuming a subscription that is
	 * not paused.
	 */
	void resumeSubscription2(UUID subscriptionId)
		throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, SubscriptionNotPausedWSException, UnknownWSException;
	/**
	 * ContactAlreadyDeletedWSException separates a repeated delete from other failures.
	 */
	void deleteContact2(UUID subscriptionId)
		throws ContactAlreadyDeletedWSException, IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * Returns a boolean, while the Retrofit call returns a ContactInfo object.
	 */
	boolean readContactByName(String name)
		throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * Updates name and email together for the contact identified by subscriptionId.
	 */
	void updateContact(UUID subscriptionId, String name, String email)
		throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	//------------------------------------------------------------------------------------------------------------

	// Receivers
	boolean isRemoteMonitoringSessionActive2()
			throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * Returns ReceiverAssignmentStatus2, while the Retrofit call gives back a raw String.
	 */
	ReceiverAssignmentStatus2 checkMonitoredReceiverAssignmentStatus2(TransmitterId receiverId)
			throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * SerialNumberAssignedToSomeoneElseWSException is declared here but not
	 * SerialNumberAssignedToYou, which the exception enum also lists.
	 */
	void replacePublisherAccountMonitoredReceiver2(TransmitterId receiverId)
			throws IntegrityCheckFailedWSException, SerialNumberAssignedToSomeoneElseWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * Declares three session-specific exceptions but no IntegrityCheckFailedWSException.
	 */
	void startRemoteMonitoringSession2(TransmitterId receiverId)
			throws MonitoredReceiverNotAssignedWSException, MonitoredReceiverSerialNumberDoesNotMatchWSException, MonitoringSessionAlreadyActiveWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * MonitoringSessionNotActiveWSException covers stopping when no session is running.
	 */
	void stopRemoteMonitoringSession2()
			throws MonitoringSessionNotActiveWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	//------------------------------------------------------------------------------------------------------------

	// Events
	Map<EventType, List<? extends BaseEventRecord>> readEvents()
			throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
    /**
     * Returns parsed ServerEGV readings, while the Retrofit call returns a ShareResponseContainer.
     */
    List<ServerEGV> readPublisherLatestGlucoseValues2(int minutesToRead, int maxCount) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * Varargs: calling with no event types passes an empty array; results are keyed by EventType.
	 */
	Map<EventType, Long> readLastTimestamps(final EventType... eventTypes)
			throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * Same varargs form as readLastTimestamps, but each entry holds a whole BaseEventRecord.
	 */
	Map<EventType, BaseEventRecord> readLastEvents(final EventType... eventTypes)
			throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	/**
	 * The extra lastEventTimeInMs travels alongside the container; its unit is milliseconds per
	 * the parameter name.
	 */
	void postEvents(PostEventsContainer eventsContainer, long lastEventTimeInMs)
			throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
	//------------------------------------------------------------------------------------------------------------

	// Internal convenience methods
	boolean lastKnownServerState();
	/**
	 * Like lastKnownServerState, this declares no exceptions and needs no network handling by
	 * callers.
	 */
	boolean lastKnownInternetState();
	//------------------------------------------------------------------------------------------------------------
}
