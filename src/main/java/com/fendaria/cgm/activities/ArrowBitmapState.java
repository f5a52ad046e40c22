package com.fendaria.cgm.activities;

/**
 * Which trend arrow bitmap BitmapLeaser holds in its cache: one arrow or two.
 */
enum ArrowBitmapState
{
    ONE_ARROW,
    TWO_ARROWS
}
