/*
 * Wraps a GoogleApiClient for the Wearable API to send JSON payloads to the watch, receive data
 * items from it and track whether any node is connected. The constructor builds the client and
 * starts a node check; onConnected then registers the data listener, so watch events arrive only
 * after a first successful connection. onDataChanged forwards /cgm_refresh to the listener and
 * /wearable_device_data to the tech support log, then rechecks connectivity, as does
 * onConnectionSuspended. Each node check and each send runs on its own thread; the checks write
 * m_connected, which isWatchConnected reads.
 */
package com.fendaria.cgm.activities.wear;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.WatchData;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataApi.DataListener;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi.GetConnectedNodesResult;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class WearableUtilities implements ConnectionCallbacks,
        OnConnectionFailedListener, DataListener
{

    /**
     * Key inside the /wearable_device_data map that holds the watch's runtime info string.
     */
    private static final String WEARABLE_DEVICE_DATA = "WEARABLE_DEVICE_DATA";
    private WearableDataUpdateListener m_listener;
    /**
     * Bounds blockingConnect and the node query in each node check.
     */
    private static final long CONNECTION_TIME_OUT_MS = 1000L;
    /**
     * Key under which the JSON payload is stored in the /cgm data item.
     */
    private static final String FOLLOWER_LIST_KEY = "FollowerList";

    /**
     * Connected by blockingConnect during node checks and by connect before each send; the data
     * listener is added only once onConnected fires.
     */
    GoogleApiClient m_googleApiClient;

    /**
     * Written only by node-check callbacks on background threads; only a change of value is
     * logged.
     */
    boolean m_connected;

    public WearableUtilities(Context context, WearableDataUpdateListener listener)
    {
        m_listener = listener;
        m_googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        // The result of this check arrives later on another thread, so the owner sees false until
        // it completes.
        checkIfWearableConnected();
    }


    //region Listeners

    @Override
    public void onConnected(Bundle bundle)
    {
        Log2.info("Wear", "onConnected");
        Wearable.DataApi.addListener(m_googleApiClient, this);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        Log2.debug("Wear", "onConnectionFailed");
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents)
    {
        for(DataEvent event : dataEvents)
        {
            if(event.getType() == DataEvent.TYPE_CHANGED)
            {
                DataItem item = event.getDataItem();

                //There was a push from watch to refresh.  Send data to watch.
                if(item.getUri().getPath().compareTo("/cgm_refresh") == 0)
                {
                    Log2.debug("Wear", "onDataChanged");
                    m_listener.onWearableDataUpdates();
                }
                if(item.getUri().getPath().compareTo("/wearable_device_data") == 0)
                {
                    Log2.debug("Wear", "Received Runtime Data from Watch");
                    DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                    TechSupportLogger.logWatchRuntimeInfo(dataMap.getString(WEARABLE_DEVICE_DATA));
                }
            }
        }

        // Every batch of data events rechecks connectivity, so a push from the watch also
        // refreshes m_connected.
        checkIfWearableConnected();
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        Log2.debug("Wear", "onConnectionSuspended");
        // The recheck's blockingConnect also attempts to reconnect the suspended client.
        checkIfWearableConnected();
    }

    public void onDestroy()
    {
        Wearable.DataApi.removeListener(m_googleApiClient, this);
    }

    //endregion

    public void sendDataToWearable(WatchData watchData)
    {
        // Gson with default settings turns WatchData's field names into the JSON keys the watch
        // receives.
        String json = new Gson().toJson(watchData);
        Log2.debug("Wear", json);
        sendStringToWearable(json);
    }

    private void sendStringToWearable(final String json)
    {
        // A separate thread keeps the up-to-one-minute wait for the put off the caller's thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                m_googleApiClient.connect();
                // Every send writes the same /cgm path, so the data item is replaced and the watch
                // sees the latest payload rather than a queue.
                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/cgm");
                DataMap dataMap = putDataMapRequest.getDataMap();
                dataMap.putString(FOLLOWER_LIST_KEY, json);

                PutDataRequest request = putDataMapRequest.asPutDataRequest();
                PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(m_googleApiClient, request);
                // Waits at most one minute; a failed or timed-out status is only logged, with no
                // retry.
                Result r = pendingResult.await(1, TimeUnit.MINUTES);
                if (!r.getStatus().isSuccess())
                {
                    // Inside the anonymous Runnable, this.getClass() names the Runnable's class,
                    // not WearableUtilities.
                    Log2.error(this.getClass().getSimpleName(), "Failed to send data to watch. Status message: " + r.getStatus().getStatusMessage());
                }
            }
        }).start();
    }

    /**
     * Result channel for retrieveDeviceNode; both methods are invoked on its worker thread.
     */
    private interface Callback
    {
        void success();
        void failed(String reason);
    }

    private void checkIfWearableConnected()
    {
        retrieveDeviceNode(new Callback()
        {
            @Override
            public void success()
            {
                // Only the step from disconnected to connected is logged and recorded.
                if(!m_connected)
                {
                    Log2.info("Wear", "Watch Connected");
                    m_connected = true;
                }
            }

            @Override
            public void failed(String reason)
            {
                if (m_connected)
                {
                    Log2.info("Wear", "Watch Disconnected: " + reason);
                    m_connected = false;
                }
            }
        });
    }

    private void retrieveDeviceNode(Callback callback)
    {
        new Thread(() -> {
            // The connect and the node query are each bounded by CONNECTION_TIME_OUT_MS, so a
            // check reports within about two seconds.
            ConnectionResult connectionResult = m_googleApiClient.blockingConnect(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);
            if(!connectionResult.isSuccess())
            {
                callback.failed("connection failed");
                return;
            }
            GetConnectedNodesResult result =
                    Wearable.NodeApi.getConnectedNodes(m_googleApiClient).await(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);
            if(!result.getStatus().isSuccess())
            {
                callback.failed("node query failed");
                return;
            }
            List<Node> nodes = result.getNodes();

            // A single connected node is enough to count as connected.
            if(!nodes.isEmpty())
            {
                callback.success();
            }
            else
            {
                callback.failed("no wearables found");
            }
        }).start();
    }

    public boolean isWatchConnected()
    {
        // Returns the last check's result, which can lag the real link state until the next data
        // event or suspension triggers another check.
        return m_connected;
    }
}
