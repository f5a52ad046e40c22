/*
 * Carries either a caller-supplied set of alert instances, or an empty set flagged so that every
 * alert is inactivated. The two static factories fill the fields, and nothing else in the class
 * changes them afterwards.
 */
package com.fendaria.cgm.provider;

import java.util.ArrayList;

public final class AlertList {

    private Iterable<com.fendaria.cgm.model.AlertInstanceInformation> m_alerts;
    private boolean m_inactivateAll = false;

    public static AlertList createAlertList(Iterable<com.fendaria.cgm.model.AlertInstanceInformation> alerts) {
        AlertList list = new AlertList();
        list.m_alerts = alerts;
        list.m_inactivateAll = false;
        return list;
    }

    public static AlertList createInactivateAllAlerts() {
        AlertList list = new AlertList();
        // The empty list keeps getAlerts non-null when the inactivate-all flag is set.
        list.m_alerts = new ArrayList<com.fendaria.cgm.model.AlertInstanceInformation>();
        list.m_inactivateAll = true;
        return list;
    }

    public final Iterable<com.fendaria.cgm.model.AlertInstanceInformation> getAlerts() {
        return m_alerts;
    }

    public final boolean isInactivateAll() {
        return m_inactivateAll;
    }
}
