package com.fendaria.cgm.model;

import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;

/**
 * The TransmitterInfo data. The values in this table are used to manage a transmitter during a session.
 * 
 */
public class TransmitterInfo {

    /**
     * Default Constructor
     */
    private TransmitterInfo() {}

    /**
     * Constructs a transmitter info with the specified values.
     * 
     * @param recordId The transmitter info record Id.
     * @param systemTime The system time that this info record was recorded.
     * @param transmitterId The transmitter Id in alphanumeric format.
     * @param detailsAvailable whether this record has details.
     * @param activationDate
     * @param transmitterType
     * @param swNumber
     * @param storageTimeDays
     * @param apiVersion
     * @param maxRuntimeDays
     * @param maxStorageTimeDays
     * @param cgmProcFwVersion
     * @param bleRadioFwVersion
     * @param hwVersion
     * @param bleSoftDevice
     * @param nordicAsicHwId
     * @param sessionTimeDays
     * @param transmitterFeatureFlags The flags that indicate what functionality is active for the transmitter.
     */
    TransmitterInfo(Long recordId, SystemTime systemTime, TransmitterId transmitterId, boolean detailsAvailable,
                    SystemTime activationDate, String transmitterType, String swNumber, int storageTimeDays, int apiVersion,
                    int maxRuntimeDays, int maxStorageTimeDays, String cgmProcFwVersion, String bleRadioFwVersion, int hwVersion,
                    String bleSoftDevice, int nordicAsicHwId, int sessionTimeDays, int transmitterFeatureFlags) {
        // Arguments arrive by position from Builder.build(), so the parameter order here and the
        // argument order there must stay in step. Note that transmitterType is stored as
        // m_transmitterVersion.
        m_recordId = recordId;
        m_systemTime = systemTime;
        m_transmitterId = transmitterId;
        m_isDetailsAvailable = detailsAvailable;
        m_activatedOn = activationDate;
        m_transmitterVersion = transmitterType;
        m_softwareNumber = swNumber;
        m_storageTimeDays = storageTimeDays;
        m_apiVersion = apiVersion;
        m_maxRuntimeDays = maxRuntimeDays;
        m_maxStorageTimeDays = maxStorageTimeDays;
        m_cgmProcessorFirmwareVersion = cgmProcFwVersion;
        m_bleRadioFirmwareVersion = bleRadioFwVersion;
        m_hardwareVersion = hwVersion;
        m_bleSoftDeviceVersion = bleSoftDevice;
        m_nordicAsicHwId = nordicAsicHwId;
        m_sessionTimeDays = sessionTimeDays;
        m_featureFlags = transmitterFeatureFlags;
    }

    /**
     * Get the system time that this info record was recorded.
     * 
     * @return The system time stamp.
     */
    public SystemTime getSystemTime() {
        return m_systemTime;
    }

    /**
     * Get the transmitter Id in alphanumeric format.
     * 
     * @return The transmitter Id.
     */
    public TransmitterId getTransmitterId() {
        return m_transmitterId;
    }

    /**
     * Does this record have all details?
     * 
     * @return Whether this record has details.
     */
    public boolean isDetailsAvailable() {
        return m_isDetailsAvailable;
    }

    /**
     * Get the activation date.
     * 
     * @return The activation date.
     */
    public SystemTime getActivatedOn() {
        return m_activatedOn;
    }

    /**
     * Get the transmitter type.
     * 
     * @return The transmitter type.
     */
    public String getTransmitterVersion() {
        return m_transmitterVersion;
    }

    /**
     * Get the transmitter firmware software number.
     * 
     * @return The transmitter firmware software number.
     */
    public String getSoftwareNumber() {
        return m_softwareNumber;
    }

    /**
     * Get the storage time in days.
     * 
     * @return The storage time in days.
     */
    public int getStorageTimeDays() {
        return m_storageTimeDays;
    }

    /**
     * Get the API Version.
     * 
     * @return The API Version.
     */
    public int getApiVersion() {
        return m_apiVersion;
    }

    /**
     * Get the transmitter max runtime in days. Used to calculate <see cref="#getTransmitterRemainingTime()"/>.
     * 
     * @return The transmitter max runtime in days.
     */
    public int getMaxRuntimeDays() {
        return m_maxRuntimeDays;
    }

