package com.fendaria.cgm.share.webservice.utils;

import com.google.common.io.BaseEncoding;
import com.google.common.io.CharStreams;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class contains utility functions for dealing with Share, such as MAC generation, gzip/unGZip, and Base64URL
 * encoding.
 *
 */
public final class ShareUtilities
{

    private static final String MAC = "HmacSHA256";

    private ShareUtilities() {}

    /**
     * Calculates an HMAC using the provided data and key.
     *
     * @param data  The data that is to be MACed
     * @param key   The key to use for the MAC
     * @return a sub-byte array containing the first half of the HMAC (128 bits)
     */
    private static byte[] calculateHMAC(String data, String key)
    {
        try
        {
            Mac sha256HMAC = Mac.getInstance(MAC);
            // Key and data are both taken as UTF-8 bytes, so the other side must MAC the same
            // encoding to get a matching value.
            Key secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), MAC);
            sha256HMAC.init(secretKey);
            byte[] rawHmac = sha256HMAC.doFinal(data.getBytes(StandardCharsets.UTF_8));

            // truncate the MAC to the first 128 bits
            byte[] mac = new byte[rawHmac.length/2];
            // HMAC-SHA256 yields 32 bytes and this keeps the first 16; calculateBase64HMAC turns
            // them into 24 characters ending in "==", calculateBase64URLHMAC into 22.
            System.arraycopy(rawHmac, 0, mac, 0, mac.length);
            return mac;
        }
        catch (GeneralSecurityException e)
        {
                // If this happens, something is wrong with our encryption algorithm!
            throw new RuntimeException(e);
        }
    }

    /**
     * Calculates an HMAC using the provided data and key. The HMAC is only 128 bits (first half of the HMAC).
     *
     * @param data  The data that is to be MACed
     * @param key   The key to use for the MAC
     * @return the Base64 encoding of the first half of the HMAC (128 bits)
     */
    public static String calculateBase64HMAC(String data, String key)
    {
        byte[] mac = calculateHMAC(data, key);
        return BaseEncoding.base64().encode(mac);
    }

    /**
     * Calculates an HMAC using the provided data and key. The HMAC is only 128 bits (first half of the HMAC).
     *
     * @param data  The data that is to be MACed
     * @param key   The key to use for the MAC
     * @return the 'correct Base64' encoding of the first half of the HMAC (128 bits)
     */
    public static String calculateBase64URLHMAC(String data, String key)
    {
        byte[] mac = calculateHMAC(data, key);
        return correctBase64URLEncode(mac, false);
    }

    /**
     * 'Correct Base64' is simply Base64URL encoding with any '=' padding characters removed,
     * optionally applied to the gzipped input.
     */
    public static String correctBase64URLEncode(byte[] input, boolean gZip)
    {
        // Base64URL uses '-' and '_' and '=' only as padding, so removing every '=' drops just the
        // 0 to 2 pad characters; 16 bytes give 22 characters instead of 24. Without gzip the input
        // array is encoded as is.
        byte[] result = input;

        // gZip the contents, if requested
        if (gZip)
        {
            result = gzip(input);
        }

        // Base64URL encode the payload
        String base64String = BaseEncoding.base64Url().encode(result);

        // Return a 'correct Base64' by stripping any trailing '=' characters
        return base64String.replace("=", "");
    }

    /**
     * 'Correct Base64' encodes the UTF-8 bytes of the given string.
     *
     * @see #correctBase64URLEncode(byte[], boolean)
     */
    public static String correctBase64URLEncode(String input, boolean gZip)
    {
        try
        {
            return correctBase64URLEncode(input.getBytes("UTF-8"), gZip);
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always supported, so this should never occur.
            throw new RuntimeException(e);
        }
    }

    /**
     * Compresses the given byte array using the gzip format.
     */
    private static byte[] gzip(byte[] input)
    {
        byte[] result;
        try (ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(input.length);
             GZIPOutputStream gZipStream = new GZIPOutputStream(byteOutputStream))
        {
            gZipStream.write(input);
            // The gzip trailer with CRC and length is written only on close or finish, so the
            // buffer must be read after this; the later close from try-with-resources adds
            // nothing.
            gZipStream.close();
            result = byteOutputStream.toByteArray();
        }
        catch (IOException e)
        {
            // Rethrown unchecked so callers need no IOException handling.
            throw new IllegalArgumentException("Somehow, the byte array given to " +
                    ShareUtilities.class.getSimpleName() + ".gZip() could not be gzipped. ");
        }
        return result;
    }

    /**
     * Uncompresses the given byte array from the gzip format.
     */
    public static byte[] unGZIP(byte[] input)
    {
        byte[] result;
        try (ByteArrayInputStream byteStream = new ByteArrayInputStream(input);
             GZIPInputStream gStream = new GZIPInputStream(byteStream))
        {
            InputStreamReader reader = new InputStreamReader(gStream, StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(reader);
            // Reads the whole decompressed stream into memory; input that is not gzip or is cut
            // short raises the IOException handled below.
            String read = CharStreams.toString(in);
            // The result is the decompressed text re-encoded as UTF-8.
            result = read.getBytes("UTF-8");
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("The byte array given to " +
                    ShareUtilities.class.getSimpleName() + ".unGZip() was not in gzip format. ");
        }

        return result;
    }
}
