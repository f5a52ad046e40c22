/*
 * Holds one follower as a database row: identity, subscription state, trend permission and alert
 * settings. Builder gathers the values, and build hands the builder to the private constructor,
 * which copies each field across and fills in a missing state. No Builder setter reaches the
 * record ID, so a built Follower has it null. The no-argument constructor leaves every field at
 * its Java default.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.FollowerState;

import java.util.UUID;

/**
 * A Share follower: who the follower is, the state of their subscription, whether they may see the
 * trend graph, and the alert settings they get. Thresholds are in mg/dL and delays in minutes.
 * Instances are immutable and made with Builder.
 */
public class Follower
{
    /**
     * Nothing in this class assigns this field and no getter returns it, so it is null on every
     * instance made by Builder.
     */
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    private Integer m_recordID;

    /**
     * Null when the builder's setContactID was never called. The same holds for the subscription
     * ID, name and email below.
     */
    @DatabaseColumn("contact_id")
    private UUID m_contactID;

    @DatabaseColumn("subscription_id")
    private UUID m_subscriptionID;

    @DatabaseColumn("name")
    private String m_name;

    @DatabaseColumn("email")
    private String m_email;

    /**
     * Never null on an instance made by Builder, because the constructor replaces a null state
     * with Unknown.
     */
    @DatabaseColumn("state")
    private FollowerState m_state;

    @DatabaseColumn("has_trend_permission")
    private boolean m_hasTrendPermission;

    @DatabaseColumn("urgent_low_enabled")
    private boolean m_urgentLowEnabled;

    @DatabaseColumn("low_enabled")
    private boolean m_lowEnabled;

    @DatabaseColumn("high_enabled")
    private boolean m_highEnabled;

    @DatabaseColumn("no_data_enabled")
    private boolean m_noDataEnabled;

    /**
     * Stored exactly as given, with no range or ordering check. A low threshold of 200 with a high
     * threshold of 180 is kept as it is. An unset threshold is 0.
     */
    @DatabaseColumn("urgent_low_threshold")
    private int m_urgentLowThreshold;

    @DatabaseColumn("low_threshold")
    private int m_lowThreshold;

    @DatabaseColumn("high_threshold")
    private int m_highThreshold;

    /**
     * Minutes, as set through setLowDelay. An unset delay is 0.
     */
    @DatabaseColumn("low_delay")
    private int m_lowDelay;

    @DatabaseColumn("high_delay")
    private int m_highDelay;

    @DatabaseColumn("no_data_delay")
    private int m_noDataDelay;

    /**
     * <p>For the database only !</p>
     */
    private Follower()
    {
    }

    /**
     * Reads the builder's fields directly, so changes made to the builder after build do not reach
     * this follower. The UUID and String references are shared, and both types are immutable.
     */
    private Follower(Builder builder)
    {
        m_contactID = builder.m_contactID;
        m_subscriptionID = builder.m_subscriptionID;
        m_name = builder.m_name;
        m_email = builder.m_email;
        // The database cannot read back a missing state, so an unset or unrecognized one is stored
        // as Unknown.
        m_state = (builder.m_state != null) ? builder.m_state : FollowerState.Unknown;
        m_hasTrendPermission = builder.m_hasTrendPermission;
        m_urgentLowEnabled = builder.m_urgentLowEnabled;
        m_lowEnabled = builder.m_lowEnabled;
        m_highEnabled = builder.m_highEnabled;
        m_noDataEnabled = builder.m_noDataEnabled;
        m_urgentLowThreshold = builder.m_urgentLowThreshold;
        m_lowThreshold = builder.m_lowThreshold;
        m_highThreshold = builder.m_highThreshold;
        m_lowDelay = builder.m_lowDelay;
        m_highDelay = builder.m_highDelay;
        m_noDataDelay = builder.m_noDataDelay;
    }

    /**
     * Returns the stored UUID itself, which may be null. Sharing it is harmless because UUID is
     * immutable.
     */
    public UUID getContactID()
    {
        return m_contactID;
    }

    public UUID getSubscriptionID()
    {
        return m_subscriptionID;
    }

    public String getName()
    {
        return m_name;
    }

    public String getEmail()
    {
        return m_email;
    }

    /**
     * Unknown rather than null for a follower that was built with no state.
     */
    public FollowerState getState()
    {
        return m_state;
    }

