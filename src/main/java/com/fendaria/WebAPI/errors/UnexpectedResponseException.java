package com.fendaria.WebAPI.errors;

/**
 * Exception type indicating that a service call failed due to an unexpected response from the service.
 */
public final class UnexpectedResponseException extends ServiceException {

    /**
     * Covers conversion errors, unexpected errors and HTTP errors other than 503.
     */
    public UnexpectedResponseException () { super(); }
    /**
     * RetrofitErrorHandler passes "code: message" from the error body here.
     */
    public UnexpectedResponseException(String detailMessage) { super(detailMessage); }
}
