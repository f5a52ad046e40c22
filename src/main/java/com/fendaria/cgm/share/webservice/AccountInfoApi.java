/*
 * Retrofit GET that fetches one user's account info; userId fills the path, and api-version 2.0 is
 * fixed in the query.
 */
package com.fendaria.cgm.share.webservice;

import com.fendaria.cgm.share.webservice.jsonobjects.UserAccountInfo;

import retrofit.http.GET;
import retrofit.http.Path;

public interface AccountInfoApi {
    @GET ("/UAMApi/user/{userId}?api-version=2.0")
    UserAccountInfo getUserAccountInfo (@Path ("userId") String userId);
}
