package com.fendaria.cgm.test.api.model.enums;

/**
 * All possible states of a command in the command queue.
 */
public enum TestCommandState {

    /**
     * CanceledByUser is a local cancel. CommandCancelled comes from the transmitter's response.
     */
    Pending, // the command has not yet been sent to the transmitter
    CanceledByUser, // the command was canceled by the user
    SentToTransmitter, // the command was sent to the transmitter
    CommandCancelled // the command response came back as cancelled
}
