/*
 * Routes the health-data adapter's connection events to the deleter: acquiring permissions
 * triggers the read that leads to deletion, while a connection failure or refused permissions is
 * only logged.
 */
package com.fendaria.cgm.test;

import android.util.Log;

import com.fendaria.cgm.activities.shealth.SHealthAdapter.SHealthCallback;

final class SHealthDeletionCallback implements SHealthCallback
{
	private SHealthGlucoseDeleter deleter;

	SHealthDeletionCallback(SHealthGlucoseDeleter deleter)
	{
		this.deleter = deleter;
	}

	@Override
	public final void onConnectionFailed(com.samsung.android.sdk.healthdata.HealthConnectionErrorResult errorResult)
	{
		Log.d("ShealthDeleter", "error"+ errorResult);
	}

	@Override
	public final void onPermissionsAcquired()
	{
		deleter.readAllGlucose();
	}

	@Override
	public final void onPermissionsNotAcquired()
	{
		Log.d("ShealthDeleter", "permission not acquired");
	}
}
