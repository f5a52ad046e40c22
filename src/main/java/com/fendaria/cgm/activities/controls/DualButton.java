/*
 * Compound control that inflates a layout with a positive and a negative button and sets both up
 * from XML attributes. The constructor copies the attributes into fields first, and inflate() then
 * applies them, so the fields must be filled before inflating. After construction, the public
 * setters work on the two cached Button references to change the click handlers, text, text colour
 * and background at runtime.
 */
package com.fendaria.cgm.activities.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fendaria.cgm.activities.R;

public class DualButton extends LinearLayout
{
    private String m_textPositive;
    private String m_textNegative;

    private String m_onClickPositive;
    private String m_onClickNegative;

    private boolean m_hideNegative;
    private boolean m_hidePositive;
    /**
     * Set when the negative text is missing or empty, or when its handler name is missing; the
     * negative button is then left unclickable.
     */
    private boolean m_noNegative;

    /**
     * Resource id names, resolved at inflate time, that replace the buttons' layout ids.
     */
    private String m_positiveAppiumID;
    private String m_negativeAppiumID;

    private Button m_positiveButton;
    private Button m_negativeButton;


    public DualButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The zero arguments mean no default style attribute and no default style resource, so
        // values come only from the XML attributes and the theme.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DualButton, 0, 0);

        try {
            m_textPositive = ta.getString(R.styleable.DualButton_textPositive);
            m_textNegative = ta.getString(R.styleable.DualButton_textNegative);
            m_onClickPositive = ta.getString(R.styleable.DualButton_onClickPositive);
            m_onClickNegative = ta.getString(R.styleable.DualButton_onClickNegative);
            m_hideNegative = ta.getBoolean(R.styleable.DualButton_hideNegative, false);
            m_hidePositive = ta.getBoolean(R.styleable.DualButton_hidePositive, false);
            m_positiveAppiumID = ta.getString(R.styleable.DualButton_positiveAppiumID);
            m_negativeAppiumID = ta.getString(R.styleable.DualButton_negativeAppiumID);

            // A negative button counts as present only when it has both non-empty text and a
            // handler name.
            if(m_textNegative == null || m_onClickNegative == null || m_textNegative.isEmpty()) m_noNegative = true;

        }
        finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            ta.recycle();
        }

        inflate(context);
    }

    private void inflate(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout's children are added to this LinearLayout, and
        // the returned view is this control itself.
        View v = inflater.inflate(R.layout.dual_button_control, this, true);

        m_positiveButton = v.findViewById(R.id.actualPositive);
        m_positiveButton.setText(m_textPositive);
        CustomViewUtil.assignOnClick(context, m_positiveButton, m_onClickPositive);

        m_negativeButton = v.findViewById(R.id.actualNegative);
        m_negativeButton.setText(m_textNegative);
        // The negative button still gets its (possibly null) text, but it only gets a handler when
        // both text and handler name exist.
        if(m_noNegative){
            m_negativeButton.setClickable(false);
        }else{
            CustomViewUtil.assignOnClick(context, m_negativeButton, m_onClickNegative);
        }

        if(m_hideNegative) m_negativeButton.setVisibility(GONE);
        if(m_hidePositive) m_positiveButton.setVisibility(GONE);


        //Used for Appium tests
        Context ctx = getContext();
        String packName = ctx.getPackageName();

        // getIdentifier resolves the name among this app's "id" resources, and the button then
        // takes that id. The setters below still work afterwards because they use the cached
        // references rather than looking the buttons up by id.
        if (m_positiveAppiumID != null){
            int id1 = v.getResources().getIdentifier(m_positiveAppiumID, "id", packName);

            m_positiveButton.setId(id1);
        }

        if (m_negativeAppiumID != null){
            int id2 = v.getResources().getIdentifier(m_negativeAppiumID, "id", packName);

            m_negativeButton.setId(id2);
        }
    }

    /**
     * The boxed Boolean is unboxed when passed to setClickable.
     */
    public void setPositiveClickState(Boolean state){
        m_positiveButton.setClickable(state);
    }

    public void setOnPositiveClick(OnClickListener onClick) {
        CustomViewUtil.assignOnClick(m_positiveButton, onClick);
    }

    /**
     * and_id is a string resource id, resolved through the view's context.
     */
    public void setPositiveButtonText(int and_id){
        m_positiveButton.setText( getContext().getString(and_id));
    }

    /**
     * and_id is a colour resource id, resolved through ContextCompat.
     */
    public void setPositiveButtonTextColor(int and_id){
        m_positiveButton.setTextColor(ContextCompat.getColor(getContext(),and_id));
    }

    /**
     * and_id is a drawable resource id, which replaces the button's whole background.
     */
    public void setPositiveButtonColor(int and_id){
        m_positiveButton.setBackground(getContext().getDrawable(and_id));
    }

    public void setOnNegativeClick(OnClickListener onClick) {
        CustomViewUtil.assignOnClick(m_negativeButton, onClick);
    }

    public void setNegativeButtonText(int and_id){
        m_negativeButton.setText( getContext().getString(and_id));
    }
}
