/*
 * Holds the session state collected during a transmitter connection as one object, which
 * SessionSnapshotBuilder assembles and passes to the package-private constructor. Object values
 * are stored as given and returned by getters without copies. The backfill glucose list arrives
 * non-null because build replaces a missing list with an empty one. The four stream boundary times
 * are reduced to seconds in the constructor and rebuilt as a fresh TransmitterTime on each getter
 * call, so an absent time comes back as a TransmitterTime of 0 rather than null. No method writes
 * a field after construction.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.model.TransmitterBattery;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.enums.CalibrationType;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;

import java.util.List;

/**
 * Snapshot of session information as of a particular point in time.
 */
public final class SessionSnapshot
{
    private final TransmitterInfo transmitterInfo;
    private final BluetoothDeviceRecord deviceRecord;
    private final TransmitterTimeMapping transmitterSyncTime;
    private final TransmitterTime sessionSignature;
    private final Glucose glucose;
    private final CalBounds calBounds;
    private final CommandResponses commandResponses;
    /**
     * The list passed in is kept, not copied, so changes made to it by any holder, including
     * callers of getBackfillGlucose, show up in this snapshot.
     */
    private final List<Glucose> backfillGlucose;
    private final TransmitterTime backfillMinStartTime;

    /**
     * The builder passes false here unless setIsTransmitterLowBattery was called.
     */
    private final boolean isTransmitterLowBattery;
    private String diagnosticManifest;
    private String diagnosticEncryptionInfo;
    private CalibrationType calibrationType;
    private TransmitterBattery transmitterBattery;
    private String diagnosticData;
    /**
     * Kept as seconds rather than a TransmitterTime; 0 stands both for a missing boundary and for
     * a time of 0 seconds.
     */
    private long privateDataStreamStart;
    private long privateDataStreamEnd;
    private List<MotionDataRecord> motionDataRecords;
    private long motionDataStreamStart;
    private long motionDataStreamEnd;

    /** Constructor used only by the builder.  Missing stream times are stored as 0. */
    SessionSnapshot(TransmitterInfo transmitterInfo,
                    BluetoothDeviceRecord deviceRecord,
                    TransmitterTimeMapping transmitterSyncTime,
                    TransmitterTime sessionSignature,
                    Glucose glucose,
                    CalBounds calBounds,
                    CommandResponses commandResponses,
                    List<Glucose> backfillGlucose,
                    String diagnosticManifest,
                    String diagnosticEncryptionInfo,
                    TransmitterTime privateDataStreamStart,
                    TransmitterTime privateDataStreamEnd,
                    String diagnosticData,
                    TransmitterTime backfillMinStartTime,
                    TransmitterTime motionDataStreamStart,
                    TransmitterTime motionDataStreamEnd,
                    List<MotionDataRecord> motionDataRecords,
                    boolean isTransmitterLowBattery,
                    CalibrationType calType,
                    TransmitterBattery transmitterBattery)
    {
        this.transmitterInfo = transmitterInfo;
        this.deviceRecord = deviceRecord;
        this.transmitterSyncTime = transmitterSyncTime;
        this.sessionSignature = sessionSignature;
        this.glucose = glucose;
        this.calBounds = calBounds;
        this.commandResponses = commandResponses;
        this.backfillGlucose = backfillGlucose;
        this.backfillMinStartTime = backfillMinStartTime;
        this.isTransmitterLowBattery = isTransmitterLowBattery;
        this.diagnosticManifest = diagnosticManifest;
        this.diagnosticEncryptionInfo = diagnosticEncryptionInfo;
        this.calibrationType = calType;
        this.transmitterBattery = transmitterBattery;
        this.diagnosticData = diagnosticData;
        // Example: setDiagnosticData(data, null, end) on the builder leaves the start null, which
        // is stored here as 0 and later returned by getPrivateDataStreamStart as new
        // TransmitterTime(0).
        if (privateDataStreamStart == null)
        {
            this.privateDataStreamStart = 0;
        }
        else
        {
            this.privateDataStreamStart = privateDataStreamStart.getTimeInSeconds();
        }

        if (privateDataStreamEnd == null)
        {
            this.privateDataStreamEnd = 0;
        }
        else
        {
            this.privateDataStreamEnd = privateDataStreamEnd.getTimeInSeconds();
        }

        // Unlike the backfill list, no empty default is made for motion records, so this stays
        // null when setMotionData was never called.
        this.motionDataRecords = motionDataRecords;

        // Motion stream bounds follow the same null-to-0 rule as the private data stream bounds
        // above.
        if (motionDataStreamStart == null)
        {
            this.motionDataStreamStart = 0;
        }
        else
        {
            this.motionDataStreamStart = motionDataStreamStart.getTimeInSeconds();
        }
        if (motionDataStreamEnd == null)
        {
            this.motionDataStreamEnd = 0;
        }
        else
        {
            this.motionDataStreamEnd = motionDataStreamEnd.getTimeInSeconds();
        }
    }

