/*
 * Immutable toast message plus a flag. toastTypeBoolean() returns the constructor's isError
 * argument, not a separate type value.
 */
package com.fendaria.cgm.test.api;

public class HUDToastPayload {
    private boolean m_toastTypeBoolean;
    private String m_toastMesssage;
    public String getToastmessage() {
        return m_toastMesssage;
    }
    public boolean toastTypeBoolean() {
        return m_toastTypeBoolean;
    }

    public HUDToastPayload(String message, boolean isError) {
        m_toastTypeBoolean = isError;
        m_toastMesssage = message;
    }

}
