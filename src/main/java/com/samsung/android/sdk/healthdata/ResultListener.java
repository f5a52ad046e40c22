package com.samsung.android.sdk.healthdata;

/**
 * Callback that receives a single result, typed as BaseResult or one of its subclasses.
 */
public interface ResultListener<T extends HealthResultHolder.BaseResult> {
    void onResult(T result);
}
