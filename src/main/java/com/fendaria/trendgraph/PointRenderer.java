/*
 * Defines how one graph point is drawn at a canvas position and radius.
 */
package com.fendaria.trendgraph;

import android.graphics.Canvas;

public interface PointRenderer
{
	void render(PointRenderer handler, Canvas canvas, float xPos, float yPos, float radius);
}
