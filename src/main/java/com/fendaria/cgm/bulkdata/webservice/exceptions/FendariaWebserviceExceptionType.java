/*
 * Failure categories a webservice error maps to; a server error code must equal one of these names
 * exactly.
 */
package com.fendaria.cgm.bulkdata.webservice.exceptions;

public enum FendariaWebserviceExceptionType
{
    UnknownException,
    ServerUnreachable,
    ServiceUnavailable,
    DuplicatePostSequence,
    IntegrityCheckFailed
}
