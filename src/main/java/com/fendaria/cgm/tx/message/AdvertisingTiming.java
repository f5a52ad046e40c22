/*
 * Immutable holder for the advertising timing values built by CommandResponse.parse. The two time
 * fields arrive already in milliseconds, the operating interval is kept in seconds and converted
 * on read, and the interval and timeout are stored as received.
 */
package com.fendaria.cgm.tx.message;

import java.util.concurrent.TimeUnit;

public final class AdvertisingTiming
{
    private final int m_absoluteTimeMs;
    /**
     * Has no getter; it appears only in toString.
     */
    private final int m_relativeTimeMs;
    private final int m_operatingIntervalSeconds;
    private final int m_advertisingIntervalMs;
    private final int m_advertisingTimeoutSec;

    public AdvertisingTiming(int i_absoluteTimeMs, int i_relativeTimeMs, int i_operatingIntervalSeconds,
                             int i_advertisingIntervalMs, int i_advertisingTimeoutSec )
    {
        m_absoluteTimeMs = i_absoluteTimeMs;
        m_relativeTimeMs = i_relativeTimeMs;
        m_operatingIntervalSeconds = i_operatingIntervalSeconds;
        m_advertisingIntervalMs = i_advertisingIntervalMs;
        m_advertisingTimeoutSec = i_advertisingTimeoutSec;
    }

    public final int getAbsoluteTimeMilliseconds()
    {
        return m_absoluteTimeMs;
    }

    /**
     * Returns a long so the conversion cannot overflow int: 300 seconds gives 300000 ms.
     */
    public final long getOperatingIntervalMilliseconds()
    {
        return TimeUnit.SECONDS.toMillis(m_operatingIntervalSeconds);
    }

    public final int getAdvertisingIntervalMs()
    {
        return m_advertisingIntervalMs;
    }

    public final int getAdvertisingTimeoutSec()
    {
        return m_advertisingTimeoutSec;
    }

    /**
     * Produces one line such as {absoluteTimeMs=1000, relativeTimeMs=500,
     * operatingIntervalSeconds=300, advertisingIntervalMs=20, advertisingTimeoutSec=60}.
     */
    @Override
    public final String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append("{absoluteTimeMs=");
        b.append(m_absoluteTimeMs);
        b.append(", relativeTimeMs=");
        b.append(m_relativeTimeMs);
        b.append(", operatingIntervalSeconds=");
        b.append(m_operatingIntervalSeconds);
        b.append(", advertisingIntervalMs=");
        b.append(m_advertisingIntervalMs);
        b.append(", advertisingTimeoutSec=");
        b.append(m_advertisingTimeoutSec);
        b.append('}');
        return b.toString();
    }
}
