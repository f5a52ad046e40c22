/*
 * Callback that WearableUtilities invokes when the watch requests a data refresh.
 */
package com.fendaria.cgm.activities.wear;

public interface WearableDataUpdateListener {

    void onWearableDataUpdates();

}
