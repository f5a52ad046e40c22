package com.fendaria.cgm.test.api.model.enums;

public enum TestUserEventSubType {
    /**
     * EventSubTypeNone is first, ordinal 0. The other subtypes are grouped by prefix: Health,
     * Exercise, Insulin.
     */
    EventSubTypeNone,
    // Health related types
    HealthSubTypeAlcohol,
    HealthSubTypeCycle,
    HealthSubTypeIllness,
    HealthSubTypeLowSymptoms,
    HealthSubTypeHighSymptoms,
    HealthSubTypeStress,

    // Exercise related types
    ExerciseSubTypeLight,    // Light Activity
    ExerciseSubTypeMedium,   // Medium Activity
    ExerciseSubTypeHeavy,    // Heavy Activity

    // Insulin related types
    InsulinSubTypeLong,
    InsulinSubTypeFast;

}
