package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * JSON body of a failed Share request. Code names a FendariaWebserviceExceptionType constant;
 * Gson fills it by reflection.
 */
public class ServerErrorResponse
{
    public String Code;
}
