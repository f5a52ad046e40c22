/*
 * Restricts an edit field to a number with at most a given count of digits before and after a
 * point or comma.
 */
package com.fendaria.cgm.activities;

import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter
{
    private final Pattern m_pattern;

    public DecimalDigitsInputFilter(int numKeypadDigitsBeforeDecimal, int numKeypadDigitsAfterDecimal)
    {
        m_pattern = Pattern.compile(String.format("[0-9]{1,%d}+([,.][0-9]{0,%d})?", numKeypadDigitsBeforeDecimal, numKeypadDigitsAfterDecimal));
    }

    @Override
    @Nullable
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // Builds the text as it would read after the edit. Returning null keeps the edit, and
        // returning an empty string drops it. For example, with limits 3 and 1, 12.5 passes but
        // 12.55 is refused. An edit that would leave the field empty is refused too, because the
        // pattern needs at least one digit.
        CharSequence subsequence = TextUtils.concat(dest.subSequence(0, dstart), source.subSequence(start, end), dest.subSequence(dend, dest.length()));
        return m_pattern.matcher(subsequence).matches() ? null : "";
    }
}
