package com.fendaria.cgm.activities.support;

import android.support.annotation.Nullable;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.R;

/**
 * Sales support screen. Its layout is one of the two whose fax row the base onCreate fills, so
 * getFaxNavEndID must resolve here.
 */
public class SalesSupportActivity extends SupportBaseActivity
{
    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_sales_support;
    }

    @Override
    protected int getFaxNavEndID()
    {
        return R.id.fax_salesSupport;
    }

    @Nullable
    @Override
    protected String getEmailAddress()
    {
        return ActivitiesConfig.getSalesSupportEmailAddress();
    }

    @Nullable
    @Override
    protected String getFaxNumber()
    {
        return ActivitiesConfig.getFendariaFaxNumber();
    }
}
