package com.fendaria.cgm.activities.event_entry;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* A class to help set min and max values for an EditText. If string entered in EditText is outside of min and max, field reverts to previous entered value.
*
*  Parameters:
*       EditText: EditText to apply the watcher to.
*       min: Set the min value for number constraint.
*       max: Set the max value for number constraint. Rollback if string is > than max.
*       callback: Callback to communicate back to calling class when field is empty, or no longer empty.
*       insulinDose: When true, only the empty/not empty callbacks run; validation and range checks are skipped.
*
* */
public class RangeTextWatcher implements TextWatcher
{
    private EditText m_editText;
    private String m_previousValue;
    private boolean m_restoringPreviousValueFlag;
    private float m_min;
    private float m_max;
    /**
     * Starts true so the first non-empty text fires isNotEmpty. Callbacks fire only on a change
     * between empty and non-empty.
     */
    private boolean m_wasEmpty = true;
    private EditTextEmptyCallback m_callback;
    private boolean m_insulinDose; // When true, validation and range checks are skipped.


    public RangeTextWatcher (EditText _editText, float _min, float _max, EditTextEmptyCallback _callback, boolean _insulinDose)
    {
        m_editText = _editText;
        m_previousValue = "";
        m_restoringPreviousValueFlag = false;
        m_min = _min;
        m_max = _max;
        m_callback = _callback;
        m_insulinDose = _insulinDose;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    {
        // Saving a fallback value when restoring is not in progress
        if (!m_restoringPreviousValueFlag)
        {
            // Holds the text before each edit as the value to roll back to when validation or the
            // range check fails.
            m_previousValue = charSequence.toString();
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        final String currentTextInEditText = m_editText.getText().toString();

        // If textView no longer empty, call isNotEmpty.
        if (!currentTextInEditText.isEmpty() && m_wasEmpty)
        {
            m_callback.isNotEmpty();
            m_wasEmpty = false;
        }
        // If textView is empty, call isEmpty.
        else if (currentTextInEditText.isEmpty() && !m_wasEmpty)
        {
            m_callback.isEmpty();
            m_wasEmpty = true;
        }

        // Insulin dose fields still receive the empty and not-empty callbacks above before
        // returning.
        if (m_insulinDose)
        {
            return;
        }

        if (!m_restoringPreviousValueFlag)
        {
            // if incoming value is not valid rollback
            if (!isValid(currentTextInEditText))
            {
                // The flag makes the next text change, caused by setText in restorePreviousValue,
                // skip validation. The else branch below clears it.
                m_restoringPreviousValueFlag = true;
                restorePreviousValue();
            }

            // Check if number is within the range. If false, call restorePreviousValue.
            else if (!isNumberInRange(currentTextInEditText))
            {
                m_restoringPreviousValueFlag = true;
                restorePreviousValue();
            }
        }
        else
        {
            m_restoringPreviousValueFlag = false;
        }
    }

    private boolean isNumberInRange(String value)
    {
        // Const. String values.
        final String STRING_ZERO_PERIOD = "0.";
        final String STRING_ZERO = "0";
        final String STRING_COMMA = ",";
        final String STRING_PERIOD = ".";

        // Partial entries pass so the user can keep typing, for example "0." on the way to "0.5"
        // when min is 0.5. Bounds are inclusive: with max 10, "10" passes and "10.5" rolls back.
        if (!(value.equals(STRING_ZERO) || value.equals(STRING_ZERO_PERIOD) || value.equals(STRING_PERIOD) || value.equals(STRING_COMMA) || value.isEmpty()))
        {
            // Return true if less than max and more than min. A comma decimal separator is parsed as a period.
            return Float.valueOf(value.replace(',', '.')) >= m_min && Float.valueOf(value.replace(',', '.')) <= m_max;
        }
        else
        {
            // Disregard all cases where user is just entering a 0, a separator or empty string.
            return true;
        }
    }

    private void restorePreviousValue()
    {
        // Exceptions list of values not to restore.
        final String [] EXCEPTIONS = {"/", ";", ":", "\\", "*", "#", "\"", ">", "/*"};
        // When the whole text equals one of these, no rollback happens and the text stays as
        // typed.
        boolean isException = false;
        // Check exceptions list.
        for(int i = 0; i < EXCEPTIONS.length; i++)
        {
            if(m_editText.getText().toString().equals(EXCEPTIONS[i]))
            {
                isException = true;
                break;
            }
        }
        if(!isException)
        {
            // Clearing and then appending are two separate changes, and each passes through this
            // watcher again.
            m_editText.setText("");
            m_editText.append(m_previousValue);
        }
        else
        {
            // No text change follows, so nothing would clear the flag.
            m_restoringPreviousValueFlag = false;
        }
    }

    private boolean isValid(String input)
    {
        // Accepts digits with at most one decimal digit after a single period, a lone period, or
        // empty text. "12.5" matches and "12.55" does not. p2 is the same pattern with a comma.
        Pattern p1 = Pattern.compile("[0-9]*(\\.[0-9]?)?||(\\.)?");
        Pattern p2 = Pattern.compile("[0-9]*(,[0-9]?)?||(,)?");
        Matcher m1 = p1.matcher(input);
        Matcher m2 = p2.matcher(input);
        if (m1.matches() || m2.matches())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /* Interface implemented with class that is implementing RangeTextWatcher for the purpose of calling back to the calling class when a textview goes from being empty to not being empty, and vice versa.
    * */
    public interface EditTextEmptyCallback
    {
        void isNotEmpty();
        void isEmpty();
    }
}
