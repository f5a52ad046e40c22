/*
 * Turns a count of minutes into a localized "hours minutes" phrase followed by the remaining-time
 * text, using plural resources so each unit agrees with its number.
 */
package com.fendaria.cgm.activities.controls;

import android.content.Context;

import com.fendaria.cgm.activities.R;

public final class TimeFormatUtil {

	private TimeFormatUtil() {    }

	public static String formatTimeString(Context context, int minutes) {
		int hour;
		int min;
		// Under an hour there is no hour part; for example, 45 gives hour 0 and min 45.
		if (minutes < 60){
			hour = 0;
			min = minutes;
		} else {
			// For example, 125 gives hour 2 and min 5.
			hour = minutes / 60;
			min = minutes % 60;
		}
		return getInsulinTimeDisplayValue(context, hour, min);
	}

	private static String getInsulinTimeDisplayValue(Context context, int hour, int min) {

		String hrTxt = "";
		String minTxt = "";
		// Both parts are non-zero, for example 2 hours and 5 minutes, so the minute text gets a
		// leading space.
		if (hour > 0 && min > 0) {
			hrTxt = context.getResources().getQuantityString( R.plurals.hours, hour, hour );
			minTxt = " " + context.getResources().getQuantityString( R.plurals.minutes, min, min);
		}
		// Whole hours, for example 120 minutes, print only the hour text.
		if ((hour > 0 && min == 0)) {
			hrTxt = context.getResources().getQuantityString( R.plurals.hours, hour, hour );
		}
		// Zero hours includes min 0, so 0 prints the zero-minute plural. A negative input matches
		// no branch and yields only a space and the remaining-time text.
		if (hour == 0 && min>= 0 )  {
			minTxt = context.getResources().getQuantityString( R.plurals.minutes, min, min );
		}
		return hrTxt +minTxt + " " +  context.getString(R.string.time_remaining_text) ;
	}
}
