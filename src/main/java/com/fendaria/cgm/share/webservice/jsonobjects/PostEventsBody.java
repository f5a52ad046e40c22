package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * Body of PostEvents: the queued events grouped by type, and the time of the post in milliseconds
 * since 1970, sent as given.
 */
@SuppressWarnings ({"unused", "FieldCanBeLocal"})   // fields are assigned for the JSON serialization, so suppress warning
public class PostEventsBody
{
    private final PostEventsContainer Events;
    private final long LastEventTimeInMs;

    public PostEventsBody (PostEventsContainer events, long lastEventTimeInMs)
    {
        Events = events;
        LastEventTimeInMs = lastEventTimeInMs;
    }
}
