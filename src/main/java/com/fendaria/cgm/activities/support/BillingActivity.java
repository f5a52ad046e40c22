/*
 * Supplies the billing screen's layout, the fax row ID that SupportBaseActivity fills in, and the
 * email address and fax number used by its actions, all taken from resources and ActivitiesConfig.
 */
package com.fendaria.cgm.activities.support;

import android.support.annotation.Nullable;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.R;

public class BillingActivity extends SupportBaseActivity
{
    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_billing_reimbursement;
    }

    @Override
    protected int getFaxNavEndID()
    {
        return R.id.fax_billing;
    }

    @Nullable
    @Override
    protected String getEmailAddress()
    {
        return ActivitiesConfig.getBillingReimbursmentEmailAddress();
    }

    @Nullable
    @Override
    protected String getFaxNumber()
    {
        return ActivitiesConfig.getFendariaFaxNumber();
    }
}
