package com.fendaria.cgm.test.api;

/**
 * Which NumberPicker on the current screen to set, by index, and the displayed text to select.
 */
public class SelectNumberPickerValuePayload {
    private int m_numberPickerIndex;
    private String m_valueToSelect;

    public SelectNumberPickerValuePayload(int numberPickerIndex, String valueToSelect) {
        m_numberPickerIndex = numberPickerIndex;
        m_valueToSelect = valueToSelect;
    }

    public int getNumberPickerIndex() {
        return m_numberPickerIndex;
    }

    public String getValueToSelect() {
        return m_valueToSelect;
    }
}
