/*
 * Checks the conversion between ISO 8601 date text and Unix seconds in both directions. Output is
 * always UTC with a Z suffix and milliseconds. On input, an explicit offset is applied before
 * conversion, and fractional seconds are dropped.
 */
package com.fendaria.cgm.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Server dates arrive and leave as ISO 8601 text; the app keeps Unix seconds.
 */
public class ISO8601DateConverterTest
{
    @Test
    public void zuluDatesRoundTripThroughUnixSeconds()
    {
        assertEquals("2016-05-01T12:00:00.000Z", ISO8601DateConverter.getZuluISO8601DateFromUnixTime(1462104000L));
        assertEquals(1462104000L, ISO8601DateConverter.getUnixTimeFromISO8601Date("2016-05-01T12:00:00.000Z"));
    }

    @Test
    public void aGivenOffsetIsHonouredAndFractionsAreTruncated()
    {
        assertEquals(1462104000L, ISO8601DateConverter.getUnixTimeFromISO8601Date("2016-05-01T14:00:00+02:00"));
        // 999 ms is truncated to the whole second, not rounded up, so the value matches the
        // zero-fraction string in the test above.
        assertEquals(1462104000L, ISO8601DateConverter.getUnixTimeFromISO8601Date("2016-05-01T12:00:00.999Z"));
    }
}
