/*
 * Two calibration kinds whose toString gives a spaced description.
 */
package com.fendaria.cgm.model.enums;

public enum CalibrationType {
    ManualCalibration ("Manual Calibration"),
    AutomaticCalibration ("Automatic Calibration");
    
    private final String m_description;
    
    CalibrationType(String description) {
        m_description = description;
    }
    
    /**
     * valueOf(String) and name() still use the constant name, not this description.
     */
    @Override
    public final String toString() {
        return m_description;
    }
}
