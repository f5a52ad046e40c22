/*
 * Starts a named looper thread on construction, then binds a Handler to that looper so any work
 * posted through it runs on this thread.
 */
package com.fendaria.cgm;

import android.os.Handler;
import android.os.HandlerThread;

final class BackgroundHandlerThread extends HandlerThread
{
    Handler handler;

    protected BackgroundHandlerThread(CgmApplication application, String name)
    {
        super(name);
        start();
        handler = new Handler(getLooper());
    }
}
