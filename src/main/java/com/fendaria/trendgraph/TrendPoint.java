/*
 * Immutable pairing of a time, an egv value and the PointRenderer that draws it. compareTo orders
 * points by time alone, so sorting puts the earliest first and equal times compare as 0.
 */
package com.fendaria.trendgraph;

final class TrendPoint implements Comparable {

    private final long time;

    private final int egv;

    private final PointRenderer renderer;

    public TrendPoint(long time, int egv, PointRenderer renderer) {
        this.time = time;
        this.egv = egv;
        this.renderer = renderer;
    }
    
    @Override
    public final int compareTo(Object another)
    {
        // The raw Comparable accepts any Object, so anything that is not a TrendPoint throws
        // ClassCastException here.
        TrendPoint other = (TrendPoint) another;
        return Long.compare(time, other.time);
    }

    public final long getTime()
    {
        return time;
    }
    
    public final int getEgv() {
        return egv;
    }

    public final PointRenderer getRenderer()
    {
        return renderer;
    }

}
