/*
 * Runs forever, once a day sending the app name, version, device maker, model and OS release to
 * the share component, and logging phone details for tech support. It never returns, so it needs a
 * thread of its own.
 */
package com.fendaria.cgm;

import android.content.pm.PackageManager;
import android.os.Build;

import com.fendaria.cgm.activities.ActivitiesConnections;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.tech_support_logger.TechSupportLogger;
import com.fendaria.g6.region3.mmol.R;

import java.util.concurrent.TimeUnit;

final class RuntimeInfoUpdater implements Runnable
{

    private CgmApplication application;

    RuntimeInfoUpdater(CgmApplication application)
    {
        this.application = application;
    }

    @Override
    public final void run()
    {
        while(true)
        {
            String versionName = "";
            try
            {
                versionName = application.getApplicationContext().getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // Rethrown unchecked, which ends the loop and the thread running it.
                throw new RuntimeException(e);
            }

            ActivitiesConnections.instance().getShareComponent().updateRuntimeInfo(application.getString(R.string.app_name),
                    "SW11588", versionName, Build.MANUFACTURER, Build.MODEL,
                    application.getString(R.string.device_os_name), Build.VERSION.RELEASE);

            TechSupportLogger.logDeviceInfo(application.getPhoneInformation(application.getApplicationContext()));

            try
            {
                Thread.sleep(TimeUnit.DAYS.toMillis(1));
            }
            catch (InterruptedException e)
            {
                // An interrupt cuts the day's sleep short and is only logged; the loop goes on and
                // refreshes at once.
                Log2.error(CgmApplication.class.getSimpleName(), "Update Runtime Info Thread Interrupted!");
            }
        }
    }
}
