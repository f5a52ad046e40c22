/*
 * Draws a rotating green arc over a white disc as a loading spinner that redraws itself
 * continuously. onDraw advances the arc's start and length and rotates the canvas a further 4
 * degrees. It then paints the arc and the disc into a fresh bitmap, copies the bitmap onto the
 * rotated canvas and invalidates to schedule the next frame. The disc covers the middle of the
 * wedge the arc draws, leaving only a ring visible.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ProgressBarCircularIndeterminate extends RelativeLayout
{

    private static final int CIRCLE_LENGTH_ADDED_PER_UPDATE = 6;
    private static final int CIRCLE_ROTATION_PER_UPDATE = 4;
    private static final int MAX_ARC_LENGTH = 290;
    private static final int OUTER_CIRCLE_RADIUS = DPPXConverter.getPXFromDP(5);
    private static final int SPINNER_THICKNESS = DPPXConverter.getPXFromDP(4);
    private static final int SHADOW_THICKNESS = DPPXConverter.getPXFromDP(5);
    private static final int SPINNER_SIZE = DPPXConverter.getPXFromDP(65);
    /**
     * These paints belong to each instance. Constructor colors and
     * setInnerCirclePaint affect only this spinner.
     */
    private final Paint SPINNER_PAINT = new Paint();
    private final Paint INNER_CIRCLE_PAINT = new Paint();

    /**
     * Arc state in degrees: m_startOfCircle is where the current grow-and-shrink cycle began,
     * while m_arcStartAngle and m_arcLength describe the arc drawn this frame.
     */
    private int m_arcStartAngle = 0;
    private int m_arcLength = 1;
    private RectF m_ovalRectangle;
    private float m_currentRotation = 0f;
    private int m_startOfCircle = 0;
    private Canvas m_bitmapCanvas;
    private Context m_context;

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        super.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        m_context = context;
        initializeVariables();
        setMinimumHeight(SPINNER_SIZE);
        setMinimumWidth(SPINNER_SIZE);

    }

    private void initializeVariables()
    {
        SPINNER_PAINT.setColor(ContextCompat.getColor(m_context, R.color.dex_green));
        SPINNER_PAINT.setAntiAlias(true);

        INNER_CIRCLE_PAINT.setColor(ContextCompat.getColor(m_context, R.color.dex_white));
        INNER_CIRCLE_PAINT.setAntiAlias(true);

        m_bitmapCanvas = new Canvas();
        m_ovalRectangle = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawRotationAnimation(canvas);
        // Invalidating from onDraw keeps the animation running for as long as the view is drawn.
        invalidate();
    }

    private void drawRotationAnimation(Canvas canvas)
    {
        doAnimationMath();
        rotateCanvas(canvas);
        // A new bitmap the size of the canvas is made each frame, so the previous frame's arc is
        // not carried over.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        m_bitmapCanvas.setBitmap(bitmap);
        drawSpinnerArc();
        drawInnerCircle();
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    private void doAnimationMath()
    {
        // Traced from the initial values, the length grows 1, 7, ... 289 and reaches 295 on the
        // 49th frame, which at once moves the start by 6 and cuts the length back to 289. From
        // then on the start is past m_startOfCircle, so each frame the start advances 6 while the
        // length shrinks 6, keeping the arc's end fixed.
        if(m_arcStartAngle == m_startOfCircle)
            m_arcLength += CIRCLE_LENGTH_ADDED_PER_UPDATE;

        if(m_arcLength >= MAX_ARC_LENGTH || m_arcStartAngle > m_startOfCircle)
        {
            m_arcStartAngle += CIRCLE_LENGTH_ADDED_PER_UPDATE;
            m_arcLength -= CIRCLE_LENGTH_ADDED_PER_UPDATE;
        }

        // After 49 shrinking frames the start is 294 and the length is 1. Since 294 exceeds 0 +
        // 290, the cycle restarts from 294 with a fresh length of 1.
        if(m_arcStartAngle > m_startOfCircle + MAX_ARC_LENGTH)
        {
            m_startOfCircle = m_arcStartAngle;
            m_arcStartAngle = m_startOfCircle;
            m_arcLength = 1;
        }
    }

    private void rotateCanvas(Canvas canvas)
    {
        int xPivotPoint = getWidth() / 2;
        int yPivotPoint = getHeight() / 2;
        m_currentRotation += CIRCLE_ROTATION_PER_UPDATE;
        canvas.rotate(m_currentRotation, xPivotPoint, yPivotPoint);
    }

    private void drawSpinnerArc()
    {
        int ovalDimensions = OUTER_CIRCLE_RADIUS + SHADOW_THICKNESS;
        // The oval is inset by OUTER_CIRCLE_RADIUS + SHADOW_THICKNESS on every side, and the arc
        // is drawn with useCenter true, so it is a filled wedge rather than a stroke.
        m_ovalRectangle.set(ovalDimensions, ovalDimensions, getWidth() - ovalDimensions, getHeight() - ovalDimensions);
        m_bitmapCanvas.drawArc(m_ovalRectangle, m_arcStartAngle, m_arcLength, true, SPINNER_PAINT);
    }

    private void drawInnerCircle()
    {
        int xPivotPoint = getWidth() / 2;
        int yPivotPoint = getHeight() / 2;
        // For a square view this radius is the arc's radius minus SPINNER_THICKNESS, so the disc
        // leaves a visible ring of exactly that width.
        int circleRadius = xPivotPoint - SPINNER_THICKNESS - SHADOW_THICKNESS - OUTER_CIRCLE_RADIUS;
        m_bitmapCanvas.drawCircle(xPivotPoint, yPivotPoint, circleRadius, INNER_CIRCLE_PAINT);
    }
    /**
     * Takes a color int. The change applies to this spinner only.
     */
    public void setInnerCirclePaint(int backgroundColor)
    {
        INNER_CIRCLE_PAINT.setColor(backgroundColor);
        invalidate();
    }
}
