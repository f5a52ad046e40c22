/*
 * Stand-in for Google Play services' DataApi (the host part of Play services is not on these
 * machines): puts data items and registers listeners for data events.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public interface DataApi
{
    interface DataListener
    {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    interface DataItemResult extends Result
    {
    }

    PendingResult<Status> addListener(GoogleApiClient client, DataListener listener);

    PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener);

    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);
}
