package com.fendaria.cgm.share.webservice.utils;

import com.google.common.io.BaseEncoding;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class handles the AES and RSA encryption used for Share.
 */
public final class EncryptionHelper
{

    /**
     * Maps a public key index to the Base64 modulus of that RSA key; every key uses
     * COMMON_EXPONENT. encryptKey rejects any index not present here.
     */
    private static final HashMap<Integer, String> moduli = new HashMap<>();
    private static final String COMMON_EXPONENT = "AQAB";

    private static final String AES_CIPHER = "AES/CBC/PKCS5Padding";
    private static final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";
    /**
     * 16 bytes is both the AES-128 key size and the AES block size, which CBC requires of the IV.
     */
    private static final int KEY_LENGTH = 16;

    /**
     * One shared generator supplies every key and IV this class hands out.
     */
    private static SecureRandom m_secureRandom = new SecureRandom();

    static
    {
        moduli.put(1,     "7olxURnCin2Nut6vgZn9TnJpdxAhGeARDpgEX1lFEQCeLTRgK2XSj2HbbKmQ7L7QvhsdHEyRmTD9lBbkP5nMvHwpoSiOPiPHcjGqaKxZ8DNnKGLD8fqCSQorLvsuYIPl6hduvJFPxSySPjqUV/F8H+D3e3oGw1vAS3yhSAtjMbEVuFbfYxGKwvEh2VJ8q+NR1zgaayTs57elob1hkUAOT/OME4A+DGqiMYrmaLcFPBiBGUXDKMb30lN8iGHrGvovQMQ4LR0GUY1jehpb5I3XVZYD3lBweekE3CF/Jiw5AWB7KwhhwyCwOrfxVCTIiRkYbFVYQ9dmixF7uqHAPi/cqw==");
        // Index -1 holds the same modulus as index 1, so both build the same public key.
        moduli.put(-1,    "7olxURnCin2Nut6vgZn9TnJpdxAhGeARDpgEX1lFEQCeLTRgK2XSj2HbbKmQ7L7QvhsdHEyRmTD9lBbkP5nMvHwpoSiOPiPHcjGqaKxZ8DNnKGLD8fqCSQorLvsuYIPl6hduvJFPxSySPjqUV/F8H+D3e3oGw1vAS3yhSAtjMbEVuFbfYxGKwvEh2VJ8q+NR1zgaayTs57elob1hkUAOT/OME4A+DGqiMYrmaLcFPBiBGUXDKMb30lN8iGHrGvovQMQ4LR0GUY1jehpb5I3XVZYD3lBweekE3CF/Jiw5AWB7KwhhwyCwOrfxVCTIiRkYbFVYQ9dmixF7uqHAPi/cqw==");
        moduli.put(101, "hR1op97RL74ZPlwmTCz/gqJBmezl9XnEd9+qGtBadd9GP8yxTvhxysxS35Hs0vdRty7/uvOiG26Bmy2NAsUwxaaTy9Jf7Knceg4Zb5HpxcZR7Oku7RBuP9wTqDvLw/DLWIpq/n3norwwfZ5kQtB2Q6n/WN6DS6dkJvWozXJS1moBoN66znX3jJDMaq8KSW6xOg1tBPoA7ki3Kgb/NeO8xspYhWtjuC7HHxI5O+1elaGgs+Bb5qB2ctKqs909gtcrH62Vo+CdeMVdOHlluaTPTwudnaVu5zSu0ubcMyca0I4O8IloPJT3buExc2iP4uZtN3lfpjft7PGXAp95QMS41w==");
    }

    private EncryptionHelper() {}

