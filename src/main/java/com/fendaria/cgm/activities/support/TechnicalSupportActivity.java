package com.fendaria.cgm.activities.support;

import android.support.annotation.Nullable;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.R;

/**
 * Technical support screen. Its layout is not in the base class's fax check, so its fax number and
 * fax ID are never used.
 */
public class TechnicalSupportActivity extends SupportBaseActivity
{
    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_technical_support;
    }

    @Nullable
    @Override
    protected String getEmailAddress()
    {
        return ActivitiesConfig.getTechSupportEmailAddress();
    }

    @Nullable
    @Override
    protected String getFaxNumber()
    {
        return ActivitiesConfig.getFendariaFaxNumber();
    }

    @Override
    protected int getFaxNavEndID()
    {
        return 0;   // The Tech Support screen does not show the fax number, so there is no need for an ID
    }
}
