package com.fendaria.WebAPI.legal;

import com.fendaria.WebAPI.errors.MaintenanceException;
import com.fendaria.WebAPI.errors.NetworkException;
import com.fendaria.WebAPI.errors.RetrofitErrorHandler;
import com.fendaria.WebAPI.errors.UnexpectedResponseException;
import com.fendaria.WebAPI.oauth.OAuthClient;
import com.fendaria.cgm.model.enums.MeterEntryType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * This class is used to interpret and generate service calls for Legal Agreements.
 */
public class LegalAgreementsClient {

    // Initialized at construction
    private FendariaWebsiteAPI m_api;
    /**
     * Fixed at construction and sent with every legal request and every webview URL.
     */
    private String m_appNumber;
    private String m_appVersion;
    private String m_legalWebviewURL;
    private OAuthClient m_oAuthHandler;

    // Initialized to default, but can be changed
    private String m_countryCode;

    /**
     * The constructor for the LegalAgreements class
     *
     * @param baseURL The Hybrid web service URL.
     * @param clientsWebviewURL The Hybrid Legal Agreements URL.
     * @param oAuthURL The Hybrid OAuth URL.
     * @param clientId The OAuth client ID.
     * @param appNumber The application number.

     * @param appVersion The application version.
     * @param logger The logger for the service calls.
     * @param secret The OAuth client secret.
     */

    public LegalAgreementsClient(String baseURL, String clientsWebviewURL, String oAuthURL, UUID clientId, String appNumber, String appVersion, RestAdapter.Log logger, String secret) {
        // Retrofit logs at BASIC level through the same logger that OAuthClient receives, so both
        // share one log.
        m_api = new RestAdapter.Builder()
                .setLog(logger)
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(baseURL)
                .build()
                .create(FendariaWebsiteAPI.class);

        m_oAuthHandler = new OAuthClient(oAuthURL, clientId, logger, secret);

        // Default until setCountryCode is called. It is read on each request, so a change applies
        // to later calls.
        m_countryCode = "US";
        m_appNumber = appNumber;
        m_appVersion = appVersion;
        m_legalWebviewURL = clientsWebviewURL;
    }

    /**
     * This method is used to change the country code sent with the service requests.
     *
     * @param countryCode A two-letter country code required for the service request.
     */
    public final void setCountryCode(String countryCode) {
        // Not validated; the value is sent exactly as given.
        m_countryCode = countryCode;
    }

    /**
     * This method is used to generate a URL that points to the legal agreements page.
     *
     * @param shouldForceAcceptance It is set to false if the user only wishes to read the agreements. It is set to true if the user
     *                              must accept the agreement.
     * @param token The value of an access token.
     * @return Points to the legal page needed by a customer's mobile application.
     */
    public final String getLegalWebviewURL(boolean shouldForceAcceptance, com.fendaria.WebAPI.oauth.AccessToken token) {
        // A token goes only with the forced acceptance page, and that page requires one.
        if (shouldForceAcceptance && token == null) {
            throw new IllegalArgumentException("Error: If shouldForceAcceptance is true, the AccessToken must not be null.");
        }
        if (!shouldForceAcceptance && token != null) {
            throw new IllegalArgumentException("Error: If shouldForceAcceptance is false, the AccessToken must be null.");
        }

        String legalWebviewURL = m_legalWebviewURL;
        if (shouldForceAcceptance) {
            // Only the forced page is under "/UserAgreements"; the read-only page uses the base
            // URL itself.
            legalWebviewURL += "/UserAgreements";
        }

        // Example of a forced page: base +
        // "/UserAgreements?appNumber=A&appVersion=V&countryCode=US&languageCode=en-US&showTitle=true&force=true&token=T".
        legalWebviewURL += "?appNumber=" + m_appNumber;
        legalWebviewURL += "&appVersion=" + m_appVersion;
        legalWebviewURL += "&countryCode=" + m_countryCode;
        legalWebviewURL += "&languageCode=" + getCultureCode();
        legalWebviewURL += "&showTitle=" + (shouldForceAcceptance ? "true" : "false");
        if (shouldForceAcceptance) {
            legalWebviewURL += "&force=true";
            legalWebviewURL += "&token=" + token.getAccessToken();
        }

        return legalWebviewURL;
    }

