package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Static class containing different methods to convert ISO8601 dates to Unix time and vice versa.
 */
public final class ISO8601DateConverter {

    /**
     * Static only class. No constructor should be called.
     */
    private ISO8601DateConverter() {

    }

    /**
     * Converts a input ISO8601 date with or without time zone information into unix time.
     * System time is used if no time zone information is included in the ISO8601 date.
     * @param iso8601Date Date in ISO8601 format
     * @return Unix time in seconds since 1970
     */
    public static long getUnixTimeFromISO8601Date(
            final String iso8601Date)
    {
        // Joda parses the string and uses the default zone when none is given. An unparsable
        // string throws IllegalArgumentException. toSeconds truncates, so 1.999 s becomes 1.
        return TimeUnit.MILLISECONDS.toSeconds(
                new DateTime(iso8601Date).getMillis());
    }

    /**
     * Converts a UNIX time to an ISO8601 date and time.
     * Zulu time zone is used. Zulu time zone is an abbreviation for
     * Coordinated Universal Time (UTC).
     * @param unixTimeInSecondsSince1970 Unix time in seconds since 1970
     * @return Date in ISO8601 format (utc time zone)
     */
    public static String getZuluISO8601DateFromUnixTime(
            final /*unsigned*/ long unixTimeInSecondsSince1970)
    {
        // TimeUnit saturates instead of overflowing, so an input too large for milliseconds
        // becomes Long.MAX_VALUE.
        long durationInMs = TimeUnit.SECONDS.toMillis(
                unixTimeInSecondsSince1970);
        // withZone changes only how the instant is printed, not the instant itself.
        return new DateTime(durationInMs)
                .withZone(DateTimeZone.UTC).toString();
    }

    /**
     * Returns the current ISO8601 local date.
     * @return Current ISO8601 formatted date in the local time zone.
     */
    public static String getCurrentLocalISO8601Date()
    {
        // Passes whole seconds, so the result always shows zero milliseconds.
        return getLocalISO8601DateFromUnixTime(
                SystemTime.getCurrentSystemTime().getTimeInSeconds());
    }

    /**
     * Returns an ISO8601 date in the local time zone using the provided Unix time in seconds
     * since January 1, 1970.
     * @param unixTime Time in seconds since January 1, 1970.
     * @return ISO8601 date in the local time zone.
     */
    public static String getLocalISO8601DateFromUnixTime(long unixTime)
    {
        return ISO8601DateConverter.getLocalISO8601DateFromMillisecondsSince1970(
                TimeUnit.SECONDS.toMillis(unixTime));
    }

    /**
     * Returns an ISO8601 date using the provided UNIX time in milliseconds since
     * January 1, 1970.
     * @param millisecondsSince1970 Time in milliseconds since January 1, 1970.
     * @return ISO8601 date in the local time zone.
     */
    public static String getLocalISO8601DateFromMillisecondsSince1970(
            long millisecondsSince1970)
    {
        // Uses the JVM default time zone. The output includes milliseconds and the zone offset.
        return new DateTime(millisecondsSince1970).toString();
    }
}
