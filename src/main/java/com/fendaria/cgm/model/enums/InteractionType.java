package com.fendaria.cgm.model.enums;

/**
 * The screen and user-presence broadcasts that are logged as interactions in the tech support log.
 */
public enum InteractionType {
    UserPresent,
    ScreenOn,
    ScreenOff
}
