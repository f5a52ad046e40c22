package com.fendaria.cgm.activities;

import android.support.annotation.Nullable;

import com.fendaria.WebAPI.oauth.AccessToken;
import com.fendaria.WebAPI.errors.UnexpectedResponseException;
import com.fendaria.WebAPI.legal.LegalAgreementsClient;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.model.Exceptions.ExpiredRefreshTokenException;
import com.fendaria.cgm.model.Exceptions.NullAccessTokenException;
import com.fendaria.cgm.time.SystemTime;

/**
 * This static class represents a convenience class for dealing with all aspects of access tokens.
 */
public final class AccessTokenUtil
{
  private static final String EXCEPTION_TOKEN = "Exception";
  private static final String INVALID_GRANT_TOKEN = "InvalidGrant";

  private AccessTokenUtil()
  {
    // Prevent instantiation
  }

  /**
   * Return true if the refresh token has not expired, return false otherwise.
   */
  public static boolean isRefreshTokenStillValid()
  {
    // Both sides are in seconds and the comparison is inclusive, so a token whose expiry equals
    // the current second still counts as valid.
    return SystemTime.getCurrentSystemTime().getTimeInSeconds() <= getKeyValues().getRefreshTokenExpiryTime();
  }

  /**
   * Return true if the token in persistence exists and is still valid. Return false otherwise.
   *
   * @param accessToken - The active access token for the current session
   */
  public static boolean isAccessTokenStillValid(final String accessToken)
  {
    // Only the stored expiry is checked; the passed token is tested just for null and is never
    // compared with the stored one.
    long expirationTime = getKeyValues().getAccessTokenExpiryTime();
    boolean tokenNotYetExpired = SystemTime.getCurrentSystemTime().getTimeInSeconds() <= expirationTime;
    return accessToken != null && tokenNotYetExpired;
  }

  /**
   * Get a renewed access token and id token using the refresh token.
   * There are three possible outcomes for this operation:
   * 1. If the refresh token that we sent is successfully used, then the webAPI returns a set of renewed tokens
   * 2. If we receive an invalid grant response from the webAPI, then the refresh token is no longer valid; this is
   * stored and an ExpiredRefreshTokenException is thrown.
   * 3. If we get an "exception" response from the webAPI, then all bets are off as to whether the refresh token is still
   * valid or not, so we simply throw an UnexpectedResponseException.
   */
  public static void refreshAccessAndIdToken() throws UnexpectedResponseException, ExpiredRefreshTokenException, NullAccessTokenException
  {
    // Get a new set of tokens with the current refresh token
    LegalAgreementsClient legalServices = ActivitiesConnections.instance().getFendariaLegalServices();
    // The server reports failure by putting a sentinel string where the access token goes, so the
    // checks below must run before anything is stored.
    AccessToken accessToken = legalServices.getRenewedAccessToken(getKeyValues().getRefreshToken());

    if (accessToken == null)
    {
      throw new NullAccessTokenException();
    }

    // If the server sent us an exception token, then we have no information as to whether the refresh
    // token is still valid or not.
    if(EXCEPTION_TOKEN.equals(accessToken.getAccessToken()))
    {
      // No stored state changes on this path, so a later call retries with the same refresh token.
      throw new UnexpectedResponseException();
    }

    // If the server responds with an Invalid Grant response then this is 100% an indication that the refresh token
    // is no longer valid.
    // Store that fact to persistence so that we don't keep trying to use an invalid refresh token.
    if (INVALID_GRANT_TOKEN.equals(accessToken.getAccessToken()))
    {
      // The expired flag and the device key invalidation happen before the throw, so they persist
      // even though the caller only sees the exception.
      getKeyValues().setRefreshTokenExpired(true);
      ActivitiesConnections.instance().getShareComponent().invalidateDeviceKey();
      throw new ExpiredRefreshTokenException();
    }

    // If we get this far then we have been given a valid set of tokens and a new access token
    // expiration time, so let's update our persistence with these values
    getKeyValues().setAccessToken(accessToken.getAccessToken());
    // Nothing is written unless all three checks pass; the access token, expiry and id token are
    // always stored together.
    getKeyValues().setAccessTokenExpiryTime(accessToken.getExpiryTime());
    getKeyValues().setIdToken(accessToken.getIdToken());
  }

  /**
   * Checks for a valid access token and refreshes it if necessary. Returns a possibly null token.
   */
  @Nullable
  public static String getValidAccessToken()
  {
    // Check if the access token hasn't expired. If it hasn't, then return it
    String tokenInStorage = getKeyValues().getAccessToken();
    // A null stored token always fails this check and falls through to a refresh.
    if (isAccessTokenStillValid(tokenInStorage))
    {
      return tokenInStorage;
    }

    // The access token is no longer valid so try refreshing.
    LegalAgreementsClient legalServices = ActivitiesConnections.instance().getFendariaLegalServices();
    AccessToken accessToken = legalServices.getRenewedAccessToken(getKeyValues().getRefreshToken());
    // Unlike refreshAccessAndIdToken, every failure here returns null instead of throwing; only
    // the invalid-grant case changes stored state.
    if (accessToken == null)
    {
      // the refresh failed in an expected way
      return null;
    }

    // Read the renewed access token and its expiry time
    String newAccessToken = accessToken.getAccessToken();
    long newTokenExpiration = accessToken.getExpiryTime();
    if (newAccessToken == null)
    {
      // the refresh failed in an unexpected way
      return null;
    }
    else if (EXCEPTION_TOKEN.equals(newAccessToken))
    {
      // The WebAPI layer threw an exception, so just return null for now
      return null;
    }
    else if (INVALID_GRANT_TOKEN.equals(newAccessToken))
    {
      // by definition, we're returning null. Simply mark in storage that we know about this.
      getKeyValues().setRefreshTokenExpired(true);
      ActivitiesConnections.instance().getShareComponent().invalidateDeviceKey();
      return null;
    }

    // Storage is updated only after every sentinel check has passed.
    getKeyValues().setAccessToken(newAccessToken);
    getKeyValues().setIdToken(accessToken.getIdToken());
    getKeyValues().setAccessTokenExpiryTime(newTokenExpiration);
    return newAccessToken;
  }

  private static AppSettings getKeyValues()
  {
    return ActivitiesConnections.instance().getCGMProvider().getKeyValues();
  }
}
