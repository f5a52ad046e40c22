/*
 * Draws the time labels under a trend graph onto an Android Canvas. A caller sets it up with
 * setDimensions, setCurrentSystemTime (in seconds), setTimeScale and optionally
 * setAlternativeNowText, then calls drawToCanvas, which stores the canvas and runs addTimeToView.
 * Inside, times are minutes since the epoch. getXCoordinateFromTime maps a minute to x so that the
 * current minute sits at the right edge and m_timeScaleHours fills the width. addTimeToView
 * chooses a label layout for each time scale and draws through drawTime or drawTimeText, skipping
 * labels that would crowd the current-time label or fall off the graph.
 */
package com.fendaria.trendgraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;

import com.fendaria.cgm.transmitter.mediator.BleScanner;
import com.fendaria.cgm.transmitter.mediator.ConnectionSession;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class TimeAxis
{
	/**
	 * Sample text whose measured width sets the indents of the one-week labels in addTimeToView.
	 */
	private static final String ONE_WEEK_BUFFER = "BUF";
	private static final int LEFT_MARGIN = 0;
	/**
	 * Minimum pixel gap between a label's right end and the current-time x before addTimeToView
	 * draws that label.
	 */
	private static int OVERLAP_OFFSET = 100;

	private Context m_context;

	private TrendPaints m_paintColors;
	private TimeScale m_timeScale;
	private Canvas m_canvas;
	/**
	 * Held in seconds; every use here converts it to minutes with TimeUnit.SECONDS.
	 */
	private long m_currentUtcTime;
	/**
	 * Minutes between labels; only setTickIntervalAndTimeScale assigns it.
	 */
	private long m_majorTickInterval;
	/**
	 * Stays 0 until setTimeScale runs, so setTimeScale has to be called before drawing for
	 * getXCoordinateFromTime to have a span to divide by.
	 */
	private int m_timeScaleHours;
	private float m_axisLabelHeight;
	private float m_bottomOfGraph;
	private float m_graphWidth;
	/**
	 * When non-null, this replaces the localized now label.
	 */
	private String m_alternativeNowText;
	private List<String> oneWeekIncrements;

	public TimeAxis(Context context)
	{
		// Nine fixed labels: index 0 is drawn at the left edge, index 8 at the current time and
		// indexes 1 to 7 between them.
		oneWeekIncrements = Arrays.asList("12 AM", "3", "6", "9", "12 PM", "3", "6", "9", "12 AM");
		m_timeScale = TimeScale.ThreeHours;
		m_alternativeNowText = null;
		m_context = context.getApplicationContext();
		m_paintColors = new TrendPaints(m_context);

		Paint.FontMetrics fontMetric = m_paintColors.getAxisTextPaint().getFontMetrics();
		// The label height runs from the font's top, which is negative above the baseline, to its
		// bottom, truncated to whole pixels; for example top -28.4 and bottom 7.5 give 35.
		m_axisLabelHeight = (int)(-fontMetric.top + fontMetric.bottom);
	}

	/**
	 * The canvas goes into a field because every draw helper reads m_canvas rather than taking it
	 * as a parameter.
	 */
	public final void drawToCanvas(Canvas canvas)
	{
		m_canvas = canvas;
		addTimeToView();
	}

	private void drawTime(long time)
	{
		String timeText = getTimeText(time, true);
		int textWidth = (int)m_paintColors.getAxisTextPaint().measureText(timeText);

		// The label is centred on its tick x, and the check keeps it only if a further half-width
		// margin fits on both sides; for example width 60 at x 500 gives textPos 470, drawn only
		// if 440 > 0 and 500 < m_graphWidth.
		int axisXPos = getXCoordinateFromTime(time);
		int textPos = axisXPos - textWidth / 2;

		if ((textPos - textWidth / 2) > 0 && (textPos + textWidth / 2) < m_graphWidth)
		{
			drawTimeText(288L, m_alternativeNowText != null ? m_alternativeNowText : m_context.getString(BleScanner.time_now));

			// we are drawing on the subscale in this case
			float subScaleYPos = m_bottomOfGraph + m_axisLabelHeight;
			m_canvas.drawText(timeText, textPos, subScaleYPos, m_paintColors.getAxisTextPaint());
		}
	}

	private void drawTimeText(long time, String text)
	{
		int textWidth = (int)m_paintColors.getAxisTextPaint().measureText(text);

		// The label lands left of its time: textPos is the tick x minus half the width minus the
		// nudge, and drawText then gets textPos minus another half width, so width 40 at x 1080
		// with a 36 px nudge starts the text at 1004.
		int axisXPos = getXCoordinateFromTime(time);
		int halfAlphaTextWidth = textWidth / 2;
		final int NUDGE_PIXELS = ConnectionSession.getPXFromDP(12);

		// nudge the text to the left of its time position
		int textPos = axisXPos - halfAlphaTextWidth - NUDGE_PIXELS;

		// When textPos is 0 or less the label is dropped, not clipped.
		if (textPos > 0)
		{
			// we draw the time below the bottom of the graph
			float subScaleYPos = m_bottomOfGraph + m_axisLabelHeight;
			m_canvas.drawText(text, textPos - halfAlphaTextWidth, subScaleYPos, m_paintColors.getAxisTextPaint());
		}
	}

	/**
	 * Measures the same text that drawTime draws, so overlap checks match the drawn label.
	 */
	private int getWidthOfTimeString(long time)
	{
		String timeText = getTimeText(time, true);

		return (int)m_paintColors.getAxisTextPaint().measureText(timeText);
	}

	/**
	 * Takes minutes since the epoch and formats them in the default locale and time zone. 24-hour
	 * devices get HH and 12-hour devices get h; OneHour adds :mm. The AM/PM marker is added when
	 * getAmPm is true, and otherwise only in the 12 o'clock hour. For example 15:30 on a 12-hour
	 * device with OneHour and getAmPm gives 3:30 PM.
	 */
	private String getTimeText(long time, boolean getAmPm)
	{
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(TimeUnit.MINUTES.toMillis(time));
		Date date = calendar.getTime();

		SimpleDateFormat formatter;

		if (DateFormat.is24HourFormat(m_context))
		{
			// 24-hour time
			String pattern = "HH";
			if (m_timeScale == TimeScale.OneHour)			
			{
				pattern = (new StringBuilder()).append(pattern).append(":mm").toString();
			}

			formatter = new SimpleDateFormat(pattern, Locale.getDefault());
		}
		else
		{
			// 12-hour time
			String pattern = "h";

			// if we need a 12:x* hour, we want to show either 12 AM or 12 PM
			boolean is12Hour = calendar.get(Calendar.HOUR) == 0;

			if (m_timeScale == TimeScale.OneHour)
			{
				pattern = (new StringBuilder()).append(pattern).append(":mm").toString();
			}
		
			if (getAmPm)
			{
				pattern = (new StringBuilder()).append(pattern).append(" a").toString();
			}
			else
			{
				// Calendar.HOUR reads 0 in both the midnight and the noon hour, which is what
				// is12Hour tests.
				if (is12Hour)
				{
					pattern = (new StringBuilder()).append(pattern).append(" a").toString();
				}
			}

			formatter = new SimpleDateFormat(pattern, Locale.getDefault());
		}

		return formatter.format(date);
	}

	/**
	 * Maps the time scale to a label interval in minutes and the hours across the width; Today,
	 * Yesterday, TwoDaysAgo and OneWeek all step every 180 minutes but span 25, 48, 72 and 168
	 * hours.
	 */
	private void setTickIntervalAndTimeScale()
	{
		// This value survives only if no branch matches, which for the nine TimeScale values
		// happens only with a null scale.
		m_majorTickInterval = Integer.MAX_VALUE;

		if (m_timeScale == TimeScale.OneHour)
		{
			m_majorTickInterval = 15;
			m_timeScaleHours = 1;
		}
		else if (m_timeScale == TimeScale.ThreeHours)
		{
			m_majorTickInterval = TimeUnit.HOURS.toMinutes(1);
			m_timeScaleHours = 3;
		}
		else if (m_timeScale == TimeScale.SixHours)
		{
			m_majorTickInterval = TimeUnit.HOURS.toMinutes(2);
			m_timeScaleHours = 6;
		}
		else if (m_timeScale == TimeScale.TwelveHours)
		{
			m_majorTickInterval = TimeUnit.HOURS.toMinutes(3);
			m_timeScaleHours = 12;
		}
		else if (m_timeScale == TimeScale.TwentyFourHours)
		{
			m_majorTickInterval = TimeUnit.HOURS.toMinutes(6);
			m_timeScaleHours = 24;
		}
		else if (m_timeScale == TimeScale.Today)
		{
			m_majorTickInterval = TimeUnit.HOURS.toMinutes(3);
			m_timeScaleHours = 25;
		}
		else if (m_timeScale == TimeScale.Yesterday)
		{
			m_majorTickInterval = TimeUnit.HOURS.toMinutes(3);
			m_timeScaleHours = 48;
		}
		else if (m_timeScale == TimeScale.TwoDaysAgo)
		{
			m_majorTickInterval = TimeUnit.HOURS.toMinutes(3);
			m_timeScaleHours = 72;
		}
		else if (m_timeScale == TimeScale.OneWeek)
		{
			m_majorTickInterval = TimeUnit.HOURS.toMinutes(3);
			m_timeScaleHours = 168;
		}
	}

	private void addTimeToView()
	{
		// The visible window runs from oldestVisibleMinute up to currentMinute; for ThreeHours
		// that is 180 minutes back.
		int currentMinute = (int)(TimeUnit.SECONDS.toMinutes(m_currentUtcTime));
		int oldestVisibleMinute = currentMinute - (int)TimeUnit.HOURS.toMinutes(m_timeScaleHours);
		String nowText = m_alternativeNowText != null ? m_alternativeNowText : m_context.getString(BleScanner.time_now);
		Calendar cal;

		// OneWeek labels are placed by fixed fractions of the width, not from times.
		if (this.m_timeScale == TimeScale.OneWeek)
		{
			// starts at 1 because the first increment (12 AM) is drawn separately
			float labelWidth = (int)m_paintColors.getAxisTextPaint().measureText(ONE_WEEK_BUFFER);
			int indentPixelSized = (int)labelWidth / 2;
			final float scaleLength = m_graphWidth;
			float canvasWidthDividedByTickNum = scaleLength / oneWeekIncrements.size();

			//draw the first increment at the left edge
			m_canvas.drawText(oneWeekIncrements.get(0), 0, m_bottomOfGraph + m_axisLabelHeight, m_paintColors.getAxisTextPaint());
			//draw the last increment, which is 12 AM
			drawTimeText(currentMinute, oneWeekIncrements.get(8));

			// ticks after the fourth are indented by a full label width, the earlier ones by half of it

			// since this starts at 1, iterating up to, but not including the last increment, which has been drawn out
			// already, is done by running until size - 1 is not included. Hence, size - 1 as the upper bound
			for (int oneWeekIncrement = 1; oneWeekIncrement < (oneWeekIncrements.size() - 1); oneWeekIncrement++)
			{
				// The spacing is width / 9, so at width 900 index 3 sits at 300 plus half the BUF
				// width, and index 6 sits at 600 plus the full width.
				float xOnScale = (float)oneWeekIncrement * canvasWidthDividedByTickNum;
				if (oneWeekIncrement > 4)
				{
					m_canvas.drawText(oneWeekIncrements.get(oneWeekIncrement), xOnScale + labelWidth, m_bottomOfGraph + m_axisLabelHeight, m_paintColors.getAxisTextPaint());
				}
				else
				{
					m_canvas.drawText(oneWeekIncrements.get(oneWeekIncrement), xOnScale + indentPixelSized, m_bottomOfGraph + m_axisLabelHeight, m_paintColors.getAxisTextPaint());
				}
			}
        }
        else
        {
        	// draw NOW first if needed
        	long tempCurrentMinute = currentMinute;
        	drawTimeText(tempCurrentMinute, nowText);

            // Walks back one minute at a time across the hour and tests each multiple of the
            // 15-minute interval. A label is drawn only if its right end plus OVERLAP_OFFSET stays
            // left of the now x. For example, now at 10:47 tests 10:45, 10:30, 10:15 and 10:00.
            if (m_timeScale == TimeScale.OneHour)
            {
            	tempCurrentMinute = currentMinute;
                for (; tempCurrentMinute >= oldestVisibleMinute; tempCurrentMinute--)
                {
                    if (tempCurrentMinute % (m_majorTickInterval) == 0)
                    {
                    	int currentMinuteXPosition = getXCoordinateFromTime(currentMinute);
                    	int tempMinuteXPosition = getXCoordinateFromTime(tempCurrentMinute);
                    	tempMinuteXPosition += getWidthOfTimeString(tempCurrentMinute);

                        if (currentMinuteXPosition > tempMinuteXPosition + OVERLAP_OFFSET)
                        {
                            drawTime(tempCurrentMinute);
                        }
                    }
                }
            }
            else
            {
                // Only TwentyFourHours uses this value. It is the previous day with the hour,
                // minutes, seconds and milliseconds set to 0. The other branch
                // overwrites it.
                cal = Calendar.getInstance();

				cal.setTimeInMillis(TimeUnit.SECONDS.toMillis(m_currentUtcTime));
				cal.add(Calendar.HOUR_OF_DAY, -24);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                tempCurrentMinute = currentMinute;
                // Every scale except OneHour and TwentyFourHours takes this path.
                if (m_timeScale != TimeScale.TwentyFourHours)
                {	
                    // Finds the latest epoch minute divisible by 60 in the window, which is a
                    // whole UTC hour, tests it and maybe draws it, then stops searching.
                    for (; tempCurrentMinute >= oldestVisibleMinute; tempCurrentMinute--)
                    {
                        if (tempCurrentMinute % 60 == 0)
                        {
                            int currentMinuteXPosition = getXCoordinateFromTime(currentMinute);
                        	
                        	int tempMinuteXPosition = getXCoordinateFromTime(tempCurrentMinute);
                        	tempMinuteXPosition += getWidthOfTimeString(tempCurrentMinute);
                        	
                            if (currentMinuteXPosition > tempMinuteXPosition + OVERLAP_OFFSET)
                            {
                                drawTime(tempCurrentMinute);
                            }
                            
                            break;
                        }
                    }

                    // no full hour within the range: start from minute 0
                    if (tempCurrentMinute < oldestVisibleMinute)
                    {
                        tempCurrentMinute = 0;
                    }

                    cal.setTimeInMillis(TimeUnit.MINUTES.toMillis(tempCurrentMinute));
                    int ticksAfter2Hours = 0;
                    // From that hour, steps back m_majorTickInterval four times (8 / 2) and tests
                    // each stepped time, measuring the now point and the candidate from their
                    // label left edges via getPosXPosition; ThreeHours from 14:00 tests 13:00,
                    // 12:00, 11:00 and 10:00.
                    for (; ticksAfter2Hours < 8 / 2; ticksAfter2Hours++)
                    {
                        cal.add(Calendar.MINUTE, (int)(-1 * m_majorTickInterval));
                        tempCurrentMinute = TimeUnit.MILLISECONDS.toMinutes(cal.getTimeInMillis());

                        int currentMinuteXPosition = getPosXPosition(currentMinute);
                    	
                        int tempMinuteXPosition = getPosXPosition(tempCurrentMinute);
                        tempMinuteXPosition += getWidthOfTimeString(tempCurrentMinute);
                        if (currentMinuteXPosition > tempMinuteXPosition + OVERLAP_OFFSET)
                        {
                            drawTime(tempCurrentMinute);
                        } 
                    }
                }
                else
                {
                    // Starts at the previous midnight held in cal and moves it 6 hours forward
                    // only after drawing a label, so once a time fails the spacing test the
                    // remaining passes test that same time again.
                    for (int ticksAfter6Hours = 0; ticksAfter6Hours < 8; ticksAfter6Hours++)
                    {
                    	int currentMinuteXPosition = getXCoordinateFromTime(currentMinute);
                    	
                    	int tempMinuteXPosition = getXCoordinateFromTime(TimeUnit.MILLISECONDS.toMinutes(cal.getTimeInMillis()));
                    	tempMinuteXPosition += getWidthOfTimeString(TimeUnit.MILLISECONDS.toMinutes(cal.getTimeInMillis()));
                    	
                        if (currentMinuteXPosition > tempMinuteXPosition + OVERLAP_OFFSET)
                        {
                            drawTime(TimeUnit.MILLISECONDS.toMinutes(cal.getTimeInMillis()));
                            cal.add(Calendar.HOUR_OF_DAY, 6);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Returns the left edge of a label centred on its tick; tick x 500 and text width 60 give 470.
	 */
	private int getPosXPosition(long timeInMinutes)
	{
        String timeText = getTimeText(timeInMinutes, true);
        int textWidth = (int)m_paintColors.getAxisTextPaint().measureText(timeText);
        int tickX = getXCoordinateFromTime(timeInMinutes);

        int halfStringSize = textWidth/2;

        return tickX - halfStringSize;
    }

	/**
	 * Labels are drawn at m_bottomOfGraph + m_axisLabelHeight, so their baseline ends
	 * getPXFromDP(4.0f) above the given height.
	 */
	public final void setDimensions(int width, int height)
	{
		m_graphWidth = width;
		m_bottomOfGraph = height - m_axisLabelHeight - ConnectionSession.getPXFromDP(4.0f);
	}

	/**
	 * Expects seconds, because addTimeToView and getXCoordinateFromTime divide it into minutes.
	 */
	public final void setCurrentSystemTime(long currentUtcTime)
	{
		m_currentUtcTime = currentUtcTime;
	}

	/**
	 * Setting the scale here is what fills m_majorTickInterval and m_timeScaleHours.
	 */
	public final void setTimeScale(TimeScale timeScale)
	{
		m_timeScale = timeScale;
		setTickIntervalAndTimeScale();
	}

	/**
	 * Passing null brings back the localized now label.
	 */
	public final void setAlternativeNowText(String text)
	{
		m_alternativeNowText = text;
	}

	/**
	 * Pixels per minute is the width over the span in minutes; at width 1080 and 3 hours that is
	 * 6, so a time 30 minutes before now maps to 1080 - 30 * 6 = 900.
	 */
	private int getXCoordinateFromTime(long timeInMinutes)
	{
        float increment = m_graphWidth / (float)TimeUnit.HOURS.toMinutes(m_timeScaleHours);
		return (int)(m_graphWidth - (TimeUnit.SECONDS.toMinutes(m_currentUtcTime) - timeInMinutes) * increment);
	}
}
