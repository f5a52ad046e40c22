package com.fendaria.cgm.appcompatability;

/**
 * Told when an app compatibility server round trip has completed and its results can be read from
 * the AppCompatabilityService.
 */
public interface ServerCallListener {
    void serverCallFinished();
}
