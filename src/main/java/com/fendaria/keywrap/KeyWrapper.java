package com.fendaria.keywrap;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

/**
 * Provides the ability to wrap and unwrap the SecretKeys.
 */
public interface KeyWrapper {
    /**
     * Encrypts the SecretKey.
     */
    byte[] wrap(SecretKey key) throws InvalidKeyException, IllegalBlockSizeException;

    /**
     * Decrypts the encrypted SecretKey.
     */
    SecretKey unwrap(byte[] encryptedDatabaseKey) throws InvalidKeyException, NoSuchAlgorithmException;
}
