/*
 * Holds an iterable of alert instances; the private constructor forces creation through the static
 * factory.
 */
package com.fendaria.cgm.alerts;

import com.fendaria.cgm.model.AlertInstanceInformation;

public final class AlertList {

    private Iterable<AlertInstanceInformation> m_alerts;
    private AlertList() { }
    
    public static AlertList createAlertList(final Iterable<AlertInstanceInformation> alerts) {
        AlertList alertList = new AlertList();
        // The given iterable is stored by reference and handed back unchanged by getAlerts.
        alertList.m_alerts = alerts;
        return alertList;
    }
    
    public final Iterable<AlertInstanceInformation> getAlerts() { return m_alerts; }
}