    /**
     * Get the transmitter max storage time in days. Used to calculate <see cref="#calculateAb(TransmitterInfo)"/>.
     * 
     * @return The transmitter max storage time in days.
     */
    public int getMaxStorageTimeDays() {
        return m_maxStorageTimeDays;
    }

    /**
     * Get the firmware version number for the CGM processor.
     * 
     * @return The CGM processor firmware version number.
     */
    public String getCgmProcessorFirmwareVersion() {
        return m_cgmProcessorFirmwareVersion;
    }

    /**
     * Get the firmware version number for the BLE radio.
     * 
     * @return The BLE radio firmware version number.
     */
    public String getBleRadioFirmwareVersion() {
        return m_bleRadioFirmwareVersion;
    }

    /**
     * Get the hardware version
     * 
     * @return The hardware version
     */
    public int getHardwareVersion() {
        return m_hardwareVersion;
    }

    /**
     * Get the BLE Softdevice version
     * 
     * @return The BLE Softdevice version
     */
    public String getBleSoftDeviceVersion() {
        return m_bleSoftDeviceVersion;
    }

    /**
     * Get the unique nordic ASIC hardware ID
     * 
     * @return The unique nordic ASIC hardware ID
     */
    public int getNordicAsicHwId() {
        return m_nordicAsicHwId;
    }

    /**
     * Get the session time in days.
     * 
     * @return The session time in days.
     */
    public int getSessionTimeDays() {
        return m_sessionTimeDays;
    }

