package com.fendaria.cgm.activities;

/**
 * Which magnifying glass bitmap BitmapLeaser holds in its cache: the glass with its pointing tip or
 * without it.
 */
enum MagGlassBitmapState
{
    HAS_TIP,
    NO_TIP
}
