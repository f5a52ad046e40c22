/*
 * Common base for event records: they are Parcelable, print as their Gson JSON, and report a
 * creation time that may be null.
 */
package com.fendaria.cgm.share.webservice.jsonobjects.events;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.fendaria.cgm.time.SystemTime;
import com.google.gson.Gson;

public abstract class BaseEventRecord implements Parcelable {
	
	protected BaseEventRecord()
	{	
	}
	
	@Override
	public String toString()
	{
		return new Gson().toJson(this);
	}
	
	@Nullable
	public abstract SystemTime getCreateTime();
}
