package com.fendaria.WebAPI.errors;

/**
 * Exception type indicating that a service call failed because the service is down for maintenance.
 */
public final class MaintenanceException extends ServiceException {
    /**
     * Thrown only for HTTP errors that carry status 503.
     */
    public MaintenanceException () { super(); }
}
