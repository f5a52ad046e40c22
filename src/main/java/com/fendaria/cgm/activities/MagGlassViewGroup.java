/*
 * Wraps an inflated layout holding the compass view and two text views, and gives callers one
 * place to set the compass state, rotate it and fill in the glucose text. The inflated layout is
 * the only child, measured with the group's own specs and laid out over its full bounds.
 * rotateAndSetTrendRate animates the compass to an absolute angle and then fixes that angle as its
 * rotation. Call setMagGlassState before setEgvText, because the spoken description reads the
 * stored state.
 */
package com.fendaria.cgm.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.fendaria.cgm.activities.controls.AutoFitTextView;

public class MagGlassViewGroup extends ViewGroup {
    MagGlassCompass m_magGlassCompass;

    private AutoFitTextView m_egvText;
    private TextView m_unitText;
    private View m_magGlassViewGroupContents;
    private MagGlassState m_magGlassState;

    @SuppressLint("InflateParams")
    public MagGlassViewGroup (Context context, AttributeSet attrs){
        super (context, attrs, 0);

        // The group draws nothing itself; the inflated children do all drawing.
        setWillNotDraw(true);

        // inflate the magglass_viewgroup_contents layout, add it as this group's child and find its views
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and added by hand, so this group holds it as its single child.
        m_magGlassViewGroupContents = inflater.inflate(R.layout.magglass_viewgroup_contents, null);
        addView(m_magGlassViewGroupContents);

        m_magGlassCompass = m_magGlassViewGroupContents.findViewById(R.id.magGlassCompassView);
        m_egvText = m_magGlassViewGroupContents.findViewById(R.id.textViewEGV);
        m_unitText = m_magGlassViewGroupContents.findViewById(R.id.textViewEGVUnits);
        m_egvText.setTextColor(ContextCompat.getColor(context, R.color.dex_dark_gray));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child coordinates are relative to this group, so the child sits at 0,0 with the group's
        // width and height.
        m_magGlassViewGroupContents.layout(0,0,r-l,b-t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int desiredWidth = Math.max(getPaddingLeft() + getPaddingRight() + 1, getSuggestedMinimumWidth());
        int desiredHeight = Math.max(getPaddingBottom() + getPaddingTop() + 1, getSuggestedMinimumHeight());

        int resolvedWidth = resolveSizeAndState(desiredWidth, widthMeasureSpec);
        int resolvedHeight = resolveSizeAndState(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(resolvedWidth, resolvedHeight);

        // The child gets the original specs unchanged, not this group's resolved size.
        m_magGlassViewGroupContents.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * UNSPECIFIED keeps the desired size, AT_MOST keeps the smaller size and flags TOO_SMALL when
     * the spec is smaller, and any other mode takes the spec.
     */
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

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w,h,oldw,oldh);
        invalidate();
    }

    public void rotateAndSetTrendRate(final float rotationValue)
    {
        // The animation spans only the difference from the current rotation property: current 30
        // and target 90 turn the compass 60 degrees about its centre.
        float rotation = rotationValue - m_magGlassCompass.getRotation();
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, rotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimation.setDuration(750); // 3/4 of a second
        // Fill-after holds the final transform until the listener clears it, so the compass does
        // not snap back during the handover.
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation){}
            public void onAnimationRepeat(Animation animation){}
            // Clearing comes first because a held 60-degree transform on top of setRotation(90)
            // would show 150.
            public void onAnimationEnd(Animation animation) {
                //removeAnimation and clear it out before rotating.
                m_magGlassCompass.clearAnimation();
                setTrendRate(rotationValue);
            }
        });
        m_magGlassCompass.startAnimation(rotateAnimation);
    }

    public void setTrendRate(float angle)
    {
        m_magGlassCompass.setRotation(angle);
    }

    public void setMagGlassState(MagGlassState magGlassState) {
        m_magGlassState = magGlassState;
        // Kept here for the spoken description and forwarded to the compass, which stores it in
        // the static field shared by every compass.
        m_magGlassCompass.setMagGlassState(magGlassState);
    }

    public void setEgvTextColor(int color) {
        m_egvText.setTextColor(color);
    }

    public void setUnitTextColor(int color) {
        m_unitText.setTextColor(color);
    }

    public void setEgvTextSize(float size) {
        m_egvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setUnitText(String unitsText) {
        m_unitText.setText(unitsText);
    }

    /**
     * Shows text from a string resource instead of a number; the content description is left as it
     * was.
     */
    public void setSpecialGlucoseValueText(int resourceId) {
        m_egvText.setText(resourceId);
    }

    public void setEgvText(int glucoseValue)
    {
        // The pixel dimension is divided by density to get dp, truncated, and handed to MmolUtil
        // for formatting.
        int magGlassEgvSize = (int)((getResources().getDimension(R.dimen.magglass_egv_size)) / getResources().getDisplayMetrics().density);
        m_egvText.setText(MmolUtil.getDisplayGlucoseEgv(glucoseValue, magGlassEgvSize));

        String displayEgv = MmolUtil.getLocalizedEgv(glucoseValue);
        if (m_magGlassState != null) {
            // The angle is truncated to int, so 0.7 counts as 0 and takes the steady branch.
            String egvDescription = getEgvDescription(m_egvText, displayEgv, (int) m_magGlassState.getAngle(), m_magGlassState.getNumTrendArrows());
            m_egvText.setContentDescription(egvDescription);
        }
        else {
            m_egvText.setContentDescription(displayEgv);
        }
    }

    /**
     * Appends units to the value, then trend words for a nonzero angle: positive angles end with
     * the falling text, negative ones with rising. Angles up to 45 either way add slowly. Beyond
     * 45, rapidly is added only with two arrows, so 60 with one arrow gets neither. Angle 0 adds
     * steady only when arrows are shown.
     */
    private String getEgvDescription(View view, String displayEgv, int angle, int numTrendArrows)
    {
        Context context = view.getContext();
        StringBuilder egvDescription = new StringBuilder(displayEgv);

        egvDescription.append(context.getString(MmolUtil.getTalkBackUnits()));

        if (angle > 0) {
            egvDescription.append(context.getString(R.string.magglass_talkback_andis));

            if (angle > 45) {
                if (numTrendArrows == 2) {
                    egvDescription.append(context.getString(R.string.magglass_talkback_rapidly));
                }
            }
            else {
                egvDescription.append(context.getString(R.string.magglass_talkback_slowly));
            }

            egvDescription.append(context.getString(R.string.magglass_talkback_falling));
        }
        else if (angle < 0) {
            egvDescription.append(context.getString(R.string.magglass_talkback_andis));

            if (angle < -45) {
                if (numTrendArrows == 2) {
                    egvDescription.append(context.getString(R.string.magglass_talkback_rapidly));
                }
            }
            else {
                egvDescription.append(context.getString(R.string.magglass_talkback_slowly));
            }

            egvDescription.append(context.getString(R.string.magglass_talkback_rising));
        }
        else if (angle == 0 && numTrendArrows > 0) {
            egvDescription.append(context.getString(R.string.magglass_talkback_andis));
            egvDescription.append(context.getString(R.string.magglass_talkback_steady));
        }

        return egvDescription.toString();
    }
}
