/*
 * Captures an alert that was played as a JSON record: the alert kind and sound become strings, and
 * the volume, maximum volume, alert count and speaker port are kept as given under the annotated
 * key names.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.model.enums.SpeakerType;
import com.google.gson.annotations.SerializedName;

public class AlertReceivedJSON extends JSONHelperBase
{
    @SerializedName("Name")
    private String m_name;

    @SerializedName("Sound")
    private String m_sound;

    @SerializedName("Volume")
    private int m_volume;

    @SerializedName("MaxVolume")
    private int m_maxVolume;

    @SerializedName("AlertCount")
    private int m_alertCount;

    @SerializedName("Port")
    private SpeakerType m_port;

    public AlertReceivedJSON(AlertKind alertKind, AlertSound alertSound, int volume, int maxVolume, int alertCount, SpeakerType speakerType)
    {
        m_name = alertKind.toString();
        m_sound = alertSound.getAlertSoundString();
        m_volume = volume;
        m_maxVolume = maxVolume;
        m_alertCount = alertCount;
        // The speaker type argument is stored under the Port key.
        m_port = speakerType;
    }
}
