/*
 * Implements LogBackend by forwarding each level and throwable variant to the matching
 * android.util.Log call when Logcat output is enabled. Otherwise it writes nothing and returns 0.
 * Nothing is stored, so this is the Logcat-only counterpart of AndroidDatabaseLogProxy.
 */
package com.fendaria.cgm.activities;

import android.util.Log;

import com.fendaria.cgm.log.LogBackend;

public class AndroidLogProxy implements LogBackend {

    /**
     * Fixed at construction. It applies to every level, so one instance either logs everything to
     * Logcat or nothing.
     */
    private final boolean m_shouldLogToLogcat;

    public AndroidLogProxy(boolean logToLogcat)
    {
        m_shouldLogToLogcat = logToLogcat;
    }

    @Override
    public int e(String tag, String msg) {
        // When enabled, the return value is whatever Log returns. When disabled it is 0, the same
        // as the database proxy.
        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.e(tag, msg);
    }

    @Override
    public int e(String tag, String msg, Throwable tr) {
        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.e(tag, msg, tr);
    }

    @Override
    public int w(String tag, String msg) {
        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.w(tag, msg);
    }

    @Override
    public int w(String tag, String msg, Throwable tr) {
        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.w(tag, msg, tr);
    }

    @Override
    public int i(String tag, String msg) {
        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.i(tag, msg);
    }

    @Override
    public int i(String tag, String msg, Throwable tr) {
        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.i(tag, msg, tr);
    }

    @Override
    public int d(String tag, String msg) {
        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.d(tag, msg);
    }

    @Override
    public int d(String tag, String msg, Throwable tr) {
        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.d(tag, msg, tr);
    }

    @Override
    public int v(String tag, String msg) {
        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.v(tag, msg);
    }

    @Override
    public int v(String tag, String msg, Throwable tr) {
        if (!m_shouldLogToLogcat)
        {
            return 0;
        }

        return Log.v(tag, msg, tr);
    }
}
