/*
 * Builds the JSON body for inviting a follower from a Follower model and the sharer's name.
 * fromFollower fills an instance by setting the trend-graph permission flag, then assembling four
 * FollowerAlertSetting2 objects into a FollowerAlertSettings2 container, then storing the display
 * name. The private setters are called only from that factory.
 */
package com.fendaria.cgm.share.webservice.jsonobjects;

import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.share.webservice.jsonobjects.FollowerAlertSetting2.ServerAlertSound;
import com.fendaria.cgm.share.webservice.jsonobjects.FollowerAlertSetting2.ServerAlertType;

@SuppressWarnings ("FieldCanBeLocal")           // fields are assigned for the JSON serialization, so suppress warning
public class FollowerInvitationBody2
{
    private int Permissions;
    private FollowerAlertSettings2 AlertSettings;
    private String DisplayName;

    public static FollowerInvitationBody2 fromFollower (Follower follower, String sharerName)
    {
        FollowerInvitationBody2 body = new FollowerInvitationBody2 ();

        body.setTrendGraphPermission (follower.hasTrendPermission ());
        body.setAlertSettings (alertSettingsFromFollower (follower));

        body.setSharerDisplayName (sharerName);

        return body;
    }

    private static FollowerAlertSettings2 alertSettingsFromFollower (Follower follower)
    {
        FollowerAlertSettings2 alertSettings = new FollowerAlertSettings2 ();

        // all four alert types are sent to the server

        FollowerAlertSetting2 urgentLowAlert = new FollowerAlertSetting2 ();
        // Urgent low is sent as the FixedLow type, with its threshold in MaxValue, no initial
        // delay and a fixed 30-minute re-alarm, whatever the follower's own delay settings are.
        urgentLowAlert.setAlertType (ServerAlertType.FixedLow);
        urgentLowAlert.setEnabled (follower.isUrgentLowEnabled ());
        urgentLowAlert.setMaxValue (follower.getUrgentLowThreshold ());
        urgentLowAlert.setAlarmDelay (0);
        urgentLowAlert.setRealarmDelay (30);
        urgentLowAlert.setSound (ServerAlertSound.UrgentLow);

        FollowerAlertSetting2 lowAlert = new FollowerAlertSetting2 ();
        lowAlert.setAlertType (ServerAlertType.Low);
        lowAlert.setEnabled (follower.isLowEnabled ());
        // Low uses the follower's threshold and delay but a fixed 120-minute re-alarm; its
        // threshold goes into MaxValue, matching getThreshold, which reads MaxValue for low types.
        lowAlert.setMaxValue (follower.getLowThreshold ());
        lowAlert.setAlarmDelay (follower.getLowDelay ());
        lowAlert.setRealarmDelay (120);
        lowAlert.setSound (ServerAlertSound.Low);

        FollowerAlertSetting2 highAlert = new FollowerAlertSetting2 ();
        highAlert.setAlertType (ServerAlertType.High);
        highAlert.setEnabled (follower.isHighEnabled ());
        // High stores its threshold through setMinValue, which also resets MaxValue to its
        // default.
        highAlert.setMinValue (follower.getHighThreshold ());
        highAlert.setAlarmDelay (follower.getHighDelay ());
        highAlert.setRealarmDelay (120);
        highAlert.setSound (ServerAlertSound.High);

        FollowerAlertSetting2 noDataAlert = new FollowerAlertSetting2 ();
        // NoData sets no threshold, so both bounds keep their defaults, and its re-alarm delay of
        // 0 is sent as "00:0:00".
        noDataAlert.setAlertType (ServerAlertType.NoData);
        noDataAlert.setEnabled (follower.isNoDataEnabled ());
        noDataAlert.setAlarmDelay (follower.getNoDataDelay ());
        noDataAlert.setRealarmDelay (0);
        noDataAlert.setSound (ServerAlertSound.NoData);

        alertSettings.FixedLowAlert = urgentLowAlert;
        alertSettings.LowAlert = lowAlert;
        alertSettings.HighAlert = highAlert;
        alertSettings.NoDataAlert = noDataAlert;

        return alertSettings;
    }

    private void setAlertSettings (FollowerAlertSettings2 alertSettings) { AlertSettings = alertSettings; }

    private void setSharerDisplayName (String displayName) { DisplayName = displayName; }

    // The field is an integer, so the flag is sent as 1 or 0.
    private void setTrendGraphPermission (boolean hasTrendPermission) { Permissions = hasTrendPermission ? 1 : 0; }

}
