/*
 * A FrameLayout that claims every touch its children leave unhandled, so those touches stop here
 * instead of reaching views beneath it. In every other way it behaves as a plain FrameLayout.
 */
package com.fendaria.cgm.activities.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PullToRefreshFrameLayout extends FrameLayout {

    public PullToRefreshFrameLayout(Context context) {
        super(context);
    }

    public PullToRefreshFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true on ACTION_DOWN makes Android send the rest of that gesture to this view, yet
     * no click is ever performed, which is why the accessibility lint warning is suppressed.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Swallows every touch event that reaches this layout.
        return true;
    }
}
