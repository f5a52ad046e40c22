/*
 * Draws a horizontal lane of event markers across a time window whose right edge is the current
 * time. Callers set the window length in hours, the current time and the drawables, then add
 * events. None of the setters calls invalidate, so changes show on the next draw. onDraw paints
 * the optional title and then calls drawUI. drawUI turns each event's age into an x position using
 * the width stored by onSizeChanged, drawing an optional background drawable first and the event
 * drawable over it.
 */
package com.fendaria.retrospective;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fendaria.cgm.transmitter.mediator.BluetoothEventLogger;
import com.fendaria.cgm.transmitter.mediator.ColorResources;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SwimLaneView extends View
{
	/*
	 * Public methods
	 */
	public SwimLaneView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Reads the title and two flags from the layout attributes; both flags default to false,
		// and a missing title stays null, which makes onDraw fall back to the string resource.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableResources.SwimLaneView, 0, 0);
		try
		{
			m_title = a.getString(StyleableResources.SwimLaneView_title);
			m_topLane = a.getBoolean(StyleableResources.SwimLaneView_topLane, false);
			m_stretchDrawableOverTime = a.getBoolean(StyleableResources.SwimLaneView_stretchDrawableOverTime, false);
		}
		finally
		{
			// Recycling in finally releases the typed array even when one of the reads throws.
			a.recycle();
		}
	}

	public void setTrendHours(int hours)
	{
		m_trendHours = hours;
	}

	public void setCurrentTimeInSeconds(long time)
	{
		m_currentTimeInSeconds = time;
	}

	public void setEventDrawable(Drawable newDrawable)
	{
		m_eventDrawable = newDrawable;
	}

	public void setEventBackgroundDrawable(Drawable newDrawable)
	{
		m_backgroundDrawable = newDrawable;
	}

	/**
	 * Appends one event; nothing in this class removes entries, so calling it twice for the same
	 * time draws two markers.
	 */
	public void addEvent(long timeSeconds, int durationMinutes)
	{
		SwimLaneEvent event = new SwimLaneEvent();
		event.setTimeInSeconds(timeSeconds);
		event.setDurationMinutes(durationMinutes);
		m_events.add(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The canvas is kept in a field because drawUI takes no parameter and draws to it.
		m_canvas = canvas;
		// Text size is 14 dp converted to pixels, and the same value is used as both the x and y
		// of the title, placing it one text height in from the top-left corner.
		m_paint.setTextSize(getPXFromDP(14));
		m_paint.setColor(getResources().getColor(ColorResources.dex_event_header_text_color));
		m_paint.setAntiAlias(true);
		m_paint.setTextAlign(Paint.Align.LEFT);
		if (m_topLane)
		{
			if (m_title != null)
			{
				m_canvas.drawText(m_title, m_paint.getTextSize(), m_paint.getTextSize(), m_paint);
			}
			else
			{
				m_canvas.drawText(getResources().getString(BluetoothEventLogger.dex_landscape_events_title), m_paint.getTextSize(),
						m_paint.getTextSize(), m_paint);
			}
		}
		// An event drawable is required: drawing before setEventDrawable has been called throws,
		// even when there are no events.
		if (m_eventDrawable == null)
		{
			throw new IllegalArgumentException("EventDrawable cannot be null, please set event drawable using setEventDrawable() method");
		}
		else
		{
			drawUI();
		}
	}

	/**
	 * Pixels per second is the layout width divided by the trend window, and an event that is
	 * offset seconds old sits offset times that many pixels left of the right edge; for example, a
	 * width of 900 and 3 hours give 900 / 10800 = 0.0833 px/s, so an event 3600 s old lands at x =
	 * 900 - 300 = 600.
	 */
	private void drawUI()
	{
		for (SwimLaneEvent event : m_events)
		{
			int rightX;
			int leftX = 0;

			// The background is drawn before the event drawable so that the event paints over it;
			// leftX from this pass is reused below to centre the event drawable.
			if (m_backgroundDrawable != null)
			{
				Drawable drawable = m_backgroundDrawable;
				long offset = (m_currentTimeInSeconds - event.getTimeInSeconds());
				float pixelPerSecond = m_layoutWidth / (float)TimeUnit.HOURS.toSeconds(m_trendHours);
				long startX = Math.round(m_layoutWidth - (offset * pixelPerSecond));
				leftX = (int) (startX - (Math.round(drawable.getIntrinsicWidth() * 0.5)));
				// When stretching, the background starts half its width before the event time and
				// runs for the event's duration, so 30 minutes at 0.0833 px/s adds 150 px; it
				// never ends less than half its intrinsic width to the right of startX.
				if (m_stretchDrawableOverTime)
				{
					rightX = (int) (startX + (TimeUnit.MINUTES.toSeconds(event.getDurationMinutes()) * pixelPerSecond));
					if (rightX < startX + Math.round(drawable.getIntrinsicWidth() * 0.5))
					{
						rightX = (int) (startX + Math.round(drawable.getIntrinsicWidth() * 0.5));
					}
				}
				else
				{
					// Events under 150 s old sit at the right edge, so the drawable is placed
					// wholly left of startX to stay inside the view; with a width of 900, an
					// offset of 60 gives startX = 895, and a 40 px drawable spans 855 to 895.
					if (offset < 150)
					{
						leftX = (int) (startX - drawable.getIntrinsicWidth());
						rightX = (int) startX;
					}
					else
					{
						rightX = (int) (startX + Math.round(drawable.getIntrinsicWidth() * 0.5));
					}
				}
				drawable.setBounds(leftX, 0, rightX, drawable.getIntrinsicHeight());
				drawable.draw(m_canvas);
			}

			Drawable drawable = m_eventDrawable;
			long offset = (m_currentTimeInSeconds - event.getTimeInSeconds());
			float pixelPerSecond = m_layoutWidth / (float)TimeUnit.HOURS.toSeconds(m_trendHours);
			long startX = Math.round(m_layoutWidth - (offset * pixelPerSecond));
			// With a background, a recent event's drawable is centred on the background's midpoint
			// rather than on startX, so the two line up whichever placement the background used.
			if (offset < 150)
			{
				if (m_backgroundDrawable != null)
				{
					long offsetX = leftX + Math.round(m_backgroundDrawable.getIntrinsicWidth() * 0.5);
					leftX = (int) (offsetX - (Math.round(drawable.getIntrinsicWidth() * 0.5)));
					rightX = (int) (offsetX + (Math.round(drawable.getIntrinsicWidth() * 0.5)));
				}
				else
				{
					leftX = (int) (startX - drawable.getIntrinsicWidth());
					rightX = (int) startX;
				}
			}
			else
			{
				leftX = (int) (startX - (Math.round(drawable.getIntrinsicWidth() * 0.5)));
				rightX = (int) (startX + Math.round(drawable.getIntrinsicWidth() * 0.5));
			}
			int topY = 0;
			int bottomY;
			// With no background, the event drawable sits at the top at its intrinsic height; with
			// one, it is centred vertically in the background, so a background 60 high and a
			// drawable 20 high give top 20 and bottom 40.
			if (m_backgroundDrawable == null)
			{
				bottomY = drawable.getIntrinsicHeight();
			}
			else
			{
				topY = (int) Math.round((m_backgroundDrawable.getIntrinsicHeight() * 0.5) - (drawable.getIntrinsicHeight() * 0.5));
				bottomY = Math.round(m_backgroundDrawable.getIntrinsicHeight() - topY);
			}
			drawable.setBounds(leftX, topY, rightX, bottomY);
			drawable.draw(m_canvas);
		}
	}

	@Override
	public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// Only the width is stored; until the first size change it is 0, which collapses every
		// startX to 0.
		m_layoutWidth = width;
	}

	/**
	 * Converts using the system display metrics rather than this view's own context resources.
	 */
	private static int getPXFromDP(float valueDP)
	{
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueDP, Resources.getSystem().getDisplayMetrics());
		return Math.round(px);
	}

	private Paint m_paint = new Paint();
	private Canvas m_canvas;
	private boolean m_topLane;
	private Drawable m_eventDrawable;
	private Drawable m_backgroundDrawable;
	private long m_currentTimeInSeconds;
	private String m_title;
	/**
	 * Length of the visible window in hours, 3 unless setTrendHours changes it; drawUI derives its
	 * pixel-per-second scale from it.
	 */
	private int m_trendHours = 3;
	private int m_layoutWidth;
	private boolean m_stretchDrawableOverTime;
	private ArrayList<SwimLaneEvent> m_events = new ArrayList<SwimLaneEvent>();
}
