package com.fendaria.cgm.appcompatability.network;

/**
 * Thrown when the server was reached but the request failed for any reason other than the service
 * being unavailable.
 */
public final class AppCompatabilityFailureException extends AppCompatabilityException {
    public AppCompatabilityFailureException() { super(); }
    public AppCompatabilityFailureException(final String errorMessage) { super(errorMessage); }
}
