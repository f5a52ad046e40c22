/*
 * Holds the invitation being built across the invite screens in one process-wide instance. Screens
 * write the name, email, trend access and per-alert settings through the setters, and
 * createFollower copies all of it into a Follower. Fields start at fixed defaults, and
 * clearInstance discards them so the next getInstance starts over. No Data has no threshold and
 * urgent low has no delay, and the setters throw when asked for those pairs.
 */
package com.fendaria.cgm.activities.share;

import com.fendaria.cgm.model.Follower;

public class FollowerInvitationData
{
    /**
     * The order matches the rows of the alert settings grid, from urgent low in row 0 to No Data
     * in row 3.
     */
    public enum AlertType
    {
        UrgentLow,
        Low,
        High,
        NoData
    }

    // Singleton holder.
    private static FollowerInvitationData s_instance = null;

    // Name and email address
    private String m_name;
    private String m_emailAddress;

    /**
     * Trend graph access is granted by default.
     */
    private boolean m_trendGraphAccess = true;

    // Urgent Low alert.
    private boolean m_urgentLowEnabled = true;
    /**
     * Thresholds are plain integers that the settings screen formats through MmolUtil; urgent low
     * starts enabled at 55, while the other alerts start disabled.
     */
    private int m_urgentLowThreshold = 55;

    // Low alert.
    private boolean m_lowEnabled = false;
    private int m_lowThreshold = 70;
    /**
     * Delays are in minutes: 30 for low, and 60 for high and No Data.
     */
    private int m_lowDelay = 30;

    // High alert.
    private boolean m_highEnabled = false;
    private int m_highThreshold = 200;
    private int m_highDelay = 60;

    // No Data alert.
    private boolean m_noDataEnabled = false;
    private int m_noDataDelay = 60;

    // Singleton access.
    public static FollowerInvitationData getInstance()
    {
        // The instance is created lazily on first use and reused until clearInstance runs.
        if (s_instance == null)
        {
            s_instance = new FollowerInvitationData();
        }

        return s_instance;
    }

    public static void clearInstance()
    {
        // After this, getInstance builds a new object with every field back at its default, so any
        // edits made so far are dropped.
        s_instance = null;
    }

    // Constructor.
    private FollowerInvitationData()
    {
    }

    public Follower createFollower()
    {
        // Each call builds a new Follower from the current field values, which are primitives and
        // strings, so later edits here do not change values already handed to an earlier builder.
        Follower.Builder builder = new Follower.Builder();
        builder.setName(m_name);
        builder.setEmail(m_emailAddress);
        builder.setHasTrendPermission(m_trendGraphAccess);

        builder.setUrgentLowEnabled(m_urgentLowEnabled);
        builder.setLowEnabled(m_lowEnabled);
        builder.setHighEnabled(m_highEnabled);
        builder.setNoDataEnabled(m_noDataEnabled);

        builder.setUrgentLowThreshold(m_urgentLowThreshold);
        builder.setLowThreshold(m_lowThreshold);
        builder.setHighThreshold(m_highThreshold);

        builder.setLowDelay(m_lowDelay);
        builder.setHighDelay(m_highDelay);
        builder.setNoDataDelay(m_noDataDelay);

        return builder.build();
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public void setEmailAddress(String emailAddress)
    {
        m_emailAddress = emailAddress;
    }

    public void setTrendGraphAccess(boolean trendGraphAccess)
    {
        m_trendGraphAccess = trendGraphAccess;
    }

    public void setAlertEnabled(AlertType alertType, boolean enabled)
    {
        switch (alertType)
        {
            case UrgentLow:
                m_urgentLowEnabled = enabled;
                break;

            case Low:
                m_lowEnabled = enabled;
                break;

            case High:
                m_highEnabled = enabled;
                break;

            case NoData:
                m_noDataEnabled = enabled;
                break;

            default:
                break;
        }
    }

    public void setAlertThreshold(AlertType alertType, int value)
    {
        switch (alertType)
        {
            case UrgentLow:
                m_urgentLowThreshold = value;
                break;

            case Low:
                m_lowThreshold = value;
                break;

            case High:
                m_highThreshold = value;
                break;

            case NoData:
                // No Data has no threshold field, so a threshold request for it throws instead of
                // being silently ignored.
                throw new IllegalArgumentException("Developer Error: " + this.getClass().getSimpleName() + ".setAlertThreshold() was given an AlertType without a threshold: " + alertType.name());

            default:
                break;
        }
    }

    public void setAlertDelay(AlertType alertType, int delay)
    {
        switch (alertType)
        {
            case UrgentLow:
                // Urgent low has no delay field, so a delay request for it throws.
                throw new IllegalArgumentException("Developer Error: " + this.getClass().getSimpleName() + ".setAlertDelay() was given an AlertType without a delay: " + alertType.name());

            case Low:
                m_lowDelay = delay;
                break;

            case High:
                m_highDelay = delay;
                break;

            case NoData:
                m_noDataDelay = delay;
                break;

            default:
                break;
        }
    }
}