    public boolean hasTrendPermission()
    {
        return m_hasTrendPermission;
    }

    public boolean isUrgentLowEnabled()
    {
        return m_urgentLowEnabled;
    }

    public boolean isLowEnabled()
    {
        return m_lowEnabled;
    }

    public boolean isHighEnabled()
    {
        return m_highEnabled;
    }

    public boolean isNoDataEnabled()
    {
        return m_noDataEnabled;
    }

    public int getUrgentLowThreshold()
    {
        return m_urgentLowThreshold;
    }

    public int getLowThreshold()
    {
        return m_lowThreshold;
    }

    public int getHighThreshold()
    {
        return m_highThreshold;
    }

    public int getLowDelay()
    {
        return m_lowDelay;
    }

    public int getHighDelay()
    {
        return m_highDelay;
    }

    public int getNoDataDelay()
    {
        return m_noDataDelay;
    }

    /**
     * Collects a follower's values. Unset values are null, false or 0, except the state, which
     * build turns into FollowerState.Unknown.
     */
    public static class Builder
    {
        /**
         * Mirrors every Follower column except the record ID, which the builder does not carry.
         */
        private UUID m_contactID;
        private UUID m_subscriptionID;
        private String m_name;
        private String m_email;
        private FollowerState m_state;
        private boolean m_hasTrendPermission;
        private boolean m_urgentLowEnabled;
        private boolean m_lowEnabled;
        private boolean m_highEnabled;
        private boolean m_noDataEnabled;
        private int m_urgentLowThreshold;
        private int m_lowThreshold;
        private int m_highThreshold;
        private int m_lowDelay;
        private int m_highDelay;
        private int m_noDataDelay;

        /**
         * Starts with every value unset, so a follower built straight away has null IDs and texts,
         * all alerts off, zero thresholds and delays, and the Unknown state.
         */
        public Builder()
        {
        }

        public Builder setContactID(UUID contactID)
        {
            m_contactID = contactID;
            return this;
        }

        public Builder setSubscriptionID(UUID subscriptionID)
        {
            m_subscriptionID = subscriptionID;
            return this;
        }

        public Builder setName(String name)
        {
            m_name = name;
            return this;
        }

        public Builder setEmail(String email)
        {
            m_email = email;
            return this;
        }

        /**
         * Accepts null; build then stores FollowerState.Unknown in its place.
         */
        public Builder setState(FollowerState state)
        {
            m_state = state;
            return this;
        }

        public Builder setHasTrendPermission(boolean hasTrendPermission)
        {
            m_hasTrendPermission = hasTrendPermission;
            return this;
        }

        public Builder setUrgentLowEnabled(boolean enabled)
        {
            m_urgentLowEnabled = enabled;
            return this;
        }

        public Builder setLowEnabled(boolean enabled)
        {
            m_lowEnabled = enabled;
            return this;
        }

        public Builder setHighEnabled(boolean enabled)
        {
            m_highEnabled = enabled;
            return this;
        }

        public Builder setNoDataEnabled(boolean enabled)
        {
            m_noDataEnabled = enabled;
            return this;
        }

        /**
         * Takes any int without checking it.
         */
        public Builder setUrgentLowThreshold(int threshold)
        {
            m_urgentLowThreshold = threshold;
            return this;
        }

        public Builder setLowThreshold(int threshold)
        {
            m_lowThreshold = threshold;
            return this;
        }

        public Builder setHighThreshold(int threshold)
        {
            m_highThreshold = threshold;
            return this;
        }

        /**
         * The value is a count of minutes and is copied unchanged into the follower's low delay.
         */
        public Builder setLowDelay(int delayInMinutes)
        {
            m_lowDelay = delayInMinutes;
            return this;
        }

        public Builder setHighDelay(int delayInMinutes)
        {
            m_highDelay = delayInMinutes;
            return this;
        }

        public Builder setNoDataDelay(int delayInMinutes)
        {
            m_noDataDelay = delayInMinutes;
            return this;
        }

        /**
         * Each call makes a new Follower from the builder's current values, and the builder can be
         * used again. For example, calling build, then setLowThreshold(70), then build again gives
         * two followers that differ only in the low threshold.
         */
        public Follower build()
        {
            return new Follower(this);
        }
    }
}
