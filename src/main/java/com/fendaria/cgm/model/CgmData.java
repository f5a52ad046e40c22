package com.fendaria.cgm.model;

import java.util.ArrayList;

/**
 * The glucose readings that the screens and data listeners are handed.
 */
public class CgmData
{
    private final ArrayList<Glucose> m_glucoseValues;

    public CgmData(ArrayList<Glucose> glucoseValues)
    {
        m_glucoseValues = glucoseValues;
    }

    public ArrayList<Glucose> getGlucoseValues()
    {
        return m_glucoseValues;
    }
}