    /**
     * Returns the transmitter synchronization time.
     */
    public final TransmitterTimeMapping getTransmitterSyncTime()
    {
        return transmitterSyncTime;
    }

    /**
     * Returns the session signature, if known.
     */
    public final TransmitterTime getSessionSignature()
    {
        // Returned exactly as set on the builder, so it is null when setSessionSignature was not
        // called.
        return sessionSignature;
    }

    public final BluetoothDeviceRecord getDeviceRecord()
    {
        return deviceRecord;
    }

    public final TransmitterInfo getTransmitterInfo()
    {
        return transmitterInfo;
    }

    public final Glucose getGlucose()
    {
        return glucose;
    }

    public final CalBounds getCalBounds()
    {
        return calBounds;
    }

    public final CommandResponses getCommandResponses()
    {
        return commandResponses;
    }

    public final List<Glucose> getBackfillGlucose()
    {
        // Not null when built through SessionSnapshotBuilder.build, which substitutes an empty
        // ArrayList; the stored list itself is returned.
        return backfillGlucose;
    }

    public final TransmitterTime getBackfillMinStartTime()
    {
        return backfillMinStartTime;
    }

    public final boolean isTransmitterLowBattery()
    {
        return isTransmitterLowBattery;
    }

    public final String getDiagnosticData()
    {
        return diagnosticData;
    }

    public final TransmitterTime getPrivateDataStreamEnd()
    {
        // A new TransmitterTime is created on every call, so two calls return distinct objects
        // with the same seconds; a missing end time yields 0 seconds.
        return new TransmitterTime(privateDataStreamEnd);
    }

    public final TransmitterTime getPrivateDataStreamStart()
    {
        return new TransmitterTime(privateDataStreamStart);
    }

    public final String getDiagnosticEncryptionInfo()
    {
        return diagnosticEncryptionInfo;
    }

    public final String getDiagnosticManifest()
    {
        return diagnosticManifest;
    }

    public final List<MotionDataRecord> getMotionDataRecords()
    {
        return motionDataRecords;
    }

    public final TransmitterTime getMotionDataStreamEnd()
    {
        // Same rebuild-on-read as the private data stream bounds.
        return new TransmitterTime(motionDataStreamEnd);
    }

    public final TransmitterTime getMotionDataStreamStart()
    {
        return new TransmitterTime(motionDataStreamStart);
    }

    public final CalibrationType getCalType()
    {
        return calibrationType;
    }

    public final TransmitterBattery getTransmitterBattery()
    {
        return transmitterBattery;
    }

    @Override
    public final String toString()
    {
        // Only the sync mapping, signature, transmitter info, device record, glucose, calibration
        // bounds, command responses and low-battery flag appear; the sync mapping is labelled
        // connectionSyncTime, and the diagnostic strings, stream times, backfill and motion lists,
        // calibration type and battery are left out.
        return "{connectionSyncTime=" + transmitterSyncTime +
            ", sessionSignature=" + sessionSignature +
            ", transmitterInfo=" + transmitterInfo +
            ", deviceRecord=" + deviceRecord +
            ", glucose=" + glucose +
            ", calBounds=" + calBounds +
            ", commandResponses=" + commandResponses +
            ", isTransmitterLowBattery=" + isTransmitterLowBattery +
            "}";
    }
}
