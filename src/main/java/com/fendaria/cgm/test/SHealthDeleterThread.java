/*
 * Starts a background looper thread on construction and exposes a handler that posts work onto it.
 */
package com.fendaria.cgm.test;

import android.os.Handler;
import android.os.HandlerThread;

final class SHealthDeleterThread extends HandlerThread
{
	Handler handler;
	protected SHealthDeleterThread(SHealthGlucoseDeleter deleter, String name)
	{
		super(name);
		// start() must come before getLooper(), which waits until the thread's looper exists.
		start();
		handler = new Handler(getLooper());
	}
}
