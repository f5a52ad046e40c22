/*
 * Fetches a user's account info from the UAM service. Each call builds a fresh OkHttp-backed
 * RestAdapter carrying the caller's access token, calls AccountInfoApi, and turns any
 * RetrofitError into one of three checked exceptions through FendariaWebserviceException.getType.
 * Only the base URL is kept between calls.
 */
package com.fendaria.cgm.share.webservice;

import com.fendaria.cgm.share.webservice.jsonobjects.UserAccountInfo;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

public class UamWebService {
    /**
     * In seconds; used for both the read and connect timeouts.
     */
    private static final int CONNECTION_TIMEOUT = 5;

    private String m_uamUrl;

    public UamWebService(String uamUrl) {
        m_uamUrl = uamUrl;
    }

    public UserAccountInfo loadUserAccountInfo(String userId, String accessToken)
            throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        // The adapter is rebuilt on every call so the header carries the token passed now.
        AccountInfoApi accountInfoApi = buildRestAdapter(accessToken).build().create(AccountInfoApi.class);
        try {
            return accountInfoApi.getUserAccountInfo(userId);

        } catch (RetrofitError e) {
            FendariaWebserviceExceptionType type = FendariaWebserviceException.getType(e);
            // Server codes such as IntegrityCheckFailed fall to default and become
            // UnknownWSException.
            switch (type) {
                case ServerUnreachable:
                    throw new ServerUnreachableWSException();
                case ServiceUnavailable:
                    throw new ServiceUnavailableWSException();
                default:
                    throw new UnknownWSException();
            }
        }

    }

    private RestAdapter.Builder buildRestAdapter(String accessToken) {
        OkHttpClient client = new OkHttpClient();
        // Both timeouts use CONNECTION_TIMEOUT, so each phase gives up after 5 seconds.
        client.setReadTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        client.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);

        return new RestAdapter.Builder()
                .setLog(new FendariaRetrofitLogger())
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(m_uamUrl)
                .setClient(new OkClient(client))
                .setRequestInterceptor(facade -> {
                    facade.addHeader("Content-Type", "application/json");
                    // The value is "JWT " followed by the token; a null token becomes "JWT null"
                    // by string concatenation.
                    facade.addHeader("Authorization", "JWT " + accessToken);
                });
    }
}
