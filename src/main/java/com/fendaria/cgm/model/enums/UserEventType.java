/*
 * Maps user event types to stored strings and parses such a string back into its constant.
 */
package com.fendaria.cgm.model.enums;

public enum UserEventType
{
    /**
     * Stored as "Undefined", so fromString("Unknown") returns null, not this constant.
     */
    Unknown("Undefined"),
    Carbs("Carbs"),
    Insulin("Insulin"),
    Health("Health"),
    Exercise("Exercise");

    private final String m_userEventType;

    private UserEventType(String value)
    {
        m_userEventType = value;
    }

    public final String getUserEventType()
    {
        return m_userEventType;
    }

    /**
     * Returns the first constant whose stored string equals the value, or null.
     */
    public static UserEventType fromString(String value)
    {
        for (UserEventType eventType : UserEventType.values())
        {
            if (eventType.getUserEventType().equals(value))
            {
                return eventType;
            }
        }
        return null;
    }
}
