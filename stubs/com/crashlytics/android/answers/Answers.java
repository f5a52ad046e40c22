/*
 * Stand-in for Fabric Answers (the SDK is not served; its analytics server is not rebuilt): it
 * keeps the custom events it is given, in order, where a run can read them.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Answers extends Kit
{
    private final List<CustomEvent> m_events = new ArrayList<>();

    public synchronized void logCustom(CustomEvent event)
    {
        m_events.add(event);
    }

    public synchronized List<CustomEvent> getLoggedEvents()
    {
        return new ArrayList<>(m_events);
    }
}
