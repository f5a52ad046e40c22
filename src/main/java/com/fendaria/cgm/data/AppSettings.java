/*
 * Declares one contract for reading and writing stored app state: the user's identity, sign-in
 * tokens and their expiry times, app-compatibility check scheduling, setup and tutorial progress,
 * alert bookkeeping, consent and transmitter details. All readers come first, grouped by return
 * type, and the writers follow in a separate block. A reader and its writer are therefore matched
 * by name, not by position. The interface itself imposes no order of calls.
 */
package com.fendaria.cgm.data;

import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimeSpan;

import java.util.UUID;

/**
 * Callers get values through this type instead of a concrete store, so swapping the backing
 * storage only needs a new implementation of these methods.
 */
public interface AppSettings {
    int getTrendHours();
    int getGraphHeight();
    /**
     * Unlike the other readers, this one takes an int argument, and its writer setFlurryAlertEGV
     * takes the same extra int after the value, so both the read and the write paths must supply
     * it.
     */
    int getFlurryAlertEGV(int defaultValue);
    int getFlurryShareBackfill();
    int getNumberOfFollowers();

    /**
     * Times in this group are plain longs with no unit in the type, so each caller must agree with
     * the writer on what a stored number means.
     */
    long getSessionStoppedTimeInSeconds();
    long getAppCompatibilityFrequency();
    long getBackgroundedTime();
    long getNextAppCompatibilityCheck();
    int getAppCompatibilityCount();
    long getNextAppCompatibilityFrequency();
    long getFlurryAlertStartTime();
    long getLastSHealthEGVTimeStamp();
    long getLastShareEGVTimeStamp();
    long getFlurryOutOfRange();
    long getAccessTokenExpiryTime();
    long getRefreshTokenExpiryTime();
    long getSensorWarmupDuration();
    long getLastRTServerShareTime();
    long getEgvBackFillStartTime();
    long getTimeOfLastConsentQuery();
    long getTransmitterBatteryLogTimeStamp();

    UUID getPublisherID();
    UUID getOAuthClientID();
    UUID getInstallationID();
    /**
     * The device key and its timeout are separate entries, written by setWsDeviceKey and
     * setWsDeviceKeyTimeout, so nothing here replaces one whenever the other changes.
     */
    UUID getWsDeviceKey();

    /**
     * These two readers return SystemTime rather than a raw long, so the matching writers take a
     * SystemTime too.
     */
    SystemTime getWsDeviceKeyTimeout();
    SystemTime getStartOfHoldingPeriodForUrgentLowSoonAndUserLow();
    /**
     * The boxed Long return type, unlike the primitive longs above, lets this reader return null,
     * so callers must check for null before unboxing. Its writer setUrgentLowSoonStartTime also
     * takes a Long.
     */
    Long getUrgentLowSoonStartTime();

    String getAppCompatibilityValidity();
    /**
     * This reader has no get prefix, and its writer is setLastKnownAppVersion.
     */
    String lastKnownAppVersion();
    String getUserDisplayName();
    String getUserEmail();
    String getUsername();
    String getCountryCode();
    String getAppCompatibilityMessage();
    String getAppCompatibilityMoreInfoURL();
    String getAppCompatibilityAppUpgradeURL();
    String getPreviousAppCompatCompare();
    String getFlurryAlertType();
    String getOAuthUrl();
    String getRedirectUri();
    String getFaqUrl();
    String getAccessToken();
    String getIdToken();
    String getCode();
    String getCodeChallenge();
    String getPendingRealtimeEvents();
    String getRefreshToken();
    String getSoftwareNumber();
    String getUamUrl();
    String getLastRegisteredTransmitterId();

    /**
     * The remaining time is held as a TimeSpan rather than a long and is written back through
     * setLastReportedRemainingTimeForTransmitter.
     */
    TimeSpan getLastReportedRemainingTimeForTransmitter();

    /**
     * These readers drop the get prefix: setupWizardTimeSpent pairs with setSetupWizardTimeSpent,
     * and manualSNTimeSpent pairs with setSetupManualSNTimeSpent.
     */
    int setupWizardTimeSpent();
    int manualSNTimeSpent();
    int getSHealthConnectionFailureStatus();
    int getHealthAppsConnectionStatus();

