/*
 * Captures the device's display settings when the record is built. It records the current time as
 * local and UTC ISO 8601 strings, a culture code from the default locale, the 24-hour and mmol
 * display flags, the transmitter id, and the software version and number. The two offsets and the
 * blinded mode are fixed values. hasRecordChanged compares this record with a stored one to tell
 * whether any setting differs.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.public_data;

import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecord;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.time.TimeBase;

import java.util.Locale;

@SuppressWarnings({"unused", "UnusedAssignment"})
public class DataPostDeviceSettingsRecord extends DataPostRecord
{
    private final int SystemTimeOffset = 0;
    private final int DisplayTimeOffset = 0;
    private String RecordedSystemTime;
    private String RecordedDisplayTime;
    private String Language;
    private boolean Is24HourMode;
    private final boolean IsBlindedMode = false;
    private String TransmitterId;
    private String SoftwareVersion;
    private String SoftwareNumber;
    private boolean IsMmolDisplayMode;

    public DataPostDeviceSettingsRecord(boolean is24Hour, TransmitterId transmitterId, String softwareVersion, String softwareNumber, boolean isMmolDisplayMode)
    {
        super();
        // The clock is read once so both time strings describe the same instant.
        long unixTimeSeconds = TimeBase.currentTimeSeconds();

        this.RecordedDisplayTime = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(unixTimeSeconds);
        this.RecordedSystemTime = ISO8601DateConverter.getZuluISO8601DateFromUnixTime(unixTimeSeconds);
        this.Language = getCultureCode();

        this.Is24HourMode = is24Hour;
        // transmitterId must not be null, because toString is called on it.
        this.TransmitterId = transmitterId.toString();
        this.SoftwareVersion = softwareVersion;
        this.SoftwareNumber = softwareNumber;
        this.IsMmolDisplayMode = isMmolDisplayMode;
    }

    // Builds an "xx-YY" culture code from the default locale, or just the language if no country is set
    private String getCultureCode()
    {
        // For example, language "en" with country "US" gives "en-US", and with an empty country it
        // gives "en".
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        if(country != null && !country.isEmpty())
            return language + "-" + country;
        else
            return language;
    }

    // Returns true for a null argument. The time fields and the fixed fields are not compared, so
    // two records made at different times with equal settings count as unchanged. The argument's
    // Language, TransmitterId, SoftwareVersion and SoftwareNumber must be non-null, because equals
    // is called on them.
    public boolean hasRecordChanged(DataPostDeviceSettingsRecord currentRecord)
    {
        if(currentRecord == null)
            return true;

        boolean languageSame = currentRecord.Language.equals(this.Language);
        boolean is24HourSame = currentRecord.Is24HourMode == this.Is24HourMode;
        boolean transmitterIdSame = currentRecord.TransmitterId.equals(this.TransmitterId);
        boolean softwareVersionSame = currentRecord.SoftwareVersion.equals(this.SoftwareVersion);
        boolean softwareNumberSame = currentRecord.SoftwareNumber.equals(this.SoftwareNumber);
        boolean isMmolDisplayModeSame = currentRecord.IsMmolDisplayMode == this.IsMmolDisplayMode;

        // The result is true unless every value matches.
        return !(languageSame && is24HourSame && transmitterIdSame && softwareVersionSame && softwareNumberSame && isMmolDisplayModeSame);
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    @Override
    public String getRecordedDisplayTime()
    {
        // Returns the local-time string, not RecordedSystemTime.
        return RecordedDisplayTime;
    }
}
