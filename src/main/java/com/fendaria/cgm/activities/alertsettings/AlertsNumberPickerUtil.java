/*
 * Sets up the NumberPicker wheels of the alert dialogs. There is a master picker over an int or
 * mmol array. For int lists there is also a pair of slave pickers, a primary list and an alternate
 * list, shown one at a time. Every picker shows text labels over zero-based indices, so callers
 * read getValue() as an index into the array they passed. The master's change listener drives
 * slave visibility and locking through fields that configureSlave fills. The master value should
 * be stored first, because configureSlave reads it to choose the initial slave list. Divider
 * colours are changed by reflection on a private NumberPicker field.
 */
package com.fendaria.cgm.activities.alertsettings;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.NumberPicker;

import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.log.Log2;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Each instance holds the picker state of one dialog, and the anonymous listeners close over it,
 * so the activities create a fresh one per dialog.
 */
public class AlertsNumberPickerUtil {

    /**
     * Copied from configureSlave's Boolean argument; while false, the master listener never
     * touches the slave pickers.
     */
    private boolean m_limitedSlave = false;
    /**
     * True while the alternate slave picker is the visible one; set first from the master value in
     * configureSlave, then flipped by the master listener.
     */
    private boolean m_usingAlternates = false;

    private int     m_masterMaxValue = 0;
    private int     m_alternateIndicator = 0;
    /**
     * Selected master entry as a value from the array, not an index; a value of 0 makes
     * configureSlave start on the primary slave list.
     */
    private int     m_masterPickerValue = 0;
    private int     m_slavePickerValue = 0;

    private NumberPicker    m_slavePicker;
    private NumberPicker    m_slavePicker2;

    /**
     * The index mapping in configureSlave and syncSlaveValues treats the alternate list as offset
     * by two entries from this primary list.
     */
    private int[] m_slaveValues;
    private int[] m_slaveAlternateValues;

