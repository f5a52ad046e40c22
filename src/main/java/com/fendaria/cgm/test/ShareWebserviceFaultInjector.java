/*
 * Wraps a ShareWebservice target and forwards calls to it, so tests can make the service behave as
 * if the network or the server were down. Two switches, both on by default, set that simulated
 * state. Most calls go through a shared guard that throws the matching exception before the target
 * is reached. A few calls skip the guard and always reach the target, and the two last-known-state
 * queries report false while a switch is off. setTarget must be called before any forwarded call.
 */
package com.fendaria.cgm.test;

import com.fendaria.cgm.component_provider.ShareWebserviceProxy;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.share.webservice.ShareWebservice;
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
 * Takes the place of the real service behind the ShareWebserviceProxy type, and each call that the
 * guard lets through is delegated unchanged to m_target.
 */
public class ShareWebserviceFaultInjector implements ShareWebserviceProxy {

	/**
	 * This stays null until setTarget runs, so any forwarding call made before then throws
	 * NullPointerException instead of a webservice exception.
	 */
	private ShareWebservice m_target;
	/**
	 * When false, guarded calls throw ServerUnreachableWSException and lastKnownInternetState
	 * reports false, without contacting the target.
	 */
	private boolean m_internetAvailable = true;
	/**
	 * When false, and only if internet is still on, guarded calls throw
	 * ServiceUnavailableWSException and lastKnownServerState reports false.
	 */
	private boolean m_serverAvailable = true;


	/**
	 * The target can be replaced at any time. The switches keep their values across a replacement,
	 * because they belong to this wrapper and not to the target.
	 */
	@Override
	public void setTarget(ShareWebservice target) {
		m_target = target;
	}


	/**
	 * Takes effect on the next guarded call. Calls already running inside the target are not
	 * interrupted.
	 */
	public void setInternetAvailable(boolean internetAvailable) {
		m_internetAvailable = internetAvailable;
	}
	
	
	/**
	 * Like setInternetAvailable, this changes only what later guarded calls see.
	 */
	public void setServerAvailable(boolean serverAvailable) {
		m_serverAvailable = serverAvailable;
	}
	
	
	/**
	 * This is the shared guard that most methods call first. When both switches are on it returns
	 * normally and the caller goes on to the target.
	 */
	private void throwTestExceptionIfNeeded() throws ServerUnreachableWSException, ServiceUnavailableWSException {
		// Internet is checked first. With both switches off the caller gets
		// ServerUnreachableWSException, never ServiceUnavailableWSException. The fixed message
		// imitates a refused connection, so code that reads the message sees realistic text.
		if (!m_internetAvailable) {
			throw new ServerUnreachableWSException(
				"java.net.ConnectException: failed to connect to server after 5000ms: isConnected failed: ECONNREFUSED (Connection refused)");
		}

		// This is reached only while internet is on, so ServiceUnavailableWSException means the
		// network works but the server does not.
		if (!m_serverAvailable) {
			throw new ServiceUnavailableWSException();
		}
	}

	
	/**
	 * Neither this method nor lastKnownServerState throws. They only change the answer to false
	 * while the matching switch is off, and otherwise report whatever the target last knew.
	 */
	@Override
	public boolean lastKnownInternetState() {
		// Only a false switch overrides the target. When the switch is true the result can still
		// be false if the target itself has seen no connection.
		if (!m_internetAvailable) return false;
		return m_target.lastKnownInternetState();
	}


	/**
	 * This depends only on m_serverAvailable. It can return the target's value even while
	 * m_internetAvailable is false, unlike the guard.
	 */
	@Override
	public boolean lastKnownServerState() {
		if (!m_serverAvailable) return false;
		return m_target.lastKnownServerState();
	}


