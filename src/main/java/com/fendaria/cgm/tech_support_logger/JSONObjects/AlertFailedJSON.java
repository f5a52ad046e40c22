/*
 * Holds one alert-sound failure as a JSON record. The constructor flattens the alert kind and
 * sound into strings and copies the volume, maximum volume, alert count, speaker port and failure
 * type into fields whose Gson key names are fixed by the annotations. It carries the same keys as
 * the received-alert record plus FailureType.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.model.enums.AlertKind;
import com.fendaria.cgm.model.enums.AlertSound;
import com.fendaria.cgm.model.enums.AlertSoundFailureType;
import com.fendaria.cgm.model.enums.SpeakerType;
import com.google.gson.annotations.SerializedName;

public class AlertFailedJSON extends JSONHelperBase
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

    @SerializedName("FailureType")
    private AlertSoundFailureType m_failureType;

    public AlertFailedJSON(AlertKind alertKind, AlertSound alertSound, int volume, int maxVolume, int alertCount, SpeakerType port, AlertSoundFailureType failureType)
    {
        // Name comes from the enum's toString, so an override of toString there changes the logged
        // text.
        m_name = alertKind.toString();
        m_sound = alertSound.getAlertSoundString();
        m_volume = volume;
        m_maxVolume = maxVolume;
        m_alertCount = alertCount;
        m_port = port;
        m_failureType = failureType;
    }
}
