package com.fendaria.cgm.activities.notifications;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that finishes immediately upon creation, without any transition animation.
 */
public class ResumingActivity extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        finishWithoutAnimation();
    }

    /**
     * Clearing the transition right after finish() suppresses the exit animation.
     */
    private void finishWithoutAnimation(){
        finish();
        overridePendingTransition(0,0);
    }
}
