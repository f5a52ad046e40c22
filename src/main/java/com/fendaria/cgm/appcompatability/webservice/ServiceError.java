package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.appcompatability.webservice.endpoint.ErrorResponse;
import com.fendaria.cgm.log.Log2;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit.RetrofitError;

/**
 * Checked because it extends Throwable; call() declares it.
 */
public class ServiceError extends Throwable {
    private ErrorType m_type;

    private ServiceError(ErrorType type) {
        m_type = type;
    }

    public ErrorType getType() {
        return m_type;
    }

    public static ServiceError fromRetrofitError(RetrofitError retroFitError) {
        RetrofitError.Kind retroFitErrorKind = retroFitError.getKind();

        // NETWORK maps to ServerUnreachable; UNEXPECTED and CONVERSION map to UnknownException.
        // Any other kind is read from the HTTP response.
        switch (retroFitErrorKind) {
            case NETWORK:
                return new ServiceError(ErrorType.ServerUnreachable);
            case UNEXPECTED:
                //Fall Through Intended
            case CONVERSION:
                return new ServiceError(ErrorType.UnknownException);
            default:
                return parseHTTPError(retroFitError);
        }
    }

    /**
     * Create a new ServiceError with the type determined in the incoming RetroFitError.
     *
     * @param e RetrofitError
     * @return ServiceError
     */
    private static ServiceError parseHTTPError(RetrofitError e) {
        String jsonString = jsonStringFromRetrofitError(e);

        // A parseable body takes precedence over the status code, so a 503 with a JSON body is
        // typed from its Code field and not as ServiceUnavailable.
        if (isJSON(jsonString)) {
            return parseJSONError(jsonString);
        } else {
            int httpStatusCode = e.getResponse().getStatus();

            if (httpStatusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                return new ServiceError(ErrorType.ServiceUnavailable);
            } else {
                Log2.e(ServiceError.class.getSimpleName(), "Unrecognized HTTP status code: " + httpStatusCode + " " + e.getResponse().getReason() + ".");
                return new ServiceError(ErrorType.UnknownException);
            }
        }
    }

    /**
     * Create a new ServiceError with the type determined in the incoming JSON string.
     *
     * @param rawJSONString String
     * @return ServiceError
     */
    private static ServiceError parseJSONError(String rawJSONString) {
        ErrorResponse errorResponse = new Gson().fromJson(rawJSONString, ErrorResponse.class);
        Log2.w(ServiceError.class.getSimpleName(), rawJSONString);

        ErrorType type = getType(errorResponse);

        return new ServiceError(type);
    }

    /**
     * Determines whether the passed-in String is parseable JSON or not.
     *
     * @param stringValue String
     * @return true if the incoming String is valid JSON.
     */
    private static boolean isJSON(String stringValue) {
        try {
            return new Gson().fromJson(stringValue, Object.class) != null;
        } catch (JsonSyntaxException exc) {
            return false;
        }
    }

    private static ErrorType getType(ErrorResponse response) {
        ErrorType type;
        try {
            // Code must match an ErrorType constant name exactly; "ServiceUnavailable" maps to
            // ServiceUnavailable. An unknown name, a null Code or a null response gives
            // UnknownException.
            type = ErrorType.valueOf(response.Code);
        } catch (IllegalArgumentException | NullPointerException ignored) {
            type = ErrorType.UnknownException;
        }
        return type;
    }

    private static String jsonStringFromRetrofitError(RetrofitError retroFitError) {
        try (DataInputStream dataInputStream =
                     new DataInputStream(retroFitError.getResponse().getBody().in())
        ) {
            // When a body length is declared, the buffer is sized from it; a shorter stream makes
            // readFully fail, and that IOException is rethrown unchecked.
            final int responseLength = (int) retroFitError.getResponse().getBody().length();
            if (responseLength < 0) {
                return new String(ByteStreams.toByteArray(dataInputStream));
            }
            byte[] inputBuffer = new byte[responseLength];

            dataInputStream.readFully(inputBuffer);

            // Decoded with the platform default charset.
            return new String(inputBuffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
