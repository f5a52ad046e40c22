package com.fendaria.cgm.share.webservice;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.share.webservice.jsonobjects.ServerErrorResponse;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.DataInputStream;
import java.io.IOException;

import retrofit.RetrofitError;

/**
 * Custom exception that wraps a {@link RetrofitError} exception in a human-readable error.
 */
public class FendariaWebserviceException extends Throwable {
    /**
     * Extends Throwable directly, so callers must catch or declare it like a checked exception.
     */
    private FendariaWebserviceExceptionType m_type;

    public FendariaWebserviceException(FendariaWebserviceExceptionType type) {
        m_type = type;
    }

    /**
     * NETWORK means no server was reached; HTTP failures are inspected further; every other kind,
     * including conversion errors, becomes UnknownException.
     */
    public static FendariaWebserviceExceptionType getType(RetrofitError error) {
        switch (error.getKind()) {
            case NETWORK:
                return FendariaWebserviceExceptionType.ServerUnreachable;
            case HTTP:
                return parseHTTPError(error);
            default:
                return FendariaWebserviceExceptionType.UnknownException;
        }
    }

    /**
     * Extracts a {@link FendariaWebserviceExceptionType} from a {@link RetrofitError} with kind = {@link RetrofitError.Kind#HTTP HTTP}.
     *
     * <p>It's possible to get an HTTP error when the server is unavailable for some reason.
     */
    private static FendariaWebserviceExceptionType parseHTTPError(RetrofitError error) {
        // The body is read before the status is checked, so a failed read stops classification
        // with a RuntimeException.
        String json = jsonStringFromRetrofitError(error);

        // A JSON body takes priority over the status code: a 503 that carries a JSON body is
        // classified by its Code field, not as ServiceUnavailable.
        if (isJSON(json)) {
            return parseJSONError(json);

        } else if (error.getResponse().getStatus() == 503) {
            return FendariaWebserviceExceptionType.ServiceUnavailable;
        }
        //Couldn't parse the http error
        Log2.error(FendariaWebserviceException.class.getSimpleName(),
                "Unrecognized HTTP status code: " + error.getResponse().getStatus() + " " + error.getResponse().getReason() + ".");
        return FendariaWebserviceExceptionType.UnknownException;
    }

    /**
     * If the error comes back as a proto-typed JSON object, then it's easy to parse.
     */
    private static FendariaWebserviceExceptionType parseJSONError(String jsonData) {
        ServerErrorResponse response;
        try {
            response = new Gson().fromJson(jsonData, ServerErrorResponse.class); //When we know what type to expect, the GSON looks for the proper fields
        } catch (JsonSyntaxException e) {
            Log2.warn(FendariaWebserviceException.class.getSimpleName(), jsonData);
            return FendariaWebserviceExceptionType.UnknownException;
        }
        // The raw body is logged before mapping, so codes without a matching constant still leave
        // a trace.
        Log2.warn(FendariaWebserviceException.class.getSimpleName(), jsonData);
        return getType(response);
    }

    private static boolean isJSON(String input) {
        Gson gson = new Gson();
        try {
            // Gson decides; an empty result counts as not JSON, and there is no check that the
            // value is an object.
            return gson.fromJson(input, Object.class) != null;
        } catch(JsonSyntaxException | JsonIOException ex) {
            return false;
        }
    }

    private static FendariaWebserviceExceptionType getType(ServerErrorResponse response) {
        try {
            // Code must equal a constant name exactly, case included; an unknown name throws
            // IllegalArgumentException and a missing Code throws NullPointerException, and both
            // give UnknownException.
            return FendariaWebserviceExceptionType.valueOf(response.Code);
        } catch (IllegalArgumentException | NullPointerException e) { //fromJson errors set fields to NULL
            return FendariaWebserviceExceptionType.UnknownException;
        }
    }
    private static String jsonStringFromRetrofitError(RetrofitError error) {
        try (DataInputStream responseStream = new DataInputStream( error.getResponse().getBody().in())) {
            // The buffer is sized from the body's declared length, cast to int; readFully throws
            // EOFException if the stream ends early. An unknown length is read to the end.
            long length = error.getResponse().getBody().length();
            if (length < 0) {
                return new String(ByteStreams.toByteArray(responseStream));
            }
            byte[] responseArray = new byte[(int)length];
            responseStream.readFully(responseArray);
            // Decoded with the platform default charset.
            return new String(responseArray);

        } catch (IOException e) {
            // I/O failures get no type and escape unchecked to the caller of getType.
            throw new RuntimeException(e);
        }
    }

    public FendariaWebserviceExceptionType getType() {
        return m_type;
    }

}
