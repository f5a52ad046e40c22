/*
 * Repeats a Runnable on this Handler at a fixed delay until stop removes it; hasTask reports
 * whether a loop was started.
 */
package com.fendaria.cgm.activities;

import android.os.Handler;

class HandlerIntervalTask extends Handler
{
	Runnable runnable;
	boolean hasTask;

	protected boolean hasTask()
	{
		return hasTask;
	}

	protected void repeatWithInterval(Runnable function, long interval)
	{
		// marks that a repeating task is scheduled
		hasTask = true;
		runnable = new Runnable()
		{
			@Override
			public void run()
			{
				function.run();
				// Reposting after the run makes the interval count from each run's end.
				HandlerIntervalTask.this.postDelayed(this, interval);
			}
		};
		HandlerIntervalTask.this.postDelayed(runnable, interval);
	}

	protected void stop()
	{
		HandlerIntervalTask.this.removeCallbacks(runnable);
		hasTask = false;
	}
}
