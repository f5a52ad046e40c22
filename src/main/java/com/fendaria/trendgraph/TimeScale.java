/*
 * These are the time spans the graph can show; TimeAxis turns each one into visible hours and a
 * label interval.
 */
package com.fendaria.trendgraph;

public enum TimeScale
{
	OneHour,
	ThreeHours,
	SixHours,
	TwelveHours,
	TwentyFourHours,
	Today,
	Yesterday,
	TwoDaysAgo,
	OneWeek
}
