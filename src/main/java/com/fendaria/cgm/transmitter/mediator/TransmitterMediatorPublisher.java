/*
 * Receives the communication service's events and hands each one to a single background
 * HandlerThread, so events are handled one at a time, in arrival order, off the caller's thread.
 * Every event goes through postOnPublisher, which wraps the work in a WakeLockRunnable before
 * posting it. Most events become Bluetooth event records logged through the owning component. A
 * successful connection also has its glucose reading checked against the component's last accepted
 * one, is built into a SessionSnapshot and goes to the component's registered listeners. The
 * component's fields and static settings are the state shared with it.
 */
package com.fendaria.cgm.transmitter.mediator;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.fendaria.WebAPI.legal.MotionDataParser;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.BluetoothBondChange;
import com.fendaria.cgm.model.BluetoothDeviceRecord;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.BluetoothEventSuccess;
import com.fendaria.cgm.model.CalBounds;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.GsonFactory;
import com.fendaria.cgm.model.TransmitterBattery;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.model.enums.BluetoothEventType;
import com.fendaria.cgm.model.enums.BluetoothRadioState;
import com.fendaria.cgm.model.enums.BondState;
import com.fendaria.cgm.time.ElapsedRealtimeClock;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.cgm.tx.message.TransmitterRequests;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

