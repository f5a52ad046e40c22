/*
 * Builds a device-key request body whose request id and timestamp are generated when the object is
 * created, so each instance is a distinct request.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.share.webservice.utils.ShareUtilities;

import java.util.UUID;

@SuppressWarnings ("FieldCanBeLocal")
public class OAuthDeviceKeyRequest
{
    private final UUID RequestId = UUID.randomUUID();

    private final String Timestamp = ISO8601DateConverter.getCurrentLocalISO8601Date();

    private final UUID Key;
    private final UUID AppId;
    private final String KeyHmac;
    private final String Password;

    @SuppressWarnings ("unused")
    private final String UserToken;

    public OAuthDeviceKeyRequest (UUID appId, UUID deviceId, String password, UUID key, String token)
    {
        Key = key;
        AppId = appId;

        String keyHmac = deviceId.toString() + key;
        // The HMAC message is the device id string followed by the key string, keyed with the key
        // itself; the token is sent with a "jwt " prefix.
        KeyHmac = ShareUtilities.calculateBase64URLHMAC (key.toString (), keyHmac);
        Password = password;
        UserToken = "jwt " + token;
    }

}