    boolean getShareEnabled();
    boolean getDialogDisplayed();
    boolean getPersistentNotification();
    boolean getShuttingDownBoolean();
    boolean getNamedValueNeedsUpload();
    boolean localizationEnabled();
    /**
     * This flag is written by setRefreshTokenExpired and is stored apart from
     * getRefreshTokenExpiryTime, so nothing in this interface keeps the flag and the stored expiry
     * time in step.
     */
    boolean hasRefreshTokenExpired();
    boolean hasLandscapeBeenSeen();
    boolean isFirstCalibration();
    /**
     * Several boolean readers here pair with writers that have a different prefix, such as
     * setInitialCgmStartUpPeriod, setIsAppInAutoCal and setUserConfirmedFirstSensorEntry for
     * hasUserConfirmedFirstSensorEntry.
     */
    boolean isInitialCgmStartUpPeriod();
    boolean isNewUser();
    boolean isLoginProcessDone();
    boolean shouldShowWarmupCompleteAlert();
    boolean hasCompletedInitialSetupWizard();
    boolean hasAcceptedLegalAgreements();
    /**
     * The writer for this reader is setLegalAgreementsNeedImplicitAccepting, which has no do
     * prefix.
     */
    boolean doLegalAgreementsNeedImplicitAccepting();
    boolean hasSelectedNeverAskAgainLocation();
    boolean hasCompletedShareTutorial();
    boolean isAppInAutoCal();
    boolean hasUserConfirmedFirstSensorEntry();
    boolean hasOverviewVideoBeenSeen();
    boolean hasTreatmentDecisionVideoBeenSeen();
    boolean hasSensorInsertionVideoBeenSeen();
    /**
     * Its writer is setUserSkippedSensorCodeEntry, whose parameter name differs from this reader's
     * name.
     */
    boolean getUserSkippedSensorCodeEntry();
    boolean hasCompletedSensorCodeEntry();
    boolean hasShownOptionalCalibrationsDialog();
    boolean isUserSetAlertScheduleStartTime();
    boolean isUserSetAlertScheduleStopTime();
    boolean isUserSetAlertScheduleAlwaysSound();
    boolean isClinicalTrialMode();
    boolean hasOnDuoAuthAccepted();
    boolean isOnDuoAuthInstalled();
    boolean hasShownOnDuoInfo();
    boolean isFendariaProSettingsEnabled();
    boolean isPhoneIn24HourMode();
    boolean getShareAlwaysEnabled();

    /**
     * The consent status and the time of the last consent query are separate entries, set through
     * setDataConsentStatus and setTimeOfLastConsentQuery, so a caller recording a new answer has
     * to write both.
     */
    DataConsentStatus getDataConsentStatus();