	/**
	 * This is the pattern for the guarded methods that follow: run the guard, then delegate with
	 * the same arguments. Exceptions from the target pass through unchanged.
	 */
	@Override
	public DateTimeType systemUtcTime() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		return m_target.systemUtcTime();
	}


	/**
	 * The force flag goes to the target untouched. When the guard throws, no registration is
	 * attempted.
	 */
	@Override
	public void registerOAuthPublisherDeviceKey(boolean force)
			throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		m_target.registerOAuthPublisherDeviceKey(force);
	}


	/**
	 * This does not call the guard, so it reaches the target even while either switch is off.
	 */
	@Override
	public void invalidateDeviceKey() {
		m_target.invalidateDeviceKey();
	}


	/**
	 * This is unguarded. It can throw only what the target throws, never the simulated
	 * connectivity exceptions.
	 */
	@Override
	public void validatePatientID() throws UnknownWSException {
		m_target.validatePatientID();
	}

	
	@Override
	public void validateAccessToken() {
		m_target.validateAccessToken();
	}
	
	
	/**
	 * This declares ServerUnreachableWSException and ServiceUnavailableWSException but does not
	 * call the guard. Those exceptions can come only from the target, whatever the switches say.
	 */
	@Override
	public void validatePublisherDeviceKey() throws ServerUnreachableWSException, ServiceUnavailableWSException,
			UnknownWSException {
		m_target.validatePublisherDeviceKey();
	}


	/**
	 * Guarded, so a simulated outage stops the update before the target sees uuid, contactName or
	 * timeZone.
	 */
	@Override
	public void updateContact(UUID uuid, String contactName, String timeZone)
			throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		m_target.updateContact(uuid, contactName, timeZone);
	}


	@Override
	public void deleteContact2(UUID uuid) throws ContactAlreadyDeletedWSException, IntegrityCheckFailedWSException,
			ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		m_target.deleteContact2(uuid);
	}


	/**
	 * The boolean result comes straight from the target. A simulated outage produces an exception,
	 * not a false result.
	 */
	@Override
	public boolean readContactByName(String contactName) throws IntegrityCheckFailedWSException,
			ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		return m_target.readContactByName(contactName);
	}


	/**
	 * Guarded. The SubscriptionInfo returned is the target's own object, passed back without
	 * change.
	 */
	@Override
	public SubscriptionInfo createFollowerInvitation2(Follower follower, FollowerInvitationBody2 invitationBody)
			throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		return m_target.createFollowerInvitation2(follower, invitationBody);
	}


	@Override
	public void pauseSubscription2(UUID contactUuid) throws IntegrityCheckFailedWSException, ServerUnreachableWSException,
					ServiceUnavailableWSException, SubscriptionNotPausableStateWSException,	UnknownWSException {
		throwTestExceptionIfNeeded();
		m_target.pauseSubscription2(contactUuid);
	}


	@Override
	public void resumeSubscription2(UUID contactUuid) throws IntegrityCheckFailedWSException,
			ServerUnreachableWSException, ServiceUnavailableWSException, SubscriptionNotPausedWSException,
			UnknownWSException {
		throwTestExceptionIfNeeded();
		m_target.resumeSubscription2(contactUuid);
	}


	/**
	 * The list comes from the target. The wrapper neither copies nor filters it.
	 */
	@Override
	public List<ListFollowersFollowerEx> listPublisherAccountSubscriptionsEx2() throws ServerUnreachableWSException,
			ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		return m_target.listPublisherAccountSubscriptionsEx2();
	}

	@Override
	public void updateSubscriptionPermissions2(UUID subscriptionId, boolean permissions)
			throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException,
			UnknownWSException {
		throwTestExceptionIfNeeded();
		m_target.updateSubscriptionPermissions2(subscriptionId, permissions);
	}


	/**
	 * The named-value methods (create, read, update, delete-all and list) all use the same
	 * guard-then-delegate pattern. During a simulated outage none of them reaches the target.
	 */
	@Override
	public void createNamedValue2(String key, String value) throws IntegrityCheckFailedWSException,
			NamedValueCreateFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException,
			UnknownWSException {
		throwTestExceptionIfNeeded();
		m_target.createNamedValue2(key, value);
	}


	/**
	 * The key is forwarded unchanged, and the returned string is exactly what the target returns.
	 */
	@Override
	public String readNamedValue2(String key) throws NamedValueReadFailedWSException, ServerUnreachableWSException,
			ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		return m_target.readNamedValue2(key);
	}


	@Override
	public void updateNamedValue2(String key, String value) throws IntegrityCheckFailedWSException,
			NamedValueUpdateFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException,
			UnknownWSException {
		throwTestExceptionIfNeeded();
		m_target.updateNamedValue2(key, value);
	}


	@Override
	public void deleteAllNamedValues2() throws IntegrityCheckFailedWSException, NamedValueDeleteFailedWSException,
			ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		m_target.deleteAllNamedValues2();
	}


	@Override
	public List<String> listValueNames2() throws ServerUnreachableWSException, ServiceUnavailableWSException,
			UnknownWSException {
		throwTestExceptionIfNeeded();
		return m_target.listValueNames2();
	}


	/**
	 * The TransmitterId is forwarded as given, and the status object comes back from the target
	 * without change.
	 */
	@Override
	public ReceiverAssignmentStatus2 checkMonitoredReceiverAssignmentStatus2(TransmitterId serialNumber)
			throws IntegrityCheckFailedWSException, ServerUnreachableWSException, ServiceUnavailableWSException,
			UnknownWSException {
		throwTestExceptionIfNeeded();
		return m_target.checkMonitoredReceiverAssignmentStatus2(serialNumber);
	}


	@Override
	public void replacePublisherAccountMonitoredReceiver2(TransmitterId serialNumber)
			throws IntegrityCheckFailedWSException, SerialNumberAssignedToSomeoneElseWSException,
			ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		m_target.replacePublisherAccountMonitoredReceiver2(serialNumber);
	}


	/**
	 * minutes and maxCount go to the target without checks here, so the target decides what zero
	 * or negative values mean.
	 */
	@Override
	public List<ServerEGV> readPublisherLatestGlucoseValues2(int minutes, int maxCount)
			throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		return m_target.readPublisherLatestGlucoseValues2(minutes, maxCount);
	}
	
	
	/**
	 * This is unguarded, so runtime info still reaches the target while a simulated outage is in
	 * effect.
	 */
	@Override
	public void updateRuntimeInfo2(RuntimeInfo runtimeInfo) throws IntegrityCheckFailedWSException,
		ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
		m_target.updateRuntimeInfo2(runtimeInfo);
	}


	/**
	 * Guarded. The container and version are delegated unchanged once both switches are on.
	 */
	@Override
	public void postEvents(PostEventsContainer eventsContainer, long version)
			throws IntegrityCheckFailedWSException, ServerUnreachableWSException,
			ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		m_target.postEvents(eventsContainer, version);
	}


	@Override
	public Map<EventType, List<? extends BaseEventRecord>> readEvents()
			throws IntegrityCheckFailedWSException, ServerUnreachableWSException,
			ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		return m_target.readEvents();
	}


	/**
	 * The varargs array is passed on as-is. Calling with no event types hands the target an empty
	 * array.
	 */
	@Override
	public Map<EventType, BaseEventRecord> readLastEvents(EventType ... eventList)
			throws IntegrityCheckFailedWSException, ServerUnreachableWSException,
			ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		return m_target.readLastEvents(eventList);
	}
	
	
	@Override
	public Map<EventType, Long> readLastTimestamps(EventType ... eventTypes)
			throws IntegrityCheckFailedWSException, ServerUnreachableWSException,
			ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		return m_target.readLastTimestamps(eventTypes);
	}


	/**
	 * Guarded. Monitoring-session exceptions come only from the target, and a simulated outage is
	 * reported before them.
	 */
	@Override
	public void startRemoteMonitoringSession2(TransmitterId serialNumber)
			throws MonitoredReceiverNotAssignedWSException, MonitoredReceiverSerialNumberDoesNotMatchWSException,
			MonitoringSessionAlreadyActiveWSException, ServerUnreachableWSException, ServiceUnavailableWSException,
			UnknownWSException {
		throwTestExceptionIfNeeded();
		m_target.startRemoteMonitoringSession2(serialNumber);
	}


	@Override
	public void stopRemoteMonitoringSession2() throws MonitoringSessionNotActiveWSException,
			ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
		throwTestExceptionIfNeeded();
		m_target.stopRemoteMonitoringSession2();
	}


	/**
	 * Guarded. A simulated outage is thrown as an exception, not returned as false.
	 */
	@Override
	public boolean isRemoteMonitoringSessionActive2() throws ServerUnreachableWSException, ServiceUnavailableWSException,
			UnknownWSException {
		throwTestExceptionIfNeeded();
		return m_target.isRemoteMonitoringSessionActive2();
	}


	/**
	 * This is unguarded and declares no checked exceptions. It delegates the signing to the target
	 * whatever the switch settings are.
	 */
	@Override
	public String signRequest(Object requestObject, boolean deviceKeyOnly) {
		return m_target.signRequest(requestObject, deviceKeyOnly);
	}
}
