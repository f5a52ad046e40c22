/*
 * Button with two visual states for a time-range choice. select() marks it as the current choice
 * with dark blue bold text and makes it unclickable, so tapping the active option again does
 * nothing. deselect() restores dark gray normal text and clickability.
 */
package com.fendaria.cgm.activities.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.fendaria.cgm.activities.R;

public class LandscapeTimeButton extends AppCompatButton {

	public LandscapeTimeButton(Context context) {
		super(context);
	}

	public LandscapeTimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LandscapeTimeButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void select() {
		setTextColor(ContextCompat.getColor(getContext(), R.color.dex_dark_blue));
		setTypeface(null, Typeface.BOLD);
		setClickable(false);
	}

	public void deselect() {
		setTextColor(ContextCompat.getColor(getContext(), R.color.dex_dark_gray));
		setTypeface(null, Typeface.NORMAL);
		setClickable(true);
	}
}
