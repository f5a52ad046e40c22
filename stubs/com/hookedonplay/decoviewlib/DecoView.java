/*
 * Stand-in for DecoView (com.hookedonplay:decoviewlib is served by no registry these machines
 * reach): a view that draws each added series as an arc of a ring, in the order added, clockwise
 * from twelve o'clock, the arc's sweep being the series' position within its range. A move event
 * sets the position at once; the real view animates it.
 */
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View
{
    private static final float START_ANGLE = -90f;

    private final List<SeriesItem> m_series = new ArrayList<>();
    private final List<Float> m_positions = new ArrayList<>();
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_arcBounds = new RectF();

    public DecoView(Context context)
    {
        this(context, null);
    }

    public DecoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Adds a series at its initial value and returns its index for events.
     */
    public synchronized int addSeries(SeriesItem seriesItem)
    {
        m_series.add(seriesItem);
        m_positions.add(seriesItem.getInitialValue());
        postInvalidate();
        return m_series.size() - 1;
    }

    /**
     * Moves the event's series to the event's position, clamped to the series' range. An event
     * whose index names no series is ignored.
     */
    public synchronized void addEvent(DecoEvent event)
    {
        int index = event.getIndex();
        if (index < 0 || index >= m_series.size())
        {
            return;
        }
        SeriesItem series = m_series.get(index);
        float position = Math.max(series.getMinValue(), Math.min(series.getMaxValue(), event.getEndPosition()));
        m_positions.set(index, position);
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float size = Math.min(right - left, bottom - top);
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;
        for (int i = 0; i < m_series.size(); i++)
        {
            SeriesItem series = m_series.get(i);
            // The stroke is centred on the arc, so the arc is inset by half the line width.
            float radius = (size - series.getLineWidth()) / 2f;
            if (radius <= 0f)
            {
                continue;
            }
            float fraction = (m_positions.get(i) - series.getMinValue()) / (series.getMaxValue() - series.getMinValue());
            if (fraction <= 0f)
            {
                continue;
            }
            m_arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            m_paint.setColor(series.getColor());
            m_paint.setStrokeWidth(series.getLineWidth());
            canvas.drawArc(m_arcBounds, START_ANGLE, 360f * fraction, false, m_paint);
        }
    }
}
