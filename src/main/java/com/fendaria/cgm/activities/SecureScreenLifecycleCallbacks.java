package com.fendaria.cgm.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Marks every activity's window secure when it is created, so its content stays out of
 * screenshots, screen recordings and the recent-apps thumbnails. The application turns it off for
 * test builds, where the test harness needs to capture the screen.
 */
public class SecureScreenLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
{
    private final boolean m_isSecureScreenEnabled;

    public SecureScreenLifecycleCallbacks(boolean isSecureScreenEnabled)
    {
        m_isSecureScreenEnabled = isSecureScreenEnabled;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // Set before the first frame is drawn, so no frame of the screen is ever captured.
        if (m_isSecureScreenEnabled)
        {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }
}
