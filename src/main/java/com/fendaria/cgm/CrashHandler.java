/*
 * Handles any uncaught exception by removing the persistent notification and saving a crash log
 * that lists all live threads. It then either kills the process quietly or passes the exception to
 * the default handler captured at construction. The choice rests on recent crash counts read back
 * from the same database, so the log just written counts toward them.
 */
package com.fendaria.cgm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.fendaria.cgm.activities.notifications.PersistentNotificationBuilder;
import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.CrashLog;
import com.fendaria.cgm.test.CgmTestException;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler m_previousHandler;
    private CgmDatabase m_dal;
    private String m_versionNumber;

    public CrashHandler(CgmDatabase dal, Context context)
    {
        m_versionNumber = getVersionNumber(context);
        // Captures whatever default handler is set at this moment, so this object must be built
        // before it is installed as the default; otherwise delegation would reach this handler
        // again.
        m_previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        m_dal = dal;
    }

    private static String getVersionNumber(Context context)
    {
        try
        {
            return context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex)
    {
        PersistentNotificationBuilder.destroyPersistentNotification();
        // Logging and saving are best effort: any failure, even an Error, is swallowed so the exit
        // path below still runs.
        try
        {
            Log2.debug("Exception", "uncaughtException() " + ex);
            Set<Thread> threads = Thread.getAllStackTraces().keySet();
            m_dal.saveCrashLog(new CrashLog(ex, m_versionNumber, threads));
        }
        catch (Throwable t)
        {
        }

        // Test exceptions always go to the previous handler, skipping the frequency check.
        if (ex instanceof CgmTestException)
        {
            m_previousHandler.uncaughtException(thread, ex);
            return;
        }

        if (isCrashFrequencyToHigh())
        {
            m_previousHandler.uncaughtException(thread, ex);
        }
        else
        {
            // With too few recent crashes, the process ends directly without invoking the previous
            // handler.
            Process.killProcess(Process.myPid());
        }
    }

    private boolean isCrashFrequencyToHigh()
    {
        // Boolean.valueOf("false") is always false, so this early return never runs.
        if (Boolean.valueOf("false"))
        {
            return true;
        }

        long mSecFor7Days = TimeUnit.DAYS.toMillis(7);
        List<CrashLog> crashLogsForOneWeek = m_dal.readCrashLogRecords(SystemTime.getCurrentSystemTime().subtractMilliseconds(mSecFor7Days), SystemTime.getCurrentSystemTime());

        long mSecFor5Minute = TimeUnit.MINUTES.toMillis(5);
        List<CrashLog> crashLogsForLastFiveMins = m_dal.readCrashLogRecords(SystemTime.getCurrentSystemTime().subtractMilliseconds(mSecFor5Minute), SystemTime.getCurrentSystemTime());

        // With the current crash saved, a first crash gives counts of 1 and 1 and the process is
        // killed. A second crash within five minutes reaches 2 and is handed on, as is a fourth
        // within seven days.
        return crashLogsForOneWeek.size() >= 4 || crashLogsForLastFiveMins.size() >= 2;
    }
}
