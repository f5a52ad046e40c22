/*
 * Retrofit 1 binding that POSTs a signed body and reads the reply as a UUID.
 */
package com.fendaria.cgm.bulkdata.webservice;

import com.fendaria.cgm.bulkdata.webservice.jsonobjects.SignedRequestBody;

import java.util.UUID;

import retrofit.http.Body;
import retrofit.http.POST;

public interface BulkDataWebserviceAPI
{
    @POST("/Data/PostPatientData2")
    UUID postPatientData2(@Body SignedRequestBody a_body);
}
