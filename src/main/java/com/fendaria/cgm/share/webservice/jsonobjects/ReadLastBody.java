/*
 * Builds a read-last request that names the given event types in one comma-separated string,
 * rejecting a null or empty argument with IllegalArgumentException.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

import com.fendaria.cgm.share.webservice.jsonobjects.events.EventType;

public class ReadLastBody
{
    private final String EventTypes;

    public ReadLastBody (EventType... eventTypes)
    {
        if (eventTypes == null || eventTypes.length == 0)
        {
            throw new IllegalArgumentException ("No EventTypes were given!");
        }
        StringBuilder sb = new StringBuilder ();
        // Example: Glucose and MeterRecord give "Glucose, MeterRecord".
        sb.append (eventTypes[0].name ());
        for (int i = 1; i < eventTypes.length; i++)
        {
            sb.append (", ");
            sb.append (eventTypes[i].name ());
        }

        EventTypes = sb.toString();
    }
}
