package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * Body of the device key registration (Publisher/DeviceKeys): the request under one key.
 */
@SuppressWarnings ({"unused", "FieldCanBeLocal"})   // fields are assigned for the JSON serialization, so suppress warning
public class OAuthDeviceKeyRequestBody
{
    private final OAuthDeviceKeyRequest Request;

    public OAuthDeviceKeyRequestBody (OAuthDeviceKeyRequest request)
    {
        Request = request;
    }
}
