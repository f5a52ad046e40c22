/*
 * Supplies the training screen's layout to SupportBaseActivity; the screen has no fax row and no
 * email address or fax number, so both of those getters return null.
 */
package com.fendaria.cgm.activities.support;

import android.support.annotation.Nullable;

import com.fendaria.cgm.activities.R;

public class TrainingActivity extends SupportBaseActivity
{
    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_training_education;
    }

    @Override
    protected int getFaxNavEndID()
    {
        return 0; // Fax is not used, currently.
    }

    @Nullable
    @Override
    protected String getEmailAddress()
    {
        return null;
    }

    @Nullable
    @Override
    protected String getFaxNumber()
    {
        return null;
    }
}
