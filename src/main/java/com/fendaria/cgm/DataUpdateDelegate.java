package com.fendaria.cgm;

import com.fendaria.cgm.model.WatchData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;

/**
 * Receives the watch data DataReader gets from the phone. A delegate is also the Play services
 * client's connection and data listener, and passes those events back to the DataReader.
 */
public interface DataUpdateDelegate extends GoogleApiClient.ConnectionCallbacks,
                                            GoogleApiClient.OnConnectionFailedListener,
                                            DataApi.DataListener {

    void onDataUpdated(WatchData watchData);
}