    /**
     * This method is used to generate a URL that points to the legal agreements page. It passes the given token value to the
     * page directly.
     *
     * @param shouldForceAcceptance It is set to false if the user only wishes to read the agreements. It is set to true if the user
     *                              must accept the agreement.
     * @param code The token value passed to the page.
     * @return Points to the legal page needed by a customer's mobile application.
     */
    public final String getHybridOAuthLegalWebviewURL(boolean shouldForceAcceptance, String code) {
        // Same rules and URL layout as getLegalWebviewURL, except the given string is sent as the
        // token.
        if (shouldForceAcceptance && code == null) {
            throw new IllegalArgumentException("Error: If shouldForceAcceptance is true, the AccessToken must not be null.");
        }
        if (!shouldForceAcceptance && code != null) {
            throw new IllegalArgumentException("Error: If shouldForceAcceptance is false, the AccessToken must be null.");
        }

        String legalWebviewURL = m_legalWebviewURL;
        if (shouldForceAcceptance) {
            legalWebviewURL += "/UserAgreements";
        }

        legalWebviewURL += "?appNumber=" + m_appNumber;
        legalWebviewURL += "&appVersion=" + m_appVersion;
        legalWebviewURL += "&countryCode=" + m_countryCode;
        legalWebviewURL += "&languageCode=" + getCultureCode();
        legalWebviewURL += "&showTitle=" + (shouldForceAcceptance ? "true" : "false");
        if (shouldForceAcceptance) {
            legalWebviewURL += "&force=true";
            legalWebviewURL += "&token=" + code;
        }

        return legalWebviewURL;
    }

    /**
     * This method gets an access token through the OAuthClient class.
     * @param username The user name.
     * @param password The user password.
     * @return An access token, or null if the server did not return a valid one.
     */
    public final com.fendaria.WebAPI.oauth.AccessToken getAccessToken(String username, String password) {
        return m_oAuthHandler.getAccessToken(username, password);
    }

    /**
     * Returns null unless the response holds a valid refresh token.
     */
    public final com.fendaria.WebAPI.oauth.RefreshToken getRefreshToken(String AuthCode, String redirectUrl){
        return m_oAuthHandler.getRefreshToken(AuthCode, redirectUrl);
    }

    /**
     * Never checked with isValid, so the access token may be "InvalidGrant" or "Exception" instead
     * of a real token.
     */
    public final com.fendaria.WebAPI.oauth.AccessToken getRenewedAccessToken(String refreshToken){
        return m_oAuthHandler.getRenewedAccessToken(refreshToken);
    }

    /**
     * This method makes sure each legal agreement has been accepted by the user.
     *
     * @param authorization An access token required for the service request.
     * @return true if each legal agreement has been accepted by the user. Otherwise, the return value is false.
     * @throws NetworkException if the call fails because of a network connectivity problem.
     * @throws MaintenanceException if the system is down for maintenance.
     * @throws UnexpectedResponseException if the call results in an unexpected response from the web service.
     */
    public final boolean areLegalAgreementsAccepted(String authorization) throws NetworkException, MaintenanceException, UnexpectedResponseException {
        AcceptanceStatus acceptanceStatusResponse;
        try {
            // Any RetrofitError becomes a NetworkException, MaintenanceException or
            // UnexpectedResponseException.
            acceptanceStatusResponse = m_api.readAcceptanceStatus(authorization, m_countryCode, m_appNumber, m_appVersion);
        } catch (RetrofitError error) {
            RetrofitErrorHandler.throwRetrofitError(error);
            // Lets the compiler see that acceptanceStatusResponse is assigned before it is used
            // below.
            throw new RuntimeException();  // Never reached; throwRetrofitError always throws
        }

        return acceptanceStatusResponse.areAllAccepted();
    }

    /**
     * This method implicitly accepts all legal agreements for this application.
     *
     *  @param authorization An access token required for the service request.
     */
    public final void implicitlyAcceptLegalAgreements(String authorization) throws NetworkException, MaintenanceException, UnexpectedResponseException  {

        try {
            // Sends the same country code, app number, version and culture code that the webview
            // URLs use.
            com.fendaria.WebAPI.legal.MotionDataParser legalAgreementVersions = new com.fendaria.WebAPI.legal.MotionDataParser(m_countryCode, m_appNumber, m_appVersion, getCultureCode());
            m_api.autoAcceptLegalAgreements(authorization, legalAgreementVersions);
        } catch (RetrofitError error) {
            // throwRetrofitError always throws, so a failed call never returns normally.
            RetrofitErrorHandler.throwRetrofitError(error);
        }
    }

