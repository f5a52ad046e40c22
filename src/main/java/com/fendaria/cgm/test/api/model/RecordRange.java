package com.fendaria.cgm.test.api.model;

/**
 * An inclusive range of database record IDs, as sent and returned by the test API.
 */
public class RecordRange {
    private int firstRecordID;
    private int lastRecordID;

    public RecordRange(int firstRecordID, int lastRecordID) {
        this.firstRecordID = firstRecordID;
        this.lastRecordID = lastRecordID;
    }

    public int getFirstRecordID() {
        return firstRecordID;
    }

    public int getLastRecordID() {
        return lastRecordID;
    }
}
