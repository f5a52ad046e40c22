package com.fendaria.cgm.logging;

import com.fendaria.cgm.model.BluetoothEventRecord;

/**
 * Callers get no result or failure signal back from logging.
 */
public interface BluetoothEventLogger {

    /**
     * Logs a Bluetooth event. How the event is stored or sent is up to the implementor and hidden from the caller.
     * 
     * @param record the event to log
     */
    public abstract void log(BluetoothEventRecord record);
    
}
