/*
 * Snapshot of the diagnostic data already stored for one transmitter, built by the create factory
 * from two database lookups. It records whether the stored header holds a non-empty manifest
 * message and a non-empty encryption message. It also records the transmitter time just past the
 * last stored download record. The constructor is private, so create is the only way to get an
 * instance, and every field is final.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.data.CgmDatabase;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TxDataHeaderRecord;
import com.fendaria.cgm.model.TxDownloadRecord;
import com.fendaria.cgm.time.TransmitterTime;

public final class DiagnosticCriteria
{
    private final boolean m_isEncryptionDataPopulated;
    private final boolean m_isManifestPopulated;

    private final TransmitterTime m_minStartTime;

    public static DiagnosticCriteria create(CgmDatabase cgmDatabase, TransmitterId transmitterId)
    {
        TxDataHeaderRecord txDataHeaderRecord = cgmDatabase.getTxPrivateDataHeaderRecord(transmitterId);
        // Both flags stay false when no header record exists, and a message that is present but
        // empty also counts as not populated.
        boolean isEncryptionDataPopulated = false;
        boolean isManifestPopulated = false;
        if (txDataHeaderRecord != null)
        {
            isManifestPopulated = txDataHeaderRecord.getManifestMessage() != null && !txDataHeaderRecord.getManifestMessage().isEmpty();

            isEncryptionDataPopulated = txDataHeaderRecord.getEncryptionMessage() != null
                    && !txDataHeaderRecord.getEncryptionMessage().isEmpty();
        }

        // With no prior download record the minimum start time is 0. Otherwise it is one second
        // past that record's end, so an end of 1000 s gives 1001 s and the new range begins after
        // the stored record.
        long minStartTime = 0;
        TxDownloadRecord txDownloadRecord = cgmDatabase.getLastTxPrivateDataRecord(transmitterId);
        if (txDownloadRecord != null)
        {
            minStartTime = txDownloadRecord.getEndTimeTicks().getTimeInSeconds() + 1;
        }

        return new DiagnosticCriteria(isEncryptionDataPopulated, isManifestPopulated, new TransmitterTime(minStartTime));
    }

    private DiagnosticCriteria(boolean isEncryptionDataPopulated, boolean isManifestPopulated, TransmitterTime minStartTime)
    {
        m_isEncryptionDataPopulated = isEncryptionDataPopulated;
        m_isManifestPopulated = isManifestPopulated;
        m_minStartTime = minStartTime;
    }

    public final boolean isEncryptionDataPopulated()
    {
        return this.m_isEncryptionDataPopulated;
    }

    public final boolean isManifestPopulated()
    {
        return this.m_isManifestPopulated;

    }

    public final TransmitterTime getMinStartTime()
    {
        return this.m_minStartTime;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString()
    {
        return "DiagnosticDataCriteria{" + "isEncryptionDataPopulated=" + m_isEncryptionDataPopulated + ", isManifestPopulated="
                + m_isManifestPopulated + ", m_minStartTime=" + m_minStartTime + '}';
    }
}
