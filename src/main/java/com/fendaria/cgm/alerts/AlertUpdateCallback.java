/*
 * Callback that receives alert data wrapped in an AlertList.
 */
package com.fendaria.cgm.alerts;

public interface AlertUpdateCallback {

    public void evAlertData(AlertList alerts);
}
