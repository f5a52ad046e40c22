package com.fendaria.cgm;

import android.content.Context;
import android.os.Bundle;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.WatchData;
import com.fendaria.cgm.time.TimeBase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Watch side of the Wearable data layer. It reads the WatchData the phone publishes under /cgm
 * (WearableUtilities) and asks the phone for fresh data by writing /cgm_refresh.
 */
public class DataReader {
    private static final String TAG = "WatchData";
    private static final String CGM_PATH = "/cgm";
    private static final String REFRESH_PATH = "/cgm_refresh";
    /** The key the phone stores the WatchData JSON under. */
    private static final String FOLLOWER_LIST_KEY = "FollowerList";
    private static final String REFRESH_TIME_KEY = "RefreshTime";

    private final Context m_context;
    private final List<DataUpdateDelegate> m_delegates = new ArrayList<>();
    private GoogleApiClient m_googleApiClient;
    private boolean m_connected;

    public DataReader(Context context) {
        m_context = context;
    }

    /**
     * The delegate gets the data updates and also serves as the client's listener, so add it
     * before loadData.
     */
    public void addDataUpdateDelegate(DataUpdateDelegate delegate) {
        m_delegates.add(delegate);
    }

    /**
     * Connects to the data layer; onConnected then asks the phone for data.
     */
    public void loadData() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(m_context);
        for (DataUpdateDelegate delegate : m_delegates) {
            builder.addConnectionCallbacks(delegate)
                   .addOnConnectionFailedListener(delegate);
        }
        m_googleApiClient = builder.addApi(Wearable.API).build();
        m_googleApiClient.connect();
    }

    /**
     * Writes the current time under /cgm_refresh, so the item changes and the phone sends its
     * data. Does nothing until connected.
     */
    public void askForData() {
        if (!m_connected) {
            return;
        }
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(REFRESH_PATH);
        putDataMapRequest.getDataMap().putString(REFRESH_TIME_KEY, String.valueOf(System.currentTimeMillis()));
        Wearable.DataApi.putDataItem(m_googleApiClient, putDataMapRequest.asPutDataRequest());
    }

    public void onConnected(Bundle bundle) {
        Log2.i(TAG, "onConnected");
        m_connected = true;
        for (DataUpdateDelegate delegate : m_delegates) {
            Wearable.DataApi.addListener(m_googleApiClient, delegate);
        }
        askForData();
    }

    public void onConnectionSuspended(int cause) {
        Log2.i(TAG, "onConnectionSuspended: " + cause);
        m_connected = false;
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log2.i(TAG, "onConnectionFailed: " + connectionResult);
        m_connected = false;
    }

    /**
     * Parses each changed /cgm item, applies its time offset and passes the data to every
     * delegate.
     */
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            if (event.getType() != DataEvent.TYPE_CHANGED) {
                continue;
            }
            DataItem item = event.getDataItem();
            if (item.getUri().getPath().compareTo(CGM_PATH) != 0) {
                continue;
            }
            String json = DataMapItem.fromDataItem(item).getDataMap().getString(FOLLOWER_LIST_KEY);
            WatchData watchData = new Gson().fromJson(json, WatchData.class);
            if (watchData == null) {
                continue;
            }
            TimeBase.setTimeOffsetSeconds(watchData.getTimeOffsetSeconds());
            for (DataUpdateDelegate delegate : m_delegates) {
                delegate.onDataUpdated(watchData);
            }
        }
    }

    /**
     * Removes the listeners, as WearableUtilities.onDestroy does on the phone, and disconnects the
     * client.
     */
    public void tearDown() {
        if (m_googleApiClient == null) {
            return;
        }
        for (DataUpdateDelegate delegate : m_delegates) {
            Wearable.DataApi.removeListener(m_googleApiClient, delegate);
        }
        m_googleApiClient.disconnect();
        m_connected = false;
    }
}
