/*
 * Callback interface that receives alert settings as an AlertPropertiesHolder object.
 */
package com.fendaria.cgm.provider;

public interface AlertSettingsListener {
	void evAlertSettingsData(AlertPropertiesHolder data);
}
