/*
 * Re-exports SwimLaneView's styleable attribute ids as package-level constants, so the view reads
 * its XML attributes through this one class.
 */
package com.fendaria.retrospective;

import com.fendaria.g6.region3.mmol.R;

/**
 * The styleable ids SwimLaneView reads its XML attributes with.
 */
final class StyleableResources
{
    static final int[] SwimLaneView = R.styleable.SwimLaneView;
    static final int SwimLaneView_title = R.styleable.SwimLaneView_title;
    static final int SwimLaneView_topLane = R.styleable.SwimLaneView_topLane;
    static final int SwimLaneView_stretchDrawableOverTime = R.styleable.SwimLaneView_stretchDrawableOverTime;

    private StyleableResources()
    {
    }
}
