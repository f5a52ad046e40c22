/*
 * Stores a data-consent choice and an access token through the CGM provider's key values and logs
 * the choice, all inside a Completable that runs on the RxJava IO scheduler once subscribed. Only
 * an opt-in then calls uploadUserData. That method pushes the graph height, alert schedule and
 * alert settings through the share component, then notifies the bulk data service. The class holds
 * no state, and its constants are shared values for callers.
 */
package com.fendaria.cgm.activities.data_consent;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.model.DexAlertSchedule;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public final class DataConsentHelper
{
    public static final String SHOULD_DISPLAY_CONSENT_DECLINED_ALERT = "ShouldDisplayConsentAlert";

    public static final int RESULT_OPTED_IN = 1;
    public static final int RESULT_OPTED_OUT = 2;

    private DataConsentHelper()
    {
    }

    /**
     * Nothing runs until the returned Completable is subscribed. subscribeOn moves the writes off
     * the caller's thread, and an exception from any step ends the Completable with an error
     * instead of completion.
     */
    public static Completable updateConsentAndAccessToken(DataConsentStatus consentStatus, String accessToken)
    {
        return Completable.create(emitter -> {
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().setDataConsentStatus(consentStatus);
            ActivitiesConnections.instance().getCGMProvider().getKeyValues().setAccessToken(accessToken);
            TechSupportLogger.logDataConsent(consentStatus);

            // Any status other than OptedIn is only stored and logged, with no upload.
            if (consentStatus == DataConsentStatus.OptedIn)
            {
                uploadUserData();
            }

            // Completion is signalled only after the store, log and upload calls have returned.
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    private static void uploadUserData()
    {
        DexAlertSchedule dexAlertSchedule = ActivitiesConnections.instance().getCGMProvider().getAlertSchedule(1);

        // A missing schedule counts as disabled, so saveAlertSettings always receives a definite
        // boolean.
        boolean isSystemScheduleEnabled = dexAlertSchedule != null && dexAlertSchedule.isAlertScheduleEnabled();

        ActivitiesConnections.instance().getShareComponent().saveGraphHeightSetting();
        ActivitiesConnections.instance().getShareComponent().saveAlertSchedule();
        ActivitiesConnections.instance().getShareComponent().saveAlertSettings(isSystemScheduleEnabled);
        // The bulk data service is told last, after the three settings have been saved.
        ActivitiesConnections.instance().getBulkDataService().onNonInitialOptInDataConsent();
    }
}
