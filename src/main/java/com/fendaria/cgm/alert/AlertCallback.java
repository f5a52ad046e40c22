package com.fendaria.cgm.alert;

/**
 * Alert event callback
 */
public interface AlertCallback {
    /**
     * Receives both state-only events and sounding alert pushes.
     */
    public void evAlert(AlertEvent alert);
}
