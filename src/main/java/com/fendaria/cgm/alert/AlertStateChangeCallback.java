/*
 * Listener for AlertStateChange notices fired by the alert state machine.
 */
package com.fendaria.cgm.alert;

public interface AlertStateChangeCallback {
    public void evAlertStateChange(AlertStateChange change);
}
