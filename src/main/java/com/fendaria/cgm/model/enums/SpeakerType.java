package com.fendaria.cgm.model.enums;

/**
 * Where an alert sound is played: the phone's own speaker, or headphones (wired or Bluetooth).
 */
public enum SpeakerType {
    BuiltIn,
    Headphones
}
