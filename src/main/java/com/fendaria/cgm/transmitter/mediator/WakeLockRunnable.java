/*
 * Runs a task while holding the component's wake lock and logs how long the run took. The lock is
 * taken with a timeout and released in a finally block, so it is let go whether the task returns
 * or throws.
 */
package com.fendaria.cgm.transmitter.mediator;

import android.os.SystemClock;

import com.fendaria.cgm.log.Log2;

import java.util.concurrent.TimeUnit;

final class WakeLockRunnable implements Runnable {
   private final TransmitterMediatorPublisher mediator;
   private final Runnable task;

   @Override
   public final void run() {
      TransmitterMediatorPublisher mediator = this.mediator;
      Runnable task = this.task;
      long startTime = SystemClock.elapsedRealtime();
      // The timeout is 10 minutes, that is 600000 ms, after which Android releases the lock itself
      // even if the task is still running.
      mediator.component.m_wakeLock.acquire(TimeUnit.MINUTES.toMillis(10L));

      try {
         task.run();
      } finally {
         // The logged value is the elapsed realtime of the whole task run, in milliseconds.
         Log2.info(TransmitterMediatorComponent.class.getSimpleName(),
               "Class:TransmitterMediatorComponent, Time spent in sleep(ms): "
               + (SystemClock.elapsedRealtime() - startTime));
         // Checks isHeld first because the timeout may already have released the lock, and
         // releasing a lock that is not held throws.
         if(mediator.component.m_wakeLock.isHeld()) {
            mediator.component.m_wakeLock.release();
         }

      }

   }

   WakeLockRunnable(TransmitterMediatorPublisher mediator, Runnable task) {
      this.mediator = mediator;
      this.task = task;
   }
}
