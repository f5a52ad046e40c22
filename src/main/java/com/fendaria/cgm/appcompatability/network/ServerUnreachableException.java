/*
 * Final checked exception that the web service throws when a request fails with a network-level
 * Retrofit error.
 */
package com.fendaria.cgm.appcompatability.network;

public final class ServerUnreachableException extends AppCompatabilityException {
    public ServerUnreachableException() { super(); }
    public ServerUnreachableException(final String errorMessage) { super(errorMessage); }
}
