package com.fendaria.WebAPI.errors;

/**
 * This class represents the data returned by the server when a service call fails.
 */
public class ErrorBody {
    /**
     * Field names match the server's JSON keys, which Gson fills by reflection.
     */
    private String TypeName;
    private String Code;
    private String SubCode;
    private String Message;

    public String getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }
}
