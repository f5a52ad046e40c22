/*
 * Static byte helpers for the bulk-data upload path: gzip compression and its inverse, standard
 * Base64 encoding and decoding, and a shortened HMAC-SHA256 tag over a string, keyed by a patient
 * UUID. The gzip methods turn I/O failures into IllegalArgumentException, so callers only see
 * unchecked errors, and the private constructor keeps the class from being instantiated.
 */
package com.fendaria.cgm.bulkdata.utils;

import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CompressionHelper
{
    private CompressionHelper()
    {
    }

    public static byte[] gzip(byte[] a_data)
    {
        // The array length is only the starting capacity; the buffer grows when the compressed
        // form is larger, as it is for empty or tiny input because of the gzip header and trailer.
        ByteArrayOutputStream obj = new ByteArrayOutputStream(a_data.length);
        try (GZIPOutputStream gzip = new GZIPOutputStream(obj))
        {
            gzip.write(a_data);

        } catch (IOException e)
        {
            throw new IllegalArgumentException(
                    "Somehow, the byte array given to " + CompressionHelper.class.getSimpleName() + ".gZip() could not be gzipped. ");
        }

        // Read only after the try block has closed the gzip stream, because closing writes the
        // trailer; reading inside the block would give an incomplete stream.
        return obj.toByteArray();
    }

    public static byte[] unGZIP(byte[] a_compressed)
    {
        try (ByteArrayInputStream obj = new ByteArrayInputStream(a_compressed))
        {
            try (GZIPInputStream gzip = new GZIPInputStream(obj))
            {
                // Read decompressed data
                return ByteStreams.toByteArray(gzip);
            }
        } catch (IOException e)
        {
            // Raised for any IOException, including data cut short after a valid header, not only
            // for a bad gzip header.
            throw new IllegalArgumentException(
                    "The byte array given to " + CompressionHelper.class.getSimpleName() + ".unGZip() was not in gzip format. ");
        }
    }

    public static String base64(byte[] a_bytes)
    {
        return BaseEncoding.base64().encode(a_bytes);
    }

    public static byte[] unBase64(String a_string)
    {
        // Guava's decoder throws IllegalArgumentException on characters outside the standard
        // alphabet or on bad padding.
        return BaseEncoding.base64().decode(a_string);
    }

    // The "key" is the string
    //
    // "DxDs{patientId}"
    //
    // (where {patientId} is the given UUID).
    //
    // The "value" is the given string.
    //
    // The "algorithm" used for the hash is HmacSha256.
    //
    // The digest output from applying this algorithm is truncated so that only half of the bytes are used.
    // Then that truncated digest is Base64-encoded.
    public static String calculateHMAC(UUID patientId, String workstationCompressedBase64EncodedObject)
    {
        try
        {
            final String HMAC_KEY = "DxDs" + patientId;
            final String HMAC_ALGORITHM = "HmacSHA256";

            Mac sha256_HMAC = Mac.getInstance(HMAC_ALGORITHM);

            SecretKeySpec secret_key = new SecretKeySpec(HMAC_KEY.getBytes(), HMAC_ALGORITHM);

            sha256_HMAC.init(secret_key);

            byte[] tempHash = sha256_HMAC.doFinal(workstationCompressedBase64EncodedObject.getBytes());

            // HmacSHA256 yields 32 bytes, so 16 are kept; Base64 of 16 bytes is 24 characters
            // ending in two padding characters.
            byte[] truncatedHash = new byte[tempHash.length / 2];
            System.arraycopy(tempHash, 0, truncatedHash, 0, truncatedHash.length);

            return base64(truncatedHash);
        }
        catch (NoSuchAlgorithmException | InvalidKeyException e)
        {
            return "";
        }
    }
}