    /**
     * Use this to encrypt the message (payload) being sent to Share in transit.
     * The payload is AES encrypted and then 'correct Base64' encoded.
     *
     * @see ShareUtilities#correctBase64URLEncode(byte[], boolean)
     */
    public static String encryptPayload(String payload, byte[] key, byte[] iv)
    {
        // Checked up front so a wrong size fails with a clear message instead of surfacing as a
        // wrapped security exception.
        if (key.length != KEY_LENGTH)
        {
            throw new IllegalArgumentException("The key was not 16 bytes! The key's length was: " + key.length);
        }

        // CBC needs a fresh unpredictable IV for each message under one key;
        // randomlyGenerateKeyOrIV supplies one of the right size.
        if (iv.length != KEY_LENGTH)
        {
            throw new IllegalArgumentException("The IV was not 16 bytes! The IV's length was: " + iv.length);
        }

        try
        {
            // PKCS5 padding always adds 1 to 16 bytes, so a 20-byte UTF-8 payload becomes 32 bytes
            // of cipher text and 43 characters once encoded with padding stripped.
            byte[] cipherText = encryptAES(payload.getBytes(StandardCharsets.UTF_8), key, iv);
            return ShareUtilities.correctBase64URLEncode(cipherText, false);
        }
        catch (GeneralSecurityException e)
        {
            // If this happens, something is wrong with our encryption algorithm!
            throw new RuntimeException(e);
        }
    }

    /**
     * Encrypts the plain-text key using the provided RSA public key index.
     *
     * @see ShareUtilities#correctBase64URLEncode(byte[], boolean)
     */
    public static String encryptKey(byte[] key, int publicKeyIndex)
    {
        if (key.length != KEY_LENGTH)
        {
            throw new IllegalArgumentException("The key was not 16 bytes! The key's length was: " + key.length);
        }

        // Guarded here because getKeyForVersion would otherwise get a null modulus from the map.
        if (!moduli.containsKey(publicKeyIndex))
        {
            throw new IllegalArgumentException("Non-existent public key index: " + publicKeyIndex);
        }

        try
        {
            return encryptRSA(key, publicKeyIndex);
        }
        catch (GeneralSecurityException e)
        {
            // If this happens, something is wrong with our encryption algorithm!
            throw new RuntimeException(e);
        }
    }

    /**
     * Encrypts the plaintext with AES in CBC mode, using the provided key and iv.
     */
    private static byte[] encryptAES(byte[] plainText, byte[] key, byte[] iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
                   BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        SecretKeySpec secret = new SecretKeySpec(key, "AES");
        // A new Cipher per call keeps concurrent callers from sharing cipher state.
        Cipher cipher = Cipher.getInstance(AES_CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(iv));
        return cipher.doFinal(plainText);
    }

    /**
     * RSA-encrypts the given plaintext (e.g., the session key), using the public key provided.
     */
    private static String encryptRSA(byte[] plainText, int keyVersion)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
                   IllegalBlockSizeException, NoSuchPaddingException
    {
        Cipher cipher = Cipher.getInstance(RSA_CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, getKeyForVersion(keyVersion));
        // PKCS#1 v1.5 output is as long as the modulus in bytes, whatever the length of the
        // 16-byte input.
        byte[] cipherText = cipher.doFinal(plainText);
        return ShareUtilities.correctBase64URLEncode(cipherText, false);
    }

    /**
     * Builds the RSA public key for the given index from its modulus and the common exponent.
     * @param publicKeyIndex    The index of the RSA public key to use.
     */
    private static PublicKey getKeyForVersion(int publicKeyIndex)
            throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        String base64PublicModulus = moduli.get(publicKeyIndex);
        // Signum 1 reads the bytes as an unsigned magnitude, so a leading byte with its high bit
        // set cannot make the modulus negative.
        BigInteger publicModulus = new BigInteger(1, BaseEncoding.base64().decode(base64PublicModulus));
        // Decoded the same unsigned way; this value is the public exponent despite the variable's
        // name.
        BigInteger publicExponent = new BigInteger(1, BaseEncoding.base64().decode(COMMON_EXPONENT));

        RSAPublicKeySpec rsaKeySpec = new RSAPublicKeySpec(publicModulus, publicExponent);

        // create security key from modulus and exponent
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePublic(rsaKeySpec);
    }

    /**
     * Randomly generates a key or IV of length 16.
     */
    public static byte [] randomlyGenerateKeyOrIV()
    {
        // Same size as KEY_LENGTH, so the result always passes the length checks in encryptPayload
        // and encryptKey.
        byte [] result = new byte [16];
        m_secureRandom.nextBytes(result);
        return result;
    }
}
