/*
 * Supplies the currently free disk space as a byte count.
 */
package com.fendaria.cgm.alerts;

public interface DiskSpaceProvider {

    public abstract long getFreeDiskSpaceBytes();
}
