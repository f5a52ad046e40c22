/*
 * Stand-in for Fabric Answers' CustomEvent (the SDK is not served): a named event with the text
 * attributes the app puts on it.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent
{
    private final String m_name;
    private final Map<String, String> m_attributes = new LinkedHashMap<>();

    public CustomEvent(String name)
    {
        m_name = name;
    }

    public CustomEvent putCustomAttribute(String key, String value)
    {
        m_attributes.put(key, value);
        return this;
    }

    public String getName()
    {
        return m_name;
    }

    public Map<String, String> getAttributes()
    {
        return m_attributes;
    }
}
