/*
 * Copies a TransmitterInfo into a flat payload for the tech support log, reading each getter once
 * in the constructor so the log shows the values as they were then. The payload has no behaviour
 * of its own; JSONHelperBase.toJSON serializes these fields under their SerializedName keys.
 * Object values become text, so the log never holds a reference to the model's id or time objects.
 */
package com.fendaria.cgm.tech_support_logger.JSONObjects;

import com.fendaria.cgm.model.TransmitterInfo;
import com.google.gson.annotations.SerializedName;

/**
 * Static details of the transmitter, copied at construction. The record id and record time are
 * not logged; the log record carries its own time stamp.
 */
public class TransmitterInfoJSON extends JSONHelperBase
{
    /**
     * Uses the same key and the same text form as BluetoothDeviceJSON, so both payloads can be
     * matched on the transmitter id.
     */
    @SerializedName("TransmitterId")
    private String m_transmitterId;

    /**
     * Text of the activation time. TransmitterInfoFactory sets this to the phone time that the
     * sync mapping gives for transmitter time 0.
     */
    @SerializedName("ActivatedOn")
    private String m_activatedOn;

    @SerializedName("TransmitterVersion")
    private String m_transmitterVersion;

    @SerializedName("SoftwareNumber")
    private String m_softwareNumber;

    /**
     * The int keys from here on are Java primitives, so Gson always writes them. A value the info
     * never filled in shows as 0, unlike the String keys, which may be null.
     */
    @SerializedName("StorageTimeDays")
    private int m_storageTimeDays;

    @SerializedName("ApiVersion")
    private int m_apiVersion;

    @SerializedName("MaxRuntimeDays")
    private int m_maxRuntimeDays;

    @SerializedName("MaxStorageTimeDays")
    private int m_maxStorageTimeDays;

    @SerializedName("CgmProcessorFirmwareVersion")
    private String m_cgmProcessorFirmwareVersion;

    @SerializedName("BleRadioFirmwareVersion")
    private String m_bleRadioFirmwareVersion;

    @SerializedName("HardwareVersion")
    private int m_hardwareVersion;

    @SerializedName("BleSoftDeviceVersion")
    private String m_bleSoftDeviceVersion;

    @SerializedName("NordicAsicHwId")
    private int m_nordicAsicHwId;

    @SerializedName("SessionTimeDays")
    private int m_sessionTimeDays;

    /**
     * The raw flag bits are kept as one int. TransmitterFeatures tests
     * SessionInfoResponse.FLAG_PREDICTIVE_EGV against the same value, so the log shows exactly
     * what that check saw.
     */
    @SerializedName("FeatureFlags")
    private int m_featureFlags;

    public TransmitterInfoJSON(TransmitterInfo info)
    {
        // info must be non-null. Object values are stored as their text.
        m_transmitterId = info.getTransmitterId() == null ? null : info.getTransmitterId().toString();
        // Checks for null before calling toString, so a record without an activation time does not
        // throw here.
        m_activatedOn = info.getActivatedOn() == null ? null : info.getActivatedOn().toString();
        m_transmitterVersion = info.getTransmitterVersion();
        m_softwareNumber = info.getSoftwareNumber();
        m_storageTimeDays = info.getStorageTimeDays();
        m_apiVersion = info.getApiVersion();
        m_maxRuntimeDays = info.getMaxRuntimeDays();
        m_maxStorageTimeDays = info.getMaxStorageTimeDays();
        m_cgmProcessorFirmwareVersion = info.getCgmProcessorFirmwareVersion();
        m_bleRadioFirmwareVersion = info.getBleRadioFirmwareVersion();
        m_hardwareVersion = info.getHardwareVersion();
        m_bleSoftDeviceVersion = info.getBleSoftDeviceVersion();
        m_nordicAsicHwId = info.getNordicAsicHwId();
        m_sessionTimeDays = info.getSessionTimeDays();
        m_featureFlags = info.getFeatureFlags();
    }
}
