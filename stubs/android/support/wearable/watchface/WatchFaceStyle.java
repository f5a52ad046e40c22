/*
 * Stand-in for the wearable support library's WatchFaceStyle (com.google.android.support:wearable
 * is not served by any registry): how the system should show a watch face's surroundings. Only
 * kept; no system reads it on this host.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle
{
    public static final int AMBIENT_PEEK_MODE_HIDDEN = 1;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

    private final int m_ambientPeekMode;
    private final int m_backgroundVisibility;
    private final boolean m_showSystemUiTime;
    private final int m_hotwordIndicatorGravity;
    private final int m_statusBarGravity;
    private final boolean m_acceptsTapEvents;

    private WatchFaceStyle(Builder builder)
    {
        m_ambientPeekMode = builder.m_ambientPeekMode;
        m_backgroundVisibility = builder.m_backgroundVisibility;
        m_showSystemUiTime = builder.m_showSystemUiTime;
        m_hotwordIndicatorGravity = builder.m_hotwordIndicatorGravity;
        m_statusBarGravity = builder.m_statusBarGravity;
        m_acceptsTapEvents = builder.m_acceptsTapEvents;
    }

    @Override
    public String toString()
    {
        return "WatchFaceStyle{ambientPeekMode=" + m_ambientPeekMode
                + ", backgroundVisibility=" + m_backgroundVisibility
                + ", showSystemUiTime=" + m_showSystemUiTime
                + ", hotwordIndicatorGravity=" + m_hotwordIndicatorGravity
                + ", statusBarGravity=" + m_statusBarGravity
                + ", acceptsTapEvents=" + m_acceptsTapEvents + "}";
    }

    public static class Builder
    {
        private int m_ambientPeekMode;
        private int m_backgroundVisibility;
        private boolean m_showSystemUiTime;
        private int m_hotwordIndicatorGravity;
        private int m_statusBarGravity;
        private boolean m_acceptsTapEvents;

        /**
         * The service names the watch face in the real library; the stand-in does not need it.
         */
        public Builder(Service service)
        {
        }

        public Builder setAmbientPeekMode(int ambientPeekMode)
        {
            m_ambientPeekMode = ambientPeekMode;
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility)
        {
            m_backgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime)
        {
            m_showSystemUiTime = showSystemUiTime;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravity)
        {
            m_hotwordIndicatorGravity = gravity;
            return this;
        }

        public Builder setStatusBarGravity(int gravity)
        {
            m_statusBarGravity = gravity;
            return this;
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents)
        {
            m_acceptsTapEvents = acceptsTapEvents;
            return this;
        }

        /**
         * The style built here carries no component, since the Builder ignores its service; the
         * library's WatchFaceStyle records that service's component and returns it from
         * getComponent().
         */
        public WatchFaceStyle build()
        {
            return new WatchFaceStyle(this);
        }
    }
}
