package com.fendaria.cgm.activities;

import java.util.Locale;

/**
 * Locale values that the web sign-in and consent URLs carry.
 */
public final class LocationUtil
{
    private LocationUtil()
    {
        // utility class
    }

    /**
     * The ISO 639 language of the device's default locale, for example "en" or "de". It is read on
     * each call, so a change of language applies to the next URL built.
     */
    public static String getLanguageCode()
    {
        return Locale.getDefault().getLanguage();
    }
}
