package com.fendaria.cgm.model;

import com.fendaria.cgm.contract.KeyValueContract;

/**
 * One setting of the key-value table; the key is unique, so writing a key again replaces it.
 */
public class KeyValuePair
{
    @DatabasePrimaryKey
    @DatabaseColumn(KeyValueContract.COLUMN_KEY)
    private String m_key;

    @DatabaseColumn(KeyValueContract.COLUMN_VALUE)
    private String m_value;

    /**
     * <p>For internal use only !</p>
     */
    private KeyValuePair()
    {
    }

    public KeyValuePair(String key, String value)
    {
        m_key = key;
        m_value = value;
    }

    public String getValue()
    {
        return m_value;
    }
}
