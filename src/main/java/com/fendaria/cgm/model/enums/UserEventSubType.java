/*
 * Maps user event subtypes to stored strings and parses such a string back into its constant.
 */
package com.fendaria.cgm.model.enums;

public enum UserEventSubType
{
    EventSubTypeNone("None"),
    HealthSubTypeAlcohol("Alcohol"),
    HealthSubTypeCycle("Cycle"),
    HealthSubTypeIllness("Illness"),
    HealthSubTypeLowSymptoms("LowSymptoms"),
    HealthSubTypeHighSymptoms("HighSymptoms"),
    HealthSubTypeStress("Stress"),
    ExerciseSubTypeLight("Light"),
    ExerciseSubTypeMedium("Medium"),
    ExerciseSubTypeHeavy("Heavy"),
    /**
     * The stored string carries a hyphen, "Long-Acting", so it must be matched exactly as written.
     */
    InsulinSubTypeLong("Long-Acting"),
    InsulinSubTypeFast("Fast-Acting");

    private final String m_eventSubType;

    private UserEventSubType(String value)
    {
        m_eventSubType = value;
    }

    public final String getEventSubType()
    {
        return m_eventSubType;
    }

    /**
     * Linear, case-sensitive exact match on the stored string; returns null on no match or null
     * input.
     */
    public static UserEventSubType fromString(String value)
    {
        for (UserEventSubType subType : UserEventSubType.values())
        {
            if (subType.getEventSubType().equals(value))
            {
                return subType;
            }
        }
        return null;
    }
}
