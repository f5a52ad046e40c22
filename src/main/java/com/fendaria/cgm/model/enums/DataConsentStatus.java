/*
 * Consent statuses with integer codes from -1 to 2, looked up by code with a fallback and printed
 * as readable labels.
 */
package com.fendaria.cgm.model.enums;

public enum DataConsentStatus {
    NonApplicable(-1),
    Pending(0),
    OptedIn(1),
    OptedOut(2);

    private final int m_consentStatus;

    DataConsentStatus(int consentStatus) {
        this.m_consentStatus = consentStatus;
    }

    public final int getValue() {
        return this.m_consentStatus;
    }

    /**
     * An unknown code, such as 3, falls back to OptedOut rather than throwing or returning null.
     */
    public static DataConsentStatus fromValue(int value) {
        for(DataConsentStatus dataConsentStatus: DataConsentStatus.values()) {
            if (value == dataConsentStatus.getValue()) {
                return dataConsentStatus;
            }
        }

        return OptedOut;
    }

    @Override
    public final String toString() {
        // Compares codes rather than constants; anything past the first three checks prints
        // "Opted-Out", hyphenated like "Opted-In".
        if (this.m_consentStatus == DataConsentStatus.NonApplicable.getValue()) {
            return "NonApplicable";
        } else if (this.m_consentStatus == DataConsentStatus.Pending.getValue()) {
            return "Pending";
        } else if (this.m_consentStatus == DataConsentStatus.OptedIn.getValue()) {
            return "Opted-In";
        } else {
            return "Opted-Out";
        }
    }
}
