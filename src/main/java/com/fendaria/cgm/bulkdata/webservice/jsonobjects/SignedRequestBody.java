package com.fendaria.cgm.bulkdata.webservice.jsonobjects;

/**
 * Request body of a signed bulk-data call: the signed request string made by
 * ShareService.signRequest, wrapped in a JSON object. Field names are the JSON keys.
 */
@SuppressWarnings("FieldCanBeLocal")
public class SignedRequestBody
{
    private final String SignedRequest;

    public SignedRequestBody(String signedRequest)
    {
        SignedRequest = signedRequest;
    }
}
