/*
 * Builds a toolbar with a back button and a title from XML attributes. The constructor reads two
 * optional id-name attributes and the standard title attribute, then inflates the
 * back_button_toolbar layout into this view. Inflation makes the back button call onBackPressed on
 * the hosting activity with a slide animation, sets the title text and color, and caches the back
 * button and title views. setBackButtonVisible, setTitle and getTitle use those cached fields, so
 * they rely on the constructor having run.
 */
package com.fendaria.cgm.activities.controls;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendaria.cgm.activities.R;

public class DexBackButtonToolbar extends LinearLayout {

    public DexBackButtonToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DexBackButtonToolbar,
                0, 0);

        // The finally block recycles the TypedArray even if reading an attribute throws.
        try {
            m_navigationIconAppiumID = a.getString(R.styleable.DexBackButtonToolbar_navigationIconAppiumID);
            m_titleTextAppiumID = a.getString(R.styleable.DexBackButtonToolbar_titleTextAppiumID);
        } finally {
            a.recycle();
        }

        String titleText = getTitleText(context, attrs);
        inflate(context, titleText);
    }

    private String getTitleText(Context context, AttributeSet attrs) {
        // The framework title attribute is read on its own because it is not part of the custom
        // styleable. Index 0 is the only entry in the requested array, and the result is null when
        // the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.title});

        try {
            CharSequence text = a.getText(0);
            return text != null ? text.toString() : null;
        } finally {
            a.recycle();
        }
    }

    private void inflate(Context context, String titleText) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addressCardInnerLayoutView = inflater.inflate(R.layout.back_button_toolbar, this, true);

        // This must run after inflation, because id_back exists only once the layout is attached.
        setTransationAnimation(R.anim.slide_in_left, R.anim.slide_out_right);

        TextView title = findViewById(R.id.id_navigation_title);
        title.setText(titleText);
        title.setTextColor(ContextCompat.getColor(getContext(), R.color.dex_dark_gray));

        setupAppiumIDs(addressCardInnerLayoutView);
    }

    /**
     * Both views are cached before their ids are replaced. Afterwards, findViewById with id_back
     * or id_navigation_title may no longer find them, which is why inflate sets the title first.
     */
    private void setupAppiumIDs(View addressCardInnerLayoutView)
    {
        View appiumBackButton = addressCardInnerLayoutView.findViewById(R.id.id_back);
        m_backButton = appiumBackButton;
        if(m_navigationIconAppiumID != null) {
            appiumBackButton.setId(getResources().getIdentifier(m_navigationIconAppiumID, "id", getContext().getPackageName()));
        }

        View appiumTitleText = addressCardInnerLayoutView.findViewById(R.id.id_navigation_title);
        m_titleView = (TextView) appiumTitleText;
        if(m_titleTextAppiumID != null) {
            appiumTitleText.setId(getResources().getIdentifier(m_titleTextAppiumID, "id", getContext().getPackageName()));
        }
    }

    public void setBackButtonVisible(boolean visible) {
        m_backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTransationAnimation(final int enterAnimation, final int exitAnimation) {
        View back = findViewById(R.id.id_back);
        back.setOnClickListener(view -> {
            Activity activity = getActivity();

            // Ignores a tap made while the activity is already finishing or destroyed.
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                activity.onBackPressed();
                // Called after onBackPressed so the animation applies to the transition that call
                // starts.
                activity.overridePendingTransition(enterAnimation, exitAnimation);
            }
        });
    }

    /**
     * Unwraps ContextWrapper layers, since the view's context may wrap the activity rather than be
     * it. Throws when no Activity is found in the chain.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new RuntimeException();
    }

    public void setTitle(String title) {
        m_titleView.setText(title);
    }

    public String getTitle() {
        return m_titleView.getText().toString();
    }

    private String m_navigationIconAppiumID;
    private String m_titleTextAppiumID;
    private View m_backButton;
    private TextView m_titleView;
}
