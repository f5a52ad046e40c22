package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.g6.region3.mmol.R;

/**
 * Exposes R.color resource ids that views outside this package read as int constants.
 */
public final class ColorResources
{
    public static final int dex_event_header_text_color = R.color.dex_event_header_text_color;

    private ColorResources()
    {
    }
}
