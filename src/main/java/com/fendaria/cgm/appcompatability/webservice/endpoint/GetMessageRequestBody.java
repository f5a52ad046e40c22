package com.fendaria.cgm.appcompatability.webservice.endpoint;

/**
 * Body of the GetMessage request. All parameters go in the query string, so it has no fields and
 * is sent as an empty JSON object.
 */
public final class GetMessageRequestBody {
}