final class TransmitterMediatorPublisher
  implements MediatorListener
{
  /**
   * Owner whose logger, listeners and settings the handlers use; ServiceCreateRecorder also
   * reaches the component through this field.
   */
  final TransmitterMediatorComponent component;
  /**
   * Cleared at each communication start.
   */
  private final ArrayList<String> scannedAddresses;
  private HandlerThread publisherThread;
  private Handler publisherHandler;

  public TransmitterMediatorPublisher(TransmitterMediatorComponent mediator)
  {
    this.component = mediator;
    this.scannedAddresses = new ArrayList<String>();

    // The thread is started here, so events can be posted as soon as the publisher exists.
    this.publisherThread = new HandlerThread("TransmitterMediatorPublisher");
    this.publisherThread.start();
    this.publisherHandler = new Handler(this.publisherThread.getLooper());
  }

  /**
   * Called by TransmitterServiceConnection after the binder starts communication; the recording
   * itself runs later on the publisher thread.
   */
  public final void notifyServiceConnected()
  {
    postOnPublisher(new ServiceCreateRecorder(this));
  }

  public final void notifyServiceDisconnected()
  {
    postOnPublisher(new RecordServiceDestroy(this));
  }

  @Override
  public final void evServiceError()
  {
    postOnPublisher(new ReportServiceError(this));
  }

  @Override
  public final void evCommunicationStart() {
    postOnPublisher(() -> {
        // Clearing runs on the publisher thread, so it is ordered before any scan events posted
        // after it.
        TransmitterMediatorPublisher.this.scannedAddresses.clear();
        TransmitterMediatorPublisher.this.component.recordBluetoothEvent(BluetoothEventType.CommunicationStart);
      });
  }

  @Override
  public final void evCommunicationEnd()
  {
    postOnPublisher(new ReportCommunicationStop(this));
  }

  @Override
  public final void evScanStart(TransmitterId id, String address)
  {
    postOnPublisher(new ReportScanStart(this, id, address));
  }

  @Override
  public final void evScanError(String failure)
  {
    postOnPublisher(new ReportScanError(this, failure));
  }

  @Override
  public final void evInterval()
  {
    postOnPublisher(new ReportInterval(this));
  }

  /**
   * The component passes false when location permission is missing and true once the loop is
   * enabled.
   */
  public final void notifyLoopEnabled(boolean success)
  {
    postOnPublisher(new ReportLocationPermission(this, success));
  }

  @Override
  public final void evConnectionSuccess(ConnectionSession medi) {
    postOnPublisher(() -> {
        // Battery is logged before the frozen check, so it is recorded even for a reading that is
        // then rejected.
        TransmitterBattery battery = medi.getTransmitterBattery();

        if (battery != null) {
          TransmitterMediatorPublisher.this.component.recordBluetoothEvent(BluetoothEventType.Battery, battery);
        }

        long operatingIntervalMs = medi.getAdvertisingSync().getOperatingIntervalMilliseconds();
        TransmitterTimeMapping syncTime = medi.getTransmitterSyncTime();
        TransmitterInfo transmitterInfo = medi.getTransmitterInfo();

        BluetoothDeviceRecord deviceRecord = new BluetoothDeviceRecord.Builder()
          .setRecordSystemTime(SystemTime.getCurrentSystemTime())
          .setTransmitterId(medi.getTransmitterId())
          .setDeviceAddress(medi.getDeviceAddress())
          .setOperatingIntervalMs(operatingIntervalMs)
          .setAppAuthenticationPrimaryKey(medi.getAppAuthenticationPrimaryKey())
          .setAppAuthenticationSecondaryKey(medi.getAppAuthenticationSecondaryKey())
          .setAppAuthenticationTimestamp(medi.getAppAuthenticationTimestamp())
          .build();

        Glucose currGlucose = null;

        TransmitterTime sessionSignature = medi.getSessionSignature();

        // Bit value 2 of the feature flags selects the predictive EGV response, but only when
        // transmitter info details are available; otherwise the plain EGV response is used.
        boolean isPredictiveResponse = (medi.isTransmitterInfoDetailsAvailable()) && ((medi.getTransmitterInfo().getFeatureFlags() & 2) != 0);
        if (isPredictiveResponse) {
          currGlucose = GlucoseFactory.createWithPredictiveEgvResponse(medi.getTransmitterId(), syncTime, sessionSignature, medi.getPredictiveEgvResponse());
        } else {
          currGlucose = GlucoseFactory.createWithEgvResponse(medi.getTransmitterId(), syncTime, sessionSignature, medi.getEgvResponse());
        }

        // A reading with the same transmitter ID and timestamp as the last accepted one is
        // reported as a connection error. The handler then returns without updating m_oldGlucose,
        // logging a success or building a snapshot. The first reading is never frozen, because
        // m_oldGlucose is still null.
        if ((TransmitterMediatorComponent.m_oldGlucose != null) && (TransmitterMediatorPublisher.this.component.isEgvFrozen(currGlucose))) {
          TransmitterMediatorPublisher.this.component.triggerConnectionError(medi);
          return;
        }

        // Stored before the snapshot is built, so the next session compares against this reading.
        TransmitterMediatorComponent.m_oldGlucose = currGlucose;

        CalBounds calBounds = CalBoundsFactory.create(medi.getCalBoundsResponse(), syncTime);
        CommandResponses commandResponses = medi.getCommandResponses();
        ArrayList<Glucose> backfillGlucose = GlucoseFactory.createWithBackfillStream(medi.getTransmitterId(), syncTime, medi.getSessionSignature(), medi.getBackfillStream());
        boolean isTransmitterLowBattery = TransmitterRequests.isTransmitterLowBattery(medi.getTransmitterStatusCode());

        String privateDataBase64 = null;
        String manifestBase64 = null;
        String encryptionInfoBase64 = null;
        // Attached only when private data upload is on. A missing stream leaves its field null; a
        // present one is Base64-encoded from toByteArray's bytes without line breaks.
        if (TransmitterMediatorComponent.m_privateDataUploadEnabled.booleanValue())
        {
          PacketAssembler privateDataStream = medi.getPrivateDataStream();
          if (privateDataStream != null) {
            ByteBuffer buf = ByteBuffer.wrap(privateDataStream.toByteArray());
            privateDataBase64 = Base64.encodeToString(buf.order(ByteOrder.LITTLE_ENDIAN).array(), Base64.NO_WRAP);

            Log2.d("TransmitterBLE", "PrivateDataBase64:" + privateDataBase64);
          }

          PacketAssembler manifest = medi.getManifest();
          if (manifest != null) {
            ByteBuffer buf = ByteBuffer.wrap(manifest.toByteArray());
            manifestBase64 = Base64.encodeToString(buf.order(ByteOrder.LITTLE_ENDIAN).array(), Base64.NO_WRAP);

            Log2.d("TransmitterBLE", "ManifestBase64:" + manifestBase64);
          }

          PacketAssembler encryptionInfoStream = medi.getEncryptionInfoStream();
          if (encryptionInfoStream != null) {
            ByteBuffer buf = ByteBuffer.wrap(encryptionInfoStream.toByteArray());
            encryptionInfoBase64 = Base64.encodeToString(buf.order(ByteOrder.LITTLE_ENDIAN).array(), Base64.NO_WRAP);

            Log2.d("TransmitterBLE", "EncryptionBase64:" + encryptionInfoBase64);
          }
        }

        // Stays an empty list when motion upload is off or the session has no motion stream.
        List motionDataRecords = new ArrayList();
        PacketAssembler assembler;
        if (TransmitterMediatorComponent.m_motionDataUploadEnabled)
        {
          assembler = medi.getMotionDataStream();
          if (assembler != null) {
            // The parser receives the stream end added to the activation time, e.g. activation at
            // 1000 s and a stream end of 600 s give 1600.
            long transmitterActivationTime = medi.getTransmitterInfo().getActivatedOn().getTimeInSeconds();
            long streamEnd = medi.getMotionDataStreamEnd().getTimeInSeconds();
            long testRecordDataStreamEndTime = streamEnd + transmitterActivationTime;

            motionDataRecords = (List)MotionDataParser.motionDataRecordsFromDataStream(medi
              .getTransmitterId().toString(), 
              medi.getMotionDataStreamEnd(), assembler, 
              testRecordDataStreamEndTime);
          }
        }

        // Everything is gathered before build, so listeners get one complete snapshot; the
        // calibration type follows the component's precedence rules.
        SessionSnapshot sessionSnapshot = new SessionSnapshotBuilder()
          .setTransmitterInfo(transmitterInfo)
          .setDeviceRecord(deviceRecord)
          .setTransmitterSyncTime(syncTime)
          .setSessionSignature(sessionSignature)
          .setGlucose(currGlucose)
          .setCalBounds(calBounds)
          .setCommandResponses(commandResponses)
          .setBackfillGlucose(backfillGlucose)
          .setBackfillMinStartTime(medi.getBackfillMinStartTime())
          .setIsTransmitterLowBattery(isTransmitterLowBattery)
          .setDiagnosticManifest(manifestBase64)
          .setDiagnosticEncryptionInfo(encryptionInfoBase64)
          .setDiagnosticData(privateDataBase64, medi
          .getPrivateDataStreamStart(), medi.getPrivateDataStreamEnd())
          .setMotionData(motionDataRecords, medi
          .getMotionDataStreamStart(), medi.getMotionDataStreamEnd())
          .setSessionCalType(TransmitterMediatorPublisher.this.component.getCalibrationType(medi))
          .setTransmitterBattery(battery)
          .build();

        // Same duration subtraction as in triggerConnectionError.
        long advertisingTimeMs = medi.getAdvertisingSync().getAbsoluteTimeMilliseconds();
        long connectionTimeMs = medi.getDisconnectTimestamp().getRealtime() - medi.getConnectTimestamp().getRealtime();

        // The event's glucose time is the new reading's transmitter timestamp, whereas
        // recordBluetoothEvent uses Unknown.
        TransmitterTime transmitterTime = sessionSnapshot.getGlucose().getTransmitterTimeStamp();
        SystemTime systemTimeStamp = sessionSnapshot.getGlucose().getSystemTimeStamp();

        BluetoothEventSuccess bleSuccess = new BluetoothEventSuccess(sessionSnapshot
          .getTransmitterInfo().getTransmitterId(), systemTimeStamp, transmitterTime, sessionSignature, medi
          .getConnectStep().name(), medi.getDisconnectStatus(), advertisingTimeMs, connectionTimeMs, medi
          .getRssi(), medi.getTransmitterStatusCode(), backfillGlucose.size(), medi
          .getConnectionLog(), medi.getWarnings());

        String payload = GsonFactory.get().toJson(bleSuccess);

        // Built here instead of through recordBluetoothEvent because this record also carries the
        // glucose time and the connection duration as its long payload.
        BluetoothEventRecord record = new BluetoothEventRecord.Builder()
          .setRecordSystemTime(SystemTime.getCurrentSystemTime())
          .setRecordRtcTime(ElapsedRealtimeClock.elapsedRealtime())
          .setGlucoseTime(transmitterTime)
          .setBluetoothEventType(BluetoothEventType.ConnectionSuccess)
          .setPayloadLong(connectionTimeMs)
          .setPayloadString(payload)
          .build();

        TransmitterMediatorPublisher.this.component.m_bleLogger.log(record);
        Log2.d("TransmitterBLE", "BluetoothEvent: ConnectionSuccess, Payload: " + payload);

        // Listeners are told last, after the success event is logged, in registration order.
        for (BleEventListener b : TransmitterMediatorPublisher.this.component.m_callbacks)
          b.evConnectionSuccess(
            sessionSnapshot);
      });
  }

  @Override
  public final void evConnectionError(ConnectionSession medi) {
    postOnPublisher(new ReportConnectionError(this, medi));
  }

  @Override
  public final void evBondChange(int originalState, String remoteId, String remoteName) {
    postOnPublisher(() -> {
        BondState state = null;
        // Any other value maps to Unknown.
        switch (originalState) {
        case BluetoothDevice.BOND_NONE:
          state = BondState.BondNone;
          break;
        case BluetoothDevice.BOND_BONDING:
          state = BondState.Bonding;
          break;
        case BluetoothDevice.BOND_BONDED:
          state = BondState.Bonded;
          break;
        default:
          state = BondState.Unknown;
        }

        // An unmapped state still produces a record, with Unknown as the state and the remote ID
        // and name as given.
        BluetoothBondChange bondChange = new BluetoothBondChange(state, remoteId, remoteName);
        TransmitterMediatorPublisher.this.component.recordBluetoothEvent(BluetoothEventType.BondChange, bondChange);
      });
  }

  @Override
  public final void evBluetoothRadioChange(BluetoothRadioState state) {
    postOnPublisher(new ReportRadioState(this, state));
  }

  /**
   * Handler.post returns at once, so event callers never wait for logging or listener work.
   */
  private void postOnPublisher(Runnable block) {
    this.publisherHandler.post(new WakeLockRunnable(this, block));
  }
}
