/*
 * Holds one UserAlertProperties per configurable alert kind in eight slots, with
 * updateAlertProperties as the single write path: it routes properties to a slot by the kind they
 * report themselves, and getAlertProperties reads the same mapping back. The constructor is
 * private, so instances come from getDefaultAlertSettings, which fills every slot through that
 * route. OutOfRange maps to the noData slot and NoReadings to the noReadingsData slot read by
 * getNoReading. isAlertSilent reads no stored state.
 */
package com.fendaria.cgm.model;

import com.fendaria.cgm.model.enums.AlertKind;

import java.util.ArrayList;

public class AlertSettings {
    public final static int Rate2MgPerDlPerMin = 2;
    public final static int FixedLowAlarmLevel = 55;

    private UserAlertProperties m_userLow;
    private UserAlertProperties m_userHigh;
    private UserAlertProperties m_urgentLow;
    private UserAlertProperties m_urgentLowSoon;
    private UserAlertProperties m_riseRate;
    private UserAlertProperties m_fallRate;
    private UserAlertProperties m_noReadingsData;
    private UserAlertProperties m_noData;

    private AlertSettings() {
    }

    /**
     * Builds a fresh list on each call, so edits to it do not touch the settings; noData comes
     * before noReadingsData here, the reverse of the field order, and a slot never filled
     * contributes a null entry.
     */
    public Iterable<UserAlertProperties> getAllUserAlertProperties(){
        final ArrayList<UserAlertProperties> propertiesList = new ArrayList<>();
        propertiesList.add(m_userLow);
        propertiesList.add(m_userHigh);
        propertiesList.add(m_urgentLow);
        propertiesList.add(m_urgentLowSoon);
        propertiesList.add(m_riseRate);
        propertiesList.add(m_fallRate);
        propertiesList.add(m_noData);
        propertiesList.add(m_noReadingsData);
        return propertiesList;

    }
    public UserAlertProperties getUserLow() {
        return m_userLow;
    }

    public UserAlertProperties getUserHigh() {
        return m_userHigh;
    }

    public UserAlertProperties getUrgentLow() {
        return m_urgentLow;
    }

    public UserAlertProperties getUrgentLowSoon() {
        return m_urgentLowSoon;
    }

    public UserAlertProperties getRiseRate() {
        return m_riseRate;
    }

    public UserAlertProperties getFallRate() {
        return m_fallRate;
    }

    public UserAlertProperties getNoData() {
        return m_noData;
    }

    public UserAlertProperties getNoReading() {
        return m_noReadingsData;
    }

    /**
     * The slot is chosen by alertProperties.getAlertType(), not by a separate argument; a kind
     * outside the eight cases falls through and changes nothing, and a null argument or a null
     * type throws NullPointerException.
     */
    public void updateAlertProperties(UserAlertProperties alertProperties) {
        switch (alertProperties.getAlertType()) {
            case UrgentLowGlucose:
                m_urgentLow = alertProperties;
                break;
            case UrgentLowSoonGlucose:
                m_urgentLowSoon = alertProperties;
                break;
            case UserSelectLowGlucose:
                m_userLow = alertProperties;
                break;
            case UserSelectHighGlucose:
                m_userHigh = alertProperties;
                break;
            case RateUpAlarm:
                m_riseRate = alertProperties;
                break;
            case RateDownAlarm:
                m_fallRate = alertProperties;
                break;
            case OutOfRange:
                m_noData = alertProperties;
                break;
            case NoReadings:
                m_noReadingsData = alertProperties;
        }
    }

    /**
     * Kinds outside the eight mapped cases return null, as does any slot not yet filled; a null
     * kind throws NullPointerException from the switch.
     */
    public UserAlertProperties getAlertProperties(AlertKind alertType){
        switch (alertType) {
            case UrgentLowGlucose:
                return m_urgentLow;
            case UrgentLowSoonGlucose:
                return m_urgentLowSoon;
            case UserSelectLowGlucose:
                return m_userLow;
            case UserSelectHighGlucose:
                return m_userHigh;
            case RateUpAlarm:
                return m_riseRate;
            case RateDownAlarm:
                return m_fallRate;
            case OutOfRange:
                return m_noData;
            case NoReadings:
                return m_noReadingsData;
        }
        return null;
    }

    /**
     * Each default is stored under the kind it reports, so a slot ends up filled only if
     * getDefaultUserAlert returns properties whose type matches the kind requested.
     */
    public static AlertSettings getDefaultAlertSettings(){
        AlertSettings settings = new AlertSettings();

        settings.updateAlertProperties(UserAlertProperties.getDefaultUserAlert(AlertKind.UrgentLowGlucose));
        settings.updateAlertProperties(UserAlertProperties.getDefaultUserAlert(AlertKind.UrgentLowSoonGlucose));
        settings.updateAlertProperties(UserAlertProperties.getDefaultUserAlert(AlertKind.UserSelectLowGlucose));
        settings.updateAlertProperties(UserAlertProperties.getDefaultUserAlert(AlertKind.UserSelectHighGlucose));
        settings.updateAlertProperties(UserAlertProperties.getDefaultUserAlert(AlertKind.RateUpAlarm));
        settings.updateAlertProperties(UserAlertProperties.getDefaultUserAlert(AlertKind.RateDownAlarm));
        settings.updateAlertProperties(UserAlertProperties.getDefaultUserAlert(AlertKind.OutOfRange));
        settings.updateAlertProperties(UserAlertProperties.getDefaultUserAlert(AlertKind.NoReadings));
        return settings;
    }

    /**
     * A fixed set of five kinds, decided from the argument alone and independent of any stored
     * properties; every other kind, and null, yields false.
     */
    public boolean isAlertSilent(final AlertKind alertType){
        return (alertType == AlertKind.FingerStickRequest ||
                alertType == AlertKind.PreSensorExpirationFirst ||
                alertType == AlertKind.PreSensorExpirationSecond ||
                alertType == AlertKind.DiskSpaceBelowFirstLimit ||
                alertType == AlertKind.DiskSpaceBelowSecondLimit);
    }
}
