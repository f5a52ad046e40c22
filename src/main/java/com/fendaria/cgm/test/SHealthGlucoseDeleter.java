/*
 * Deletes every blood glucose record from the health data store through a chain of asynchronous
 * steps. deleteAllGlucoseRecords starts a handler thread and connects the adapter on it. Once
 * permissions are granted, the callback calls readAllGlucose, whose result listener collects each
 * record's datauuid into a shared list. It then calls makeDeletionRequests, which deletes the
 * records one by one and tears down the adapter and thread.
 */
package com.fendaria.cgm.test;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fendaria.cgm.activities.shealth.SHealthAdapter;
import com.fendaria.cgm.activities.shealth.SHealthAdapter.SHealthCallback;
import com.samsung.android.sdk.healthdata.HealthDataResolver.Filter;
import com.samsung.android.sdk.healthdata.HealthDataResolver.ReadResult;

import java.util.ArrayList;
import java.util.List;

public final class SHealthGlucoseDeleter {

	private List<String> m_uuidList = new ArrayList<>();
	private SHealthAdapter m_sHealthAdapter;
	private Context m_context;
	private SHealthGlucoseDeleter() {}
	/**
	 * Built in a field initializer, so the callback holds this instance before any connection
	 * starts.
	 */
	private SHealthCallback m_readCallback = new SHealthDeletionCallback(this);
	private SHealthDeleterThread m_thread;

	public SHealthGlucoseDeleter(Context context)
	{
		m_context = context;
	}

	public final void deleteAllGlucoseRecords()
	{
		// The thread starts itself in its constructor, so posting to its handler right away is
		// valid.
		m_thread = new SHealthDeleterThread(this, "SHealth HandlerThread");
		m_thread.handler.post(() -> {
			m_sHealthAdapter = new SHealthAdapter(m_context);
			m_sHealthAdapter.connectForReadOrWrite(m_readCallback);

		});
	}

	final void readAllGlucose()
	{
		// Reads all glucose rows sorted by start_time ascending; only the datauuid column is used
		// afterwards.
		com.samsung.android.sdk.healthdata.HealthDataResolver.ReadRequest bloodGlucoseRequest = new com.samsung.android.sdk.healthdata.HealthDataResolver.ReadRequest.Builder()
				.setDataType("com.samsung.health.blood_glucose")
				.setSort("start_time", com.samsung.android.sdk.healthdata.HealthDataResolver.SortOrder.ASC)
				.build();
		try {
			Log.d("SHealthDeleter", "making request");
			m_sHealthAdapter.getResolver().read(bloodGlucoseRequest).setResultListener((ReadResult result) -> {
				try {
					Cursor resultCursor = result.getResultCursor();
					if(resultCursor != null)
					{
						try {
							while (resultCursor.moveToNext()) {
								Log.d("SHealthDeleter", "record found");
								String uuid = resultCursor.getString(resultCursor.getColumnIndex("datauuid"));
								m_uuidList.add(uuid);
							}


						} finally {
							resultCursor.close();
						}
					}
				} finally
				{
					// Runs in finally, so deletion and teardown happen even when the cursor is
					// null or reading it throws.
					makeDeletionRequests();
				}
			});

		} catch(Exception e)
		{
			Log.d("ShealthDeleter", "Reading health data fails.");
			Log.d("Error", e.getMessage());
		}

	}

	private void makeDeletionRequests()
	{
		// An empty list skips straight to disconnecting the adapter and quitting the thread.
		if(!m_uuidList.isEmpty())
		{
			Log.d("ShealthDeleter", "list not empty");
			for(String uuid : m_uuidList) {
				Filter deletionFilter = Filter.eq("datauuid", uuid);
				com.samsung.android.sdk.healthdata.DeleteRequest deleteRequest = new com.samsung.android.sdk.healthdata.DeleteRequestBuilder()
						.setDataType("com.samsung.health.blood_glucose")
						.setFilter(deletionFilter)
						.build();
				// Each delete is tried on its own, so one failure is logged and the loop moves on
				// to the next UUID.
				try {
					m_sHealthAdapter.getResolver().delete(deleteRequest);
					Log.d("ShealthDeleter", "deletion request");
				} catch(Exception e) {
					Log.d("ShealthDeleter", "Deletion Failed");
					Log.d("Error", e.getMessage());
				}
			}
		}
		m_sHealthAdapter.disconnect();
		m_thread.quit();
		m_thread = null;
	}

}
