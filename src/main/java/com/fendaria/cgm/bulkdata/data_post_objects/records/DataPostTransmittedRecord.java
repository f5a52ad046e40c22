/*
 * Base for records that come from a transmitter, identified by transmitter id and transmitter
 * time.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records;

public abstract class DataPostTransmittedRecord extends DataPostRecord {

    protected String TransmitterId;
    private long TransmitterTime;

    protected void setTransmitterTime(long time) {
        TransmitterTime = time;
    }

    /**
     * Joins id and time with a pipe, e.g. "ABC123|5000". Unset fields give "null|0".
     */
    public String getKey() {
        return TransmitterId + "|" + TransmitterTime;
    }
}
