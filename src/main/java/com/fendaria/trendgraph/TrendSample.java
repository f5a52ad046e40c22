/*
 * Mutable holder for one sample's screen x and y, its system time and its egv value.
 * setUpTrendPoint overwrites all four so an instance can be reused, and the empty constructor
 * leaves them all at zero.
 */
package com.fendaria.trendgraph;

public final class TrendSample
{
	private float m_x;
	private float m_y;
	private long m_systemTime;
	private int m_egv;

	public TrendSample()
	{
	}

	public TrendSample(float x, float y, long systemTime, int egv)
	{
		m_x = x;
		m_y = y;
		m_systemTime = systemTime;
		m_egv = egv;
	}

	public final void setUpTrendPoint(float x, float y, long systemTime, int egv)
	{
		m_x = x;
		m_y = y;
		m_systemTime = systemTime;
		m_egv = egv;
	}

	public final int getEgv()
	{
		return m_egv;
	}

	public final long getSystemTime()
	{
		return m_systemTime;
	}

	public final float getX()
	{
		return m_x;
	}

	public final float getY()
	{
		return m_y;
	}
}
