package com.fendaria.cgm.bulkdata.webservice.jsonobjects;

/**
 * JSON body of a failed bulk-data request. Code names a FendariaWebserviceExceptionType constant;
 * Gson fills it by reflection.
 */
public class ServerErrorResponse
{
    public String Code;
}
