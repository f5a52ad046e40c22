package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * Body of ReadPublisherLatestGlucoseValues2: how many minutes back to look and at most how many
 * values to return.
 */
public class ListEGV
{
    public int Minutes;
    public int MaxCount;
}
