package com.fendaria.cgm.share.webservice;

/**
 * Catalog of the errors we can expect from the webservice.
 */
public enum FendariaWebserviceExceptionType {
	/**
	 * Constant names must match the server's Code strings exactly because they are looked up with
	 * valueOf; renaming one turns that error into UnknownException.
	 */
	ServerUnreachable,
	ServiceUnavailable,
	UnknownException,

	//These are expected to come back from the JSON
	SubscriptionNotPausableState,
	SubscriptionNotPaused,
	SerialNumberAssignedToSomeoneElse,
	SerialNumberAssignedToYou,
	ContactAlreadyDeleted,
	NamedValueCreateFailed,
	NamedValueReadFailed,
	NamedValueUpdateFailed,
	NamedValueDeleteFailed,
	MonitoredReceiverNotAssigned,
	MonitoredReceiverSerialNumberDoesNotMatch,
	MonitoringSessionNotActive,
	MonitoringSessionAlreadyActive,
	IntegrityCheckFailed,
	InvalidArgument,
	ContactIdNotFound,
	Security,
	NotConsented,
}
