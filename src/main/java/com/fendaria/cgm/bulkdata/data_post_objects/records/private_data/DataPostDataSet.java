/*
 * Turns one transmitter download record into a tagged data set of the private transmitter data. It
 * holds the record's local timestamp, its start and end tick values and the raw message.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.private_data;

import com.fendaria.cgm.bulkdata.data_post_objects.Jsonifiable;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.TxDownloadRecord;

public class DataPostDataSet extends Jsonifiable {
    /**
     * A fixed label stored with every data set, whatever the source record.
     */
    private String Type = "TransmitterPrivateData";
    private String Timestamp;
    private long TxStartTicks;
    private long TxEndTicks;
    private String Data;

    public DataPostDataSet(TxDownloadRecord downloadRecord) {
        Timestamp = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(downloadRecord.getRecordedTimeStamp().getTimeInSeconds());
        // Start and end ticks are read through getTimeInSeconds and stored as plain longs.
        TxStartTicks = downloadRecord.getStartTimeTicks().getTimeInSeconds();
        TxEndTicks = downloadRecord.getEndTimeTicks().getTimeInSeconds();
        Data = downloadRecord.getMessage();
    }
}
