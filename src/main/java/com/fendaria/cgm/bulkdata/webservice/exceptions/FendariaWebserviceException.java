/*
 * Turns a failed Retrofit call into an exception carrying one FendariaWebserviceExceptionType.
 * fromRetrofitError sorts the failure by kind. An HTTP failure goes to parseHTTPError, which reads
 * the whole response body. If the body is valid JSON, parseJSONError maps the server's Code field
 * to an enum constant by exact name. Otherwise the result falls back to UnknownException.
 */
package com.fendaria.cgm.bulkdata.webservice.exceptions;

import com.fendaria.cgm.bulkdata.BulkDataGSONHolder;
import com.fendaria.cgm.bulkdata.webservice.jsonobjects.ServerErrorResponse;
import com.fendaria.cgm.log.Log2;
import com.google.common.io.ByteStreams;
import com.google.gson.JsonSyntaxException;

import java.io.DataInputStream;
import java.io.IOException;

import retrofit.RetrofitError;

/**
 * Extends Throwable directly rather than Exception, so a catch (Exception) block will not catch
 * it; callers must catch this type or Throwable.
 */
public class FendariaWebserviceException extends Throwable
{
    /**
     * Set once by the constructor and only read through getType(); there is no setter.
     */
    private FendariaWebserviceExceptionType m_type;

    /**
     * Private, so every instance comes from fromRetrofitError and its helpers.
     */
    private FendariaWebserviceException(FendariaWebserviceExceptionType type)
    {
        m_type = type;
    }

    /**
     * A network failure maps to ServerUnreachable, conversion and unexpected failures to
     * UnknownException. Only an HTTP error has its body read for a server-supplied code.
     */
    public static FendariaWebserviceException fromRetrofitError(RetrofitError e)
    {
        if (e.getKind() == RetrofitError.Kind.NETWORK)
        {
            return new FendariaWebserviceException(FendariaWebserviceExceptionType.ServerUnreachable);
        }

        if (e.getKind() == RetrofitError.Kind.CONVERSION)
        {
            return new FendariaWebserviceException(FendariaWebserviceExceptionType.UnknownException);
        }

        if (e.getKind() == RetrofitError.Kind.UNEXPECTED)
        {
            return new FendariaWebserviceException(FendariaWebserviceExceptionType.UnknownException);
        }
        // Only the HTTP kind reaches this point, because the three other Retrofit kinds returned
        // above.
        return parseHTTPError(e);
    }

    private static FendariaWebserviceException parseHTTPError(RetrofitError e)
    {
        String jsonStr = jsonStringFromRetrofitError(e);
        // The body is parsed twice: once here to test its syntax and again in parseJSONError. A
        // non-JSON body, such as an HTML error page, yields UnknownException without being logged.
        if (isJSON(jsonStr))
        {
            return parseJSONError(jsonStr);
        }
        return new FendariaWebserviceException(FendariaWebserviceExceptionType.UnknownException);
    }

    private static FendariaWebserviceException parseJSONError(String json)
    {
        ServerErrorResponse err;
        try
        {
            err = BulkDataGSONHolder.getGSON().fromJson(json, ServerErrorResponse.class);
        }
        catch (JsonSyntaxException ex)
        {
            // A JSON array or string is no error object; getType turns null into UnknownException.
            err = null;
        }
        // Logs the raw body at warning level whether or not it matched the ServerErrorResponse
        // shape.
        Log2.w(FendariaWebserviceException.class.getSimpleName(), json);
        return new FendariaWebserviceException(getType(err));
    }

    private static boolean isJSON(String str)
    {
        try
        {
            // Parsing into Object accepts any JSON value, so only syntax is checked here, not
            // whether the value is an error object.
            BulkDataGSONHolder.getGSON().fromJson(str, Object.class);
            return true;
        }
        catch (JsonSyntaxException ex)
        {
            return false;
        }
    }

    private static FendariaWebserviceExceptionType getType(ServerErrorResponse err)
    {
        try
        {
            // valueOf needs an exact, case-sensitive constant name. Code "DuplicatePostSequence"
            // maps to that constant; "duplicatePostSequence" throws IllegalArgumentException. A
            // null err or null Code throws NullPointerException. Both end in UnknownException.
            FendariaWebserviceExceptionType type = FendariaWebserviceExceptionType.valueOf(err.Code);
            return type;
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            return FendariaWebserviceExceptionType.UnknownException;
        }
    }

    private static String jsonStringFromRetrofitError(RetrofitError e)
    {
        // try-with-resources closes the body stream even when reading throws.
        try (DataInputStream in = new DataInputStream(e.getResponse().getBody().in()))
        {
            // The buffer is sized from the declared body length. If fewer bytes arrive, readFully
            // throws EOFException, which is rethrown unchecked. An unknown length is read to the end.
            long length = e.getResponse().getBody().length();
            byte[] buffer;
            if (length >= 0)
            {
                buffer = new byte[(int) length];
                in.readFully(buffer);
            }
            else
            {
                buffer = ByteStreams.toByteArray(in);
            }
            // Decodes with the platform default charset.
            String json = new String(buffer);
            return json;
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }

    }

    public FendariaWebserviceExceptionType getType()
    {
        return m_type;
    }
}
