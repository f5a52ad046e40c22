/*
 * Extends AppCompatEditText so that every filter list given to it also gets a filter that strips ;
 * : " ` \ / < > from inserted text, and so that it ignores selection indexes past the end of the
 * text.
 */
package com.fendaria.cgm.activities.controls;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.Arrays;

public class DexEditText extends AppCompatEditText {
    private static final String INVALID_CHARACTERS = ";:\"`\\/<>";
    /**
     * The filter returns the inserted text with every listed character removed, so typing or
     * pasting "a;b" inserts "ab"; when the source carries spans, a new SpannableString is built so
     * the spans are copied over.
     */
    private static final InputFilter SQL_INJECTION_FILTER = (source, start, end, dest, dstart, dend) -> {
        String sourceString = source.toString();

        for (char currentChar : INVALID_CHARACTERS.toCharArray()) {
            sourceString = sourceString.replace(Character.toString(currentChar), "");
        }

        if (source instanceof Spanned) {
            final SpannableString resultSpannableString = new SpannableString(sourceString);
            TextUtils.copySpansFrom((Spanned) source, start, sourceString.length(), null, resultSpannableString, 0);

            return resultSpannableString;
        } else {
            return sourceString;
        }
    };

    public DexEditText(final Context context) {
        super(context);
    }

    public DexEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setFilters(InputFilter[] inputFilters) {
        // The caller's filters are kept in their order, and the stripping filter runs last, after
        // all of them.
        final InputFilter[] newInputFilters = Arrays.copyOf(inputFilters, inputFilters.length + 1);

        newInputFilters[newInputFilters.length - 1] = SQL_INJECTION_FILTER;

        super.setFilters(newInputFilters);
    }

    @Override
    public void setSelection(int index) {
        // An index past the text length is ignored.
        if (index > this.getText().toString().length()) {
            return;
        }

        super.setSelection(index);
    }
}
