/*
 * Hosts a TimeAxis renderer as a View: onMeasure resolves a size and hands the measured width and
 * height to the renderer, and onDraw lets the renderer paint the whole canvas. The public setters
 * only forward the time, scale and label text to the renderer and do not invalidate the view.
 */
package com.fendaria.trendgraph;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class TimeScaleView extends View
{
	/*
	 * Public methods
	 */
	public TimeScaleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_timeScaleRenderer = new TimeAxis(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The minimum is the padding plus one pixel, or the suggested minimum if that is larger,
		// so a view with no padding still measures at least 1 px.
		int width = Math.max(getPaddingLeft() + getPaddingRight() + 1, getSuggestedMinimumWidth());
		int height = Math.max(getPaddingBottom() + getPaddingTop() + 1, getSuggestedMinimumHeight());
		width = resolveSizeAndState(width, widthMeasureSpec);
		height = resolveSizeAndState(height, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// The renderer has to learn its size here, before onDraw; getMeasuredWidth and
		// getMeasuredHeight strip any too-small bit set by resolveSizeAndState.
		m_timeScaleRenderer.setDimensions(getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		m_timeScaleRenderer.drawToCanvas(canvas);
	}

	public void setCurrentSystemTime(long seconds)
	{
		m_timeScaleRenderer.setCurrentSystemTime(seconds);
	}

	public void setTimeScale(TimeScale scale)
	{
		m_timeScaleRenderer.setTimeScale(scale);
	}

	public void setAlternativeNowText(String alternativeNowText)
	{
		m_timeScaleRenderer.setAlternativeNowText(alternativeNowText);
	}

	/*
	 * Private methods
	 */
	private static int resolveSizeAndState(int minimumSize, int measureSpec)
	{
		// UNSPECIFIED keeps the minimum, EXACTLY takes the parent's size, and AT_MOST keeps the
		// minimum unless the parent offers less; a minimum of 17 against AT_MOST 10 returns 10
		// with MEASURED_STATE_TOO_SMALL set.
		int result = minimumSize;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		switch(specMode)
		{
			case MeasureSpec.UNSPECIFIED:
				result = minimumSize;
				break;
			case MeasureSpec.AT_MOST:
				if (specSize < minimumSize)
				{
					result = specSize | MEASURED_STATE_TOO_SMALL;
				}
				break;
			case MeasureSpec.EXACTLY:
				result = specSize;
				break;
		}
		return result;
	}

	/*
	 * Private instance variables
	 */
	private TimeAxis m_timeScaleRenderer;
}
