/*
 * Stores the application's settings as text entries in a RecordStore and converts them back to
 * typed values on each read. Each setter turns its argument into text with Boolean.toString,
 * String.valueOf, Integer.toString, Long.toString, UUID.toString or a time's seconds. It writes
 * that text with createOrUpdateKeyValue under the toString() of an AppSettingKey constant. The
 * matching getter reads the same key with readKeyValue and parses it. Getters differ on a null or
 * empty value: some return a fixed default (false, true, 0, -1, 400, Long.MAX_VALUE, "", null or a
 * minimum time), while others pass it straight to a parser that throws. No values are cached, and
 * getInstallationID is the one getter that also writes.
 */
package com.fendaria.cgm.data;

import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.storage.RecordStore;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;

import java.util.UUID;

/**
 * Setters and getters for one setting meet only through the key text, so both must name the same
 * AppSettingKey constant. Renaming a constant changes its key string and strands values already
 * saved under the old text.
 */
public final class DatabaseAppSettings implements AppSettings
{
    // The record store.
    private final RecordStore m_database;

    /**
     * Initializes a new instance of the {@link DatabaseAppSettings} class.
     *
     * @param database The database used to save and query records.
     */
    public DatabaseAppSettings(RecordStore database)
    {
        // The store is kept exactly as passed and is the class's only field. No null check is made
        // here, so a null store first shows up as a NullPointerException on the first read or
        // write.
        m_database = database;
    }

    /**
     * Set user name for an account to key value store.
     *
     * @param username The username to set.
     */
    @Override
    public final void setUsername(String username)
    {
        // The value goes in unchanged, with no trimming or validation. getUsername returns the
        // same text.
        m_database.createOrUpdateKeyValue(AppSettingKey.Username.toString(), username);
    }

    /**
     * Get user name for an account.
     *
     * @return Returns the username.
     */
    @Override
    public final String getUsername()
    {
        // Returns the raw stored text with no substitution, so a caller sees whatever readKeyValue
        // yields for an unset key. getIdToken differs by turning null into "".
        return m_database.readKeyValue(AppSettingKey.Username.toString());
    }

    /**
     * Set user display name for an account to key value store.
     *
     * @param userDisplayName The user display name to set.
     */
    @Override
    public final void setUserDisplayName(String userDisplayName)
    {
        // Stored verbatim under its own key; getUserDisplayName returns it unchanged.
        m_database.createOrUpdateKeyValue(AppSettingKey.UserDisplayName.toString(), userDisplayName);
    }

    /**
     * Get user display name for an account.
     *
     * @return Returns the user display name.
     */
    @Override
    public final String getUserDisplayName()
    {
        // Raw read with no default.
        return m_database.readKeyValue(AppSettingKey.UserDisplayName.toString());
    }

    /**
     * Set user email for an account to key value store.
     *
     * @param userEmail The user account email to set.
     */
    @Override
    public final void setUserEmail(String userEmail)
    {
        // Stored verbatim; no format check is made on the address text.
        m_database.createOrUpdateKeyValue(AppSettingKey.UserEmail.toString(), userEmail);
    }

    /**
     * Get user account email.
     *
     * @return Returns the user email.
     */
    @Override
    public final String getUserEmail()
    {
        // Raw read with no default, like the other plain string getters.
        return m_database.readKeyValue(AppSettingKey.UserEmail.toString());
    }

    /**
     * Set user Publisher ID to key value store.
     *
     * @param publisherID The  publisher ID to set.
     */
    @Override
    public final void setPublisherID(UUID publisherID)
    {
        // publisherID.toString() dereferences the argument, so a null UUID throws
        // NullPointerException before anything is written. Stored text is the standard hyphenated
        // UUID form.
        m_database.createOrUpdateKeyValue(AppSettingKey.PublisherID.toString(), publisherID.toString());
    }

    /**
     * Get user Publisher ID.
     *
     * @return Returns the user Publisher ID.
     */
    @Override
    public final UUID getPublisherID()
    {
        // Reads the text that setPublisherID wrote.
        String publisherID = m_database.readKeyValue(AppSettingKey.PublisherID.toString());
        // A null or empty value means no ID was saved and is reported as null rather than an
        // exception. Callers must therefore handle a null UUID.
        if ((publisherID == null) || (publisherID.isEmpty()))
        {
            return null;
        }
        // UUID.fromString throws IllegalArgumentException on text not in UUID form. Text written
        // by setPublisherID(u) parses back to a UUID equal to u.
        return UUID.fromString(publisherID);
    }

    /**
     * Set country code to key value store.
     *
     * @param countryCode The country code to set.
     */
    @Override
    public final void setCountryCode(String countryCode)
    {
        // Stored verbatim; no length or case rule is applied to the code.
        m_database.createOrUpdateKeyValue(AppSettingKey.CountryCode.toString(), countryCode);
    }

    /**
     * Get country code.
     *
     * @return Returns country code.
     */
    @Override
    public final String getCountryCode()
    {
        // Raw read with no default.
        return m_database.readKeyValue(AppSettingKey.CountryCode.toString());
    }

    /**
     * Set share enabled to key value store.
     *
     * @param shareEnabled Whether sharing is enabled.
     */
    @Override
    public final void setShareEnabled(boolean shareEnabled)
    {
        // Booleans are stored as the literal text "true" or "false". Every boolean getter here
        // parses with Boolean.valueOf, which yields true only for "true" in any letter case and
        // false for any other text.
        m_database.createOrUpdateKeyValue(AppSettingKey.ShareEnabled.toString(), Boolean.toString(shareEnabled));
    }

    /**
     * Set calibration enabled key value store.
     *
     * @param calibrationEnabled Whether calibration is enabled.
     */
    @Override
    public final void setCalibrationEnabled(boolean calibrationEnabled)
    {
        // Written as "true" or "false" like the other flags.
        m_database.createOrUpdateKeyValue(AppSettingKey.CalibrationEnabled.toString(),
                                          Boolean.toString(calibrationEnabled));
    }

    /**
     * Get share enabled from key value store.
     *
     * @return Returns the share enabled.
     */
    @Override
    public final boolean getShareEnabled()
    {
        // Boolean.valueOf(String) returns false for null, so an unset key reads as false without
        // an explicit guard. This matches what returnABool gives for the same input.
        return Boolean.valueOf(m_database.readKeyValue(AppSettingKey.ShareEnabled.toString()));
    }

    /**
     * Set whether the Gemini setup wizard should be shown.
     *
     * @param showSetupWizard Whether the wizard should be shown.
     */
    @Override
    public final void setShowGeminiSetupWizard(boolean showSetupWizard)
    {
        // Stored as "true" or "false" under its own key.
        m_database.createOrUpdateKeyValue(AppSettingKey.ShowGeminiSetupWizard.toString(),
                                          Boolean.toString(showSetupWizard));
    }

    /**
     * Set the sensor warm-up period duration.
     *
     * @param sensorWarmupDuration The sensor warm-up period duration to set.
     */
    @Override
    public final void setSensorWarmupDuration(long sensorWarmupDuration)
    {
        // Stored as decimal text with no unit conversion, so a reader gets back exactly the number
        // passed in.
        m_database.createOrUpdateKeyValue(AppSettingKey.SensorWarmupDuration.toString(),
                                          String.valueOf(sensorWarmupDuration));
    }

    /**
     * Get the sensor warm-up period duration.
     *
     * @return Returns the sensor warm-up period duration.
     */
    @Override
    public final long getSensorWarmupDuration()
    {
        // Has no fallback: Long.valueOf throws NumberFormatException for null, empty or
        // non-numeric text. The key must therefore have been written first. For example, stored
        // "7200" returns 7200, unboxed from the Long.
        return Long.valueOf(m_database.readKeyValue(AppSettingKey.SensorWarmupDuration.toString()));
    }

    /**
     * Set access token for an account to key value store.
     *
     * @param accessToken The  access token to set.
     */
    @Override
    public final void setAccessToken(String accessToken)
    {
        // Stored verbatim; no encryption or encoding is applied at this layer.
        m_database.createOrUpdateKeyValue(AppSettingKey.accessToken.toString(), accessToken);
    }

    /**
     * Get access token for an account.
     *
     * @return Returns the access token.
     */
    @Override
    public final String getAccessToken()
    {
        // Raw read with no default.
        return m_database.readKeyValue(AppSettingKey.accessToken.toString());
    }

