/*
 * Builds a glucose reading in the server's format. The constructor maps the local trend arrow to
 * the server's integer code through the nested enum, and writes the reading time twice in
 * "/Date(millis)/" form: ST is the instant as given, while DT adds the device's time-zone offset.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.cgm.time.SystemTime;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ServerEGV 
{
	private ServerEGV(int value, TrendArrow trend, SystemTime timeOfEGV)
	{
		Value = value;
		Trend = ServerTrendArrow.fromLocalTrendArrow(trend).getServerEnumValue();
		ST = stringifyTime(timeOfEGV.getTimeInSeconds());
		TimeZone cal = Calendar.getInstance().getTimeZone();
		// The offset is taken at the reading's own instant, not now. For example, 1000 s with a
		// +3600000 ms offset gives ST "/Date(1000000)/" and DT "/Date(4600000)/".
		long offset = cal.getOffset(TimeUnit.SECONDS.toMillis(timeOfEGV.getTimeInSeconds()));
		long offsetInS = TimeUnit.MILLISECONDS.toSeconds(offset);
		DT = stringifyTime(timeOfEGV.getTimeInSeconds() + offsetInS);
	}
	
	private String stringifyTime(long time)
	{
		return "/Date(" + TimeUnit.SECONDS.toMillis(time) + ")/";
	}
	
	private int Value;
	private int Trend;
	private String ST;
	private String DT;

	enum ServerTrendArrow
	{
		None(0, TrendArrow.None), 
		DoubleUp(1, TrendArrow.DoubleUp), 
		SingleUp(2, TrendArrow.SingleUp),
		FortyFiveUp(3, TrendArrow.FortyFiveUp),
		Flat(4, TrendArrow.Flat),
		FortyFiveDown(5, TrendArrow.FortyFiveDown),
		SingleDown(6, TrendArrow.SingleDown),
		DoubleDown(7, TrendArrow.DoubleDown);
		
		
		private ServerTrendArrow(int serverEnumValue, TrendArrow localTrendArrowValue)
		{
			m_serverEnumValue = serverEnumValue;
			m_localTrendArrowValue = localTrendArrowValue; 
		}
		
		public static ServerTrendArrow fromLocalTrendArrow(TrendArrow localArrow)
		{
			// Linear scan over the eight constants; a local arrow with no match, including null,
			// falls back to None (code 0).
			for (ServerTrendArrow arrow : values())
			{
				if (arrow.getLocalTrendArrowValue() == localArrow)
				{
					return arrow;
				}
			}
			return ServerTrendArrow.None;
		}
		
		public final int getServerEnumValue()
		{
			return m_serverEnumValue;
		}
		
		public final TrendArrow getLocalTrendArrowValue()
		{
			return m_localTrendArrowValue;
		}
		
		private final int m_serverEnumValue;
		private final TrendArrow m_localTrendArrowValue;
	}
}
