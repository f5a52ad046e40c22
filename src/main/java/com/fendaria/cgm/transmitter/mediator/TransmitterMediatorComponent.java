/*
 * Front end of the Bluetooth communication loop: callers set a connection provider and listeners,
 * then enable the loop, which starts and binds the BLE communication service. A
 * TransmitterServiceConnection writes the service's binder and the enabled flag back into this
 * object's fields. A TransmitterMediatorPublisher turns the service's events into logged Bluetooth
 * event records and listener callbacks. setConnectionCriteriaProvider must be called before
 * enableCommunicationLoop. The static fields hold the upload switches and the last accepted
 * glucose reading, which every instance shares and the publisher reads.
 */
package com.fendaria.cgm.transmitter.mediator;

import android.Manifest;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;

import com.fendaria.cgm.logging.BluetoothEventLogger;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.BluetoothEventError;
import com.fendaria.cgm.model.BluetoothEventRecord;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.GsonFactory;
import com.fendaria.cgm.model.PhoneInformation;
import com.fendaria.cgm.model.enums.BluetoothEventType;
import com.fendaria.cgm.model.enums.CalibrationType;
import com.fendaria.cgm.time.ElapsedRealtimeClock;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.tx.message.AdvertisingTiming;

import java.util.ArrayList;

public class TransmitterMediatorComponent implements CommunicationLoopControl
{
  /**
   * Static, so it applies to every component; the publisher reads it to decide whether diagnostic
   * streams are attached.
   */
  static Boolean m_privateDataUploadEnabled = Boolean.valueOf(false);
  /**
   * Last glucose reading the publisher accepted; null until the first accepted reading, then
   * compared with each new one to detect a frozen EGV.
   */
  static Glucose m_oldGlucose;
  /**
   * Overwritten by every constructor call, so the most recently created component sets motion-data
   * upload for all.
   */
  static boolean m_motionDataUploadEnabled;

  private final Context m_context;

  CommunicationBinder m_binder = null;
  /**
   * True from enableCommunicationLoop or onServiceConnected until disableCommunicationLoop or
   * onServiceDisconnected.
   */
  boolean m_isCommunicationLoopEnabled = false;
  TransmitterMediatorPublisher m_listener;
  /**
   * Listeners are called in registration order; one registered twice is called twice, and
   * unregistering removes a single occurrence.
   */
  ArrayList<BleEventListener> m_callbacks;
  ConnectionProvider m_provider;
  final BluetoothEventLogger m_bleLogger;
  private TransmitterServiceConnection m_connection;
  final int m_notificationId;
  final Notification m_notification;
  PowerManager.WakeLock m_wakeLock;

  /**
   * The publisher and service connection are built first, with only this reference. The creation
   * event is recorded after m_bleLogger is assigned because recordBluetoothEvent logs through it.
   */
  private TransmitterMediatorComponent(Context context, BluetoothEventLogger bleLogger, int notificationId, Notification notification, Boolean motionDataUploadEnabled)
  {
    this.m_callbacks = new ArrayList();

    this.m_listener = new TransmitterMediatorPublisher(this);
    this.m_connection = new TransmitterServiceConnection(this);

    this.m_context = context.getApplicationContext();
    this.m_bleLogger = bleLogger;
    this.m_notificationId = notificationId;
    this.m_notification = notification;
    m_motionDataUploadEnabled = motionDataUploadEnabled.booleanValue();

    PhoneInformation phoneInformation = getPhoneInformation(context);
    recordBluetoothEvent(BluetoothEventType.TransmitterComponentCreate, phoneInformation);

    PowerManager pm = (PowerManager)this.m_context.getSystemService(Context.POWER_SERVICE);
    // The lock is created here but not acquired.
    this.m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TransmitterMediatorComponent.Callbacks");
  }

  public static CommunicationLoopControl create(Context context, BluetoothEventLogger bleLogger, int notificationId, Notification notification, Boolean motionDataUploadEnabled)
  {
    return new TransmitterMediatorComponent(context, bleLogger, notificationId, notification, motionDataUploadEnabled);
  }

