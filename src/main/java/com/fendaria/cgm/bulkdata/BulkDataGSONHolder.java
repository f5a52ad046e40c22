/*
 * Holds one shared pretty-printing Gson instance, created once when the class loads.
 */
package com.fendaria.cgm.bulkdata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class BulkDataGSONHolder
{
	private static Gson s_gson;

	static
	{
		s_gson = new GsonBuilder().setPrettyPrinting().create();
	}

	private BulkDataGSONHolder()
	{
	}

	public static Gson getGSON()
	{
		return s_gson;
	}
}
