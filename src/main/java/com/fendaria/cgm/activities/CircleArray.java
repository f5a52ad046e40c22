/*
 * Draws a row of equal filled circles, like a page indicator, with one circle in green and the
 * rest in gray. The circle count comes from a layout attribute. onMeasure stores the sizes it is
 * offered, and onDraw lays the circles out from them. increment and decrement move the green
 * marker and post a redraw, so they can be called from any thread.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class CircleArray extends View
{
	private Paint m_green = new Paint();
	private Paint m_gray = new Paint();
	/**
	 * Zero-based index of the green circle; outside 0 to m_numCircles-1, every circle is drawn
	 * gray.
	 */
	private int m_currentCircle;
	private int m_height;
	private int m_width;
	private int m_numCircles;

	public CircleArray(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleArray);
		parseAttributes(attributes);
		setupPaints();
	}

	private void parseAttributes(TypedArray attributes)
	{
		// Falls back to 13 circles when the layout sets none; the TypedArray is recycled here, so
		// it must not be read afterwards.
		m_numCircles = attributes.getInteger(R.styleable.CircleArray_numCircles, 13);
		attributes.recycle();
	}

	private void setupPaints()
	{
		m_gray.setStyle(Paint.Style.FILL);
		m_gray.setColor(ContextCompat.getColor(getContext(), R.color.dex_light_gray));
		m_gray.setAntiAlias(true);
		m_gray.setAntiAlias(true);
		m_gray.setStyle(Paint.Style.FILL);
		m_green.setStyle(Paint.Style.FILL);
		m_green.setColor(ContextCompat.getColor(getContext(), R.color.dex_green));
		m_green.setAntiAlias(true);
		m_green.setAntiAlias(true);
		m_green.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		m_width = MeasureSpec.getSize(widthMeasureSpec);
		m_height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(m_width, m_height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		int width = m_width;
		int height = m_height;
		int x;

		int cellWidth = width / m_numCircles;
		// The radius is a quarter of the smaller of cell width and view height. For example, width
		// 260, height 40 and 13 circles give cells of 20 and a radius of 5.
		int radius = cellWidth > height ? (int)(height * 0.25f) : (int)(cellWidth * 0.25f);
		if ((cellWidth * m_numCircles) < width)
		{
			// Integer division can leave spare pixels, and half of them go on the left to center
			// the row. For example, width 265 gives 13 cells of 20 with 5 to spare, so the first
			// center is at 2 + 10 = 12.
			x = ((width - (cellWidth * m_numCircles)) / 2) + (cellWidth / 2);
		}
		else
		{
			x = cellWidth / 2;
		}

		for (int i = 0; i < m_numCircles; i++)
		{
			if (i == m_currentCircle)
			{
				canvas.drawCircle(x, (height / 2), radius, m_green);
			}
			else
			{
				canvas.drawCircle(x, (height / 2), radius, m_gray);
			}
			x += cellWidth;
		}
	}

	public void increment()
	{
		m_currentCircle++;
		postInvalidate();
	}

	public void decrement()
	{
		m_currentCircle--;
		postInvalidate();
	}
}
