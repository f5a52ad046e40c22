/*
 * Copies a transmitter data header's time and manifest message into a record for the private data
 * of a bulk post.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.private_data;

import com.fendaria.cgm.bulkdata.data_post_objects.Jsonifiable;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.TxDataHeaderRecord;

/**
 * The transmitter's manifest message from the private data header, stored unchanged.
 */
public class DataPostTxManifestRecord extends Jsonifiable {
    private String Timestamp;
    private String Data;

    public DataPostTxManifestRecord(TxDataHeaderRecord txDataHeaderRecord) {
        // The header time, in whole seconds, becomes a local ISO 8601 string.
        Timestamp = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(txDataHeaderRecord.getTimeStamp().getTimeInSeconds());
        Data = txDataHeaderRecord.getManifestMessage();
    }
}
