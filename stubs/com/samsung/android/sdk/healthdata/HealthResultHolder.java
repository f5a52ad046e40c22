/*
 * Stand-in for the Samsung Health SDK's HealthResultHolder (the SDK's jar is not on these
 * machines): the pending result of a call to Samsung Health, handed to a listener. Its listener is
 * the SDK copy's ResultListener under the name the app uses.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

public interface HealthResultHolder<T extends HealthResultHolder.BaseResult>
{
    interface ResultListener<T extends BaseResult> extends com.samsung.android.sdk.healthdata.ResultListener<T>
    {
    }

    /**
     * A result's status; STATUS_SUCCESSFUL (1) when the call succeeded. In a parcel it is one int.
     */
    class BaseResult
    {
        public static final int STATUS_SUCCESSFUL = 1;

        public static final Parcelable.Creator<BaseResult> CREATOR = new BaseResultCreator();

        private final int m_status;

        public BaseResult(Parcel parcel)
        {
            m_status = parcel.readInt();
        }

        public int getStatus()
        {
            return m_status;
        }
    }

    void setResultListener(ResultListener<T> listener);
}
