/*
 * Callable base whose cleanCall() lets only RetrofitError escape, so
 * BulkDataWebserviceComponent.call() needs a single catch for every failure of a request.
 */
package com.fendaria.cgm.bulkdata.webservice;

import java.util.concurrent.Callable;

import retrofit.RetrofitError;

abstract class CleanCallable<T> implements Callable<T>
{
    final BulkDataWebserviceComponent component;

    CleanCallable(BulkDataWebserviceComponent component)
    {
        this.component = component;
    }

    // Runs call(), wrapping any non-Retrofit exception in a RetrofitError
    protected final T cleanCall()
    {
        try
        {
            return call();
        }
        catch (RetrofitError e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Checked and other runtime exceptions become an unexpected RetrofitError that carries
            // the original as its cause.
            throw RetrofitError.unexpectedError("", e);
        }
    }
}
