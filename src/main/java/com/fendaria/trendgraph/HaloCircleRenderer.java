/*
 * Draws a point as two concentric circles with separate paints: a halo at the radius plus
 * getPXFromDP(1.75f), then a fill at the radius minus getPXFromDP(.25f). The renderer argument is
 * not used.
 */
package com.fendaria.trendgraph;

import android.graphics.Canvas;
import android.graphics.Paint;

final class HaloCircleRenderer implements PointRenderer
{
    private final Paint haloPaint; // halo
    private final Paint fillPaint; // filled circle

    public HaloCircleRenderer(Paint haloPaint, Paint fillPaint)
    {
        this.haloPaint = haloPaint;
        this.fillPaint = fillPaint;
    }

    @Override
    public final void render(PointRenderer renderer, Canvas canvas, float xPos, float yPos, float radius)
    {
        final float haloRadius = radius + TrendGraphRenderer.getPXFromDP(1.75f);
        final float fillRadius = radius - TrendGraphRenderer.getPXFromDP(.25f);
        // The halo has to be drawn first because the fill painted over it covers its center,
        // leaving a ring as wide as the two offsets together.
        canvas.drawCircle(xPos, yPos, haloRadius, haloPaint);
        canvas.drawCircle(xPos, yPos, fillRadius, fillPaint);
    }
}
