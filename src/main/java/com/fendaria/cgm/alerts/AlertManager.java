/*
 * Declares the alert service's contract: callbacks register to receive alert data, and a disk
 * space provider and an interval source are injected as heartbeat. It also exposes a
 * low-disk-space query and a hook for the app entering the foreground.
 */
package com.fendaria.cgm.alerts;

import com.fendaria.cgm.time.IntervalSource;

public interface AlertManager {
    public abstract void registerAlertUpdateCallback(AlertUpdateCallback callback);

    public abstract void unregisterAlertUpdateCallback(AlertUpdateCallback callback);

    public abstract boolean isDiskSpaceCriticallyLow();

    public abstract void onAppEnteredForeground();

    public abstract void setDiskSpaceProvider(DiskSpaceProvider diskSpaceProvider);

    public abstract void setHeartBeatSource(IntervalSource intervalSource);
}
