/*
 * Holds a JSON date string of the form /Date(millis)/ and converts it to whole seconds since 1970,
 * returning -1 when the string does not match that form.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTimeType
{
    @SerializedName ("DateTime")
    private String m_dateTime;

    // the offset minutes property of the JSON-parsed Epoch date is not used
    @SuppressWarnings ("unused")
    @SerializedName ("OffsetMinutes")
    private int m_offsetMinutes;

    public long getSecondsSince1970()
    {
        Pattern p = Pattern.compile("/Date\\((.*?)\\)/");
        Matcher m = p.matcher(m_dateTime);
        // Example: "/Date(1500)/" yields 1500 ms, truncated to 1 second.
        return m.matches() ?
                TimeUnit.MILLISECONDS.toSeconds(Long.valueOf(m.group(1))) :
                -1;
    }

}
