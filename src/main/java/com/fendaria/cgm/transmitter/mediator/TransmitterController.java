/*
 * Drives repeated BLE connections to one transmitter. start either begins a scan or opens a GATT
 * connection to a known address, and a scan result opens the connection. connected then builds a
 * session from the current configuration, and disconnected reports the result to the listener.
 * Unless the session allows an immediate scan, disconnected sleeps a fixed delay, then reconnects
 * the same GATT or scans again while the controller is still active. Every public method except
 * the constructors synchronizes on one lock, and stop ends the cycle by clearing the active flag
 * and closing the GATT.
 */
package com.fendaria.cgm.transmitter.mediator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.time.SystemTime;
import com.fendaria.cgm.time.TimePoint;

import java.util.concurrent.TimeUnit;

/**
 * Manages the Transmitter BLE connection
 */
public class TransmitterController implements ConnectionCallback,
        TransmitterScanListener
{
    /**
     * A transmitter reporting exactly this version gets the 12-second wait after a disconnect
     * instead of the 3-second one.
     */
    private static final String TRANSMITTER_SIMULATOR_VERSION = "0.0.0.1";
    private ConnectionProvider m_provider;
    private MediatorListener m_listener;
    private Context m_context;
    private BluetoothAdapter m_ble;
    private BleScanner m_scanner;
    private BluetoothGatt m_gatt;
    private TransmitterGattCallback m_gattCallback;
    /**
     * Guards scanner, GATT, callback and the active flag across scan, GATT and caller threads.
     */
    private Object m_lock = new Object();
    /**
     * Set by start and cleared by stop; scan results and disconnects only open a new connection
     * while it is true.
     */
    private boolean m_isControllerActive = false;
    private PowerManager.WakeLock m_wakeLock;

    public TransmitterController(Context context,
            ConnectionProvider provider,
            MediatorListener listener)
    {

        // The application context is kept and later passed to connectGatt.
        m_context = context.getApplicationContext();
        m_provider = provider;
        m_listener = listener;

        BluetoothManager manager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        m_ble = manager.getAdapter();

        //
        // Wake lock keeps the device awake during the delays between connections, up to 10 minutes.
        //
        PowerManager pm = (PowerManager) m_context.getSystemService(Context.POWER_SERVICE);
        // Created once and reused: each wait acquires it with a ten-minute timeout and releases it
        // in a finally block if it is still held.
        m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BLE.ScanDelay");
    }


    /**
     * Leaves every field at its default, so start logs and returns because the adapter is null.
     */
    public TransmitterController()
    {
    }


    //
    // Communication Start/End Events
    //

    public final void start()
    {
        synchronized (this.m_lock)
        {
            // With no adapter or Bluetooth off, no event is sent and the active flag stays false.
            if (this.m_ble == null || !this.m_ble.isEnabled())
            {
                Log2.i("TransmitterBLE", "Scan not started. Bluetooth is currently disabled");
                return;
            }

            // Sent before scanOrReconnect, so the listener sees communication start before the
            // first scan-start event.
            m_listener.evCommunicationStart();

            // Start a new scan or reconnect to the known device.
            scanOrReconnect();

            // Set after scanOrReconnect, but a scan result must take the same lock, so it cannot
            // see the flag as false in between.
            m_isControllerActive = true;
        }
    }


    public final void stop()
    {
        synchronized (this.m_lock)
        {
            // Stopping and dropping the scanner means a late result finds no scanner and an
            // inactive controller, so it is discarded.
            if (this.m_scanner != null)
            {
                this.m_scanner.stop();
                this.m_scanner = null;
            }

            closeGatt();

            m_listener.evCommunicationEnd();

            m_isControllerActive = false;
        }
    }


    //
    // BLE Scan Callbacks
    //

    @Override
    public final void scanResult(TransmitterId transmitterId, BluetoothDevice device)
    {
        synchronized (this.m_lock)
        {
            // connect
            if (this.m_scanner != null)
            {
                // Only the first result is used; the scanner is stopped so no second device is
                // connected.
                this.m_scanner.stop();
                this.m_scanner = null;
            }

            if (m_isControllerActive)
            {
                // Scan results connect with autoConnect false, while a known address from
                // scanOrReconnect uses true.
                connectNewGatt(transmitterId, device, false);
            }
        }
    }


    @Override
    public final void scanFailed(String reason)
    {
        // Bluetooth scanning failed
        // Generate event
        synchronized (this.m_lock)
        {
            // Only reported; no new scan is started here.
            m_listener.evScanError(reason);
        }
    }


    //
    // Connection callback
    //

    @Override
    public final ConnectionSession connected(String address)
    {
        synchronized (this.m_lock)
        {
            // The configuration is read at every connection, so changes to keys, command queue or
            // criteria apply to the next session.
            ConnectionConfig config = this.m_provider.getConnection();

            // Create a new session for this connection
            ConnectionSession session = new ConnectionSession(new TimePoint(SystemTime
                        .getCurrentSystemTime(), SystemClock.elapsedRealtime())
                , address
                , config.getTransmitterInfo()
                , config.getSensorCodeInfo()
                , config.getCommandQueue()
                , config.getBackfillCriteria()
                , config.getDiagnosticDataCriteria()
                , config.getMotionDataCriteria()
                , config.getAppAuthenticationPrimaryKey()
                , config.getAppAuthenticationSecondaryKey()
                , config.getAppAuthenticationTimestamp()
                , config.isFusionModeSupported()
            );

            return session;
        }
    }


    @Override
    public final void disconnected(ConnectionSession session)
    {
        synchronized (this.m_lock)
        {
            // On success the GATT stays open for reuse; on error it is closed, so the reconnect
            // below finds none and goes through scanOrReconnect.
            if (session.isConnectSuccess())
            {
                m_listener.evConnectionSuccess(session);
                m_listener.evInterval();
            }
            else
            {
                m_listener.evConnectionError(session);
                closeGatt();
            }

            // The wait runs inside this synchronized block, so start, stop and scan callbacks
            // block on the lock until it ends.
            if (!session.isImmediateScanValid())
            {
                if (session.getTransmitterInfo().getTransmitterVersion().equals(TRANSMITTER_SIMULATOR_VERSION))
                {
                    waitForTransmitterSimulator();
                }
                else
                {
                    waitForReceiverSlot();
                }
            }
            //
            // Test if the controller is still in the running state
            //
            if (m_isControllerActive)
            {
                //
                // Reconnect the existing GATT, or scan again if there is none.
                //

                if (this.m_gatt != null)
                {
                    // The callback's session is cleared before reconnecting, so the next
                    // connection starts with a fresh session from connected.
                    this.m_gattCallback.clearSession();
                    this.m_gatt.connect();

                    // Sent even though no scan runs, so the listener gets the same event on every
                    // new attempt.
                    m_listener.evScanStart(session.getTransmitterId(), session.getDeviceAddress());
                }
                else
                {
                    scanOrReconnect();
                }
            }
        }
    }


    public final void bonded(BluetoothDevice device)
    {
        synchronized (this.m_lock)
        {
            // Bond events for any other device, or after the GATT is closed, are ignored.
            if (this.m_gatt != null && this.m_gatt.getDevice().equals(device))
            {
                this.m_gattCallback.onBondCreated(device);
            }
        }
    }


    public final void bondNone(BluetoothDevice device)
    {
        synchronized (this.m_lock)
        {
            if (this.m_gatt != null && device.equals(this.m_gatt.getDevice()))
            {
                // device was previously bonded but the bond has been removed.
                // remove gattCallback, disconnect, and start a new connection process.

                Log2.w("TransmitterBLE", "Bond for device was removed.  Restart BLE scan/connect");

                // Disconnect, then close, then start over, so the new attempt does not reuse the
                // GATT whose bond was removed.
                this.m_gatt.disconnect();
                closeGatt();
                scanOrReconnect();
            }

        }
    }


    //
    // Helpers
    //

    /**
     * Scan if the device address is unknown, otherwise reconnect to it.
     */
    private void scanOrReconnect()
    {
        ConnectionConfig config = this.m_provider.getConnection();
        String address = config.getDeviceAddress();

        // A null or malformed address fails this check and leads to a scan; a valid one skips
        // scanning.
        if (!BluetoothAdapter.checkBluetoothAddress(address))
        {
            // start a scan
            if (this.m_scanner != null)
            {
                this.m_scanner.stop();
            }
            // The previous scanner is stopped and replaced, so only one scan runs at a time.
            this.m_scanner = new BleScanner(this.m_ble, config.getTransmitterId(), this);
            this.m_scanner.start();
        }
        else
        {
            // Known address: connect directly with auto connect
            BluetoothDevice device = this.m_ble.getRemoteDevice(address);
            connectNewGatt(config.getTransmitterId(), device, true);
        }

        // Sent on both branches, with the configured address even when it was invalid and a scan
        // was started instead.
        this.m_listener.evScanStart(config.getTransmitterId(), config.getDeviceAddress());
    }

    /**
     * Connect with a GATT
     */
    private void connectNewGatt(TransmitterId transmitterId, BluetoothDevice device,
            boolean autoConnect)
    {
        // close any previous GATT object
        this.closeGatt();

        Log2.i("TransmitterBLE", "[out] connect: auto=" + autoConnect);

        // Each GATT gets its own callback object with this controller as its connection callback;
        // closeGatt drops both together.
        this.m_gattCallback = new TransmitterGattCallback(transmitterId, device.getAddress(), this);
        // connect to the target sensor
        this.m_gatt = device.connectGatt(m_context, autoConnect, this.m_gattCallback);
    }


    /**
     * Calls close without disconnect and clears the callback, so bonded and bondNone ignore events
     * until a new GATT is opened.
     */
    private void closeGatt()
    {
        if (this.m_gatt != null)
        {
            Log2.i("TransmitterBLE", "Closing GATT");

            this.m_gatt.close();
            this.m_gatt = null;
            this.m_gattCallback = null;
        }
    }


    private void waitForReceiverSlot()
    {
        long timerStart = SystemClock.elapsedRealtime();

        m_wakeLock.acquire(TimeUnit.MINUTES.toMillis(10));
        try
        {
            try
            {
                // A 3-second pause between connections; with the example times, elapsed time
                // logged in the finally block reads about 3000.
                Thread.sleep(3000);
            }
            catch (Throwable e)
            {
                // If the sleep is interrupted, the GATT is closed, so the reconnect step in
                // disconnected falls through to scanOrReconnect.
                this.closeGatt();
            }
        }
        finally
        {
            long timerStop = SystemClock.elapsedRealtime();
            Log2.i("TransmitterBLE", "Class:ConnectionController, Time spent in sleep(ms): "
                    + (timerStop - timerStart));
            if (m_wakeLock.isHeld())
            {
                m_wakeLock.release();
            }
        }
    }

    private void waitForTransmitterSimulator()
    {
        m_wakeLock.acquire(TimeUnit.MINUTES.toMillis(10));
        try{
            long starttime = SystemClock.elapsedRealtime();
            try
            {
                // A 12-second pause for the version matched by TRANSMITTER_SIMULATOR_VERSION.
                Thread.sleep(12000);
            }
            catch (Throwable e)
            {
                this.closeGatt();
            }
            // Unlike waitForReceiverSlot, the duration is logged only when the sleep block
            // completes without throwing out of the try.
            long endtime = SystemClock.elapsedRealtime();
            Log2.i("TransmitterBLE", "Time spent in sleep(ms): " + (endtime - starttime));
        }
        finally{
            if(m_wakeLock.isHeld()){
                m_wakeLock.release();
            }
        }
    }
}