  /**
   * Writes the shared static, so the change affects every component.
   */
  public static void setPrivateDataUploadEnabled(Boolean privateDataUploadEnabled) {
    m_privateDataUploadEnabled = privateDataUploadEnabled;
  }

  /**
   * Collects this app's package name and version plus the device build details; a failed package
   * lookup is rethrown unchecked, which aborts construction.
   */
  private PhoneInformation getPhoneInformation(Context context)
  {
    try
    {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context
        .getPackageName(), 0);

      return new PhoneInformation.Builder()
        .setAppPackageName(pInfo.packageName)
        .setAppVersion(pInfo.versionName)

        .setOsVersionSdkInt(Build.VERSION.SDK_INT)
        .setOsVersionRelease(Build.VERSION.RELEASE)
        .setOsVersionIncremental(Build.VERSION.INCREMENTAL)

        .setBuildProduct(Build.PRODUCT)
        .setBuildDevice(Build.DEVICE)
        .setBuildBoard(Build.BOARD)
        .setBuildManufacturer(Build.MANUFACTURER)
        .setBuildBrand(Build.BRAND)
        .setBuildModel(Build.MODEL)
        .setBuildBootloader(Build.BOOTLOADER)
        .setBuildHardware(Build.HARDWARE)
        .setBuildRadioVersion(Build.getRadioVersion())
        .setPid(android.os.Process.myPid())

        .build();
    }
    catch (PackageManager.NameNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void setConnectionCriteriaProvider(ConnectionProvider provider)
  {
    this.m_provider = provider;
  }

  @Override
  public void unsetConnectionCriteriaProvider()
  {
    this.m_provider = null;
  }

  @Override
  public void registerCommunicationCallback(BleEventListener callback) {
    this.m_callbacks.add(callback);
  }

  @Override
  public void unregisterCommunicationCallback(BleEventListener callback) {
    this.m_callbacks.remove(callback);
  }

  @Override
  public boolean isCommunicationLoopEnabled()
  {
    return this.m_isCommunicationLoopEnabled;
  }

  @Override
  public void enableCommunicationLoop()
  {
    // Fails before any permission check or service start, because onServiceConnected passes
    // m_provider to the binder's startCommunication.
    if (this.m_provider == null) {
      throw new IllegalStateException("Need to provide provider");
    }

    // Without coarse location permission the loop stays off: listeners hear a failed enable, and
    // no service is started.
    if (!isCoarseLocationPermissionGranted()) {
      this.m_listener.notifyLoopEnabled(false);
      return;
    }

    this.m_isCommunicationLoopEnabled = true;
    this.m_listener.notifyLoopEnabled(true);

    // startService comes first because bindService uses flags 0, without BIND_AUTO_CREATE, so the
    // bind alone would not create the service.
    Intent intent = new Intent(this.m_context, BleCommunicationService.class);

    this.m_context.startService(intent);
    this.m_context.bindService(intent, this.m_connection, 0);
  }

    private boolean isCoarseLocationPermissionGranted() {
      String coarseLocationPermission = Manifest.permission.ACCESS_COARSE_LOCATION;
      int permissionResult = ContextCompat.checkSelfPermission(this.m_context, coarseLocationPermission);

      return permissionResult == PackageManager.PERMISSION_GRANTED;
  }

  @Override
  public void disableCommunicationLoop()
  {
    Intent intent = new Intent(this.m_context, BleCommunicationService.class);

    // Unbinds whenever a bind was issued, even if onServiceConnected has not set the binder yet.
    if (this.m_binder != null || this.m_isCommunicationLoopEnabled) {
      this.m_context.unbindService(this.m_connection);
    }
    this.m_context.stopService(intent);
    this.m_isCommunicationLoopEnabled = false;
  }

  @Override
  public void teardown()
  {
  }

  @Override
  public boolean isBluetoothOn()
  {
    try
    {
      // Emulator builds with generic_x86 in the fingerprint report Bluetooth on, as does a device
      // with no default adapter; a SecurityException counts as off once it is logged.
      if (Build.FINGERPRINT.contains("generic_x86")) {
        return true;
      }
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      return adapter == null ? true : adapter.isEnabled();
    } catch (SecurityException e) {
      Log2.i("TransmitterBLE", "Lost Bluetooth Permission/n" + e.getMessage());
    }return false;
  }

  final void recordBluetoothEvent(BluetoothEventType type)
  {
    recordBluetoothEvent(type, null);
  }

  /**
   * A null obj gives an empty payload; anything else is serialized with the shared Gson instance.
   * The record gets wall-clock and elapsed-realtime stamps but an Unknown glucose time.
   */
  final void recordBluetoothEvent(BluetoothEventType type, Object obj)
  {
    String payload = "";

    if (obj != null) {
      payload = GsonFactory.get().toJson(obj);
    }

    BluetoothEventRecord record = new BluetoothEventRecord.Builder()
      .setRecordSystemTime(SystemTime.getCurrentSystemTime())
      .setRecordRtcTime(ElapsedRealtimeClock.elapsedRealtime())
      .setGlucoseTime(TransmitterTime.Unknown)
      .setBluetoothEventType(type)
      .setPayloadString(payload)
      .build();

    Log2.d("TransmitterBLE", "BluetoothEvent: " + type + ", Payload: " + payload);

    this.m_bleLogger.log(record);
  }

  /**
   * The session's own calibration type wins. Otherwise the cal bounds response decides: an
   * auto-calibration value of 1 gives AutomaticCalibration, and any other value, e.g. 0, gives
   * ManualCalibration. With neither response, the result is manual.
   */
  final CalibrationType getCalibrationType(ConnectionSession medi) {
    if (medi.getCalType() != null) {
      Log2.i("Session Start Response Code: ", medi.getCalType().toString());
      return medi.getCalType();
    }if (medi.getCalBoundsResponse() != null) {
      CalibrationType type;
      if (1 == medi.getCalBoundsResponse().getAutoCalibration())
        type = CalibrationType.AutomaticCalibration;
      else {
        type = CalibrationType.ManualCalibration;
      }
      Log2.i("Cal Bounds Response Code: ", type.toString());
      return type;
    }
    return CalibrationType.ManualCalibration;
  }

  // An EGV is frozen when it has the same transmitter and transmitter timestamp as the previous one
  final boolean isEgvFrozen(Glucose glucose)
  {
    // Reads the static m_oldGlucose, so that field must be non-null; the publisher checks it
    // before calling.
    return (this.m_oldGlucose.getTransmitterID().equals(glucose.getTransmitterID())) && (this.m_oldGlucose.getTransmitterTimeStamp().equals(glucose.getTransmitterTimeStamp()));
  }

  /**
   * Builds an unrecoverable connection error for a frozen reading, logs it as an
   * IncorrectEGVTimeStamp event with the session's connection details, then passes it to each
   * registered listener.
   */
  final void triggerConnectionError(ConnectionSession medi)
  {
    byte transmitterStatus = -125;
    ConnectionError error = new ConnectionErrorBuilder()
      .setTransmitterId(medi.getTransmitterId())
      .setIsTransmitterUnrecoverableError(true)
      .setTransmitterStatusCode(transmitterStatus)
      .createEvConnectionError();

    AdvertisingTiming advertisingSync = medi.getAdvertisingSync();
    // Stays -1 when the session has no advertising timing.
    long advertisingTimeMs = -1L;
    if (advertisingSync != null) {
      advertisingTimeMs = advertisingSync.getAbsoluteTimeMilliseconds();
    }
    // Connection duration from the two realtime stamps, e.g. a connect at 5000 and a disconnect at
    // 7500 give 2500.
    long connectionTimeMs = medi.getDisconnectTimestamp().getRealtime() - medi.getConnectTimestamp().getRealtime();
    BluetoothEventError bleError = new BluetoothEventError(error
      .getTransmitterId(), medi
      .getConnectStep().name(), medi.getDisconnectStatus(), advertisingTimeMs, connectionTimeMs, medi
      .getRssi(), error.getTransmitterStatusCode(), medi
      .getFailure(), medi.getFailureException(), medi.getWarnings(), medi
      .getConnectionLog());

    recordBluetoothEvent(BluetoothEventType.IncorrectEGVTimeStamp, bleError);

    for (BleEventListener b : this.m_callbacks)
      b.evConnectionError(error);
  }
}
