package com.fendaria.cgm.model;

/**
 * The six-character serial number of a transmitter. The default id stands for "no transmitter
 * entered yet".
 */
public final class TransmitterId
{
    private static final String DEFAULT_ID = "000000";
    private static final int ID_LENGTH = 6;

    private final String m_id;

    public TransmitterId(String id)
    {
        m_id = id;
    }

    public static TransmitterId getDefaultId()
    {
        return new TransmitterId(DEFAULT_ID);
    }

    /**
     * An id is valid when it has six upper-case letters or digits and starts with the first
     * character that the product allows.
     */
    public static boolean isTransmitterIdValid(String id, char validFirstChar)
    {
        if (id == null || id.length() != ID_LENGTH || id.charAt(0) != validFirstChar)
        {
            return false;
        }
        for (char c : id.toCharArray())
        {
            if (!((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')))
            {
                return false;
            }
        }
        return true;
    }

    public boolean isDefaultTransmitterId()
    {
        return DEFAULT_ID.equals(m_id);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof TransmitterId && String.valueOf(m_id).equals(String.valueOf(((TransmitterId) o).m_id));
    }

    @Override
    public int hashCode()
    {
        return String.valueOf(m_id).hashCode();
    }

    @Override
    public String toString()
    {
        return m_id;
    }
}
