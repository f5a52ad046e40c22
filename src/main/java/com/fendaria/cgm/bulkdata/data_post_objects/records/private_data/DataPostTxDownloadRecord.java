/*
 * Builds one posting of private transmitter data. It combines a header record, a reference tick
 * and time pair, and a list of download records. The header supplies the transmitter id, the
 * manifest and the encryption info. Each download record becomes one data set. toString renders
 * the whole object as JSON through the shared Gson instance.
 */
package com.fendaria.cgm.bulkdata.data_post_objects.records.private_data;

import com.fendaria.cgm.bulkdata.data_post_objects.records.DataPostRecord;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.model.GsonFactory;
import com.fendaria.cgm.model.ISO8601DateConverter;
import com.fendaria.cgm.model.TxDataHeaderRecord;
import com.fendaria.cgm.model.TxDownloadRecord;

import java.util.ArrayList;
import java.util.List;

public class DataPostTxDownloadRecord extends DataPostRecord {
    private String Version = "1.0";
    /**
     * Set when the object is constructed, from the current system time rather than from any
     * record, so getRecordedDisplayTime reports the time the posting was built.
     */
    private String Timestamp = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(SystemTime.getCurrentSystemTime().getTimeInSeconds());
    private String TxId;
    private long ReferenceTicks;
    private String ReferenceTimestamp;
    private DataPostTxManifestRecord Manifest;
    private DataPostTxEncryptionRecord EncryptionInfo;
    private ArrayList<DataPostDataSet> DataSets;

    /**
     * referenceTicks and referenceTimeStamp pair a transmitter tick count with a Unix time in
     * seconds, so tick values in the data sets can be related to wall time.
     */
    public DataPostTxDownloadRecord(long referenceTicks, long referenceTimeStamp, TxDataHeaderRecord txDataHeaderRecord, List<TxDownloadRecord> txDownloadRecords) {
        TxId = txDataHeaderRecord.getTransmitterId();
        ReferenceTicks = referenceTicks;
        ReferenceTimestamp = ISO8601DateConverter.getLocalISO8601DateFromUnixTime(referenceTimeStamp);
        Manifest = new DataPostTxManifestRecord(txDataHeaderRecord);
        EncryptionInfo = new DataPostTxEncryptionRecord(txDataHeaderRecord);

        // Data sets keep the input order, and an empty input list gives an empty DataSets array.
        DataSets = new ArrayList<>();
        for (TxDownloadRecord txDownloadRecord : txDownloadRecords) {
            DataSets.add(new DataPostDataSet(txDownloadRecord));
        }
    }

    @Override
    public String toString() {
        return GsonFactory.get().toJson(this);
    }

    @Override
    public String getRecordedDisplayTime() {
        return Timestamp;
    }
}
