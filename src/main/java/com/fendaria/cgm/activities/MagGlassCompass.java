/*
 * Draws a centred square image chosen from the trend-arrow count in a MagGlassState, then paints
 * two filled concentric circles over its centre. The inner circle's colour also comes from that
 * state. onMeasure resolves the view size, strips the measured-state flags and derives
 * m_circumference from the shorter side. onDraw uses that value for both the bitmaps and the
 * radii, so measuring must run before drawing. The paints and the state are static, so all
 * instances share them.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class MagGlassCompass extends View {
    /**
     * Bounds passed to DPPXConverter.getPXFromDP that cap and floor the side of the square the
     * images are drawn into.
     */
    private static final int MINIMUM_CIRCUMFERENCE = 156;
    private static final int MAXIMUM_CIRCUMFERENCE = 180;

    private static Paint s_outerPaint = new Paint();
    private static Paint s_innerPaint = new Paint();
    private static MagGlassState s_magGlassState = new MagGlassState.Builder().build();

    private int m_drawableWidth;
    private int m_drawableHeight;
    /**
     * Used as the side length of the square bitmaps and as the base for the circle radii.
     */
    private int m_circumference;

    public MagGlassCompass(Context context)
    {
        super(context);
    }

    public MagGlassCompass(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Unless a larger suggested minimum is set, the desired size is only the padding plus one
        // pixel, so under AT_MOST the view shrinks to it; no padding, no minimum and AT_MOST 500
        // gives 1.
        int desiredWidth = Math.max(getPaddingLeft() + getPaddingRight() + 1, getSuggestedMinimumWidth());
        int desiredHeight = Math.max(getPaddingBottom() + getPaddingTop() + 1, getSuggestedMinimumHeight());

        int resolvedWidth = resolveSizeAndState(desiredWidth, widthMeasureSpec);
        int resolvedHeight = resolveSizeAndState(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(resolvedWidth, resolvedHeight);

        // resolveSizeAndState may OR in MEASURED_STATE_TOO_SMALL, so the flag is masked off before
        // the value is used as a pixel size.
        m_drawableHeight = resolvedHeight & View.MEASURED_SIZE_MASK;
        m_drawableWidth = resolvedWidth & View.MEASURED_SIZE_MASK;

        setCircleCircumference();
    }

    private static int resolveSizeAndState(int desiredSize, int measureSpec)
    {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode)
        {
            case MeasureSpec.UNSPECIFIED :
                result = desiredSize;
                break;
            case MeasureSpec.AT_MOST :
                if (specSize < desiredSize)
                {
                    result = specSize | View.MEASURED_STATE_TOO_SMALL;
                }
                else
                {
                    result = desiredSize;
                }
                break;
            case MeasureSpec.EXACTLY :
            default :
                result = specSize;
                break;
        }
        return result;
    }

    /**
     * Takes the shorter side, caps it at the converted maximum and only then raises it to the
     * converted minimum, so the minimum wins. If the shorter side is 200 px and the minimum
     * converts to 312 px, the square is 312 px and spills past the view.
     */
    private void setCircleCircumference() {
        if (m_drawableWidth > m_drawableHeight) {
            m_circumference = Math.min(m_drawableHeight, DPPXConverter.getPXFromDP(MAXIMUM_CIRCUMFERENCE));
        }
        else {
            m_circumference = Math.min(m_drawableWidth, DPPXConverter.getPXFromDP(MAXIMUM_CIRCUMFERENCE));
        }

        //ensure circle isn't tiny
        m_circumference = Math.max(m_circumference, DPPXConverter.getPXFromDP(MINIMUM_CIRCUMFERENCE));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Paints are reapplied on each draw because they are shared static objects and the inner
        // colour follows the current state, whose getColor is a colour resource id.
        s_outerPaint.setStyle(Paint.Style.FILL);
        s_outerPaint.setColor(ContextCompat.getColor(getContext(), R.color.dex_white));
        s_outerPaint.setAntiAlias(true);

        s_innerPaint.setAntiAlias(true);
        s_innerPaint.setColor(ContextCompat.getColor(getContext(), s_magGlassState.getColor()));
        s_innerPaint.setStyle(Paint.Style.FILL);

        super.onDraw(canvas);

        // The outer radius is 30% of the square side, so 360 gives 108; the inner circle is
        // smaller by the ring width, leaving the outer fill visible only as a ring.
        int outerRadius = (int)(0.30 * m_circumference);
        int circleRingWidth = DPPXConverter.getPXFromDP(2.85);
        int innerRadius = outerRadius - circleRingWidth;

        // Bitmaps go first so the circles are painted over their centre.
        drawBitmaps(canvas, s_magGlassState);

        canvas.drawCircle(m_drawableWidth /2, m_drawableHeight /2, outerRadius, s_outerPaint);
        canvas.drawCircle(m_drawableWidth /2, m_drawableHeight /2, innerRadius, s_innerPaint);
    }

    private void drawBitmaps(Canvas canvas, MagGlassState magGlassState)
    {
        // Zero arrows draws only the no-tip image. Any nonzero count draws the tipped glass plus
        // an overlay: one arrow for 1, two arrows for every other count, including negatives. All
        // images share one top-left offset, so they stack centred.
        if (magGlassState.getNumTrendArrows() != 0)
        {
            canvas.drawBitmap(BitmapLeaser.getMagWithTipBitmap(getResources(), R.drawable.magnifying_glass, m_circumference, m_circumference, true), (m_drawableWidth - m_circumference) / 2, (m_drawableHeight - m_circumference) / 2, null);
            if (magGlassState.getNumTrendArrows() == 1)
            {
                canvas.drawBitmap(BitmapLeaser.getOneArrowBitmap(getResources(), R.drawable.arrows1, m_circumference, m_circumference, true), (m_drawableWidth - m_circumference) / 2, (m_drawableHeight - m_circumference) / 2, null);
            }
            else
            {
                canvas.drawBitmap(BitmapLeaser.getTwoArrowsBitmap(getResources(), R.drawable.arrows2, m_circumference, m_circumference, true), (m_drawableWidth - m_circumference) / 2, (m_drawableHeight - m_circumference) / 2, null);
            }
        }
        else
        {
            canvas.drawBitmap(BitmapLeaser.getMagNoTipBitmap(getResources(), R.drawable.no_tip, m_circumference, m_circumference, true), (m_drawableWidth - m_circumference) / 2, (m_drawableHeight - m_circumference) / 2, null);
        }
    }

    /**
     * Replaces the state that every instance draws, and schedules a redraw.
     */
    public void setMagGlassState(MagGlassState magGlassState) {
        s_magGlassState = magGlassState;
        invalidate();
    }
}