    /**
     * Writers start here and follow no order tied to the readers above, so each one is found by
     * name.
     */
    void setTrendHours(int trendHours);
    void setUserDisplayName(String displayname);
    void setUserEmail(String userEmail);
    void setUsername(String username);
    void setFlurryAlertStartTime(long flurryAlertStartTime);
    void setFlurryAlertType(String flurryAlertType);
    /**
     * The second int matches the argument that getFlurryAlertEGV takes, so a value written here is
     * read back by passing that extra int again.
     */
    void setFlurryAlertEGV(int flurryAlertEGV, int defaultValue);
    void setLastSHealthEGVTimeStamp(long lastSHealthEGVTimeStamp);
    void setLastShareEGVTimeStamp(long lastShareEGVTimeStamp);
    void setFlurryShareBackfill(int backfillTime);
    void setFlurryOutOfRange(long timeOfStart);
    void setNumberOfFollowers(int followers);
    void setShareEnabled(boolean enabled);
    void setCalibrationEnabled(boolean enabled);
    void setNamedValueNeedsUpload(boolean namedValueNeedsUpload);
    void setGraphHeight(int graphHeight);
    void setSetupWizardTimeSpent(int setup_wizard_time);
    void setSetupManualSNTimeSpent(int manual_sn_time);
    void setHasAcceptedLegalAgreements(boolean hasAcceptedLegalAgreements);
    void setLegalAgreementsNeedImplicitAccepting(boolean needsImplicitAcceptance);
    void setLastKnownAppVersion(String lastKnownAppVersion);
    void setHasSelectedNeverAskAgainLocation(boolean selectedNeverAsk);
    /**
     * Together with the count, frequency and next-frequency setters that follow, this stores
     * scheduling state for the compatibility check as separate entries, and the interface does not
     * update them together.
     */
    void setNextAppCompatibilityCheck(long timer);
    void setAppCompatibilityCount(int counter);
    void setAppCompatibilityFrequency(int timer);
    void setNextAppCompatibilityFrequency(long nextTimer);
    void setAppCompatibilityValidity(String validity);
    void setAppCompatibilityMessage(String message);
    void setAppCompatibilityMoreInfoURL(String moreInfoURL);
    void setAppCompatibilityAppUpgradeURL(String appUpgradeURL);
    void setPreviousAppCompatCompare(String compare);
    void setLastReportedRemainingTimeForTransmitter(TimeSpan remainingTimeToReport);
    /**
     * Its reader is hasCompletedInitialSetupWizard, and setCompletedShareTutorial likewise pairs
     * with hasCompletedShareTutorial.
     */
    void setCompletedInitialSetupWizard(boolean completed);
    void setCompletedShareTutorial(boolean completed);
    void setPersistentNotification(boolean persistent);
    void setShuttingDownBoolean(boolean deviceShuttingDown);
    void setRefreshTokenExpired(boolean startSignInFlow);
    void setRefreshTokenExpiryTime(long refreshTokenExpiryTime);
    void setOAuthUrl(String oAuthUrl);
    void setRedirectUri(String redirectUri);
    void setOAuthClientID(UUID oAuthClientID);
    void setPublisherID(UUID publisherID);
    void setAccessTokenExpiryTime(long accessTokenExpiryTime);
    /**
     * The access, id and refresh tokens are stored apart from their expiry times, so each token
     * and its expiry need their own writes.
     */
    void setAccessToken(String accessToken);
    void setIdToken(String idToken);
    void setCode(String code);
    void setCodeChallenge(String codeChallenge);
    void setRefreshToken(String refreshToken);
    void setCountryCode(String countryCode);
    void setLoginProcessDone(boolean val);
    void setPendingRealtimeEvents(String pendingRealtimeEvents);
    void setBackgroundedTime(long time);
    void setWsDeviceKey(UUID deviceKey);
    void setWsDeviceKeyTimeout(SystemTime timeout);
    void setDialogDisplayed(boolean dialogOpen);
    void setSHealthConnectionFailureStatus(int value);
    void setHealthAppsConnectionStatus(int value);
    void setFirstCalibration(boolean firstCalibration);
    void setInitialCgmStartUpPeriod(boolean initialCgmStartupPeriod);
    void setHasLandscapeBeenSeen(boolean hasLandscapeBeenSeen);
    void setFaqUrl(String faqUrl);
    void setLastRTServerShareTime(long lastRTServerShareTime);
    void setLocalizationEnabled(boolean localizationEnabled);
    void setNewUser(boolean newUser);
    /**
     * Takes a SystemTime to match the reader getStartOfHoldingPeriodForUrgentLowSoonAndUserLow.
     */
    void setStartOfHoldingPeriodForUrgentLowSoonAndUserLow(SystemTime time);
    void setSoftwareNumber(String softwareNumber);
    void setShouldShowWarmupCompleteAlert(boolean shouldShowWarmupCompleteAlert);
    void setSensorWarmupDuration(long milliseconds);
    void setIsAppInAutoCal(boolean isAppInAutoCal);
    void setUserConfirmedFirstSensorEntry(boolean hasUserConfirmedFirstSensorEntry);
    void setHasOverviewVideoBeenSeen(boolean hasOverviewVideoBeenSeen);
    void setHasTreatmentDecisionVideoBeenSeen(boolean hasTreatmentDecisionVideoBeenSeen);
    void setHasSensorInsertionVideoBeenSeen(boolean hasSensorInsertionVideoBeenSeen);
    /**
     * The boxed Long parameter lets a caller pass null, the one value the primitive long setters
     * cannot take.
     */
    void setUrgentLowSoonStartTime(Long startTimeMilliseconds);
    void setEgvBackFillStartTime(long blah);
    void setCompletedSensorCodeEntry(boolean completedSensorCodeEntry);
    void setUserSkippedSensorCodeEntry(boolean shouldBackFillIteRGD);
    void setHasShownOptionalCalibrationsDialog(boolean hasShownOptionalCalibrationsDialog);
    void setUserSetAlertScheduleStartTime(boolean userSetAlert);
    void setUserSetAlertScheduleStopTime(boolean userSetAlert);
    void setUserSetAlertScheduleAlwaysSound(boolean userSetAlert);
    void setDataConsentStatus(DataConsentStatus dataConsentStatus);
    void setTimeOfLastConsentQuery(long timeOfLastConsentQuery);
    void setUamUrl(String uamUrl);
    void setShowGeminiSetupWizard(boolean showGemini);
    void setTransmitterBatteryLogTimeStamp(long timeStamp);
    void setLastRegisteredTransmitterId(String transmitterId);
    void setSessionStoppedTimeInSeconds(long sessionStoppedTimeInSeconds);
    /**
     * Several setters here use a different name from their reader: setClinicalTrialModeEnabled
     * with isClinicalTrialMode, setOnDuoInstalled with isOnDuoAuthInstalled, and
     * setFendariaProSettings with isFendariaProSettingsEnabled.
     */
    void setClinicalTrialModeEnabled(boolean enabled);
    void setOnDuoAuthAccepted(boolean accepted);
    void setOnDuoInstalled(boolean installed);
    void setHasShownOnDuoInfo(boolean hasShownOnDuoInfo);
    void setFendariaProSettings(boolean enabled);
    void setShareAlwaysEnabled(boolean shareAlwaysEnabled);
    /**
     * Its reader is isPhoneIn24HourMode, so the writer adds an Is that the reader does not repeat.
     */
    void setIsPhoneIn24HourMode(boolean isPhoneIn24HourMode);
}
