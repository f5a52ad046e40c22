/*
 * Retrofit 1 REST interface whose methods run synchronously. Each method posts to its path, sends
 * the application ID as a query parameter (the message call adds the message ID and culture),
 * serializes the body argument and returns the converted response. Failures surface as
 * RetrofitError. The implementation obtains it through RestAdapter.create.
 */
package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.appcompatability.webservice.endpoint.GetMessageRequestBody;
import com.fendaria.cgm.model.AppRuntimeInfo;
import com.fendaria.cgm.model.GetMessageResult;
import com.fendaria.cgm.model.ValidityResult;

import java.util.UUID;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Declaration of the Retrofit Interface to the AppCompatibility Service's HTTP REST API.<br>
 *
 * @see AppCompatabilityWebserviceImpl
 */
interface AppCompatabilityWebserviceAPI {
    @POST("/CheckValidity")
    ValidityResult checkValidity(@Query("applicationId") UUID applicationId, @Body AppRuntimeInfo body);

    @POST("/GetMessage")
    GetMessageResult getMessage(@Query("applicationId") UUID applicationId,
                               @Query("messageId") UUID messageId,
                               @Query("culture") String culture,
                               @Body GetMessageRequestBody body);
}