    /**
     * Stores the expiry as decimal long text, which getAccessTokenExpiryTime parses back.
     */
    @Override
    public final void setAccessTokenExpiryTime(long accessTokenExpiryTime)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.accessTokenExpiryTime.toString(),
                                          String.valueOf(accessTokenExpiryTime));
    }

    /**
     * Returns 0 when no expiry was saved, so an unset expiry reads as the smallest non-negative
     * time. The refresh token expiry instead defaults to Long.MAX_VALUE.
     */
    @Override
    public final long getAccessTokenExpiryTime()
    {
        // The 0 default survives unless non-empty text is found.
        long accessTokenExpiryTime = 0;
        String accessTokenAsString =
                m_database.readKeyValue(AppSettingKey.accessTokenExpiryTime.toString());
        if (accessTokenAsString != null && !accessTokenAsString.isEmpty())
        {
            // Text that is not a decimal long throws NumberFormatException here. For example,
            // "3600" becomes 3600.
            accessTokenExpiryTime = Long.parseLong(accessTokenAsString);
        }
        return accessTokenExpiryTime;
    }

    /**
     * Set code for an account to key value store.
     *
     * @param code The  code to set.
     */
    @Override
    public final void setCode(String code)
    {
        // Stored verbatim under its own key.
        m_database.createOrUpdateKeyValue(AppSettingKey.code.toString(), code);
    }

    /**
     * Get code for an account.
     *
     * @return Returns the code.
     */
    @Override
    public final String getCode()
    {
        // Raw read with no default.
        return m_database.readKeyValue(AppSettingKey.code.toString());
    }

    /**
     * Set refresh token for an account to key value store.
     *
     * @param refreshToken The refresh token to set.
     */
    @Override
    public final void setRefreshToken(String refreshToken)
    {
        // Stored verbatim; the expiry and expired flag for this token live under separate keys.
        m_database.createOrUpdateKeyValue(AppSettingKey.refreshToken.toString(), refreshToken);
    }

    /**
     * Get refresh token for an account.
     *
     * @return Returns the refresh token.
     */
    @Override
    public final String getRefreshToken()
    {
        // Raw read with no default.
        return m_database.readKeyValue(AppSettingKey.refreshToken.toString());
    }

    /**
     * Set Id Token for an account to key value store.
     *
     * @param idToken The identification token to set.
     */
    @Override
    public final void setIdToken(String idToken)
    {
        // Stored verbatim; a later getIdToken returns it, or "" if nothing is stored.
        m_database.createOrUpdateKeyValue(AppSettingKey.IdToken.toString(), idToken);
    }

    /**
     * Get Id Token for an account.
     *
     * @return Returns the identification token.
     */
    @Override
    public final String getIdToken()
    {
        // Reads the raw text before the null check below.
        String idToken = m_database.readKeyValue(AppSettingKey.IdToken.toString());
        // Null is replaced by "", so callers can call String methods on the result without a null
        // check. An empty stored value is returned as is, giving "" in both cases.
        if (idToken == null)
        {
            idToken = "";
        }
        return idToken;
    }

    /**
     * Set the status of new app localization.
     *
     * @param enabled Enabled status is set to key value store.
     */
    @Override
    public final void setLocalizationEnabled(boolean enabled)
    {
        // Stored as "true" or "false".
        m_database.createOrUpdateKeyValue(AppSettingKey.localizationEnabled.toString(), Boolean.toString(enabled));
    }

    /**
     * Read the status of new app localization.
     *
     * @return Returns boolean status state.
     */
    @Override
    public final boolean localizationEnabled()
    {
        // The guard returns false for null or empty text, the same result Boolean.valueOf would
        // give. It only makes the default visible.
        String value = m_database.readKeyValue(AppSettingKey.localizationEnabled.toString());
        if ((value == null) || (value.isEmpty()))
        {
            return false;
        }

        return Boolean.valueOf(value);
    }

    /**
     * Save to database the user confirmation that they've added the first sensor.
     *
     * @param hasUserConfirmedFirstSensorEntry True if the user has confirmed adding a first sensor.
     */
    @Override
    public final void setUserConfirmedFirstSensorEntry(boolean hasUserConfirmedFirstSensorEntry)
    {
        // Stored as "true" or "false" and read back by hasUserConfirmedFirstSensorEntry.
        m_database.createOrUpdateKeyValue(AppSettingKey.hasUserConfirmedFirstSensorEntry.toString(),
                                          Boolean.toString(hasUserConfirmedFirstSensorEntry));
    }

    /**
     * Read from the database whether the user has confirmed entering the first sensor.
     *
     * @return boolean indicating confirmed first sensor entry
     */
    @Override
    public final boolean hasUserConfirmedFirstSensorEntry()
    {
        // Unset or empty reads as false, so a fresh store reports the first sensor as not yet
        // confirmed.
        String value =
                m_database.readKeyValue(AppSettingKey.hasUserConfirmedFirstSensorEntry.toString());
        if ((value == null) || (value.isEmpty()))
        {
            return false;
        }

        return Boolean.valueOf(value);
    }

    /**
     * Save to database the user confirmation that they've watched the overview video.
     *
     * @param hasOverviewVideoBeenSeen True if the user has watched the overview video.
     */
    @Override
    public final void setHasOverviewVideoBeenSeen(boolean hasOverviewVideoBeenSeen)
    {
        // Stored as "true" or "false".
        m_database.createOrUpdateKeyValue(AppSettingKey.hasOverviewVideoBeenSeen.toString(),
                                          Boolean.toString(hasOverviewVideoBeenSeen));
    }

    /**
     * Read from the database whether the user has confirmed they've watched the overview video.
     *
     * @return boolean indicating confirmed watching the overview video.
     */
    @Override
    public final boolean hasOverviewVideoBeenSeen()
    {
        // Unset or empty reads as false; any stored text other than a case-insensitive "true" also
        // reads as false.
        String value = m_database.readKeyValue(AppSettingKey.hasOverviewVideoBeenSeen.toString());
        if ((value == null) || (value.isEmpty()))
        {
            return false;
        }

        return Boolean.valueOf(value);
    }

    /**
     * Save to database the user confirmation that they've watched the treatment decisions video.
     *
     * @param hasTreatmentDecisionVideoBeenSeen True if the user has watched the treatment decisions
     *                                          video.
     */
    @Override
    public final void setHasTreatmentDecisionVideoBeenSeen(boolean hasTreatmentDecisionVideoBeenSeen)
    {
        // Stored as "true" or "false".
        m_database.createOrUpdateKeyValue(AppSettingKey.hasTreatmentDecisionVideoBeenSeen.toString(),
                                          Boolean.toString(hasTreatmentDecisionVideoBeenSeen));
    }

    /**
     * Read from the database whether the user has confirmed they've watched the treatment decisions video.
     *
     * @return boolean indicating confirmed watching the treatment decisions video.
     */
    @Override
    public final boolean hasTreatmentDecisionVideoBeenSeen()
    {
        // Same null or empty guard as the other video flags, defaulting to false.
        String value =
                m_database.readKeyValue(AppSettingKey.hasTreatmentDecisionVideoBeenSeen.toString());
        if ((value == null) || (value.isEmpty()))
        {
            return false;
        }

        return Boolean.valueOf(value);
    }

    /**
     * Save to database the user confirmation that they've watched the sensor insertion video.
     *
     * @param hasSensorInsertionVideoBeenSeen True if the user has watched the sensor insertion
     *                                        video.
     */
    @Override
    public final void setHasSensorInsertionVideoBeenSeen(boolean hasSensorInsertionVideoBeenSeen)
    {
        // Stored as "true" or "false"; hasSensorInsertionVideoBeenSeen reads it back.
        m_database.createOrUpdateKeyValue(AppSettingKey.hasSensorInsertionVideoBeenSeen.toString(),
                                          Boolean.toString(hasSensorInsertionVideoBeenSeen));
    }

    /**
     * Set the software number to key value store.
     *
     * @param softwareNumber The software number to set.
     */
    @Override
    public final void setSoftwareNumber(String softwareNumber)
    {
        // Stored verbatim with no format check.
        m_database.createOrUpdateKeyValue(AppSettingKey.softwareNumber.toString(), softwareNumber);
    }

    /**
     * Get the software number.
     *
     * @return Returns the software number.
     */
    @Override
    public final String getSoftwareNumber()
    {
        // Raw read with no default.
        return m_database.readKeyValue(AppSettingKey.softwareNumber.toString());
    }

    /**
     * Read from the database whether the user has confirmed they've watched the sensor insertion video.
     *
     * @return boolean indicating confirmed watching the sensor insertion video.
     */
    @Override
    public final boolean hasSensorInsertionVideoBeenSeen()
    {
        // Unset or empty reads as false, matching the other video flags.
        String value =
                m_database.readKeyValue(AppSettingKey.hasSensorInsertionVideoBeenSeen.toString());
        if ((value == null) || (value.isEmpty()))
        {
            return false;
        }

        return Boolean.valueOf(value);
    }

    /**
     * Set whether named values need uploading.
     *
     * @param namedValueNeedsUpload Whether the named values need to be uploaded.
     */
    @Override
    public final void setNamedValueNeedsUpload(boolean namedValueNeedsUpload)
    {
        // Stored as "true" or "false".
        m_database.createOrUpdateKeyValue(AppSettingKey.NamedValueNeedsUpload.toString(),
                                          Boolean.toString(namedValueNeedsUpload));
    }

    /**
     * Get whether named values need uploading.
     *
     * @return Returns whether the named values need to be uploaded.
     */
    @Override
    public final boolean getNamedValueNeedsUpload()
    {
        // Relies on Boolean.valueOf returning false for null, so an unset key means no upload is
        // pending.
        return Boolean.valueOf(
                m_database.readKeyValue(AppSettingKey.NamedValueNeedsUpload.toString()));
    }

    /**
     * Sets a value indicating the height of the graph in pixels.
     *
     * @param height graph height.
     */
    @Override
    public final void setGraphHeight(int height)
    {
        // Stored as decimal int text; a negative height is stored as given.
        m_database.createOrUpdateKeyValue(AppSettingKey.GraphHeight.toString(), Integer.toString(height));
    }

    /**
     * Gets a value indicating the height of the graph in pixels.
     *
     * @return Returns graph height.
     */
    @Override
    public final int getGraphHeight()
    {
        // Only a null or empty value triggers the default below. A stored "0" returns 0, not 400.
        String value = m_database.readKeyValue(AppSettingKey.GraphHeight.toString());
        if ((value == null) || (value.isEmpty()))
        {
            // default height
            return 400;
        }

        // Integer.valueOf throws NumberFormatException on non-numeric text or text outside the int
        // range; the Integer is then unboxed.
        return Integer.valueOf(value);
    }

    /**
     * Set the IsFirst Calibration
     *
     * @param m_IsFirstCalibration Whether the next calibration is the first one.
     */
    @Override
    public final void setFirstCalibration(boolean m_IsFirstCalibration)
    {
        // Stored as "true" or "false".
        m_database.createOrUpdateKeyValue(AppSettingKey.firstCalibration.toString(),
                                          Boolean.toString(m_IsFirstCalibration));
    }

    /**
     * Gets a value indicating whether the next calibration is the first one.
     *
     * @return Returns m_IsFirstCalibration
     */
    @Override
    public final boolean isFirstCalibration()
    {
        // Defaults to true when absent, unlike most flags here. A fresh store therefore treats the
        // next calibration as the first until something writes "false".
        String value = m_database.readKeyValue(AppSettingKey.firstCalibration.toString());
        if ((value == null) || (value.isEmpty()))
        {
            return true;
        }

        // Any stored text other than a case-insensitive "true" reads as false.
        return Boolean.valueOf(value);
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setInitialCgmStartUpPeriod(boolean isInitialCgmStartUpPeriod)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.isInitialCgmStartUpPeriod.toString(),
                                          Boolean.toString(isInitialCgmStartUpPeriod));
    }

    /**
     * Like isFirstCalibration, an unset value reads as true, so a fresh store starts inside the
     * start-up period.
     */
    @Override
    public final boolean isInitialCgmStartUpPeriod()
    {
        String value =
                m_database.readKeyValue(AppSettingKey.isInitialCgmStartUpPeriod.toString());
        if ((value == null) || (value.isEmpty()))
        {
            return true;
        }

        return Boolean.valueOf(value);
    }

    /**
     * Stored as decimal long text in whatever unit the caller uses.
     */
    @Override
    public final void setBackgroundedTime(long time)
    {
        m_database
                .createOrUpdateKeyValue(AppSettingKey.BackgroundedTime.toString(), Long.toString(time));
    }

    /**
     * Returns 0 when unset, via returnALong.
     */
    @Override
    public final long getBackgroundedTime()
    {
        return returnALong(AppSettingKey.BackgroundedTime.toString());
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setClinicalTrialModeEnabled(boolean enableClinicalTrialMode)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.ClinicalTrialModeEnabled.toString(),
                                          Boolean.toString(enableClinicalTrialMode));
    }

    /**
     * Uses returnABool, so unset or empty reads as false and the mode stays off by default.
     */
    @Override
    public final boolean isClinicalTrialMode()
    {
        return returnABool(AppSettingKey.ClinicalTrialModeEnabled.toString());
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setHasLandscapeBeenSeen(boolean hasLandscapeBeenSeen)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.hasLandscapeBeenSeen.toString(),
                                          Boolean.toString(hasLandscapeBeenSeen));
    }

    /**
     * Unset reads as false through returnABool.
     */
    @Override
    public final boolean hasLandscapeBeenSeen()
    {
        return returnABool(AppSettingKey.hasLandscapeBeenSeen.toString());
    }

    /**
     * Stored as decimal int text.
     */
    @Override
    public final void setTrendHours(int trendHours)
    {
        m_database
                .createOrUpdateKeyValue(AppSettingKey.trendHours.toString(), Integer.toString(trendHours));
    }

    @Override
    public final int getTrendHours()
    {
        // An absent or empty stored string reads as 0 hours. Non-numeric text throws
        // NumberFormatException.
        String trendHours = m_database.readKeyValue(AppSettingKey.trendHours.toString());
        // equalsIgnoreCase("") matches only the empty string, so this check behaves like isEmpty
        // in the other getters.
        if ((trendHours == null) || trendHours.equalsIgnoreCase(""))
        {
            return 0;
        }
        // For example, stored "24" returns 24.
        return Integer.parseInt(trendHours);
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setCompletedInitialSetupWizard(boolean hasCompletedSetupWizard)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.HasCompletedInitialSetupWizard.toString(),
                                          Boolean.toString(hasCompletedSetupWizard));
    }

    /**
     * Boolean.valueOf(null) is false, so a fresh store reports the wizard as not completed.
     */
    @Override
    public final boolean hasCompletedInitialSetupWizard()
    {
        return Boolean.valueOf(
                m_database.readKeyValue(AppSettingKey.HasCompletedInitialSetupWizard.toString()));
    }

    /**
     * Unset reads as false, so agreements count as not accepted until the setter below writes
     * "true".
     */
    @Override
    public final boolean hasAcceptedLegalAgreements()
    {
        return Boolean.valueOf(
                m_database.readKeyValue(AppSettingKey.HasAcceptedLegalAgreements.toString()));
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setHasAcceptedLegalAgreements(boolean hasAcceptedLegalAgreements)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.HasAcceptedLegalAgreements.toString(),
                                          Boolean.toString(hasAcceptedLegalAgreements));
    }

    /**
     * Raw read with no default; the value is whatever setLastKnownAppVersion last stored.
     */
    @Override
    public final String lastKnownAppVersion()
    {
        return m_database.readKeyValue(AppSettingKey.LastKnownAppVersion.toString());
    }

    /**
     * Stored verbatim with no version-format check.
     */
    @Override
    public final void setLastKnownAppVersion(String appVersion)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.LastKnownAppVersion.toString(),
                                          appVersion);
    }

    /**
     * Unset reads as false through Boolean.valueOf.
     */
    @Override
    public final boolean doLegalAgreementsNeedImplicitAccepting()
    {
        return Boolean.valueOf(
                m_database.readKeyValue(AppSettingKey.NeedToImplicitlyAcceptLegalAgreements.toString
                                                                                                   ()));
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setLegalAgreementsNeedImplicitAccepting(boolean needImplicitAccepting)
    {
        m_database.createOrUpdateKeyValue(
                AppSettingKey.NeedToImplicitlyAcceptLegalAgreements.toString(),
                Boolean.toString(needImplicitAccepting));
    }

    /**
     * Unset reads as false.
     */
    @Override
    public final boolean hasSelectedNeverAskAgainLocation()
    {
        return Boolean.valueOf(
                m_database.readKeyValue(AppSettingKey.HasSelectedNeverAskAgainLocation.toString()));
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setHasSelectedNeverAskAgainLocation(boolean hasSelectedNeverAskAgainLocation)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.HasSelectedNeverAskAgainLocation.toString(),
                                          Boolean.toString(hasSelectedNeverAskAgainLocation));
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setCompletedShareTutorial(boolean completedShareTutorial)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.HasCompletedShareTutorial.toString(),
                                          Boolean.toString(completedShareTutorial));
    }

    /**
     * Unset reads as false, so the tutorial counts as not completed.
     */
    @Override
    public final boolean hasCompletedShareTutorial()
    {
        return Boolean.valueOf(
                m_database.readKeyValue(AppSettingKey.HasCompletedShareTutorial.toString()));
    }

    /**
     * Stored as decimal long text.
     */
    @Override
    public final void setNextAppCompatibilityCheck(long nextAppCompatibilityCheck)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.NextAppCompatibilityCheck.toString(),
                                          Long.toString(nextAppCompatibilityCheck));
    }

    /**
     * Returns 0 when unset, via returnALong.
     */
    @Override
    public final long getNextAppCompatibilityCheck()
    {
        return returnALong(AppSettingKey.NextAppCompatibilityCheck.toString());
    }

    /**
     * Stored as decimal int text.
     */
    @Override
    public final void setAppCompatibilityCount(int appCompatibilityCount)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.AppCompatibilityCount.toString(),
                                          Integer.toString(appCompatibilityCount));
    }

    /**
     * Returns 0 when unset, via returnAnInt.
     */
    @Override
    public final int getAppCompatibilityCount()
    {
        return returnAnInt(AppSettingKey.AppCompatibilityCount.toString());
    }

    /**
     * Written as int text but read back as a long.
     */
    @Override
    public final void setAppCompatibilityFrequency(int appCompatibilityFrequency)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.AppCompatibilityFrequency.toString(),
                                          Integer.toString(appCompatibilityFrequency));
    }

    /**
     * returnALong parses the int text written by the setter without loss. For example, "30"
     * returns 30L, and an unset key returns 0.
     */
    @Override
    public final long getAppCompatibilityFrequency()
    {
        return returnALong(AppSettingKey.AppCompatibilityFrequency.toString());
    }

    /**
     * Stored as decimal long text.
     */
    @Override
    public final void setNextAppCompatibilityFrequency(long nextAppCompatibilityFrequency)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.NextAppCompatibilityFrequency.toString(),
                                          Long.toString(nextAppCompatibilityFrequency));
    }

    /**
     * Returns 0 when unset.
     */
    @Override
    public final long getNextAppCompatibilityFrequency()
    {
        return returnALong(AppSettingKey.NextAppCompatibilityFrequency.toString());
    }

    /**
     * The next four getters return raw text with no default, each paired with a setter below that
     * stores its argument verbatim.
     */
    @Override
    public final String getAppCompatibilityValidity()
    {
        return m_database.readKeyValue(AppSettingKey.AppCompatValidity.toString());
    }

    /**
     * Raw read of the message text.
     */
    @Override
    public final String getAppCompatibilityMessage()
    {
        return m_database.readKeyValue(AppSettingKey.AppCompatMessage.toString());
    }

    /**
     * Raw read; the text is not checked for a valid address form.
     */
    @Override
    public final String getAppCompatibilityMoreInfoURL()
    {
        return m_database.readKeyValue(AppSettingKey.AppCompatMoreInfoURL.toString());
    }

    /**
     * Raw read with no default.
     */
    @Override
    public final String getAppCompatibilityAppUpgradeURL()
    {
        return m_database.readKeyValue(AppSettingKey.AppCompatAppUpgradeURL.toString());
    }

    /**
     * Stored verbatim.
     */
    @Override
    public final void setAppCompatibilityValidity(String appCompatibilityValidity)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.AppCompatValidity.toString(),
                                          appCompatibilityValidity);
    }

    /**
     * Stored verbatim.
     */
    @Override
    public final void setAppCompatibilityMessage(String appCompatibilityMessage)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.AppCompatMessage.toString(),
                                          appCompatibilityMessage);
    }

    /**
     * Stored verbatim.
     */
    @Override
    public final void setAppCompatibilityMoreInfoURL(String appCompatibilityMoreInfoURL)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.AppCompatMoreInfoURL.toString(),
                                          appCompatibilityMoreInfoURL);
    }

    /**
     * Stored verbatim.
     */
    @Override
    public final void setAppCompatibilityAppUpgradeURL(String appCompatibilityAppUpgradeURL)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.AppCompatAppUpgradeURL.toString(),
                                          appCompatibilityAppUpgradeURL);
    }

    /**
     * Only the whole-second count from getSeconds() is kept.
     */
    @Override
    public final void setLastReportedRemainingTimeForTransmitter(TimeSpan remainingTime)
    {
        // remainingTime is dereferenced, so a null span throws NullPointerException. The seconds
        // are stored as decimal long text.
        m_database.createOrUpdateKeyValue(
                AppSettingKey.LastReportedRemainingTimeForTransmitter.toString(),
                Long.toString(remainingTime.getSeconds()));
    }

    @Override
    public final TimeSpan getLastReportedRemainingTimeForTransmitter()
    {
        // Reads the seconds text written by the setter above.
        String remainingTimeInSeconds =
                m_database.readKeyValue(AppSettingKey.LastReportedRemainingTimeForTransmitter
                                                .toString());
        // An unset value returns TimeSpan.MaxValue rather than zero, so a missing report reads as
        // the largest span instead of no time left.
        if ((remainingTimeInSeconds == null) || (remainingTimeInSeconds.isEmpty()))
        {
            return TimeSpan.MaxValue;
        }

        // Long.parseLong throws NumberFormatException on non-numeric text. The parsed count goes
        // to the TimeSpan(long) constructor, the same number getSeconds() gave when it was
        // written.
        long timeInSeconds = Long.parseLong(remainingTimeInSeconds);
        return new TimeSpan(timeInSeconds);
    }

    /**
     * Reads rather than writes: returns the stored int via returnAnInt, 0 when unset. The writer
     * is setSetupWizardTimeSpent.
     */
    @Override
    public final int setupWizardTimeSpent()
    {
        return returnAnInt(AppSettingKey.setupWizardTimeSpent.toString());
    }

    /**
     * Stored as decimal int text.
     */
    @Override
    public final void setSetupWizardTimeSpent(int timeSpent)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.setupWizardTimeSpent.toString(),
                                          Integer.toString(timeSpent));
    }

    /**
     * Returns the stored int, 0 when unset.
     */
    @Override
    public final int manualSNTimeSpent()
    {
        return returnAnInt(AppSettingKey.manualSNTimeSpent.toString());
    }

    /**
     * Stored as decimal int text under the same key that manualSNTimeSpent reads.
     */
    @Override
    public final void setSetupManualSNTimeSpent(int _manualSNTimeSpent)
    {
        m_database
                .createOrUpdateKeyValue(AppSettingKey.manualSNTimeSpent.toString(), Integer.toString(_manualSNTimeSpent));
    }

    /**
     * Stored as decimal long text.
     */
    @Override
    public final void setFlurryAlertStartTime(long allert_UL_startTime)
    {
        m_database
                .createOrUpdateKeyValue(AppSettingKey.flurryAlertStartTime.toString(), Long.toString(allert_UL_startTime));
    }

    /**
     * Stored verbatim.
     */
    @Override
    public final void setFlurryAlertType(String flurryAlertType)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.flurryAlertType.toString(),
                                          flurryAlertType);
    }

    /**
     * Raw read with no default.
     */
    @Override
    public final String getFlurryAlertType()
    {
        return m_database.readKeyValue(AppSettingKey.flurryAlertType.toString());
    }

    /**
     * Returns 0 when unset.
     */
    @Override
    public final long getFlurryAlertStartTime()
    {
        return returnALong(AppSettingKey.flurryAlertStartTime.toString());
    }

    /**
     * The key is the base key text with the decimal form of key appended, so each int gets its own
     * entry. For example, key 3 is stored under the base text followed by "3".
     */
    @Override
    public final void setFlurryAlertEGV(int key, int alertEGV)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.flurryAlertEGV.toString() + key,
                                          String.valueOf(alertEGV));
    }

    /**
     * Must be given the same int used when writing, since it builds the identical composite key.
     * An unset entry reads as 0.
     */
    @Override
    public final int getFlurryAlertEGV(int key)
    {
        return returnAnInt(AppSettingKey.flurryAlertEGV.toString() + key);
    }

    /**
     * Stored as decimal int text.
     */
    @Override
    public final void setFlurryShareBackfill(int flurryShareBackfill)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.flurryShareBackfill.toString(),
                                          String.valueOf(flurryShareBackfill));
    }

    /**
     * Returns 0 when unset.
     */
    @Override
    public final int getFlurryShareBackfill()
    {
        return returnAnInt(AppSettingKey.flurryShareBackfill.toString());
    }

    /**
     * Stored as decimal long text.
     */
    @Override
    public final void setFlurryOutOfRange(long alertTime)
    {
        m_database
                .createOrUpdateKeyValue(AppSettingKey.flurryTime_OOR.toString(), String.valueOf(alertTime));
    }

    /**
     * Returns 0 when unset.
     */
    @Override
    public final long getFlurryOutOfRange()
    {
        return returnALong(AppSettingKey.flurryTime_OOR.toString());
    }

    /**
     * Returns 0 when unset, so a fresh store reports no followers.
     */
    @Override
    public final int getNumberOfFollowers()
    {
        return returnAnInt(AppSettingKey.numberOfFollowers.toString());
    }

    /**
     * Stored as decimal int text.
     */
    @Override
    public final void setNumberOfFollowers(int numFollowers)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.numberOfFollowers.toString(),
                                          String.valueOf(numFollowers));
    }

    /**
     * Shared boolean reader that takes the full key string. The local variable's name has no
     * bearing on which key is read.
     */
    private boolean returnABool(String s)
    {
        boolean retVal = false;
        String isTransmitterRestart = m_database.readKeyValue(s);
        // Null or empty text keeps the false default; otherwise Boolean.valueOf decides, true only
        // for a case-insensitive "true".
        if (isTransmitterRestart != null && !isTransmitterRestart.isEmpty())
        {
            retVal = Boolean.valueOf(isTransmitterRestart);
        }
        return retVal;
    }

    /**
     * Shared int reader: returns 0 for null or empty text.
     */
    private int returnAnInt(String s)
    {
        int retVal = 0;
        String strVal = m_database.readKeyValue(s);
        if (strVal != null && !strVal.isEmpty())
        {
            // Integer.valueOf throws NumberFormatException on non-numeric text or text beyond the
            // int range, such as "3000000000".
            retVal = Integer.valueOf(strVal);
        }
        return retVal;
    }

    /**
     * Shared long reader: returns 0 for null or empty text.
     */
    private long returnALong(String s)
    {
        long retVal = 0;
        String strVal = m_database.readKeyValue(s);
        if (strVal != null && !strVal.isEmpty())
        {
            // Long.valueOf throws NumberFormatException on text that is not a decimal long.
            retVal = Long.valueOf(strVal);
        }
        return retVal;
    }

    /**
     * Stored as decimal long text.
     */
    @Override
    public final void setLastSHealthEGVTimeStamp(long timeStamp)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.LastSHealthEGVTimeStamp.toString(), String.valueOf(timeStamp));
    }

    /**
     * Returns 0 when unset.
     */
    @Override
    public final long getLastSHealthEGVTimeStamp()
    {
        return returnALong(AppSettingKey.LastSHealthEGVTimeStamp.toString());
    }

    /**
     * Stored as decimal long text.
     */
    @Override
    public final void setLastShareEGVTimeStamp(long timeStamp)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.LastShareEGVTimeStamp.toString(), String.valueOf(timeStamp));
    }

    /**
     * Returns 0 when unset.
     */
    @Override
    public final long getLastShareEGVTimeStamp()
    {
        return returnALong(AppSettingKey.LastShareEGVTimeStamp.toString());
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setPersistentNotification(boolean state)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.ShowPersistentNotifications.toString(),
                                          Boolean.toString(state));
    }

    /**
     * Defaults to true when unset, so persistent notifications are on until something stores
     * "false".
     */
    @Override
    public final boolean getPersistentNotification()
    {
        String isPersistentNotificationSet = m_database.readKeyValue(AppSettingKey.ShowPersistentNotifications.toString());
        if (isPersistentNotificationSet != null && !isPersistentNotificationSet.isEmpty())
        {
            // Parses the result of a second readKeyValue on the same key rather than the value
            // already read above.
            return Boolean.valueOf(m_database.readKeyValue(AppSettingKey.ShowPersistentNotifications.toString()));
        }
        return true;
    }

    /**
     * Stored verbatim.
     */
    @Override
    public final void setPreviousAppCompatCompare(String compareValue)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.previousCompatValues.toString(),
                                          compareValue);
    }

    /**
     * Null and empty both come back as "", so callers never receive null.
     */
    @Override
    public final String getPreviousAppCompatCompare()
    {
        String returnString = m_database.readKeyValue(AppSettingKey.previousCompatValues.toString());
        if (returnString != null && !returnString.isEmpty())
        {
            return returnString;
        }
        return "";
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setRefreshTokenExpired(boolean refreshTokenExpired)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.HasRefreshTokenExpired.toString(),
                                          Boolean.toString(refreshTokenExpired));
    }

    /**
     * Unset reads as false, so a fresh store does not report the refresh token as expired.
     */
    @Override
    public final boolean hasRefreshTokenExpired()
    {
        return Boolean.valueOf(
                m_database.readKeyValue(AppSettingKey.HasRefreshTokenExpired.toString()));
    }

    /**
     * Stored as decimal long text.
     */
    @Override
    public final void setRefreshTokenExpiryTime(long refreshTokenExpiryTime)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.refreshTokenExpirytime.toString(),
                                          Long.toString(refreshTokenExpiryTime));
    }

    /**
     * Defaults to Long.MAX_VALUE, which compares later than any other long, so an unset expiry
     * never appears to have passed. The access token expiry defaults to 0 instead.
     */
    @Override
    public final long getRefreshTokenExpiryTime()
    {
        long refreshTokenExpiryTime = Long.MAX_VALUE;
        String refreshToken = m_database.readKeyValue(AppSettingKey.refreshTokenExpirytime.toString());
        if (refreshToken != null && !refreshToken.isEmpty())
        {
            // Long.valueOf throws NumberFormatException on non-numeric text.
            refreshTokenExpiryTime = Long.valueOf(refreshToken);
        }
        return refreshTokenExpiryTime;
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setShuttingDownBoolean(boolean shuttingDown)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.DeviceShuttingDown.toString(),
                                          Boolean.toString(shuttingDown));
    }

    /**
     * Unset or empty reads as false.
     */
    @Override
    public final boolean getShuttingDownBoolean()
    {
        boolean isShuttingDownSet = false;
        String isDeviceShuttingDown = m_database.readKeyValue(AppSettingKey.DeviceShuttingDown.toString());
        if (isDeviceShuttingDown != null && !isDeviceShuttingDown.isEmpty())
        {
            // Like getPersistentNotification, this reads the key a second time for the value it
            // parses.
            return Boolean.valueOf(m_database.readKeyValue(AppSettingKey.DeviceShuttingDown.toString()));
        }
        return isShuttingDownSet;
    }

    /**
     * Stored verbatim.
     */
    @Override
    public final void setOAuthUrl(String OAuthRequestString)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.OAuthUrl.toString(), OAuthRequestString);
    }

     /**
     * Get the saved OAuth request string from the phone
     * @return OAuthRequestString string
     */
    @Override
    public final String getOAuthUrl()
    {
        // Null and empty both become "".
        String OAuthRequestString = m_database.readKeyValue(AppSettingKey.OAuthUrl.toString());
        if (OAuthRequestString != null && !OAuthRequestString.isEmpty())
        {
            return OAuthRequestString;
        }
        return "";
    }

    /**
     * Set the redirectUri to the app
     * @param redirectUri redirect URI string
     */
    @Override
    public final void setRedirectUri(String redirectUri){
        // Stored verbatim.
        m_database.createOrUpdateKeyValue(AppSettingKey.RedirectUri.toString(), redirectUri);
    }

    /**
     * Get the saved RedirectUri string from the phone
     * @return redirectUri string
     */
    @Override
    public final String getRedirectUri(){
        // Null and empty both become "".
        String redirectUri = m_database.readKeyValue(AppSettingKey.RedirectUri.toString());
        if (redirectUri != null && !redirectUri.isEmpty())
        {
            return redirectUri;
        }
        return "";
    }

    /**
     * Persists Device Key to local app database
     * @param deviceKey: returned key when app registers a device
     */
    @Override
    public final void setWsDeviceKey(UUID deviceKey)
    {
        // deviceKey.toString() dereferences the argument, so a null UUID throws
        // NullPointerException before the write.
        m_database.createOrUpdateKeyValue(AppSettingKey.wsDeviceUUID.toString(), deviceKey.toString());
    }

    /**
     * Gets Device Key from local app database
     * @return returns the deviceKey
     */
    @Override
    public final UUID getWsDeviceKey()
    {
        // An unset key returns null; otherwise UUID.fromString parses it and throws
        // IllegalArgumentException on malformed text.
        String deviceKey = m_database.readKeyValue(AppSettingKey.wsDeviceUUID.toString());
        if (deviceKey != null && !deviceKey.isEmpty())
        {
            return UUID.fromString(deviceKey);
        }
        return null;
    }

    /**
     * Persists Device Key Timeout to local app database
     * @param deviceKeyTimeout: Timeout of device key after which it has expired and new key is required
     */
    @Override
    public final void setWsDeviceKeyTimeout(SystemTime deviceKeyTimeout)
    {
        // Only getTimeInSeconds() is kept, stored as decimal text; a null time throws
        // NullPointerException.
        m_database.createOrUpdateKeyValue(AppSettingKey.wsDeviceUUIDTimeout.toString(), String.valueOf(deviceKeyTimeout.getTimeInSeconds()));
    }

    /**
     * Get saved Device Key timeout from local app database
     * @return Device Key timeout
     */
    @Override
    public final SystemTime getWsDeviceKeyTimeout()
    {
        // An unset key returns null. Otherwise the seconds are parsed and passed to
        // SystemTime(long), the same number getTimeInSeconds() gave on write.
        String deviceKeyTimeout = m_database.readKeyValue(AppSettingKey.wsDeviceUUIDTimeout.toString());
        if (deviceKeyTimeout != null && !deviceKeyTimeout.isEmpty())
        {
            return new SystemTime(Long.parseLong(deviceKeyTimeout));
        }
        return null;
    }

    /**
     * An unset key returns null; otherwise the text is parsed as a UUID.
     */
    @Override
    public final UUID getOAuthClientID()
    {
        String OAuthClientID = m_database.readKeyValue(AppSettingKey.OAuthId.toString());
        if ((OAuthClientID != null) && (!OAuthClientID.isEmpty()))
        {
            return UUID.fromString(OAuthClientID);
        }
        return null;
    }

    /**
     * Stored in standard UUID text form; a null argument throws NullPointerException.
     */
    @Override
    public final void setOAuthClientID(UUID clientID)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.OAuthId.toString(), clientID.toString());
    }

    /**
     * An empty stored value is reported as null, unlike the redirect and request getters above,
     * which return "".
     */
    @Override
    public final String getCodeChallenge()
    {
        String codeChallanege = m_database.readKeyValue(AppSettingKey.CodeChallenge.toString());
        if ((codeChallanege != null) && (!codeChallanege.isEmpty()))
        {
            return codeChallanege;
        }
        return null;
    }

    /**
     * Stored verbatim.
     */
    @Override
    public final void setCodeChallenge(String codeChallenge)
    {
        m_database.createOrUpdateKeyValue(AppSettingKey.CodeChallenge.toString(), codeChallenge);
    }

    /**
     * Get-or-create: the first call on an empty store generates and saves a random UUID, and later
     * calls return that same saved value.
     */
    @Override
    public final UUID getInstallationID()
    {
        String appInstallationID = m_database.readKeyValue(AppSettingKey.InstallationID.toString());
        // A saved ID is parsed and returned without writing anything.
        if ((appInstallationID != null) && (!appInstallationID.isEmpty()))
        {
            return UUID.fromString(appInstallationID);
        }

        // Reached only when no ID is stored. The new ID must be saved before returning, or the
        // next call would generate a different one.
        UUID installationIdGuid = UUID.randomUUID();
        m_database.createOrUpdateKeyValue(AppSettingKey.InstallationID.toString(), installationIdGuid.toString());

        return installationIdGuid;
    }
    /**
     * Stored verbatim.
     */
    @Override
    public final void setFaqUrl(String faqUrl){
        m_database.createOrUpdateKeyValue(AppSettingKey.faqUrl.toString(), faqUrl);
    }

    /**
     * Raw read with no default.
     */
    @Override
    public final String getFaqUrl(){
        return m_database.readKeyValue(AppSettingKey.faqUrl.toString());
    }

    /**
     * A null argument is stored as "", so the store never receives null for this key.
     */
    @Override
    public final void setPendingRealtimeEvents(String pendingRealtimeEvents){
        if(pendingRealtimeEvents != null){
            m_database.createOrUpdateKeyValue(AppSettingKey.pendingRealtimeEvents.toString(), pendingRealtimeEvents);
        }else {
            m_database.createOrUpdateKeyValue(AppSettingKey.pendingRealtimeEvents.toString(), "");
        }
    }

    /**
     * Raw read; after setPendingRealtimeEvents(null), it returns "".
     */
    @Override
    public final String getPendingRealtimeEvents(){
        return m_database.readKeyValue(AppSettingKey.pendingRealtimeEvents.toString());
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setDialogDisplayed(boolean state) {
        m_database.createOrUpdateKeyValue(AppSettingKey.DialogDisplayed.toString(), Boolean.toString(state));
    }

    /**
     * Unset or empty reads as false; the value parsed comes from a second readKeyValue on the same
     * key.
     */
    @Override
    public final boolean getDialogDisplayed() {
        boolean shouldNotifyAppCompatDialog = false;
        String shouldShowDialog = m_database.readKeyValue(AppSettingKey.DialogDisplayed.toString());
        if (shouldShowDialog != null && !shouldShowDialog.isEmpty()) {
            shouldNotifyAppCompatDialog = Boolean.valueOf(m_database.readKeyValue(AppSettingKey.DialogDisplayed.toString()));
        }
        return shouldNotifyAppCompatDialog;
    }

    /**
     * Stored as decimal int text.
     */
    @Override
    public final void setHealthAppsConnectionStatus(int status) {
        m_database.createOrUpdateKeyValue(AppSettingKey.HealthAppsConnected.toString(), Integer.toString(status));
    }

    /**
     * Defaults to -1 when unset, so an absent status is distinct from any stored value such as 0.
     * Integer.parseInt throws on non-numeric text.
     */
    @Override
    public final int getHealthAppsConnectionStatus() {
        int ConnectionStatus = -1;
        String appType = m_database.readKeyValue(AppSettingKey.HealthAppsConnected.toString());
        if (appType != null && !appType.isEmpty()) {
            ConnectionStatus = Integer.parseInt(appType);
        }
        return ConnectionStatus;
    }

    /**
     * Stored as decimal int text.
     */
    @Override
    public final void setSHealthConnectionFailureStatus(int status) {
        m_database.createOrUpdateKeyValue(AppSettingKey.SHealthConnFailureStatus.toString(), Integer.toString(status));
    }

    /**
     * Like getHealthAppsConnectionStatus, returns -1 when unset and parses any other text with
     * Integer.parseInt.
     */
    @Override
    public final int getSHealthConnectionFailureStatus() {
        int Status = -1;
        String appType = m_database.readKeyValue(AppSettingKey.SHealthConnFailureStatus.toString());
        if (appType != null && !appType.isEmpty()) {
            Status = Integer.parseInt(appType);
        }
        return Status;
    }

    /**
     * Unset reads as false through Boolean.valueOf.
     */
    @Override
    public final boolean isNewUser() {
        return Boolean.valueOf(m_database.readKeyValue(AppSettingKey.isNewUser.toString()));
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setNewUser(boolean state) {
        m_database.createOrUpdateKeyValue(AppSettingKey.isNewUser.toString(), Boolean.toString(state));
    }

    /**
     * Stored as decimal long text.
     */
    @Override
    public final void setLastRTServerShareTime(long lastTime) {
        m_database.createOrUpdateKeyValue(AppSettingKey.lastRTServerShareTime.toString(), Long.toString(lastTime));
    }

    /**
     * Returns 0 when unset.
     */
    @Override
    public final long getLastRTServerShareTime() {
        return returnALong(AppSettingKey.lastRTServerShareTime.toString());
    }

    /**
     * Only getTimeInSeconds() is kept; a null time throws NullPointerException.
     */
    @Override
    public final void setStartOfHoldingPeriodForUrgentLowSoonAndUserLow(SystemTime startTime) {
        m_database.createOrUpdateKeyValue(AppSettingKey.StartOfHoldingTimeForLowAlerts.toString(), String.valueOf(startTime.getTimeInSeconds()));

    }

    /**
     * An unset value returns SystemTime.Min rather than null, so callers always get a time object.
     */
    @Override
    public final SystemTime getStartOfHoldingPeriodForUrgentLowSoonAndUserLow() {
        String startTime = m_database.readKeyValue(AppSettingKey.StartOfHoldingTimeForLowAlerts.toString());
        if (startTime != null && !startTime.isEmpty()) {
            return new SystemTime(Long.parseLong(startTime));
        }
        return SystemTime.Min;
    }

    /**
     * String.valueOf(boolean) yields the same "true" or "false" text as Boolean.toString.
     */
    @Override
    public final void setShouldShowWarmupCompleteAlert(boolean shouldShowWarmupCompleteAlert) {
        m_database.createOrUpdateKeyValue(AppSettingKey.shouldShowWarmupCompleteAlert.toString(), String.valueOf(shouldShowWarmupCompleteAlert));
    }

    /**
     * Unset or empty reads as false.
     */
    @Override
    public final boolean shouldShowWarmupCompleteAlert() {
        boolean shouldShowAlert = false;
        String shouldShowAlertPoint = m_database.readKeyValue(AppSettingKey.shouldShowWarmupCompleteAlert.toString());
        if (shouldShowAlertPoint != null && !shouldShowAlertPoint.isEmpty()) {
            shouldShowAlert = Boolean.valueOf(shouldShowAlertPoint);
        }
        return shouldShowAlert;
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setOnDuoAuthAccepted(boolean hasOnDuoAuthAccepted) {
        m_database.createOrUpdateKeyValue(AppSettingKey.hasOnDuoAuthAccepted.toString(), String.valueOf(hasOnDuoAuthAccepted));
    }

    /**
     * Unset or empty reads as false.
     */
    @Override
    public final boolean hasOnDuoAuthAccepted() {
        boolean hasUserOnDuoAuth = false;
        String stringValue = m_database.readKeyValue(AppSettingKey.hasOnDuoAuthAccepted.toString());
        if (stringValue != null && !stringValue.isEmpty()) {
            hasUserOnDuoAuth = Boolean.valueOf(stringValue);
        }
        return hasUserOnDuoAuth;
    }

    /**
     * Writes the same key that isOnDuoAuthInstalled reads, even though the method names differ.
     */
    @Override
    public final void setOnDuoInstalled(boolean isOnDuoAuth) {
        m_database.createOrUpdateKeyValue(AppSettingKey.isOnDuoInstalled.toString(), String.valueOf(isOnDuoAuth));
    }

    /**
     * Unset or empty reads as false.
     */
    @Override
    public final boolean isOnDuoAuthInstalled() {
        boolean hasUserOnDuo = false;
        String stringValue = m_database.readKeyValue(AppSettingKey.isOnDuoInstalled.toString());
        if (stringValue != null && !stringValue.isEmpty()) {
            hasUserOnDuo = Boolean.valueOf(stringValue);
        }
        return hasUserOnDuo;
    }

    /**
     * Unset reads as false through Boolean.valueOf.
     */
    @Override
    public final boolean hasShownOnDuoInfo() {
        return Boolean.valueOf(m_database.readKeyValue(AppSettingKey.hasShownOnDuoAuthInfo.toString()));
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setHasShownOnDuoInfo(boolean shouldShow) {
        m_database.createOrUpdateKeyValue(AppSettingKey.hasShownOnDuoAuthInfo.toString(), Boolean.toString(shouldShow));
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setIsAppInAutoCal(boolean isAppInAutoCal) {
        m_database.createOrUpdateKeyValue(AppSettingKey.isAppInAutoCal.toString(), String.valueOf(isAppInAutoCal));
    }

    /**
     * Unset or empty reads as false; the local name does not reflect which key is read.
     */
    @Override
    public final boolean isAppInAutoCal() {
        boolean isAppAutoCal = false;
        String shouldShowAlertPoint = m_database.readKeyValue(AppSettingKey.isAppInAutoCal.toString());
        if (shouldShowAlertPoint != null && !shouldShowAlertPoint.isEmpty()) {
            isAppAutoCal = Boolean.valueOf(shouldShowAlertPoint);
        }
        return isAppAutoCal;
    }

    /**
     * The three alert-schedule flags below each read false when unset, through Boolean.valueOf.
     */
    @Override
    public final boolean isUserSetAlertScheduleStartTime() {
        return Boolean.valueOf(m_database.readKeyValue(AppSettingKey.UserSetAlertScheduleStartTime.toString()));
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setUserSetAlertScheduleStartTime(boolean isUserSetStartTime) {
        m_database.createOrUpdateKeyValue(AppSettingKey.UserSetAlertScheduleStartTime.toString(), String.valueOf(isUserSetStartTime));
    }

    /**
     * Unset reads as false.
     */
    @Override
    public final boolean isUserSetAlertScheduleStopTime() {
        return Boolean.valueOf(m_database.readKeyValue(AppSettingKey.UserSetAlertScheduleStopTime.toString()));
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setUserSetAlertScheduleStopTime(boolean isUserSetStopTime) {
        m_database.createOrUpdateKeyValue(AppSettingKey.UserSetAlertScheduleStopTime.toString(), String.valueOf(isUserSetStopTime));
    }

    /**
     * Unset reads as false.
     */
    @Override
    public final boolean isUserSetAlertScheduleAlwaysSound() {
        return Boolean.valueOf(m_database.readKeyValue(AppSettingKey.UserSetAlertScheduleAlwaysSound.toString()));
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setUserSetAlertScheduleAlwaysSound(boolean isUserSetAlwaysSound) {
        m_database.createOrUpdateKeyValue(AppSettingKey.UserSetAlertScheduleAlwaysSound.toString(), String.valueOf(isUserSetAlwaysSound));
    }

    /**
     * A null start time is stored as "". The getter maps "" back to null, so null round-trips;
     * 5000L is stored as "5000" and read back as 5000L.
     */
    @Override
    public final void setUrgentLowSoonStartTime(Long startTime) {
        String startTimeString = "";
        if (startTime != null)
            startTimeString = String.valueOf(startTime);
        m_database.createOrUpdateKeyValue(AppSettingKey.UrgentLowSoonStartTime.toString(), startTimeString);
    }

    /**
     * Returns a boxed Long so that null can mean no start time is set.
     */
    @Override
    public final Long getUrgentLowSoonStartTime() {
        String startTime = m_database.readKeyValue(AppSettingKey.UrgentLowSoonStartTime.toString());
        if (startTime != null && !startTime.isEmpty()) {
            // Long.parseLong throws NumberFormatException on non-numeric text; the result is
            // autoboxed.
            return Long.parseLong(startTime);
        }
        return null;
    }

    /**
     * Stored as decimal long text.
     */
    @Override
    public final void setTransmitterBatteryLogTimeStamp(long timeStamp) {
        m_database.createOrUpdateKeyValue(AppSettingKey.TransmitterBatteryLogTimeStamp.toString(), String.valueOf(timeStamp));

    }

    /**
     * An unset value falls back to the seconds of SystemTime.Min rather than 0.
     */
    @Override
    public final long getTransmitterBatteryLogTimeStamp() {
        String timeStamp = m_database.readKeyValue(AppSettingKey.TransmitterBatteryLogTimeStamp.toString());
        if (timeStamp != null && !timeStamp.isEmpty()) {
            return Long.valueOf(timeStamp);
        } else {
            return SystemTime.Min.getTimeInSeconds();
        }
    }

    /**
     * Stored as decimal long text.
     */
    @Override
    public final void setEgvBackFillStartTime(long time) {
        m_database.createOrUpdateKeyValue(AppSettingKey.EgvBackFillStartTime.toString(), String.valueOf(time));
    }

    /**
     * Like the battery log timestamp, an unset value falls back to the seconds of SystemTime.Min.
     */
    @Override
    public final long getEgvBackFillStartTime() {
        String startTime = m_database.readKeyValue(AppSettingKey.EgvBackFillStartTime.toString());
        if (startTime != null && !startTime.isEmpty()) {
            return Long.valueOf(startTime);
        } else {
            return SystemTime.Min.getTimeInSeconds();
        }
    }

    /**
     * Unset or empty reads as false.
     */
    @Override
    public final boolean hasShownOptionalCalibrationsDialog() {
        boolean hasShownDialog = false;
        String stringValue = m_database.readKeyValue(AppSettingKey.HasShownOptionalCalibrationsDialog.toString());
        if (stringValue != null && !stringValue.isEmpty()) {
            hasShownDialog = Boolean.valueOf(stringValue);
        }
        return hasShownDialog;
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setHasShownOptionalCalibrationsDialog(boolean hasShownOptionalCalibrationsDialog) {
        m_database.createOrUpdateKeyValue(AppSettingKey.HasShownOptionalCalibrationsDialog.toString(), String.valueOf(hasShownOptionalCalibrationsDialog));
    }

    /**
     * Unset or empty reads as false, so code entry counts as not skipped.
     */
    @Override
    public final boolean getUserSkippedSensorCodeEntry() {
        boolean userHasSkippedSensorCode = false;
        String skippedSensorCodeString = m_database.readKeyValue(AppSettingKey.UserSkippedSensorCodeEntry.toString());
        if (skippedSensorCodeString != null && !skippedSensorCodeString.isEmpty()) {
            userHasSkippedSensorCode = Boolean.valueOf(skippedSensorCodeString);
        }
        return userHasSkippedSensorCode;

    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setUserSkippedSensorCodeEntry(boolean skippedSensorCodeEntry) {
        m_database.createOrUpdateKeyValue(AppSettingKey.UserSkippedSensorCodeEntry.toString(), String.valueOf(skippedSensorCodeEntry));
    }

    /**
     * Stored verbatim; getLastRegisteredTransmitterId returns it raw.
     */
    @Override
    public final void setLastRegisteredTransmitterId(String transmitterId) {
        m_database.createOrUpdateKeyValue(AppSettingKey.LastRegisteredTransmitterId.toString(), transmitterId);

    }


    /**
     * Unset or empty reads as false.
     */
    @Override
    public final boolean hasCompletedSensorCodeEntry() {
        boolean hasCompletedSensorCodeEntry = false;
        String stringValue = m_database.readKeyValue(AppSettingKey.UserCompletedSensorCodeEntry.toString());
        if (stringValue != null && !stringValue.isEmpty()) {
            hasCompletedSensorCodeEntry = Boolean.valueOf(stringValue);
        }
        return hasCompletedSensorCodeEntry;
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setCompletedSensorCodeEntry(boolean hasUserCompletedSensorEntry) {
        m_database.createOrUpdateKeyValue(AppSettingKey.UserCompletedSensorCodeEntry.toString(), String.valueOf(hasUserCompletedSensorEntry));
    }

    /**
     * Raw read with no default.
     */
    @Override
    public final String getLastRegisteredTransmitterId() {
        return m_database.readKeyValue(AppSettingKey.LastRegisteredTransmitterId.toString());

    }

    /**
     * Unset or empty reads as false, so a fresh store reports login as not done.
     */
    @Override
    public final boolean isLoginProcessDone() {
        boolean loginDone = false;
        String value = m_database.readKeyValue(AppSettingKey.LoginProcessDone.toString());
        if (value != null && !value.isEmpty()) {
            loginDone = Boolean.valueOf(value);
        }
        return loginDone;
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setLoginProcessDone(boolean isLoggedIn) {
        m_database.createOrUpdateKeyValue(AppSettingKey.LoginProcessDone.toString(), String.valueOf(isLoggedIn));
    }

    /**
     * Stores the enum's getValue() number as decimal text, not its name, so renaming constants
     * does not change what is saved.
     */
    @Override
    public final void setDataConsentStatus(DataConsentStatus status) {
        m_database.createOrUpdateKeyValue(AppSettingKey.DataConsentStatus.toString(), String.valueOf(status.getValue()));

    }

    /**
     * NonApplicable is the result when nothing is stored; the empty branch below leaves that
     * default in place.
     */
    @Override
    public final DataConsentStatus getDataConsentStatus() {
        DataConsentStatus consentStatus = DataConsentStatus.NonApplicable;
        String status = m_database.readKeyValue(AppSettingKey.DataConsentStatus.toString());
        if (status == null || status.isEmpty()) {
        } else {
            // Integer.valueOf throws NumberFormatException on non-numeric text. The number is
            // mapped back through fromValue, the inverse of the getValue() call used when writing.
            consentStatus = DataConsentStatus.fromValue(Integer.valueOf(status));
        }

        return consentStatus;
    }

    /**
     * Stored as decimal long text.
     */
    @Override
    public final void setTimeOfLastConsentQuery(long lastQueryTime) {
        m_database.createOrUpdateKeyValue(AppSettingKey.LastConsentQuery.toString(), String.valueOf(lastQueryTime));

    }

    /**
     * An unset value falls back to the seconds of SystemTime.Min; otherwise Long.valueOf parses
     * the text and throws on non-numeric input.
     */
    @Override
    public final long getTimeOfLastConsentQuery() {
        long lastQuery;
        String time = m_database.readKeyValue(AppSettingKey.LastConsentQuery.toString());
        if (time == null || time.isEmpty()) {
            lastQuery = SystemTime.Min.getTimeInSeconds();
        } else {
            lastQuery = Long.valueOf(time);
        }
        return lastQuery;
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setFendariaProSettings(boolean isFendariaProSettings) {
        m_database.createOrUpdateKeyValue(AppSettingKey.setFendariaProSettings.toString(), Boolean.toString(isFendariaProSettings));
    }

    /**
     * Unset reads as false.
     */
    @Override
    public final boolean isFendariaProSettingsEnabled() {
        return Boolean.valueOf(m_database.readKeyValue(AppSettingKey.setFendariaProSettings.toString()));
    }

    /**
     * Has no fallback: Long.valueOf throws NumberFormatException when the value is null or empty.
     * setSessionStoppedTimeInSeconds must run before the first read.
     */
    @Override
    public final long getSessionStoppedTimeInSeconds() {
        return Long.valueOf(m_database.readKeyValue(AppSettingKey.sessionStopTime.toString()));
    }

    /**
     * Stored as decimal long text.
     */
    @Override
    public final void setSessionStoppedTimeInSeconds(long stopTime) {
        m_database.createOrUpdateKeyValue(AppSettingKey.sessionStopTime.toString(), Long.toString(stopTime));
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setShareAlwaysEnabled(boolean isShareAlwaysEnabled) {
        m_database.createOrUpdateKeyValue(AppSettingKey.ShareAlwaysEnabled.toString(), Boolean.toString(isShareAlwaysEnabled));
    }

    /**
     * Unset reads as false.
     */
    @Override
    public final boolean getShareAlwaysEnabled() {
        return Boolean.valueOf(m_database.readKeyValue(AppSettingKey.ShareAlwaysEnabled.toString()));
    }

    /**
     * Stored as "true" or "false".
     */
    @Override
    public final void setIsPhoneIn24HourMode(boolean isPhoneIn24HourMode) {
        m_database.createOrUpdateKeyValue(AppSettingKey.isPhoneIn24HourMode.toString(), Boolean.toString(isPhoneIn24HourMode));
    }

    /**
     * Unset reads as false.
     */
    @Override
    public final boolean isPhoneIn24HourMode() {
        return Boolean.valueOf(m_database.readKeyValue(AppSettingKey.isPhoneIn24HourMode.toString()));
    }

    /**
     * Stored verbatim.
     */
    @Override
    public final void setUamUrl(String uamUrl) {
        m_database.createOrUpdateKeyValue(AppSettingKey.UamUrl.toString(), uamUrl);
    }

    @Override
    public final String getUamUrl() {
        // Null and empty both come back as "".
        String uamUrl = m_database.readKeyValue(AppSettingKey.UamUrl.toString());
        if (uamUrl != null && !uamUrl.isEmpty())
            return uamUrl;
        else
            return "";
    }

}
