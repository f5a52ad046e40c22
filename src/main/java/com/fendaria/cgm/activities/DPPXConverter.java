/*
 * Converts density-independent pixels to whole screen pixels using the system display metrics,
 * rounded to the nearest pixel; for example, 10 dp at density 1.5 gives 15 px.
 */
package com.fendaria.cgm.activities;

import android.content.res.Resources;
import android.util.TypedValue;

public final class DPPXConverter
{
	private DPPXConverter()
	{
	}
	
	public static int getPXFromDP(int dp)
	{
		return getPXFromDP((float)dp);
	}
	
	public static int getPXFromDP(double dp)
	{
		return getPXFromDP((float)dp);
	}
	
	public static int getPXFromDP(float dp)
	{
		int output = 0;
		
		output = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
		
		return output;
	}
}
