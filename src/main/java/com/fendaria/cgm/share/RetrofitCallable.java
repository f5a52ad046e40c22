package com.fendaria.cgm.share;

import java.util.concurrent.Callable;

import retrofit.RetrofitError;

/**
 * One Retrofit request of the Share web service, run through cleanCall so the caller has a single
 * error type to map: a RetrofitError passes through, and any other exception from call() comes
 * out as an unexpected RetrofitError.
 */
public abstract class RetrofitCallable<T> implements Callable<T>
{
    // Runs call(), wrapping any non-Retrofit exception in a RetrofitError
    public final T cleanCall()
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
            throw RetrofitError.unexpectedError("", e);
        }
    }
}
