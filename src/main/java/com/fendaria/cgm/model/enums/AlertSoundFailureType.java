/*
 * Single-value enum naming one sound failure cause: audio focus not granted.
 */
package com.fendaria.cgm.model.enums;

public enum AlertSoundFailureType {
    AudioFocusNotGranted
}
