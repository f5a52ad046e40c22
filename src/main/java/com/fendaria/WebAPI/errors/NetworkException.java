package com.fendaria.WebAPI.errors;

/**
 * Exception type indicating that a service call failed due to a network connectivity problem.
 */
public final class NetworkException extends ServiceException {
    /**
     * Thrown when Retrofit reports a NETWORK error, so no HTTP response arrived.
     */
    public NetworkException () { super(); }
}
