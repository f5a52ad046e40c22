package com.fendaria.cgm.appcompatability.network;

/**
 * Thrown when the server answered that the service is unavailable (HTTP 503 without a JSON body).
 * Unchecked, unlike the other exceptions here: no method declares it, it leaves the webservice
 * through a sneaky throw, and callers catch it next to AppCompatabilityFailureException.
 */
public final class ServerUnavailableException extends RuntimeException {
    public ServerUnavailableException() { super(); }
    public ServerUnavailableException(final String errorMessage) { super(errorMessage); }
}
