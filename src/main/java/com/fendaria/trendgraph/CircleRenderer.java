package com.fendaria.trendgraph;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws one circle with a single paint. The paint's style decides fill or outline.
 */
class CircleRenderer implements PointRenderer
{
    /** Paint group for the overall circle. */
    private final Paint paint;

    CircleRenderer(Paint paint)
    {
        this.paint = paint;
    }

	@Override
	public void render(PointRenderer renderer, Canvas canvas, float xPos, float yPos, float radius)
	{
        // The renderer argument is not used here.
        canvas.drawCircle(xPos, yPos, radius, paint);
    }

    // package-level entry to the private constructor; the byte argument is ignored
    CircleRenderer(Paint paint, byte ignored)
    {
        this(paint);
    }

}
