/*
 * Three alert states, inactive, alarming and snoozed, each carrying a name string.
 */
package com.fendaria.cgm.model.enums;

public enum AlertState {
    AlertStateInactive ("AlertStateInactive"),
    AlertStateActiveAlarming ("AlertStateActiveAlarming"),
    AlertStateActiveSnoozed ("AlertStateActiveSnoozed");
    
    /**
     * Each stored name equals the constant's own name, so getAlertStateName returns the same text
     * as name().
     */
    private final String m_alertStateName;
    
    private AlertState(String stateName) {
        m_alertStateName = stateName;
    }
    
    public final String getAlertStateName() {
        return m_alertStateName;
    }
}
