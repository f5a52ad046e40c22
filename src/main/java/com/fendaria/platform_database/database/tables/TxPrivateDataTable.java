/*
 * Stores transmitter download records and reads them per transmitter. The newest record for a
 * transmitter is found by recorded time. Range reads filter by transmitter ID and by a time column
 * chosen from the time basis.
 */
package com.fendaria.platform_database.database.tables;

import android.support.annotation.Nullable;

import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TxDownloadRecord;
import com.fendaria.cgm.storage.TxDataTimeBasis;
import com.fendaria.cgm.storage.TxPrivateDataStore;
import com.fendaria.cgm.time.SystemTime;

import java.util.List;

public class TxPrivateDataTable extends BaseTable implements TxPrivateDataStore {

    public TxPrivateDataTable() {
        super(TxDownloadRecord.class, true);
    }

    private String getTimeColumn(TxDataTimeBasis timeBasis) {
        // RecordedSystemTime maps to recorded_time_stamp and EgvSystemTime to system_time_stamp.
        // Any other value throws IllegalArgumentException, which reaches the caller of
        // readTxPrivateDataRecords before any query runs.
        switch (timeBasis) {
            case RecordedSystemTime:
                return "recorded_time_stamp";
            case EgvSystemTime:
                return "system_time_stamp";
            default:
                throw new IllegalArgumentException("Unknown time type: " + timeBasis);
        }
    }

    @Override
    public void createTxPrivateDataRecord(TxDownloadRecord record) {
        // Each record goes singly to createOrUpdateRecord; this class adds no checks of its own.
        createOrUpdateRecord(record);
    }

    @Override
    @Nullable
    public TxDownloadRecord readLatestTxRecordData(TransmitterId transmitterId) {
        // Sorting by recorded time, newest first, with a limit of 1 keeps just the newest row for
        // this transmitter. A null or empty result returns null, so callers must handle the absent
        // case marked by Nullable.
        List records = readRecords("transmitter_id = ? ", new String[] { transmitterId.toString() },
                "recorded_time_stamp DESC", 1);
        if (records == null || records.isEmpty()) {
            return null;
        }

        return (TxDownloadRecord) records.get(0);
    }

    @Override
    public List<TxDownloadRecord> readTxPrivateDataRecords(SystemTime startTime, SystemTime endTime,
                                                           TransmitterId transmitterId,
                                                           TxDataTimeBasis timeBasis) {
        // The time basis picks which column the start and end seconds are compared against, and
        // the rows come oldest first.
        return readRecordsBasedOnTime(TxDownloadRecord.TRANSMITTER_ID_COL, transmitterId.toString(), getTimeColumn(timeBasis),
                startTime.getTimeInSeconds(), endTime.getTimeInSeconds());
    }

}
