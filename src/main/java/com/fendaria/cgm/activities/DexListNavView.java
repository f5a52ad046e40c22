/*
 * A list row for navigation screens. The constructor reads a title, end text, right text, start
 * icon and two optional test-automation id names from the DexListView styleable, and also whether
 * android:onClick was set. It then inflates the row layout into itself and fills it in. An absent
 * or empty text hides its view, and a zero icon hides the icon. After construction, the public
 * setters change the icon, its size, the title style and the end text on child views found during
 * inflation, so they depend on the constructor having run.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DexListNavView extends LinearLayout {
    private ImageView m_startIconView;
    private TextView m_titleTextView;
    private TextView m_endTextView;
    /**
     * True when the XML gives a non-empty android:onClick; it is fixed at construction and only
     * read while inflating.
     */
    private final boolean m_isOnClickAssigned;

    public DexListNavView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources.Theme theme = context.getTheme();

        String title;
        String endText;
        String rightText;
        int startIcon;
        String titleTextViewAppiumId;
        String endTextViewAppiumId;
        // Both typed arrays must be recycled, hence the try/finally blocks; an attribute left out
        // of the XML reads as null, or as 0 for the icon.
        TypedArray attributes = theme.obtainStyledAttributes(attrs, R.styleable.DexListView, 0, 0);
        try {
            title = attributes.getString(R.styleable.DexListView_listTitle);
            endText = attributes.getString(R.styleable.DexListView_listEndText);
            rightText = attributes.getString(R.styleable.DexListView_listRightText);
            startIcon = attributes.getResourceId(R.styleable.DexListView_listStartIcon, 0);
            titleTextViewAppiumId = attributes.getString(R.styleable.DexListView_titleAppiumID);
            endTextViewAppiumId = attributes.getString(R.styleable.DexListView_endTextAppiumID);
        } finally {
            attributes.recycle();
        }

        // android:onClick is not part of the custom styleable, so it is read through a one-element
        // attribute array whose index 0 is that attribute.
        TypedArray onClickAttr = context.getTheme().obtainStyledAttributes(attrs, new int[]{android.R.attr.onClick}, 0, 0);
        try {
            String onClickValue = onClickAttr.getString(0);
            m_isOnClickAssigned = (onClickValue != null && !onClickValue.isEmpty());
        } finally {
            onClickAttr.recycle();
        }

        // Runs only after m_isOnClickAssigned is set, because inflate reads it.
        inflate(context, title, endText, rightText, startIcon, titleTextViewAppiumId, endTextViewAppiumId);
    }

    private void inflate(Context context, String title, String endText, String rightText, int startIcon,
                         @Nullable String titleTextViewAppiumId, @Nullable String endTextViewAppiumId) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's views become children of this row, and the returned
        // view is this row itself.
        View view = inflater.inflate(R.layout.dex_list_navigation_view, this, true);

        m_titleTextView = view.findViewById(R.id.dex_list_title);
        m_titleTextView.setText(title);

        m_endTextView = view.findViewById(R.id.dex_list_end_text);
        m_endTextView.setText(endText);

        TextView rightTextView = view.findViewById(R.id.dex_list_right_text);
        rightTextView.setText(rightText);
        rightTextView.setAllCaps(false);

        m_startIconView = this.findViewById(R.id.dex_list_left_icon);

        // True when there is no end text, so a null or empty value hides the view and any other
        // value shows it.
        boolean endTextExists = endText == null || endText.isEmpty();
        m_endTextView.setVisibility(endTextExists ? GONE : VISIBLE);

        boolean rightTextExists = rightText == null || rightText.isEmpty();
        rightTextView.setVisibility(rightTextExists ? GONE : VISIBLE);

        // 0 is the default from getResourceId when no icon is given, and in that case the icon
        // view is removed from layout.
        if (startIcon != 0) {
            m_startIconView.setImageDrawable(this.getResources().getDrawable(startIcon, null));
            m_startIconView.setVisibility(VISIBLE);
        } else {
            m_startIconView.setVisibility(GONE);
        }

        // Without an XML onClick handler the row is still made clickable, so it takes touches
        // itself.
        if (!m_isOnClickAssigned) {
            view.setClickable(true);
        }

        // Each optional id name is looked up as an "id" resource of this package and replaces the
        // child's id; getIdentifier returns 0 for an unknown name, which stops construction with
        // an exception. After the swap, findViewById with the layout id no longer finds that
        // child, so the fields hold the references.
        String packageName = this.getContext().getPackageName();
        if (titleTextViewAppiumId != null) {
            int resId = context.getResources().getIdentifier(titleTextViewAppiumId, "id", packageName);
            if (resId > 0) {
                m_titleTextView.setId(resId);
            } else {
                throw new IllegalArgumentException("ID not found: " + titleTextViewAppiumId);
            }
        }

        if (endTextViewAppiumId != null) {
            int resId = context.getResources().getIdentifier(endTextViewAppiumId, "id", packageName);
            if (resId > 0) {
                m_endTextView.setId(resId);
            } else {
                throw new IllegalArgumentException("ID not found: " + endTextViewAppiumId);
            }
        }
    }

    /**
     * Shows the icon even if it was hidden at construction for lack of a start icon.
     */
    public void setStartImage(int resource) {
        m_startIconView.setVisibility(VISIBLE);
        m_startIconView.setImageResource(resource);
    }

    /**
     * Converts dp to pixels with the display density, rounding to nearest: 24 dp at density 2.75
     * gives 24 * 2.75 + 0.5 = 66.5, cast to 66 pixels. Height comes first in the parameters.
     */
    public void setStartImageSize(int heightDp, int widthDp) {
        ViewGroup.LayoutParams layoutParams = m_startIconView.getLayoutParams();
        final float scale = this.getResources().getDisplayMetrics().density;
        layoutParams.width = (int) (widthDp * scale + 0.5);
        layoutParams.height = (int) (heightDp * scale + 0.5);
        m_startIconView.setLayoutParams(layoutParams);
    }

    /**
     * The value is applied in density-independent units.
     */
    public void setTitleTextSize(float scaledPixels) {
        m_titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scaledPixels);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it against this view's context.
     */
    public void setTitleTextColor(int resId) {
        m_titleTextView.setTextColor(ContextCompat.getColor(this.getContext(), resId));
    }

    /**
     * Unlike the constructor, this shows the end view even when the text is null or empty.
     */
    public void setEndText(String text) {
        m_endTextView.setVisibility(VISIBLE);
        m_endTextView.setText(text);
    }

    public void setEndTextColor(int resId) {
        m_endTextView.setTextColor(ContextCompat.getColor(this.getContext(), resId));
    }

    /**
     * A row whose end text was never set returns an empty string.
     */
    public String getEndText() {
        return m_endTextView.getText().toString();
    }
}
