package com.fendaria.cgm.bulkdata.webservice;

import com.fendaria.cgm.log.Log2;

import retrofit.RestAdapter;

/**
 * Sends Retrofit's log output for the bulk data service to Log2.
 */
class FendariaRetrofitLogger implements RestAdapter.Log
{
    @Override
    public void log(String message)
    {
        Log2.info("BulkData", message);
    }
}