    /**
     * This method is used to generate a list of all the legal strings needed by a customer's mobile application.
     *
     * @return The text or a key to the text needed to create the message displayed by a customer's mobile application.
     * @throws NetworkException if the call fails because of a network connectivity problem.
     * @throws MaintenanceException if the system is down for maintenance.
     * @throws UnexpectedResponseException if the call results in an unexpected response from the web service.
     */
    public final com.fendaria.WebAPI.legal.LegalNoticeText readLegalPopupStrings() throws NetworkException, MaintenanceException, UnexpectedResponseException {
        List<ResourceString> resourceParser;
        String popupBodyText = null;
        String popupAcknowledgeText = null;
        String popupViewText = null;

        try {
            // All three keys must come back, and the switch below matches them exactly.
            List<String> keysRequested = Arrays.asList("App_AgreementsUpdatedPromptBody", "App_AgreementsUpdatedPromptButtonAcknowledge", "App_AgreementsUpdatedPromptButtonView");
            resourceParser = m_api.readLegalPopupStrings(keysRequested, "LegalAgreements", getCultureCode());
        } catch (RetrofitError error) {
            RetrofitErrorHandler.throwRetrofitError(error);
            throw new RuntimeException();  // Never reached; throwRetrofitError always throws
        }

        // Keys that were not requested are ignored. If a key repeats, its last value wins.
        for (ResourceString keyValuePair : resourceParser) {
            final String key = keyValuePair.getKey();

            switch (key) {
                case "App_AgreementsUpdatedPromptBody":
                    popupBodyText = keyValuePair.getValue();
                    break;

                case "App_AgreementsUpdatedPromptButtonAcknowledge":
                    popupAcknowledgeText = keyValuePair.getValue();
                    break;

                case "App_AgreementsUpdatedPromptButtonView":
                    popupViewText = keyValuePair.getValue();
                    break;
            }
        }

        // A missing value for any of the three keys counts as an invalid response.
        if (popupBodyText == null || popupAcknowledgeText == null || popupViewText == null) {
            throw new UnexpectedResponseException("The server returned an invalid response.");
        }

        // The body text has line breaks embedded as a backslash followed by "n".
        // These need to be replaced with a real newline character so when it is displayed by a TextView
        // the text will have proper line breaks.
        popupBodyText = popupBodyText.replace("\\n", "\n");

        return new com.fendaria.WebAPI.legal.LegalNoticeText(popupBodyText, popupAcknowledgeText, popupViewText);
    }


    // ...........................................................................................................
    // ... Private methods .......................................................................................
    // ...........................................................................................................

    /***
     * This method returns the culture codes associated the currently selected culture.
     *
     * @return The culture codes associated the currently selected culture.
     */
    private String getCultureCode() {
        // Read from the default locale on each call, so a locale change applies to the next
        // request.
        final String language = Locale.getDefault().getLanguage();
        final String country = Locale.getDefault().getCountry();

        // Language "en" with country "US" gives "en-US"; with no country it gives just "en".
        return country == null || country.isEmpty() ? language : language + "-" + country;
    }

        // not used
    private LegalAgreementsClient() { }

    // Maps a calibration response code to its meter entry type.
    public static MeterEntryType getMeterEntryType(byte b) {
        // The byte is signed, so codes 128 to 255 arrive as negative values. Like any value above
        // 17, they throw IllegalArgumentException.
        MeterEntryType type;

        switch (b) {
            case 0: {
                type = MeterEntryType.SentToTransmitterCalibrationSuccess;
                break;
            }
            case 1: {
                type = MeterEntryType.SentToTransmitterCalibrationError0;
                break;
            }
            case 2: {
                type = MeterEntryType.SentToTransmitterCalibrationError1;
                break;
            }
            case 3: {
                type = MeterEntryType.SentToTransmitterCalibrationLinearityFitFailure;
                break;
            }
            case 4: {
                type = MeterEntryType.SentToTransmitterOutlierCalibrationFailure;
                break;
            }
            case 5: {
                type = MeterEntryType.SentToTransmitterBGOutsideOf40to400Fail;
                break;
            }
            case 6: {
                type = MeterEntryType.SentToTransmitterSecondStartupBGRequired;
                break;
            }
            case 7: {
                type = MeterEntryType.SentToTransmitterBGOutsideOf40to400Pass;
                break;
            }
            case 8: {
                type = MeterEntryType.SentToTransmitterOutlierCalibrationRequest;
                break;
            }
            case 9: {
                type = MeterEntryType.SentToTransmitterBGUnmatched;
                break;
            }
            case 10:{
                type = MeterEntryType.SentToTransmitterBGOutsideOf20to600;
                break;
            }
            case 11: {
                type = MeterEntryType.SentToTransmitterNotInSession;
                break;
            }
            case 12:{
                type = MeterEntryType.SentToTransmitterBGTimestampInTheFuture;
                break;
            }
            case 13:{
                type = MeterEntryType.SentToTransmitterBGIsDuplicate;
                break;
            }
            case 14: {
                type = MeterEntryType.SentToTransmitterBGTimestampTooEarly;
                break;
            }
            case 15:{
                type = MeterEntryType.SentToTransmitterBGTimestampEarlierThanSessionStartCommandReceived;
                break;
            }
            case 16:{
                type = MeterEntryType.SentToTransmitterBGNotInChronologicalOrder;
                break;
            }
            case 17:{
                type = MeterEntryType.SentToTransmitterCalibrationAlreadyDoneWithOtherDevice;
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown calibration response code: " + b);
            }
        }

        return type;
    }
}
