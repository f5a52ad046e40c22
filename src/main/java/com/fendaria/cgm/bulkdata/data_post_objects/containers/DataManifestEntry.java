/*
 * Summarizes a DataContentEntry for a manifest: record type, count, and display time and key of
 * its first and last records, read back from the entry's JSON; an empty entry makes get(0) throw
 * IndexOutOfBoundsException.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.containers;

import com.fendaria.cgm.bulkdata.data_post_objects.Jsonifiable;
import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecord;
import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostTransmittedRecord;

import java.util.List;

public class DataManifestEntry extends Jsonifiable {
    private final String Tag = "";
    private String RecordType;
    private int Count;
    private String FirstDateTime;
    private String LastDateTime;
    private String FirstKey;
    private String LastKey;

    public DataManifestEntry(DataContentEntry recordContainer) {
        List<DataPostRecord> records = recordContainer.getRecords();
        DataPostRecord first = records.get(0);
        DataPostRecord last = records.get(records.size() - 1);
        // equals compares JSON, so identical first and last records, as with a single record,
        // count as one: only the Last fields are set and the First fields stay null.
        boolean isOneRecord = first.equals(last);

        RecordType = recordContainer.getRecordType().name();
        Count = records.size();
        if (!isOneRecord) {
            FirstDateTime = records.get(0).getRecordedDisplayTime();
        }
        LastDateTime = records.get(records.size() - 1).getRecordedDisplayTime();
        // Keys are set only for transmitted records; for others both stay null.
        if (first instanceof DataPostTransmittedRecord) {
            if (!isOneRecord) {
                FirstKey = ((DataPostTransmittedRecord) first).getKey();
            }
            LastKey = ((DataPostTransmittedRecord) last).getKey();
        }
    }
}