    /**
     * Gets the bit flags to indicate what functionality is active for the transmitter.
     * 
     * @return containing the bit flags
     */
    public int getFeatureFlags() {
        return m_featureFlags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TransmitterInfo that = (TransmitterInfo) o;

        // Every persisted field takes part, including m_recordId. Two records with identical
        // transmitter data but different record ids are not equal.
        if (m_isDetailsAvailable != that.m_isDetailsAvailable) return false;
        if (m_storageTimeDays != that.m_storageTimeDays) return false;
        if (m_apiVersion != that.m_apiVersion) return false;
        if (m_maxRuntimeDays != that.m_maxRuntimeDays) return false;
        if (m_maxStorageTimeDays != that.m_maxStorageTimeDays) return false;
        if (m_hardwareVersion != that.m_hardwareVersion) return false;
        if (m_nordicAsicHwId != that.m_nordicAsicHwId) return false;
        if (m_sessionTimeDays != that.m_sessionTimeDays) return false;
        if (m_featureFlags != that.m_featureFlags) return false;
        // Reference fields are compared null-safely: two nulls match, and one null against a value
        // does not.
        if (m_recordId != null ? !m_recordId.equals(that.m_recordId) : that.m_recordId != null) return false;
        if (m_systemTime != null ? !m_systemTime.equals(that.m_systemTime) : that.m_systemTime != null) return false;
        if (m_transmitterId != null ? !m_transmitterId.equals(that.m_transmitterId) : that.m_transmitterId != null) return false;
        if (m_activatedOn != null ? !m_activatedOn.equals(that.m_activatedOn) : that.m_activatedOn != null) return false;
        if (m_transmitterVersion != null ? !m_transmitterVersion.equals(that.m_transmitterVersion) : that.m_transmitterVersion != null) return false;
        if (m_softwareNumber != null ? !m_softwareNumber.equals(that.m_softwareNumber) : that.m_softwareNumber != null) return false;
        if (m_cgmProcessorFirmwareVersion != null ? !m_cgmProcessorFirmwareVersion.equals(that.m_cgmProcessorFirmwareVersion)
                : that.m_cgmProcessorFirmwareVersion != null) return false;
        if (m_bleRadioFirmwareVersion != null ? !m_bleRadioFirmwareVersion.equals(that.m_bleRadioFirmwareVersion) : that.m_bleRadioFirmwareVersion != null) return false;
        if (m_bleSoftDeviceVersion != null ? !m_bleSoftDeviceVersion.equals(that.m_bleSoftDeviceVersion) : that.m_bleSoftDeviceVersion != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // This must hash exactly the fields compared in equals() so that equal records hash alike.
        // Add or remove a field in both places together.
        int result = m_recordId != null ? m_recordId.hashCode() : 0;
        result = 31 * result + (m_systemTime != null ? m_systemTime.hashCode() : 0);
        result = 31 * result + (m_transmitterId != null ? m_transmitterId.hashCode() : 0);
        result = 31 * result + (m_isDetailsAvailable ? 1 : 0);
        result = 31 * result + (m_activatedOn != null ? m_activatedOn.hashCode() : 0);
        result = 31 * result + (m_transmitterVersion != null ? m_transmitterVersion.hashCode() : 0);
        result = 31 * result + (m_softwareNumber != null ? m_softwareNumber.hashCode() : 0);
        result = 31 * result + m_storageTimeDays;
        result = 31 * result + m_apiVersion;
        result = 31 * result + m_maxRuntimeDays;
        result = 31 * result + m_maxStorageTimeDays;
        result = 31 * result + (m_cgmProcessorFirmwareVersion != null ? m_cgmProcessorFirmwareVersion.hashCode() : 0);
        result = 31 * result + (m_bleRadioFirmwareVersion != null ? m_bleRadioFirmwareVersion.hashCode() : 0);
        result = 31 * result + m_hardwareVersion;
        result = 31 * result + (m_bleSoftDeviceVersion != null ? m_bleSoftDeviceVersion.hashCode() : 0);
        result = 31 * result + m_nordicAsicHwId;
        result = 31 * result + m_sessionTimeDays;
        result = 31 * result + m_featureFlags;
        return result;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null prints as 'null' and an empty
        // string as ''.
        return "{" +
                "recordId=" + m_recordId +
                ", systemTime=" + m_systemTime +
                ", transmitterId=" + m_transmitterId +
                ", isDetailsAvailable=" + m_isDetailsAvailable +
                ", activatedOn=" + m_activatedOn +
                ", transmitterVersion='" + m_transmitterVersion + '\'' +
                ", softwareNumber='" + m_softwareNumber + '\'' +
                ", storageTimeDays=" + m_storageTimeDays +
                ", apiVersion=" + m_apiVersion +
                ", maxRuntimeDays=" + m_maxRuntimeDays +
                ", maxStorageTimeDays=" + m_maxStorageTimeDays +
                ", cgmProcessorFirmwareVersion='" + m_cgmProcessorFirmwareVersion + '\'' +
                ", bleRadioFirmwareVersion='" + m_bleRadioFirmwareVersion + '\'' +
                ", hardwareVersion=" + m_hardwareVersion +
                ", bleSoftDeviceVersion='" + m_bleSoftDeviceVersion + '\'' +
                ", nordicAsicHwId=" + m_nordicAsicHwId +
                ", sessionTimeDays=" + m_sessionTimeDays +
                ", featureFlags=" + m_featureFlags +
                '}';
    }

    /**
     * This class is used to build instance of <code>TransmitterInfo</code>.<br>
     * <br>
     * Usage:
     * 
     * <pre>
     * TransmitterInfo recordA = new TransmitterInfo.Builder(recordB).setDetailsAvailable(false).build();
     * 
     * TransmitterInfo recordC = new TransmitterInfo.Builder().setSystemTime(SystemTime.getCurrentSystemTime()).build();
     * </pre>
     */
    public static class Builder {

        /**
         * Creates a <code>Builder</code> that starts with all values of <paramref name="info"/>.
         * 
         * @param info The transmitter info already recorded.
         */
        public Builder(TransmitterInfo info) {

            // Field references are assigned, not duplicated, so the builder and the source share
            // the same SystemTime and TransmitterId objects. A null info throws here.
            m_recordId = info.m_recordId;
            m_systemTime = info.m_systemTime;
            m_transmitterId = info.m_transmitterId;
            m_isDetailsAvailable = info.m_isDetailsAvailable;
            m_activatedOn = info.m_activatedOn;
            m_transmitterVersion = info.m_transmitterVersion;
            m_softwareNumber = info.m_softwareNumber;
            m_storageTimeDays = info.m_storageTimeDays;
            m_apiVersion = info.m_apiVersion;
            m_maxRuntimeDays = info.m_maxRuntimeDays;
            m_maxStorageTimeDays = info.m_maxStorageTimeDays;
            m_cgmProcessorFirmwareVersion = info.m_cgmProcessorFirmwareVersion;
            m_bleRadioFirmwareVersion = info.m_bleRadioFirmwareVersion;
            m_hardwareVersion = info.m_hardwareVersion;
            m_bleSoftDeviceVersion = info.m_bleSoftDeviceVersion;
            m_nordicAsicHwId = info.m_nordicAsicHwId;
            m_sessionTimeDays = info.m_sessionTimeDays;
            m_featureFlags = info.m_featureFlags;
        }

        /**
         * Creates a <code>Builder</code> for creating an instance of <code>TransmitterInfo</code>. The values are provided using its <code>set</code> methods.
         */
        public Builder() {}

        /**
         * Set the record Id.
         * 
         * @param recordId The transmitter info record Id.
         */
        public Builder setRecordId(Long recordId) {
            // Left unset, the record id stays null, since it is a boxed Long.
            m_recordId = recordId;
            return this;
        }

        /**
         * Set the system time that this info record was recorded.
         * 
         * @param systemTime The system time stamp.
         */
        public Builder setSystemTime(SystemTime systemTime) {
            m_systemTime = systemTime;
            return this;
        }

        /**
         * Set the transmitter Id in alphanumeric format.
         * 
         * @param transmitterId Transmitter Id
         */
        public Builder setTransmitterId(TransmitterId transmitterId) {
            m_transmitterId = transmitterId;
            return this;
        }

        /**
         * Set the flag <code>detailsAvailable</code>. This flag marks whether this record has all details.
         * 
         * @param detailsAvailable <code>true</code> if this record has all details.
         */
        public Builder setDetailsAvailable(boolean detailsAvailable) {
            m_isDetailsAvailable = detailsAvailable;
            return this;
        }

        /**
         * Set the transmitter type.
         * 
         * @param transmitterVersion The transmitter type.
         */
        public Builder setTransmitterVersion(String transmitterVersion) {
            m_transmitterVersion = transmitterVersion;
            return this;
        }

        /**
         * Set the activation time of transmitter.
         * 
         * @param activatedOn The activation time of transmitter.
         */
        public Builder setActivatedOn(SystemTime activatedOn) {
            m_activatedOn = activatedOn;
            return this;
        }

        /**
         * Set the transmitter firmware software number.
         * 
         * @param softwareNumber The transmitter firmware software number.
         */
        public Builder setSoftwareNumber(String softwareNumber) {
            m_softwareNumber = softwareNumber;
            return this;
        }

        /**
         * Set the storage time in days.
         * 
         * @param storageTimeDays The storage time in days.
         */
        public Builder setStorageTimeDays(int storageTimeDays) {
            m_storageTimeDays = storageTimeDays;
            return this;
        }

        /**
         * Set the API Version
         * 
         * @param apiVersion The API Version
         */
        public Builder setApiVersion(int apiVersion) {
            m_apiVersion = apiVersion;
            return this;
        }

        /**
         * Set the transmitter max runtime in days. Used to calculate <see cref="#getTransmitterRemainingTime()"/>.
         * 
         * @param maxRuntimeDays The transmitter max runtime in days.
         */
        public Builder setMaxRuntimeDays(int maxRuntimeDays) {
            m_maxRuntimeDays = maxRuntimeDays;
            return this;
        }

        /**
         * Set the transmitter max storage time in days. Used to calculate <see cref="#calculateAb(TransmitterInfo)"/>.
         * 
         * @param maxStorageTimeDays The transmitter max storage time in days.
         */
        public Builder setMaxStorageTimeDays(int maxStorageTimeDays) {
            m_maxStorageTimeDays = maxStorageTimeDays;
            return this;
        }

        /**
         * Set the firmware version number for the CGM processor.
         * 
         * @param cgmProcessorFirmwareVersion The CGM processor firmware version
         */
        public Builder setCgmProcessorFirmwareVersion(String cgmProcessorFirmwareVersion) {
            m_cgmProcessorFirmwareVersion = cgmProcessorFirmwareVersion;
            return this;
        }

        /**
         * Set the firmware version number for the BLE radio.
         * 
         * @param bleRadioFirmwareVersion The BLE radio firmware version
         */
        public Builder setBleRadioFirmwareVersion(String bleRadioFirmwareVersion) {
            m_bleRadioFirmwareVersion = bleRadioFirmwareVersion;
            return this;
        }

        /**
         * Set the hardware version
         *
         * @param hardwareVersion The hardware version
         */
        public Builder setHardwareVersion(int hardwareVersion) {
            m_hardwareVersion = hardwareVersion;
            return this;
        }

        /**
         * Set the BLE Softdevice Version
         *
         * @param bleSoftDeviceVersion The Ble Softdevice version
         */
        public Builder setBleSoftDeviceVersion(String bleSoftDeviceVersion) {
            m_bleSoftDeviceVersion = bleSoftDeviceVersion;
            return this;
        }

        /**
         * Set the unique nordic ASIC hardware ID
         *
         * @param nordicAsicHwId The ASIC hardware ID
         */
        public Builder setNordicAsicHwId(int nordicAsicHwId) {
            m_nordicAsicHwId = nordicAsicHwId;
            return this;
        }

        /**
         * Set the session time in days.
         * 
         * @param sessionTimeDays The session time in days.
         */
        public Builder setSessionTimeDays(int sessionTimeDays) {
            m_sessionTimeDays = sessionTimeDays;
            return this;
        }

        /**
         * Set the bit flags to indicate what functionality is active for the transmitter.
         */
        public Builder setFeatureFlags(int featureFlags) {
            m_featureFlags = featureFlags;
            return this;
        }

        /**
         * Build an instance of <code>TransmitterInfo</code> from the <code>Builder</code>'s local values.
         * 
         * @return An <code>TransmitterInfo</code> instance.
         */
        public TransmitterInfo build() {
            // This passes the builder values positionally to the package-private constructor, in
            // its declared order.
            return new TransmitterInfo(m_recordId, m_systemTime, m_transmitterId, m_isDetailsAvailable, m_activatedOn, m_transmitterVersion,
                    m_softwareNumber, m_storageTimeDays, m_apiVersion, m_maxRuntimeDays, m_maxStorageTimeDays, m_cgmProcessorFirmwareVersion,
                    m_bleRadioFirmwareVersion, m_hardwareVersion, m_bleSoftDeviceVersion, m_nordicAsicHwId, m_sessionTimeDays, m_featureFlags);
        }

        private Long m_recordId;
        /**
         * Both time fields default to SystemTime.Unknown rather than null. Other references
         * default to null, ints to 0, and the details flag to false.
         */
        private SystemTime m_systemTime = SystemTime.Unknown;
        private TransmitterId m_transmitterId;
        /**
         * Because this defaults to false, a record built without setDetailsAvailable(true) makes
         * calculateAb() return Unknown and getTransmitterRemainingTime() return MaxValue.
         */
        private boolean m_isDetailsAvailable;
        private SystemTime m_activatedOn = SystemTime.Unknown;
        private String m_transmitterVersion;
        private String m_softwareNumber;
        private int m_storageTimeDays;
        private int m_apiVersion;
        private int m_maxRuntimeDays;
        private int m_maxStorageTimeDays;
        private String m_bleRadioFirmwareVersion;
        private String m_cgmProcessorFirmwareVersion;
        private int m_hardwareVersion;
        private String m_bleSoftDeviceVersion;
        private int m_nordicAsicHwId;
        private int m_sessionTimeDays;
        private int m_featureFlags;
    }

    /**
     * The record id is the primary key. It is a boxed Long so it can be null when the builder
     * never set it.
     */
    @DatabasePrimaryKey
    @DatabaseColumn("record_id")
    Long m_recordId;

    // information of a record
    @DatabaseColumn("system_time_stamp")
    SystemTime m_systemTime;
    @DatabaseColumn("transmitter_id")
    TransmitterId m_transmitterId;

    @DatabaseColumn("details_available")
    boolean m_isDetailsAvailable;

    // information of a transmitter
    @DatabaseColumn("activated_on_system_time")
    SystemTime m_activatedOn;
    @DatabaseColumn("transmitter_version")
    String m_transmitterVersion;
    @DatabaseColumn("software_number")
    String m_softwareNumber;
    @DatabaseColumn("storage_time_days")
    int m_storageTimeDays;
    @DatabaseColumn("api_version")
    int m_apiVersion;
    @DatabaseColumn("max_runtime_days")
    int m_maxRuntimeDays;
    /**
     * The column name differs from the field name. The annotation string, not the field name, maps
     * this value to storage.
     */
    @DatabaseColumn("max_storage_days")
    int m_maxStorageTimeDays;
    @DatabaseColumn("cgm_processor_fw_version")
    String m_cgmProcessorFirmwareVersion;
    @DatabaseColumn("ble_radio_fw_version")
    String m_bleRadioFirmwareVersion;
    @DatabaseColumn("hw_version")
    int m_hardwareVersion;
    @DatabaseColumn("ble_softdevice_version")
    String m_bleSoftDeviceVersion;
    /**
     * The column name differs from the field name. Renaming the field does not change the stored
     * column.
     */
    @DatabaseColumn("chip_hw_id")
    int m_nordicAsicHwId;
    @DatabaseColumn("session_time_days")
    int m_sessionTimeDays;
    /**
     * This is a bit field. Individual bits are kept as stored and are not interpreted in this
     * class.
     */
    @DatabaseColumn("feature_flags")
    int m_featureFlags;

    /**
     * Calculates and returns Ab in SystemTime
     * 
     * @param info TransmitterInfo object contain parameters to calculate Ab.
     * @return Ab date.
     */
    public static SystemTime calculateAb(TransmitterInfo info) {

        // Without details, the stored day counts and activation time are not used, and the result
        // is SystemTime.Unknown. A null info throws here.
        if (!info.isDetailsAvailable()) return SystemTime.Unknown;

        // 86400 seconds per day
        long storageTimeInSec = (long) info.getStorageTimeDays() * 86400L;
        // Both day counts are widened to long before multiplying. In int, any count above 24855
        // days (2^31 / 86400) would overflow and give a negative offset.
        long maxStorageTimeInSec = (long) info.getMaxStorageTimeDays() * 86400L;

        // The result is the activation time plus the gap between max storage and storage. For
        // example, storage 30 and max storage 90 days give 60 * 86400 = 5,184,000 seconds after
        // activation. If storage exceeds max storage, the offset is negative and the result falls
        // before activation.
        return info.getActivatedOn().addSeconds(maxStorageTimeInSec - storageTimeInSec);
    }

    /**
     * Calculates the remaining transmitter run time from now.
     * 
     * @return remaining transmitter run time
     */
    public TimeSpan getTransmitterRemainingTime() {

        // Without details the remaining time is reported as unbounded (MaxValue), not zero.
        // Callers that test for expiry therefore never treat such a record as expired.
        TimeSpan remainingTransmitterRunTime = TimeSpan.MaxValue;

        if (!m_isDetailsAvailable) return remainingTransmitterRunTime;

        // Days are converted to minutes in int arithmetic. For example, 90 days gives 90 * 24 * 60
        // = 129,600 minutes.
        TimeSpan maxTxTime = TimeSpan.fromMinutes(m_maxRuntimeDays * 24 * 60);
        // Elapsed time since activation is taken from the current clock, so repeated calls on the
        // same record return shrinking values.
        TimeSpan currentTxTime = SystemTime.getCurrentSystemTime().subtract(m_activatedOn);

        // The remaining time is clamped so it is never negative. Elapsed time equal to or past the
        // maximum gives TimeSpan.Zero. For example, a 90 day maximum with 80 days elapsed leaves
        // 10 days, or 864,000 seconds.
        if (maxTxTime.getSeconds() > currentTxTime.getSeconds()) {
            remainingTransmitterRunTime = new TimeSpan(maxTxTime.getSeconds() - currentTxTime.getSeconds());
        } else {
            remainingTransmitterRunTime = TimeSpan.Zero;
        }
        return remainingTransmitterRunTime;
    }
}
