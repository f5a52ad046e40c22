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

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for constructing {@link SessionSnapshot SessionSnapshot} objects in pieces.
 */
public final class SessionSnapshotBuilder
{
    /**
     * All fields start null, or false for the low-battery flag, and keep the last value set.
     * Setters may be called in any order and more than once.
     */
    private TransmitterInfo transmitterInfo;
    private BluetoothDeviceRecord deviceRecord;
    private TransmitterTimeMapping transmitterSyncTime;
    private TransmitterTime sessionSignature;
    private Glucose glucose;
    private CalBounds calBounds;
    private CommandResponses commandResponses;
    private List<Glucose> backfillGlucose;
    private TransmitterTime backfillMinStartTime;

    private boolean isTransmitterLowBattery;

    private String diagnosticManifest;
    private String diagnosticEncryptionInfo;
    private TransmitterTime privateDataStreamStart;
    private TransmitterTime privateDataStreamEnd;
    private String diagnosticData;
    private TransmitterTime motionDataStreamStart;
    private TransmitterTime motionDataStreamEnd;
    private List<MotionDataRecord> motionDataRecords;
    private CalibrationType calibrationType;
    private TransmitterBattery transmitterBattery;

    /**
     * Sets the latest transmitter information read from the transmitter.
     */
    public final SessionSnapshotBuilder setTransmitterInfo(TransmitterInfo newTransmitterInfo)
    {
        this.transmitterInfo = newTransmitterInfo;
        return this;
    }

    /**
     * Sets characteristic data about the last transmitter to connect.
     */
    public final SessionSnapshotBuilder setDeviceRecord(BluetoothDeviceRecord deviceRecord)
    {
        this.deviceRecord = deviceRecord;
        return this;
    }

    /**
     * Sets the transmitter-synchronization time.
     */
    public final SessionSnapshotBuilder setTransmitterSyncTime(TransmitterTimeMapping connectionSyncTime)
    {
        this.transmitterSyncTime = connectionSyncTime;

        return this;
    }

    /**
     * Sets the session signature.  The signature is a time in transmitter time that identifies
     * the session.
     */
    public final SessionSnapshotBuilder setSessionSignature(TransmitterTime sessionSignature)
    {
        this.sessionSignature = sessionSignature;

        return this;
    }

    /**
     * Sets the current EGV information received from the transmitter.
     */
    public final SessionSnapshotBuilder setGlucose(Glucose glucose)
    {
        this.glucose = glucose;

        return this;
    }

    /**
     * Sets the calibration bounds received from the transmitter.
     */
    public final SessionSnapshotBuilder setCalBounds(CalBounds calBounds)
    {
        this.calBounds = calBounds;

        return this;
    }

    /**
     * Sets information about recent responses from the transmitter.
     */
    public final SessionSnapshotBuilder setCommandResponses(CommandResponses commandResponses)
    {
        this.commandResponses = commandResponses;

        return this;
    }

    /**
     * Sets any backfill glucose values received from the transmitter.
     */
    public final SessionSnapshotBuilder setBackfillGlucose(List<Glucose> backfillGlucose)
    {
        this.backfillGlucose = backfillGlucose;

        return this;
    }

    /**
     * Sets the minimum start time for backfill.
     */
    public final SessionSnapshotBuilder setBackfillMinStartTime(TransmitterTime backfillMinStartTime)
    {
        this.backfillMinStartTime = backfillMinStartTime;

        return this;
    }

    /**
     * Sets transmitter low battery warning.
     */
    public final SessionSnapshotBuilder setIsTransmitterLowBattery(boolean newIsTransmitterLowBattery)
    {
        this.isTransmitterLowBattery = newIsTransmitterLowBattery;

        return this;
    }

    /**
     * Sets diagnostic data.
     */
    public final SessionSnapshotBuilder setDiagnosticData(String data, TransmitterTime start, TransmitterTime end)
    {
        // Start, end and data are replaced together. A null time becomes 0 in the snapshot.
        this.privateDataStreamStart = start;
        this.privateDataStreamEnd = end;
        this.diagnosticData = data;

        return this;
    }

    /**
     * Sets diagnostic encryption information.
     */
    public final SessionSnapshotBuilder setDiagnosticEncryptionInfo(String encryptionInfo)
    {
        this.diagnosticEncryptionInfo = encryptionInfo;

        return this;
    }

    /**
     * Sets the diagnostic manifest.
     */
    public final SessionSnapshotBuilder setDiagnosticManifest(String manifest)
    {
        this.diagnosticManifest = manifest;

        return this;
    }

    /**
     * Sets the motion data records and the time range of their stream.
     */
    public final SessionSnapshotBuilder setMotionData(List<MotionDataRecord> motionRecords, TransmitterTime motionDataStreamStart, TransmitterTime motionDataStreamEnd)
    {
        // The records and both bounds are replaced together. A null bound becomes 0 in the
        // snapshot, while a null list stays null.
        this.motionDataStreamStart = motionDataStreamStart;
        this.motionDataStreamEnd = motionDataStreamEnd;

        this.motionDataRecords = motionRecords;
        return this;
    }

    /**
     * Sets the calibration type of the session.
     */
    public final SessionSnapshotBuilder setSessionCalType(CalibrationType deviceMode)
    {
        this.calibrationType = deviceMode;

        return this;
    }

    /**
     * Sets the current device battery information.
     */
    public final SessionSnapshotBuilder setTransmitterBattery(TransmitterBattery transmitterBattery)
    {
        this.transmitterBattery = transmitterBattery;

        return this;
    }

    /**
     * Builds a {@link SessionSnapshot SessionSnapshot} with the previously specified attributes.
     * Attributes that were not set remain null, except the backfill glucose list, which is empty.
     */
    public final SessionSnapshot build()
    {
        // The default is stored in the builder field. A later build reuses that same list
        // instance, so snapshots built without a list set share one list.
        if (backfillGlucose == null)
        {
            backfillGlucose = new ArrayList<Glucose>();
        }

        // The builder keeps its state after build and can produce further snapshots. Several
        // arguments share the type TransmitterTime, so a swapped order still compiles. The order
        // must match the SessionSnapshot constructor, which takes the backfill minimum after the
        // diagnostic data.
        return new SessionSnapshot(transmitterInfo, deviceRecord, transmitterSyncTime, sessionSignature, glucose, calBounds, commandResponses, backfillGlucose, diagnosticManifest, diagnosticEncryptionInfo, privateDataStreamStart, privateDataStreamEnd, diagnosticData, backfillMinStartTime, motionDataStreamStart, motionDataStreamEnd, motionDataRecords, isTransmitterLowBattery, calibrationType, transmitterBattery);
    }
}
