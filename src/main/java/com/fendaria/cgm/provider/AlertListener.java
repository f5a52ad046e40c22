/*
 * Callback interface that receives alert data as an AlertList through evAlertData.
 */
package com.fendaria.cgm.provider;

public interface AlertListener {
	void evAlertData(AlertList alertDataList);
}
