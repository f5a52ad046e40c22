package com.fendaria.cgm.appcompatability.webservice.endpoint;

/**
 * JSON body of a failed app compatibility request. Code names an ErrorType constant; Gson fills it
 * by reflection.
 */
public final class ErrorResponse {
    public String Code;
}
