package com.fendaria.cgm.events;

import com.fendaria.cgm.logging.BluetoothEventLogger;
import com.fendaria.cgm.model.BluetoothEventRecord;

/**
 * A Bluetooth event logger that decides for itself which records it keeps. It extends the logging
 * interface so that an implementation can be handed to anything that takes a
 * {@link BluetoothEventLogger}.
 */
public interface FilteredEventLogger extends BluetoothEventLogger {

    /**
     * Logs the record, or drops it if the implementation filters it out.
     *
     * @param record the event to log
     */
    @Override
    void log(BluetoothEventRecord record);
}
