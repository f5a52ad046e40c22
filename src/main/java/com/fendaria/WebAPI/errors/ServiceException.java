package com.fendaria.WebAPI.errors;

/**
 * Base exception type indicating that the service failed to complete a request.
 *
 * @see NetworkException
 * @see MaintenanceException
 * @see UnexpectedResponseException
 */
public class ServiceException extends Exception {

    /**
     * Constructors are protected, so only the three subclasses are ever thrown; catching
     * ServiceException handles all of them.
     */
    protected ServiceException() {
        super();
    }

    protected ServiceException(String detailMessage) {
        super(detailMessage);
    }
}