    /**
     * Replaces the picker's divider drawable with a solid colour taken from a colour resource; any
     * reflection or resource failure is logged as a warning and the picker keeps its default
     * divider.
     */
    public static void setDividerColor(final NumberPicker picker, final int colorId) {

        try {
            final ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(picker.getContext(), colorId));
            getDividerField().set(picker, colorDrawable);
        }
        catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException | NoSuchFieldException ex) {
            Log2.w("UserInterface", "Error changing number picker color", ex);
        }
    }

    private static Field getDividerField() throws NoSuchFieldException {

        // mSelectionDivider is a private field of the platform NumberPicker, so it is looked up by
        // name and made accessible; NoSuchFieldException goes up to setDividerColor.
        Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
        field.setAccessible(true);
        return field;
    }

    /**
     * Stores the current master value before configuring, so the matching entry is preselected and
     * a later configureSlave sees it.
     */
    public void configureMaster(View view, int id, int[] alertValues, int masterPickerValue){
        m_masterPickerValue = masterPickerValue;
        configureMaster(view, id, alertValues);
    }

    /**
     * Labels each entry with its number and preselects the last entry equal to
     * m_masterPickerValue, or index 0 if none matches.
     */
    public void configureMaster(View view, int id, int[] alertValues)
    {
        String[] values = new String[alertValues.length];
        int selectedIndex = 0;
        for (int i = 0; i < alertValues.length; i++){
            values[i] = String.valueOf(alertValues[i]);
            if (alertValues[i] == m_masterPickerValue) {
                selectedIndex = i;
            }
        }

        NumberPicker picker = getNumberPicker(view, id, alertValues.length - 1, values, selectedIndex);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The listener receives an index, so the stored master value is looked up in the
                // array captured by this closure.
                m_masterPickerValue = alertValues[newVal];
                if (m_limitedSlave) {
                    // newVal is an index: reaching m_masterMaxValue locks the alternate slave to
                    // its first entry, and any other index re-enables it with its full range.
                    if (newVal == m_masterMaxValue) {
                        configureSlavePicker(false);
                    } else {
                        configureSlavePicker(true);
                    }
                    // Example with m_alternateIndicator 2: moving the master to index 2 or higher
                    // swaps to the alternate picker; moving back to index 1 keeps the alternate
                    // picker, and only index 0 brings the primary one back.
                    if (newVal >= m_alternateIndicator && !m_usingAlternates) {
                        m_slavePicker.setVisibility(View.GONE);
                        m_slavePicker2.setVisibility(View.VISIBLE);
                        m_usingAlternates = true;
                    }
                    if (newVal < m_alternateIndicator && m_usingAlternates) {
                        if (newVal == 0) {
                            m_slavePicker.setVisibility(View.VISIBLE);
                            m_slavePicker2.setVisibility(View.GONE);
                            m_usingAlternates = false;
                        } else {
                            m_slavePicker.setVisibility(View.GONE);
                            m_slavePicker2.setVisibility(View.VISIBLE);
                            m_usingAlternates = true;
                        }
                    }
                }
            }
        });

        setDividerColor(picker, R.color.dex_dark_blue);
    }

    /**
     * Labels use one decimal in the default locale, and the selection is matched within 0.001 to
     * allow for rounding in converted values, with index 0 when nothing matches; no listener is
     * set, so this master never drives slave pickers.
     */
    public void configureMasterMmol(View view, int id, double[] mmolValues, double selectedValue) {
        String[] mmolLabels = new String[mmolValues.length];
        int selectedIndex = 0;
        for (int i = 0; i < mmolValues.length; i++) {
            mmolLabels[i] = String.format(Locale.getDefault(), "%.1f", mmolValues[i]);
            if (Math.abs(mmolValues[i] - selectedValue) < 0.001) {
                selectedIndex = i;
            }
        }

        NumberPicker picker = getNumberPicker(view, id, mmolValues.length - 1, mmolLabels, selectedIndex);

        setDividerColor(picker, R.color.dex_dark_blue);
    }

    /**
     * The picker value is an index from 0 to maxValue shown through the label array, so values
     * must hold at least maxValue + 1 labels; descendant focus is blocked, so the inner text field
     * cannot be edited by typing.
     */
    private NumberPicker getNumberPicker(View view, int id, int maxValue, String[] values, int selectedValue) {
        NumberPicker picker = view.findViewById(id);

        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setDisplayedValues(values);
        picker.setValue(selectedValue);
        return picker;
    }

    /**
     * Enables or locks the alternate slave: true restores its full range, false shrinks it to the
     * single first entry.
     */
    private void configureSlavePicker(boolean b){
        // Records whether the picker was disabled before this call; if so, both slave pickers are
        // moved back to their first entry after the range change.
        boolean s = !m_slavePicker2.isEnabled();
        m_slavePicker2.setEnabled(b);
        if (b){
            m_slavePicker2.setMaxValue(m_slaveAlternateValues.length - 1);
        } else {
            m_slavePicker2.setMaxValue(0);
        }
        m_slavePicker2.setWrapSelectorWheel(false);
        m_slavePicker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (s) {
            m_slavePicker2.setValue(1);
            m_slavePicker2.setValue(0);
            m_slavePicker.setValue(0);
        }
    }

    public void configureSlave(View view, int id, int id2, int[] alertValues, Boolean b, int masterMaxValue, int slavePickerValue, int alternateIndicator, int[] alternateValues){
        // Values of 60 or more are reduced modulo 60, so 90 is matched as 30 when choosing the
        // initial slave entry.
        if (slavePickerValue >= 60){
            m_slavePickerValue = slavePickerValue % 60;
        } else {
            m_slavePickerValue = slavePickerValue;
        }
        m_slaveValues = alertValues;
        m_alternateIndicator = alternateIndicator;
        m_slaveAlternateValues = alternateValues;
        // isSnooze is passed as true, so the matched index is used as is in both lists.
        configureSlave(view, id, id2, b, masterMaxValue, true);
    }

    /**
     * Reads m_masterPickerValue, so the master value must be stored before this runs for the
     * initial list and locking to be right.
     */
    private void configureSlave(View view, int id, int id2, Boolean b, int masterMaxValue, boolean isSnooze){
        // Configuring ALERT Two slaves
        m_limitedSlave = b;
        m_masterMaxValue = masterMaxValue;
        if (m_masterPickerValue == 0){
            m_usingAlternates = false;
        } else {
            m_usingAlternates = true;
        }
        //region SETUP

        m_slavePicker = view.findViewById(id);
            m_slavePicker.setMinValue(0);
            m_slavePicker.setMaxValue(m_slaveValues.length - 1);

        m_slavePicker2 = view.findViewById(id2);
            m_slavePicker2.setMinValue(0);
            m_slavePicker2.setMaxValue(m_slaveAlternateValues.length - 1);

        if (m_usingAlternates){
            m_slavePicker.setVisibility(View.GONE);
            m_slavePicker2.setVisibility(View.VISIBLE);
        } else {
            m_slavePicker.setVisibility(View.VISIBLE);
            m_slavePicker2.setVisibility(View.GONE);
        }

        String[] valSlave = new String[m_slaveValues.length];
        int valueToDisplay = 0;
        for (int i = 0; i < m_slaveValues.length; i++) {
            valSlave[i] = String.valueOf(m_slaveValues[i]);
            // If several entries match, the last one wins. Without alternates or snooze, a match
            // at index 3 shows index 1 here and index 5 in the alternate list below; a match at
            // index 0 stays at 0.
            if (m_slaveValues[i] == m_slavePickerValue) {
                // the two lists are offset by two entries
                if(m_usingAlternates || isSnooze){
                    valueToDisplay = i;
                } else if (i == 0) {
                    valueToDisplay = 0;
                } else {
                    valueToDisplay = i - 2;
                }
            }
        }

        String[] valAlternate = new String[m_slaveAlternateValues.length];
        int altToDisplay = 0;
        for (int i = 0; i < m_slaveAlternateValues.length; i++) {
            valAlternate[i] = String.valueOf(m_slaveAlternateValues[i]);
            if (m_slaveAlternateValues[i] == m_slavePickerValue){
                // the two lists are offset by two entries
                if (m_usingAlternates || isSnooze){
                    altToDisplay = i;
                } else if (i == 0) {
                    altToDisplay = 0;
                } else {
                    altToDisplay = i + 2;
                }
            }
        }

        // When the master already sits at its maximum, the alternate picker is locked before its
        // value is set, so NumberPicker keeps altToDisplay inside the single-entry range.
        if (m_masterPickerValue == m_masterMaxValue){
            configureSlavePicker(false);
        }

        m_slavePicker.setValue(valueToDisplay);
        m_slavePicker.setDisplayedValues(valSlave);
        m_slavePicker.setWrapSelectorWheel(false);
        m_slavePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        m_slavePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // keep both slave pickers in sync
                if (m_slaveValues.length != m_slaveAlternateValues.length) {
                    // Only lists of different length are synced; with equal lengths the two
                    // pickers move independently.
                    syncSlaveValues(newVal);
                }
            }
        });

        m_slavePicker2.setValue(altToDisplay);
        m_slavePicker2.setDisplayedValues(valAlternate);
        m_slavePicker2.setWrapSelectorWheel(false);
        m_slavePicker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        m_slavePicker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // keep both slave pickers in sync
                if (m_slaveValues.length != m_slaveAlternateValues.length){
                    syncSlaveValues(newVal);
                }
            }
        });

        // With a single-value list, lock the slave picker while the master is at its maximum
        if (m_slaveValues.length == 1 || m_slaveAlternateValues.length == 1) {
            // m_masterPickerValue is compared with m_masterMaxValue: when they are equal, the
            // primary picker is disabled and held at its first entry; otherwise its full range is
            // restored.
            if (m_masterPickerValue == m_masterMaxValue){
                m_slavePicker.setEnabled(false);
                m_slavePicker.setMaxValue(0);
            } else {
                m_slavePicker.setEnabled(true);
                m_slavePicker.setMaxValue(m_slaveValues.length - 1);
            }
        }

        // set divider lines color
        setDividerColor(m_slavePicker, R.color.dex_dark_blue);
        setDividerColor(m_slavePicker2, R.color.dex_dark_blue);

        //endregion
    }
    /**
     * newVal is read as an index into the primary list when the master value is 0, and into the
     * alternate list otherwise, whichever picker raised it. With master 0, primary index i moves
     * the alternate to i + 2, and 0 stays 0. Otherwise an alternate index above 2 moves the
     * primary to i - 2, and 1 or 2 move it to 0; for example, 4 gives 2.
     */
    private void syncSlaveValues(int newVal){
        if (m_masterPickerValue == 0){
            m_slavePickerValue = m_slaveValues[newVal];
            if (newVal != 0){
                newVal = newVal + 2;
            }
            m_slavePicker2.setValue(newVal);
        }
        else{
            // A one-entry alternate list is not synced back to the primary picker.
            if (m_slaveAlternateValues.length > 1){
                m_slavePickerValue = m_slaveAlternateValues[newVal];
                if (newVal > 2){
                    newVal = newVal - 2;
                }
                else{
                    newVal = 0;
                }
                m_slavePicker.setValue(newVal);
            }
        }
    }
}
