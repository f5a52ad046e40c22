/*
 * Immutable pairing of a DatabaseRecordType with a RecordRange. Both references are stored as
 * given, including null, and the getters return them unchanged.
 */
package com.fendaria.cgm.test.api;

import com.fendaria.cgm.test.api.model.RecordRange;
import com.fendaria.cgm.test.api.model.enums.DatabaseRecordType;

public class ReadRecordsPayload {
    private DatabaseRecordType recordType;
    private RecordRange recordRange;

    public ReadRecordsPayload(DatabaseRecordType recordType, RecordRange recordRange) {
        this.recordType = recordType;
        this.recordRange = recordRange;
    }

    public DatabaseRecordType getRecordType() {
        return recordType;
    }
    public RecordRange getRecordRange() {
        return recordRange;
    }

}
