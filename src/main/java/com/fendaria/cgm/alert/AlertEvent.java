/*
 * Carries one alert push to listeners, bundling an alert state record, whether it is the record
 * being actively alarmed, and the sound to play. AlertManagerImpl sends plain state pushes as
 * inactive with AlertSound.None. It sends the highest-priority alarming record as active, with its
 * rule's sound. There are no setters, so an event keeps the values it was built with.
 */
package com.fendaria.cgm.alert;

import com.fendaria.cgm.model.AlertStateRecord;
import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;

public final class AlertEvent {

    private AlertStateRecord m_alertInfo;

    private boolean m_isActive;

    private AlertSound m_alertSound;

    public AlertEvent(AlertStateRecord alertInfo, boolean isActive, AlertSound alertSound) {
        this.m_alertInfo = alertInfo;
        this.m_isActive = isActive;
        this.m_alertSound = alertSound;
    }

    /**
     * Reads the kind from the record, so an event built with a null record throws
     * NullPointerException here, although equals and hashCode accept a null record.
     */
    public final AlertKind getAlertKind() {
        return this.m_alertInfo.getAlertType();
    }

    public final AlertStateRecord getAlertStateRecord() {
        return this.m_alertInfo;
    }

    public final boolean isActive() {
        return this.m_isActive;
    }

    public final AlertSound getAlertSound() {
        return this.m_alertSound;
    }

    @Override
    public final String toString() {
        return "EvAlert{" +
                "m_alertInfo=" + m_alertInfo +
                ", m_isActive=" + m_isActive +
                ", m_alertSound=" + m_alertSound +
                '}';
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AlertEvent alertEvent = (AlertEvent) o;

        if (m_isActive != alertEvent.m_isActive) {
            return false;
        }
        // The record is compared with its own equals and the sound by reference, so two events
        // match only when all three fields agree.
        if (m_alertInfo != null ? !m_alertInfo.equals(alertEvent.m_alertInfo) : alertEvent.m_alertInfo != null) {
            return false;
        }
        if (m_alertSound != alertEvent.m_alertSound) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal events always get equal hash
        // codes.
        int result = m_alertInfo != null ? m_alertInfo.hashCode() : 0;
        result = 31 * result + (m_isActive ? 1 : 0);
        result = 31 * result + (m_alertSound != null ? m_alertSound.hashCode() : 0);
        return result;
    }
}
