/*
 * Shared base for the support contact screens: each subclass names its layout, fax row ID, email
 * address and fax number, and onCreate inflates that layout and fills in the fax and phone rows.
 * The public click handlers take the clicked view and either dial support or open an email chooser
 * through TechSupportHelper. A static flag shared by all instances switches calling to logging
 * only.
 */
package com.fendaria.cgm.activities.support;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.fendaria.cgm.activities.ActivitiesConfig;
import com.fendaria.cgm.activities.DexListNavView;
import com.fendaria.cgm.activities.R;

/**
 * Base class for activities with contact support actions
 */
public abstract class SupportBaseActivity extends Activity {
    /**
     * Static, so a value set through any instance applies to every support screen; it starts
     * false, which means dialing.
     */
    private static boolean s_logSupportNumbers;

    protected abstract int getLayoutID();

    protected abstract int getFaxNavEndID();

    @SuppressWarnings({"ConstantConditions"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the billing and sales layouts have their fax row filled, so other subclasses can
        // return 0 from getFaxNavEndID without it being looked up; the phone row is filled only
        // when the layout contains it.
        setContentView(getLayoutID());

        // Handle conditional fax menu items
        if (getLayoutID() == R.layout.activity_billing_reimbursement || getLayoutID() == R.layout.activity_sales_support) {
            ((DexListNavView) findViewById(getFaxNavEndID())).setEndText(getFaxNumber());
        }

        // Handle conditional phone value
        if (findViewById(R.id.contact_fendaria_number) != null) {
            ((DexListNavView) findViewById(R.id.contact_fendaria_number)).setEndText(ActivitiesConfig.getFendariaPhoneNumber().trim());
            ((DexListNavView) findViewById(R.id.contact_fendaria_number)).setEndTextColor(R.color.dex_dark_blue);
        }
    }

    @SuppressWarnings({"UnusedParameters"})
    public void onClickCall(View source) {
        if (s_logSupportNumbers) {
            TechSupportHelper.logTechSupport(this);
        } else {
            TechSupportHelper.callTechSupport(this);
        }
    }

    @Nullable
    protected abstract String getEmailAddress();

    /**
     * An instance method that writes the shared static flag, changing the behavior of every
     * support screen.
     */
    public void setLogSupportNumbers(boolean logSupportNumbers) {
        s_logSupportNumbers = logSupportNumbers;
    }

    @Nullable
    protected abstract String getFaxNumber();

    @SuppressWarnings({"UnusedParameters"})
    public void onClickEmail(View source) {
        TechSupportHelper.emailSupport(this, getEmailAddress());
    }
}
