/*
 * Sends log calls to a database and, when enabled, also to Logcat. Each level method first passes
 * the message to logToDatabase. That method drops levels below Info, appends any throwable's
 * message and stack frames, and posts the save to one dedicated HandlerThread, so callers do not
 * wait on database writes. Because the single handler thread runs posts one at a time, saved
 * records keep the order in which the log calls were made. The method then returns 0 when Logcat
 * is disabled, or Log's result otherwise.
 */
package com.fendaria.cgm.activities;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.log.LogBackend;
import com.fendaria.cgm.model.DebugLogRecord;

public class AndroidDatabaseLogProxy implements LogBackend
{
    /**
     * With this threshold, Info, Warn and Error are saved. Debug and Verbose are not.
     */
    private static final LogLevel DATABASE_LOG_LEVEL = LogLevel.Info;

    private final CgmDatabase m_dal;
    private final Handler m_handler;
    private final boolean m_shouldLogToLogcat;

    public AndroidDatabaseLogProxy(CgmDatabase dal, boolean logToLogcat)
    {
        m_dal = dal;
        // The thread is started before its looper is read, because getLooper waits for a running
        // thread. In this class it is never quit.
        HandlerThread thread = new HandlerThread("DatabaseLogger");
        thread.start();
        m_handler = new Handler(thread.getLooper());
        m_shouldLogToLogcat = logToLogcat;
    }

    @Override
    public int e(String tag, String msg) {
        logToDatabase(LogLevel.Error, tag, msg);

        // Database logging has already happened at this point. Only Logcat output depends on the
        // flag.
        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.e(tag, msg);
    }

    @Override
    public int e(String tag, String msg, Throwable tr) {
        logToDatabase(LogLevel.Error, tag, msg, tr);

        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.e(tag, msg, tr);
    }

    @Override
    public int w(String tag, String msg) {
        logToDatabase(LogLevel.Warn, tag, msg);

        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.w(tag, msg);
    }

    @Override
    public int w(String tag, String msg, Throwable tr) {
        logToDatabase(LogLevel.Warn, tag, msg, tr);

        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.w(tag, msg, tr);
    }

    @Override
    public int i(String tag, String msg) {
        logToDatabase(LogLevel.Info, tag, msg);

        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.i(tag, msg);
    }

    @Override
    public int i(String tag, String msg, Throwable tr) {
        logToDatabase(LogLevel.Info, tag, msg, tr);

        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.i(tag, msg, tr);
    }

    @Override
    public int d(String tag, String msg) {
        logToDatabase(LogLevel.Debug, tag, msg);

        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.d(tag, msg);
    }

    @Override
    public int d(String tag, String msg, Throwable tr) {
        logToDatabase(LogLevel.Debug, tag, msg, tr);

        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.d(tag, msg, tr);
    }

    @Override
    public int v(String tag, String msg) {
        logToDatabase(LogLevel.Verbose, tag, msg);

        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.v(tag, msg);
    }

    @Override
    public int v(String tag, String msg, Throwable tr) {
        logToDatabase(LogLevel.Verbose, tag, msg, tr);

        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.v(tag, msg, tr);
    }

    private void logToDatabase(LogLevel msgLevel, String tag, String msg)
    {
        logToDatabase(msgLevel, tag, msg, null);
    }

    private void logToDatabase(LogLevel msgLevel, String tag, String msg, Throwable tr)
    {
        // The filter applies only to the database. Logcat still receives every level when enabled.
        if (!msgLevel.isAboveThreshold(DATABASE_LOG_LEVEL))
        {
            return;
        }
        
        if (tr != null) {
            // The result is the message, a newline, "Message: " with the localized text, a
            // newline, and "Stack trace: ". Each frame's toString is then appended with no
            // separator between frames.
            String newTag = msg + "\n" + "Message: " + tr.getLocalizedMessage() + "\n" + "Stack trace: ";
            StringBuilder builder = new StringBuilder(newTag);

            StackTraceElement[] elements = tr.getStackTrace();
            for(StackTraceElement element : elements)
            {
                builder.append(element);
            }

            msg = builder.toString();
        }

        // msg may be reassigned above, so a final copy is needed for the lambda.
        String finalMsg = msg;
        m_handler.post(() -> {
            // Runs on the DatabaseLogger thread, in posting order.
            m_dal.saveDebugLog(new DebugLogRecord(tag, finalMsg));
        });
    }
}
