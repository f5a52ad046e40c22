package com.fendaria.cgm.activities.controls;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

/**
 * A TextView that shrinks its text until it fits the view. The size from the layout or from the
 * last setTextSize call is the largest size used; the text is made smaller, never larger, in
 * steps of one pixel down to MIN_TEXT_SIZE_SP. It refits when the text or the view's size changes.
 */
public class AutoFitTextView extends AppCompatTextView
{
    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * The largest text size in pixels. It is 0 while the TextView constructor runs, so the fitting
     * triggered from there is skipped.
     */
    private float m_maxTextSize;
    private TextPaint m_testPaint;
    /**
     * Set while this class applies a fitted size, so that size is not taken as the new maximum.
     */
    private boolean m_isFitting;

    public AutoFitTextView(Context context)
    {
        super(context);
        initialize();
    }

    public AutoFitTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize()
    {
        m_testPaint = new TextPaint();
        m_maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size)
    {
        super.setTextSize(unit, size);
        if (!m_isFitting)
        {
            m_maxTextSize = getTextSize();
            refitText();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width != oldWidth || height != oldHeight)
        {
            refitText();
        }
    }

    private void refitText()
    {
        // Nothing to fit before construction has finished or before the first layout.
        if (m_testPaint == null || m_maxTextSize <= 0)
        {
            return;
        }
        int availableWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (availableWidth <= 0)
        {
            return;
        }
        // A wrap_content height grows with the text, so only a fixed height limits it.
        int availableHeight = -1;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            availableHeight = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        }

        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        CharSequence text = getText();
        float textSize = m_maxTextSize;
        while (textSize > minTextSize && !fits(text, textSize, availableWidth, availableHeight))
        {
            textSize -= 1f;
        }

        if (textSize != getTextSize())
        {
            m_isFitting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(textSize, minTextSize));
            m_isFitting = false;
        }
    }

    /**
     * The text fits when no line is wider than the width, the line count stays within maxLines
     * (when set) and, for a fixed height, the lines are no taller than that height.
     */
    private boolean fits(CharSequence text, float textSize, int availableWidth, int availableHeight)
    {
        m_testPaint.set(getPaint());
        m_testPaint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, m_testPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());

        int maxLines = getMaxLines();
        if (maxLines > 0 && layout.getLineCount() > maxLines)
        {
            return false;
        }
        if (availableHeight > 0 && layout.getHeight() > availableHeight)
        {
            return false;
        }
        for (int line = 0; line < layout.getLineCount(); line++)
        {
            if (layout.getLineWidth(line) > availableWidth)
            {
                return false;
            }
        }
        return true;
    }
}
