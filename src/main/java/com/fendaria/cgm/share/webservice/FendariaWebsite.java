package com.fendaria.cgm.share.webservice;

import com.fendaria.cgm.share.ShareService.FaqItem;
import com.fendaria.cgm.share.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.share.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.share.webservice_exceptions.UnknownWSException;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.GET;

/**
 * Wrapper class for Retrofit to interact with the public website.
 */
public class FendariaWebsite {
    private FendariaWebsiteApi m_api;

    public FendariaWebsite(String webAddress) {
        // One adapter per instance, with BASIC logging; webAddress is the base for the relative
        // path below.
        m_api = new RestAdapter.Builder()
                .setEndpoint(webAddress)
                .setLog(new FendariaRetrofitLogger())
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build().create(FendariaWebsiteApi.class);
    }

    /**
     * Reads the list of FAQ items from the website.
     *
     * @return A list of FAQ items.
     */
    public List<FaqItem> readFaqList() throws ServerUnreachableWSException, ServiceUnavailableWSException, UnknownWSException {
        try {
            // If the response has no items field, Gson leaves m_items unset and null is returned.
            return m_api.readFaqList().m_items;
        } catch (RetrofitError error) {
            // Only unreachable and 503-unavailable keep their identity here; every other type,
            // including JSON error codes, becomes UnknownWSException.
            FendariaWebserviceExceptionType type = FendariaWebserviceException.getType(error);
            if (type == FendariaWebserviceExceptionType.ServerUnreachable) {
                throw new ServerUnreachableWSException();
            } else if (type == FendariaWebserviceExceptionType.ServiceUnavailable) {
                throw new ServiceUnavailableWSException();
            }
            throw new UnknownWSException();
        }
    }

    /**
     * Abstract interface for the interaction between Retrofit and the website's API.
     */
    interface FendariaWebsiteApi {
        /**
         * The FAQ list is served at the site root.
         */
        @GET ("/")
        FaqList readFaqList();
    }

    /**
     * Parse object for Gson to handle the JSON tunnel.
     */
    @SuppressWarnings("UnusedDeclaration")
    static class FaqList {
        @SerializedName ("items")
        List<FaqItem> m_items;

        /**
         * Instances come only from Gson, which calls this private constructor reflectively.
         */
        private FaqList() {}
    }
}
