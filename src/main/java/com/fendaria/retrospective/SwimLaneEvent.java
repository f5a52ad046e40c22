/*
 * Holds one swim-lane entry as a start time in seconds and a length in minutes, which SwimLaneView
 * reads when it lays out each drawable.
 */
package com.fendaria.retrospective;

class SwimLaneEvent
{
	public int getDurationMinutes()
	{
		return durationMinutes;
	}

	public void setDurationMinutes(int durationMinutes)
	{
		this.durationMinutes = durationMinutes;
	}

	public long getTimeInSeconds()
	{
		return timeInSeconds;
	}

	public void setTimeInSeconds(long timeInSeconds)
	{
		this.timeInSeconds = timeInSeconds;
	}

	private int durationMinutes;
	private long timeInSeconds;
}
