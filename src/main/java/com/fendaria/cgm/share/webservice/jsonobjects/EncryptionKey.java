package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * The EncKey part of a SignedRequestHeader: the public key index used, and the RSA-encrypted AES
 * key and IV (both empty when the payload is not encrypted).
 */
@SuppressWarnings ({"unused", "FieldCanBeLocal"})   // fields are assigned for the JSON serialization, so suppress warning
public class EncryptionKey
{
    private final int Version;
    private final String Key;
    private final String IV;

    public EncryptionKey (int version, String key, String iv)
    {
        Version = version;
        Key = key;
        IV = iv;
    }
}
