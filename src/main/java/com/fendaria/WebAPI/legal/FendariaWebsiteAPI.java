package com.fendaria.WebAPI.legal;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit interface for the web service, with paths relative to the endpoint set in
 * LegalAgreementsClient. Calls are synchronous and signal failure with RetrofitError, which
 * callers convert through RetrofitErrorHandler. The two legal calls send the access token in the
 * Authorization header, while the popup strings request sends none. autoAcceptLegalAgreements
 * returns Void because only the status matters.
 */
public interface FendariaWebsiteAPI {

    /**
     * This method is used to determine if each required legal agreement has been accepted by the user.
     *
     * @param authorization An access token required for the service request.
     * @param countryCode A two-letter country code required for the service request.
     * @param appNumber The application number.
     * @param appVersion The application version.
     * @return The acceptance status of the legal agreements.
     */
    @GET("/Legal/AcceptanceStatus")
    @Headers({ "Accept: application/json" })
    AcceptanceStatus readAcceptanceStatus(
            @Header("Authorization") String authorization,
            @Query("countryCode") String countryCode,
            @Query("appNumber") String appNumber,
            @Query("appVersion") String appVersion);

    /**
     * This method is used to automatically accept the legal agreements for the application.
     *
     * @param authorization An access token required for the service request.
     * @param legalAgreementVersions The country, application and language data the acceptance applies to.
     * @return Nothing. The return value is ignored except for status code.
     */
    @POST("/Legal/UserAgreements/AutoAccept")
    @Headers({"Accept: application/json"})
    Void autoAcceptLegalAgreements(
            @Header("Authorization") String authorization,
            @Body com.fendaria.WebAPI.legal.MotionDataParser legalAgreementVersions);

    /**
     * This method is used to generate a list of all the legal strings needed by a customer's mobile application.
     *
     * @param strings The keys of the legal strings required by a customer's mobile application.
     * @param dictionaryName The name of the resource dictionary that holds the legal strings.
     * @param languageCode The language version (English, French, etc...) of the legal strings.
     * @return The key and text of each requested string.
     */
    @Headers( { "Accept: application/json" } )
    @POST("/General/Resources")
    List<ResourceString> readLegalPopupStrings(
            @Body List<String> strings,
            @Query("dictionaryName") String dictionaryName,
            @Query("languageCode") String languageCode);
}
