package com.fendaria.cgm.share.webservice;

import com.fendaria.cgm.log.Log2;

import retrofit.RestAdapter;

/**
 * Sends Retrofit's log output for the Share, UAM and website services to Log2.
 */
public class FendariaRetrofitLogger implements RestAdapter.Log
{
    @Override
    public void log(String message)
    {
        Log2.info("Share", message);
    }
}
