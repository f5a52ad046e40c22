package com.fendaria.cgm.model;

/**
 * Thrown when an alert sound cannot be played because the system did not grant audio focus.
 * Checked, so every caller of a sound-playing method has to decide what a silent alert means.
 */
public class AudioStreamFocusException extends Exception
{
    public AudioStreamFocusException(String message)
    {
        super(message);
    }
}
