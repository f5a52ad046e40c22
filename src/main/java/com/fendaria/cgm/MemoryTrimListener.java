/*
 * Reports memory trim callbacks at moderate or worse severity to the tech support log; the
 * low-memory and configuration callbacks do nothing.
 */
package com.fendaria.cgm;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.fendaria.cgm.tech_support_logger.TechSupportLogger;

final class MemoryTrimListener implements ComponentCallbacks2
{

    MemoryTrimListener(CgmApplication application)
    {

    }

    MemoryTrimListener(CgmApplication application, byte ignored)
    {
        this(application);
    }

    @Override
    public final void onLowMemory()
    {

    }

    @Override
    public final void onTrimMemory(int level)
    {
        // Of the platform's trim levels, MODERATE and COMPLETE pass; the running-state, UI-hidden
        // and background levels fall below it.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE)
        {
            TechSupportLogger.logMemoryLevel(level);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {

    }
}
