/*
 * Gson-mapped setting for one follower alert, filled through setters and read back through
 * getThreshold and getDelayInMinutes. Low-side alerts keep their threshold in MaxValue and high
 * alerts keep it in MinValue, so the setter for one bound resets the other to its default. Delays
 * travel as hours:minutes:seconds strings that getTimeSpanDuration writes and getDelayInMinutes
 * parses back.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

import java.util.concurrent.TimeUnit;

// The Gson library used to process JSON is setting the values of these variables through reflection
@SuppressWarnings ({"FieldCanBeLocal", "unused"})
public class FollowerAlertSetting2
{
    private String AlarmDelay;        // Separated by ":", format is hours:minutes:seconds

    private String RealarmDelay;      // Separated by ":", format is hours:minutes:seconds
    private boolean IsEnabled;
    private String Sound;
    private int AlertType;

    // These are the defaults for the bound an alert does not use, and the two bound setters
    // restore them.
    private int MaxValue = 401;
    private int MinValue = 39;

    public boolean isEnabled () { return IsEnabled; }
    public void setEnabled (boolean isEnabled) { IsEnabled = isEnabled; }

    public int getThreshold ()
    {
        int threshold = 0;

        // Low and fixed-low alerts report MaxValue and high alerts report MinValue; any other
        // type, such as NoData, yields 0.
        if (AlertType == ServerAlertType.FixedLow.getType() || AlertType == ServerAlertType.Low.getType())
        {
            threshold = MaxValue;
        }
        else if (AlertType == ServerAlertType.High.getType())
        {
            threshold = MinValue;
        }

        return threshold;
    }

    public int getDelayInMinutes ()
    {
        // Expects three colon-separated integer parts: fewer parts throw
        // ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException.
        // Example: "01:30:45" gives 5445 seconds, truncated to 90 minutes.
        String[] delayParts = AlarmDelay.split (":");
        int delayInSeconds = (60 * 60 * Integer.parseInt (delayParts[0])) +
                             (60 * Integer.parseInt (delayParts[1])) +
                                  Integer.parseInt (delayParts[2]);

        return (int)TimeUnit.SECONDS.toMinutes (delayInSeconds);
    }

    public void setAlertType (ServerAlertType alertType) { AlertType = alertType.getType (); }
    public void setMaxValue (int maxValue)
    {
        MinValue = 39;              // reset the "unused" min value
        MaxValue = maxValue;
    }
    public void setMinValue (int minValue)
    {
        MaxValue = 401;             // reset the "unused" max value
        MinValue = minValue;
    }

    public void setAlarmDelay (int delayInMinutes) { AlarmDelay = getTimeSpanDuration (delayInMinutes); }
    public void setRealarmDelay (int delayInMinutes) { RealarmDelay = getTimeSpanDuration (delayInMinutes); }
    public void setSound (ServerAlertSound serverAlertSound) { Sound = serverAlertSound.getSound (); }

    // Example: 90 gives "1:30:00" and 45 gives "00:45:00"; minutes are not zero-padded, so 5 gives
    // "00:5:00".
    private String getTimeSpanDuration (int durationInMinutes)
    {
        int hours = durationInMinutes / 60;
        int minutes = durationInMinutes % 60;
        return (hours > 0) ? (hours + ":" + minutes + ":00") : ("00:" + minutes + ":00");
    }

    public enum ServerAlertSound
    {
        UrgentLow ("UrgentLow.wav"),
        Low ("Low.wav"),
        High ("High.wav"),
        NoData ("NoData.wav");

        final String m_sound;

        ServerAlertSound (String sound) { m_sound = sound; }

        public final String getSound () { return m_sound; }
    }

    public enum ServerAlertType
    {
        FixedLow (3),
        Low (2),
        High (1),
        NoData(4);

        private final int m_type;

        ServerAlertType (int type) { m_type = type; }

        public final int getType () { return m_type; }
    }

}
