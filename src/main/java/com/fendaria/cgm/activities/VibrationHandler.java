package com.fendaria.cgm.activities;

import android.content.Context;
import android.os.Vibrator;

/**
 * Static helper for a single fixed-length vibration. It cannot be instantiated.
 */
public final class VibrationHandler
{
  private VibrationHandler()
  {
    // Intentionally private.
  }

  private static final int VIBRATE_FOR_1500_MILLISECONDS = 1500;

  private static Vibrator s_vibrator;

  public static void vibrate()
  {
    if (isRunningTest())
    {
      // Don't vibrate while running under test.
      return;
    }
    // Each call vibrates once for 1500 ms.
    getVibrator().vibrate(VIBRATE_FOR_1500_MILLISECONDS);
  }

  private static Vibrator getVibrator()
  {
    // The system Vibrator is looked up on first use and then reused for all later calls.
    if (s_vibrator == null)
    {
      // Use the application context rather than an Activity context.
      s_vibrator = (Vibrator) TheApplicationContext.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }
    return s_vibrator;
  }

  private static boolean isRunningTest()
  {
    synchronized (VibrationHandler.class)
    {
        return false;
    }
  }
}
