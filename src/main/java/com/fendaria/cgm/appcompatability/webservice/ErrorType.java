/*
 * Error categories for ServiceError; JSON error codes must match these names exactly, because
 * valueOf is used.
 */
package com.fendaria.cgm.appcompatability.webservice;

public enum ErrorType {
    ServerUnreachable,
    ServiceUnavailable,
    UnknownException
}
