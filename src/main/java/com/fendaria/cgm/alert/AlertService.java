/*
 * Contract that AlertManagerImpl fulfils: callers query the alerts on display, report per-kind
 * acknowledgements or dismissals, clear all alerts, and subscribe to alert pushes or state
 * changes.
 */
package com.fendaria.cgm.alert;

import com.fendaria.cgm.model.enums.AlertKind;

/**
 * Manages alert states and dispatches alerts to registered callbacks
 */
public interface AlertService {

    public Iterable<AlertEvent> getAlertsCurrentlyOnDisplay();

    public void setUserAction(AlertKind alertType, AlertAckState ackState);

    public void inactivateAllAlerts();

    public void registerAlertCallback(AlertCallback callback);

    public void unregisterAlertCallback(AlertCallback callback);

    public void registerAlertStateChangeCallback(AlertStateChangeCallback callback);

    public void unregisterAlertStateChangeCallback(AlertStateChangeCallback callback);
}
