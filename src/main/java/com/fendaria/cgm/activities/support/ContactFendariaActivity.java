/*
 * Shows a menu screen whose items open the four support screens; onClickNavigate takes the clicked
 * view and picks the target screen by its ID.
 */
package com.fendaria.cgm.activities.support;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.activities.R;

public class ContactFendariaActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_fendaria);
    }

    /**
     * A view whose ID matches none of the four items falls through every branch and nothing
     * happens.
     */
    public void onClickNavigate(View source)
    {
        int viewID = source.getId();
        if (R.id.contact_fendaria_sales == viewID)
        {
            startActivity(new Intent(this, SalesSupportActivity.class));
        }
        else if (R.id.contact_fendaria_technical == viewID)
        {
            startActivity(new Intent(this, TechnicalSupportActivity.class));
            // Only the technical branch also notifies the bulk data service, and it does so after
            // startActivity, which returns before the new screen is shown.
            ActivitiesConnections.instance().getBulkDataService().onContactTechSupport();
        }
        else if (R.id.contact_fendaria_training == viewID)
        {
            startActivity(new Intent(this, TrainingActivity.class));
        }
        else if (R.id.contact_fendaria_billing == viewID)
        {
            startActivity(new Intent(this, BillingActivity.class));
        }
    }
}
