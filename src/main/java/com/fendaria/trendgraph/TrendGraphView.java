/*
 * Hosts a TrendGraphRenderer as a View that plots timed EGV samples. Nearly every public method
 * forwards to the renderer, which holds the samples, thresholds, drawing flags and the mapping
 * between x coordinates and time. onMeasure resolves a size, optionally capped in G6 mode, and
 * passes the measured width and height to the renderer before onDraw asks it to paint. Inside the
 * layout editor the constructor loads sample data so the preview has content. Setters do not call
 * invalidate, so their effect appears on the next draw.
 */
package com.fendaria.trendgraph;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.fendaria.cgm.transmitter.mediator.ConnectionSession;

import java.util.concurrent.TimeUnit;

public class TrendGraphView extends View
{
	/*
	 * Public methods
	 */
	public TrendGraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_trendRenderer = new TrendGraphRenderer(context);

		// isInEditMode is true only inside layout tools, so the preview data never reaches a
		// running app.
		if (isInEditMode())
		{
			setPreviewValues();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = Math.max(getPaddingLeft() + getPaddingRight() + 1, getSuggestedMinimumWidth());
		int height = Math.max(getPaddingBottom() + getPaddingTop() + 1, getSuggestedMinimumHeight());
		width = resolveSizeAndState(width, widthMeasureSpec);
		height = resolveSizeAndState(height, heightMeasureSpec);

		/*
		 * Set screen height to MAXIMUM G6 height if applicable
		 */
		int mode = MeasureSpec.getMode(heightMeasureSpec);

		// In G6 mode a height that the parent did not fix is capped at MAXIMUM_G6_HEIGHT, passed
		// through ConnectionSession.getPXFromDP; an EXACTLY height is kept as given.
		if (isG6Dimensions && mode != MeasureSpec.EXACTLY && height > ConnectionSession.getPXFromDP(MAXIMUM_G6_HEIGHT))
		{
			height = ConnectionSession.getPXFromDP(MAXIMUM_G6_HEIGHT);
		}

		setMeasuredDimension(width, height);
		// The renderer needs its size before drawing; getMeasuredWidth and getMeasuredHeight drop
		// any too-small state bit.
		m_trendRenderer.setGraphDimensions(getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		m_trendRenderer.drawToCanvas(canvas);
	}

	public void setCurrentSystemTime(long seconds)
	{
		m_trendRenderer.setCurrentSystemTime(seconds);
	}

	public void setTimeScale(TimeScale scale)
	{
		m_trendRenderer.setTimeScale(scale);
	}

	public void setShadingEnabled(boolean enabled)
	{
		m_trendRenderer.setShadingEnabled(enabled);
	}

	public void setEgvShadingEnabled(boolean enabled)
	{
		m_trendRenderer.setEgvShadingEnabled(enabled);
	}

	public void setUsesMmol(boolean usesMmol)
	{
		m_trendRenderer.setUsesMmol(usesMmol);
	}

	public void setMaxEgv(int egv)
	{
		m_trendRenderer.setMaxEgv(egv);
	}

	public void setUserHighThreshold(int egv)
	{
		m_trendRenderer.setUserHighThreshold(egv);
	}

	public void setUserHighEnabled(boolean enable)
	{
		m_trendRenderer.setUserHighEnabled(enable);
	}

	public void setUserLowThreshold(int egv)
	{
		m_trendRenderer.setUserLowThreshold(egv);
	}

	public void setUserLowEnabled(boolean enable)
	{
		m_trendRenderer.setUserLowEnabled(enable);
	}

	public void setUrgentLowEnabled(boolean enable)
	{
		m_trendRenderer.setUrgentLowEnabled(enable);
	}

	public void setUrgentLowThreshold(int egv)
	{
		m_trendRenderer.setUrgentLowThreshold(egv);
	}

	public void setDrawTimeAxis(boolean draw)
	{
		m_trendRenderer.setDrawTimeAxis(draw);
	}

	public void setYaxisEgvStartPoint(int yAxisEgvStartPoint)
	{
		m_trendRenderer.setEgvYaxisStartPoint(yAxisEgvStartPoint);
	}

	public void setDrawYAxis(boolean draw)
	{
		m_trendRenderer.setDrawYAxis(draw);
	}

	public void setTimeUntilStale(int minutes)
	{
		m_trendRenderer.setTimeUntilStale(minutes);
	}

	public void clearEgvs()
	{
		m_trendRenderer.clearEgvs();
	}

	public void addEgv(long seconds, int egvTrend)
	{
		m_trendRenderer.addEgv(seconds, egvTrend);
	}

	public void addEgv(long seconds, int egvTrend,  PointRenderer backfillCriteria)
	{
		m_trendRenderer.addEgv(seconds, egvTrend, backfillCriteria);
	}

	public long getSystemTimeSecondsFromX(float xCoordinate)
	{
		return m_trendRenderer.getSystemTimeInSecondsFromXCoordinate(xCoordinate);
	}

	public float getRightMarginPX()
	{
		return m_trendRenderer.getRightMarginPX();
	}

	public TrendSample getClosestTrendPointFromX(float xCoordinate)
	{
		return m_trendRenderer.getClosestTrendPointFromXCoordinate(xCoordinate);
	}

	public long getXCoordinateFromTimeSeconds(long timeSeconds)
	{
		// Measures from the renderer's current time rather than from the wall clock.
		return m_trendRenderer.getXCoordinateFromTime(m_trendRenderer.getCurrentTime(), timeSeconds);
	}

	public long getCurrentTimeSeconds()
	{
		return m_trendRenderer.getCurrentTime();
	}

	public void setAlternativeNowText(String alternativeNowText)
	{
		m_trendRenderer.setAlternativeNowText(alternativeNowText);
	}

	public void setRendererShading( boolean flag )
	{
		m_trendRenderer.enableShowShading( flag );
	}

	public boolean getRendererShading()
	{
		return m_trendRenderer.getShowShading();
	}

	public void setRendererRecolorAlertLines( boolean flag )
	{
		m_trendRenderer.enableRecolorAlertLines( flag );
	}

	public boolean getRendererRecolorAlertLines()
	{
		return m_trendRenderer.getRecolorAlertLines();
	}

	public void setRendererLineGraph( boolean flag )
	{
		m_trendRenderer.enableDrawLineGraph( flag );
	}

	public boolean getRendererLineGraph()
	{
		return m_trendRenderer.getDrawLineGraph();
	}

	/**
	 * One-way switch: nothing here clears it, and it only affects measurement, so it takes effect
	 * at the next layout pass.
	 */
	public void setG6Dimensions()
	{
		isG6Dimensions = true;
	}

	public void setRendererToday()
	{
		// Each of the three day setters enables its own day flag and disables the other two, so
		// only the most recently chosen day stays enabled.
		m_trendRenderer.enableDrawToday();
		m_trendRenderer.disableDrawYesterday();
		m_trendRenderer.disableDrawTwoDaysAgo();
	}

	public boolean getRendererToday()
	{
		return m_trendRenderer.getDrawToday();
	}

	public void setRendererYesterday()
	{
		m_trendRenderer.enableDrawYesterday();
		m_trendRenderer.disableDrawToday();
		m_trendRenderer.disableDrawTwoDaysAgo();
	}

	public boolean getRendererYesterday()
	{
		return m_trendRenderer.getDrawYesterday();
	}

	public void setRendererTwoDaysAgo()
	{
		m_trendRenderer.enableDrawTwoDaysAgo();
		m_trendRenderer.disableDrawToday();
		m_trendRenderer.disableDrawYesterday();
	}

	public boolean getRendererTwoDaysAgo()
	{
		return m_trendRenderer.getDrawTwoDaysAgo();
	}

	public void setRendererDrawAlertLineText( boolean flag )
	{
		m_trendRenderer.enableDrawAlertLineText( flag );
	}

	public boolean getRendererDrawAlertLineText()
	{
		return m_trendRenderer.getDrawAlertLineText();
	}

	/*
	 * Private methods
	 */
	private int resolveSizeAndState( int size, int measureSpec )
	{
		// Unlike the TimeScaleView version, G6 mode changes AT_MOST: it takes all the offered
		// space when that is at least the minimum, and keeps the minimum without the too-small
		// flag when the parent offers less; a minimum of 17 against AT_MOST 800 gives 800 in G6
		// mode and 17 otherwise.
		int result = size;
		int specMode = MeasureSpec.getMode( measureSpec );
		int specSize = MeasureSpec.getSize( measureSpec );
		switch ( specMode )
		{
			case MeasureSpec.UNSPECIFIED:
				result = size;
				break;
			case MeasureSpec.AT_MOST:
				if ( specSize < size )
				{
					if ( isG6Dimensions )
					{
						result = size;
					}
					else
					{
						result = specSize | MEASURED_STATE_TOO_SMALL;
					}
				}
				else if ( isG6Dimensions )
				{
					result = specSize;
				}
				else
				{
					result = size;
				}
				break;
			case MeasureSpec.EXACTLY:
				result = specSize;
				break;
		}
		return result;
	}

	private void setPreviewValues()
	{
		// Builds a rising three-hour trace: the start is three hours back and each pass adds 300 s
		// before the sample is stored, so the 36 samples run from now - 10500 to exactly now, with
		// values climbing from 90 to 195 in steps of 3.
		long now = TimeUnit.MILLISECONDS.toSeconds( System.currentTimeMillis() );
		long startTime = now - TimeUnit.HOURS.toSeconds( 3 );
		// Preview limits are a maximum of 400, high 300, low 80 and urgent low 45, with every
		// threshold enabled.
		m_trendRenderer.setMaxEgv( 400 );
		m_trendRenderer.setUserHighEnabled( true );
		m_trendRenderer.setUserHighThreshold( 300 );
		m_trendRenderer.setUserLowEnabled( true );
		m_trendRenderer.setUserLowThreshold( 80 );
		m_trendRenderer.setUrgentLowEnabled( true );
		m_trendRenderer.setUrgentLowThreshold( 45 );
		m_trendRenderer.clearEgvs();

		for ( int i = 0; i < 36; i++ )
		{
			m_trendRenderer.addEgv( startTime += 300, 90 + ( i * 3 ) );
		}
	}

	/*
	 * Private instance variables
	 */
	private TrendGraphRenderer m_trendRenderer;

	/**
	 * Height cap for G6 mode, passed through ConnectionSession.getPXFromDP in onMeasure before it
	 * is compared with the resolved height.
	 */
	private static final int MAXIMUM_G6_HEIGHT = 260;
	private boolean isG6Dimensions = false;
}
