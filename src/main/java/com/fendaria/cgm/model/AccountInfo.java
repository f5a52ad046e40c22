package com.fendaria.cgm.model;

/**
 * The user's display name, user name and email as stored after the last account read. Values are
 * kept as given, including the "---" placeholders written when the read failed.
 */
public class AccountInfo
{
    private final String m_displayName;
    private final String m_userName;
    private final String m_email;

    public AccountInfo(String displayName, String userName, String email)
    {
        m_displayName = displayName;
        m_userName = userName;
        m_email = email;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }

    public String getUserName()
    {
        return m_userName;
    }

    public String getEmail()
    {
        return m_email;
    }
}
