/*
 * Retrofit interface for the share webservice: each method is one synchronous HTTP call on a path
 * relative to the RestAdapter's endpoint. Every POST here takes its body as a String built by the
 * caller. Retrofit's converter turns the response into the declared type, and failures are thrown
 * as RetrofitError.
 */
package com.fendaria.cgm.share.webservice;

import com.fendaria.cgm.share.webservice.jsonobjects.ContactInfo;
import com.fendaria.cgm.share.webservice.jsonobjects.DateTimeType;
import com.fendaria.cgm.share.webservice.jsonobjects.ShareResponseContainer;

import java.util.UUID;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * An interface for Retrofit to interact with the Share webservice.
 *
 * <p>The @POST and @GET tags refer to the web methods we're interested in.  The return types are what we eventually expect from
 * the website (the final output of the webservice).
 *
 * <p>The "Void" return types just tell Retrofit that we don't want to return anything.
 */
public interface ShareWebserviceAPI {
	/**
	 * The converter parses the response body into a UUID.
	 */
	@POST("/Publisher/DeviceKeys")
	UUID registerPublisherDeviceKey(@Body String body);

	/**
	 * Returns the raw response as a String rather than a typed object.
	 */
	@POST("/Publisher/Timestamps")
	String timestamps(@Body String body);

	/**
	 * The response is read as a boxed Boolean.
	 */
	@POST("/Publisher/IsRemoteMonitoringSessionActive2")
	Boolean isRemoteMonitoringSessionActive2(@Body String body);

	// Followers
	@POST("/Publisher/ListPublisherAccountSubscriptionsEx2")
	ShareResponseContainer listPublisherAccountSubscriptionsEx2(@Body String body);

	/**
	 * The result is wrapped in the same ShareResponseContainer type used by the listing and event
	 * calls.
	 */
	@POST("/Publisher/CreateFollowerInvitation2")
	ShareResponseContainer createFollowerInvitation2(@Body String body);

	/**
	 * Lives under /General, unlike most follower calls, which use /Publisher.
	 */
	@POST("/General/ResumeSubscription2")
	Void resumeSubscription2(@Body String body);

	@POST("/General/PauseSubscription2")
	Void pauseSubscription2(@Body String body);

	@POST("/Publisher/DeleteContact2")
	Void deleteContact2(@Body String body);
	//------------------------------------------------------------------------------------------------------------

	// Receivers
	@POST("/Publisher/CheckMonitoredReceiverAssignmentStatus2")
	String checkMonitoredReceiverAssignmentStatus2(@Body String body);

	/**
	 * Returns the response as a raw String.
	 */
	@POST("/Publisher/ReplacePublisherAccountMonitoredReceiver2")
	String replacePublisherAccountMonitoredReceiver2(@Body String body);

	@POST("/Publisher/StartRemoteMonitoringSession2")
	Void startRemoteMonitoringSession2(@Body String body);

	@POST("/Publisher/StopRemoteMonitoringSession2")
	Void stopRemoteMonitoringSession2(@Body String body);
	//------------------------------------------------------------------------------------------------------------

	// Events
	@POST("/Publisher/ReadEvents")
	ShareResponseContainer readEvents(@Body String body);
	/**
	 * The path is ReadLastEventPosted, the only read here that names a last-posted event.
	 */
	@POST("/Publisher/ReadLastEventPosted")
	ShareResponseContainer readLastEventPosted(@Body String body);
	@POST("/Publisher/PostEvents")
	Void postEvents(@Body String body);
	/**
	 * Returns a ShareResponseContainer, not typed readings.
	 */
	@POST("/Publisher/ReadPublisherLatestGlucoseValues2")
	ShareResponseContainer readPublisherLatestGlucoseValues2(@Body String body);
	//------------------------------------------------------------------------------------------------------------

	// Internal
	@POST("/Publisher/ReadContactByName")
	ContactInfo readContactByName(@Body String body);
	/**
	 * No response content is used, since the type is Void.
	 */
	@POST("/Publisher/UpdateContact")
	Void updateContact(@Body String body);
	//------------------------------------------------------------------------------------------------------------

	// General
	@GET("/General/SystemUtcTime")
	DateTimeType systemUtcTime();
	/**
	 * Path adds PublisherAccount, unlike the shorter method name in ShareWebservice.
	 */
	@POST("/Publisher/UpdatePublisherAccountRuntimeInfo2")
	Void updatePublisherAccountRuntimeInfo2(@Body String body);
	@POST("/Publisher/UpdateSubscriptionPermissions2")
	Void updateSubscriptionPermissions2(@Body String body);
	@POST("/General/CreateNamedValue2")
	Void createNamedValue2(@Body String body);
	/**
	 * Returns the raw value as a String.
	 */
	@POST("/General/ReadNamedValue2")
	String readNamedValue2(@Body String body);
	@POST("/General/UpdateNamedValue2")
	Void updateNamedValue2(@Body String body);
	@POST("/General/ListValueNames2")
	ShareResponseContainer listValueNames2(@Body String body);
	/**
	 * Declares a primitive int, so the converter must read the response body as a number.
	 */
	@POST("/General/DeleteAllNamedValues2")
	int deleteAllNamedValues2(@Body String body);
	//------------------------------------------------------------------------------------------------------------
}
