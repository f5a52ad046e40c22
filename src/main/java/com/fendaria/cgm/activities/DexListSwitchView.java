/*
 * A list row with a title, end text and a switch, built from the same DexListView attributes as
 * the navigation row. The constructor reads the attributes and inflates the switch layout into
 * itself. It can rename the three children to test-automation ids, and it makes a click anywhere
 * on the row flip the switch. The checked state lives only in the switch; the public methods read
 * it, set it, or replace its change listener.
 */
package com.fendaria.cgm.activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class DexListSwitchView extends LinearLayout {
    private TextView m_endTextView;
    private Switch m_switch;

    public DexListSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        String title;
        String endText;
        String titleTextViewAppiumId;
        String endTextViewAppiumId;
        String switchAppiumId;
        // Recycled in finally so the typed array is returned even if a read throws; absent
        // attributes read as null.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DexListView, 0, 0);
        try {
            title = attributes.getString(R.styleable.DexListView_listTitle);
            endText = attributes.getString(R.styleable.DexListView_listEndText);
            titleTextViewAppiumId = attributes.getString(R.styleable.DexListView_titleAppiumID);
            endTextViewAppiumId = attributes.getString(R.styleable.DexListView_endTextAppiumID);
            switchAppiumId = attributes.getString(R.styleable.DexListView_switchAppiumID);
        } finally {
            attributes.recycle();
        }
        inflate(context, title, endText, titleTextViewAppiumId, endTextViewAppiumId, switchAppiumId);

        // Registered after inflate because the toggle goes through m_switch, which inflate
        // assigns.
        setOnClickListener(view ->
                setSwitchChecked(!isSwitchChecked()));
    }

    private void inflate(Context context, String title, String endText, @Nullable String titleTextViewAppiumId,
                         @Nullable String endTextViewAppiumId, @Nullable String switchAppiumId) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the layout's children part of this row.
        View view = inflater.inflate(R.layout.dex_list_switch_view, this, true);

        TextView titleTextView = view.findViewById(R.id.dex_list_title);
        titleTextView.setText(title);

        m_endTextView = view.findViewById(R.id.dex_list_end_text);
        m_endTextView.setText(endText);

        m_switch = this.findViewById(R.id.dex_list_switch);
        // This default listener writes the new state back to the switch, which already holds it.
        // setSwitchCallback replaces it, because a CompoundButton keeps a single change listener.
        m_switch.setOnCheckedChangeListener((buttonView, isChecked) -> setSwitchChecked(isChecked));

        // getIdentifier returns 0 for an unknown name, so a misspelled id name in the XML throws
        // here and the row cannot be built.
        String packageName = this.getContext().getPackageName();
        if (titleTextViewAppiumId != null) {
            int resId = context.getResources().getIdentifier(titleTextViewAppiumId, "id", packageName);
            if(resId > 0) {
                titleTextView.setId(resId);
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

        if (switchAppiumId != null) {
            int resId = context.getResources().getIdentifier(switchAppiumId, "id", packageName);
            if (resId > 0) {
                m_switch.setId(resId);
            } else {
                throw new IllegalArgumentException("ID not found: " + switchAppiumId);
            }
        }
    }

    public boolean isSwitchChecked() {
        return m_switch.isChecked();
    }

    public void setSwitchChecked(boolean isChecked) {
        m_switch.setChecked(isChecked);
    }

    /**
     * Replaces the listener set in inflate; passing null leaves the switch with none.
     */
    public void setSwitchCallback(CompoundButton.OnCheckedChangeListener callback) {
        m_switch.setOnCheckedChangeListener(callback);
    }

    /**
     * Unlike the navigation row, this never changes the end view's visibility.
     */
    public void setEndText(String text) {
        m_endTextView.setText(text);
    }
}
