/*
 * Declares the contract the rest of the app uses for sharing: local status queries, login and
 * access-token handling, transmitter registration, follower management, key and token validation,
 * FAQ retrieval, and saving of alert settings, schedules and graph height. Methods that reach the
 * server declare the webservice exceptions a caller must handle. The others declare none and
 * report through return values, callbacks or, for account info, an RxJava Single. The nested
 * callback and FAQ types carry alert lists and Gson-parsed FAQ entries to callers.
 */
package com.fendaria.cgm.share;

import com.fendaria.cgm.model.AccountInfo;
import com.fendaria.cgm.model.Follower;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.DataConsentStatus;
import com.fendaria.cgm.provider.AlertList;
import com.fendaria.cgm.share.webservice_exceptions.ContactAlreadyDeletedWSException;
import com.fendaria.cgm.share.webservice_exceptions.IntegrityCheckFailedWSException;
import com.fendaria.cgm.share.webservice_exceptions.SerialNumberAssignedToSomeoneElseWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausableStateWSException;
import com.fendaria.cgm.share.webservice_exceptions.SubscriptionNotPausedWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Single;

import java.util.List;
import java.util.UUID;

public interface ShareService {
    void onTransmitterCommunicationEvent();
    void saveGraphHeightSetting();
    void registerShareAlertUpdateCallback(ShareAlertUpdateCallback callback);
    void unregisterShareAlertUpdateCallback();

    /**
     * These status queries declare no exceptions, so callers can poll them without webservice
     * error handling.
     */
    boolean isShareEnabled();
    boolean getServerStatus();
    boolean getPhoneStatus();
    boolean getInternetStatus();
    boolean hasActiveFollowers();
    /**
     * Declares the server exceptions, so enabling or disabling sharing involves a server call that
     * callers must be ready to see fail.
     */
    void setSharingEnabled(boolean enabled) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    /**
     * Token and consent methods are paired: one builds a token carrying a consent status, the
     * other reads the status back out of a token.
     */
    String getAccessTokenWithNewConsentStatus(DataConsentStatus status, String currentToken);
    DataConsentStatus getConsentStatusFromAccessToken(String accessToken);

    boolean isUserLoggedIn();
    void login(String token, DataConsentStatus status) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
    /**
     * Adds integrity and serial-number-ownership failures to the usual server exceptions, so
     * callers must handle those rejections separately.
     */
    void registerTransmitterID(TransmitterId id) throws IntegrityCheckFailedWSException, SerialNumberAssignedToSomeoneElseWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    boolean doesFollowerExistByName(String fullname) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
    /**
     * Unlike listFollowersFromServer, this variant declares no exceptions.
     */
    List<Follower> listFollowers();
    List<Follower> listFollowersFromServer() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    boolean isRemoteMonitoringSessionActive2() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void addFollower(Follower follower) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
    /**
     * Pause, remove and resume each declare their own state exception beyond the common three, so
     * a caller can tell a state conflict apart from a connectivity failure.
     */
    void pauseFollower2(UUID subscriptionId) throws ServerUnreachableWSException, ServiceUnavailableWSException, SubscriptionNotPausableStateWSException, UnknownWSException;
    void updateRuntimeInfo(String app_id, String app_version, String device_manufacture, String device_model, String device_name, String os_name, String os_version);
    void removeFollower2(UUID subscriptionId) throws ContactAlreadyDeletedWSException, ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
    void resumeFollower2(UUID subscriptionId) throws ServerUnreachableWSException, ServiceUnavailableWSException, SubscriptionNotPausedWSException, UnknownWSException;
    void updateFollowerName(UUID subscriptionId, String firstname, String lastname) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void updateFollowerTrendGraphPermission(UUID subscriptionId, boolean boolTrendGraphState) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    void invalidateDeviceKey();
    /**
     * validateAccessToken and validatePatientId declare only UnknownWSException, while
     * validatePublisherDeviceKey also declares the server exceptions.
     */
    void validateAccessToken() throws UnknownWSException;
    void validatePatientId() throws UnknownWSException;
    void validatePublisherDeviceKey() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;

    List<ShareService.FaqItem> readFAQItems(String language) throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException;
    void saveAlertSettings(boolean setShareAlert);
    void saveAlertSchedule();
    /**
     * The boolean decides whether the device key is included in the signature input.
     */
    String signRequest(Object object, boolean addDeviceKeyToSignatureInput);

    /**
     * Returns a Single, so the account info is produced only when a subscriber subscribes.
     */
    Single<AccountInfo> getAndSaveAccountInfo();

    void onApplicationCameToForeground();

    /**
     * Registered and removed through registerShareAlertUpdateCallback and
     * unregisterShareAlertUpdateCallback; evAlertData receives an AlertList.
     */
    public interface ShareAlertUpdateCallback {
        public void evAlertData(AlertList alertList);
    }

    public static final class FaqItem {

        //region *** Fields ***

        @SerializedName(value = "Title")
        private String m_title = "";

        /**
         * The SerializedName annotations map the JSON keys Title and WebViewUrl onto these fields.
         * Gson builds the object through its implicit no-argument constructor, so a key missing
         * from the JSON leaves its field as the empty string.
         */
        @SerializedName(value = "WebViewUrl")
        private String m_webViewUrl = "";

        //endregion

        //region *** Properties ***

        public final String getTitle() {
            return m_title;
        }

        public final String getWebViewUrl() {
            return m_webViewUrl;
        }

        //endregion

        @Override
        public final String toString() {
            // Returns the title, so a list that displays items through toString shows each FAQ
            // entry by its title.
            return this.getTitle();
        }
    }
}
