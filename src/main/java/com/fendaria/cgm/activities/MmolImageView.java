package com.fendaria.cgm.activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Helper for UI layouts that display mmol-specific assets.
 *
 * Shows the mg/dL image, or the mmol/L image with either a period or a comma as decimal separator,
 * depending on the current units and the default locale.
 */
public class MmolImageView  extends AppCompatImageView
{
    /**
     * All three IDs must be set in the layout. A missing attribute leaves -1, which getDrawable
     * cannot resolve.
     */
    private int m_mgdlDrawableID;
    private int m_mmolPeriodDrawableID;
    private int m_mmolCommaDrawableID;

    public MmolImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributeValues = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MmolImageView, 0, 0);


        try {
            // Read the drawable IDs for each unit and decimal separator variant.
            m_mgdlDrawableID = attributeValues.getResourceId(R.styleable.MmolImageView_mgdlImage, -1);
            m_mmolPeriodDrawableID = attributeValues.getResourceId(R.styleable.MmolImageView_mmolPeriodImage, -1);
            m_mmolCommaDrawableID = attributeValues.getResourceId(R.styleable.MmolImageView_mmolCommaImage, -1);
        }
        finally {
            // Values must be read before recycle, since the TypedArray cannot be used after it.
            attributeValues.recycle();
        }

        // The image is chosen once, at construction. A later setUsesMmol call does not update
        // views that already exist.
        if (MmolUtil.usesMmol()) {
            if (shouldUseCommaAsDecimalPoint()) {
                setImageDrawable(context.getDrawable(m_mmolCommaDrawableID));
            }
            else {
                setImageDrawable(context.getDrawable(m_mmolPeriodDrawableID));
            }
        }
        else { // must use mgdl
            setImageDrawable(context.getDrawable(m_mgdlDrawableID));
        }
    }

    /**
     * Determines whether the default locale uses a comma as the decimal separator.
     *
     * NOTE: THIS METHOD does not account for the current mgdl/mmol setting.
     *
     * @return true if the decimal separator of the default locale is a comma
     */
    private static boolean shouldUseCommaAsDecimalPoint() {
        // This uses the same "#0.0" pattern and default-locale symbols as MmolUtil, so the image's
        // separator matches formatted readings.
        DecimalFormat mgToMmolFormatter = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
        char decimalSeparator = mgToMmolFormatter.getDecimalFormatSymbols().getDecimalSeparator();
        return String.valueOf(decimalSeparator).equals(",");
    }
}
