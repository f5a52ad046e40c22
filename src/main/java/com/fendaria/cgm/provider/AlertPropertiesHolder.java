/*
 * Wraps one UserAlertProperties value for later retrieval; with the no-argument constructor the
 * field stays null, so the getter returns null.
 */
package com.fendaria.cgm.provider;

import com.fendaria.cgm.model.UserAlertProperties;

public class AlertPropertiesHolder {

    private UserAlertProperties m_alertProperties;

    public AlertPropertiesHolder(UserAlertProperties alertProperties) {
        m_alertProperties = alertProperties;
    }

    public final UserAlertProperties getUserAlertProperties() {
        return m_alertProperties;
    }

    public AlertPropertiesHolder() {
    }

}
