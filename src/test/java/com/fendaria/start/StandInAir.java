package com.fendaria.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import com.fendaria.stubs.transmitter.TransmitterStandIn;

import java.io.Closeable;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * The phone's Bluetooth stack between the app and the transmitter stand-in, made of Robolectric's
 * shadows: the stand-in is a remote device at a fixed address whose GATT connections lead to it
 * and which bonds when asked. Robolectric hands a scan only the results it holds when the scan
 * starts, on the app's own thread; a phone reports them later, so {@link #runUntil} gives the
 * advertisement to each matching scan the app runs, while it runs the main looper (or, where the
 * host runs the looper itself, at each {@link #advertise}). The app's GATT callbacks come as
 * {@link AfterMainThread} says. Shared by the tests and the start command.
 */
public final class StandInAir implements Closeable
{
    public static final String ADDRESS = "C0:FF:EE:00:00:01";

    private final TransmitterStandIn m_transmitter;
    private final BluetoothAdapter m_adapter;
    private final BluetoothDevice m_device;
    private final Set<ScanCallback> m_answered = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * The phone ready for a paired transmitter (Bluetooth on; location and Bluetooth permissions
     * granted) and the stand-in on the air in the third hour of its session, with a reading every
     * five minutes, 101 to 119 mg/dL, the first taken the given seconds ago (1500: 119 is taken now),
     * then 121 and 122 as its clock moves on.
     */
    public static StandInAir inSession(Application phone, String transmitterId, long firstReadingAgo)
    {
        shadowOf(phone).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TransmitterStandIn transmitter = new TransmitterStandIn(phone, transmitterId);
        long now = transmitter.getTransmitterTime();
        transmitter.startSession(now - 7200);
        transmitter.setGlucose(now - firstReadingAgo, 101, 104, 108, 112, 115, 119, 121, 122);
        return new StandInAir(transmitter);
    }

    private StandInAir(TransmitterStandIn transmitter)
    {
        m_transmitter = transmitter;
        m_adapter = BluetoothAdapter.getDefaultAdapter();
        m_device = m_adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice device = shadowOf(m_device);
        device.setName(transmitter.getAdvertisedName());
        device.setCreatedBond(true);
        device.setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(transmitter.getGattService());
            for (BluetoothGattCharacteristic characteristic : transmitter.getGattService().getCharacteristics())
            {
                shadowGatt.allowCharacteristicNotification(characteristic);
            }
            shadowGatt.setGattCallback(transmitter.link(gatt, new AfterMainThread(shadowGatt.getGattCallback()), shadowGatt::isClosed));
        });
    }

    public TransmitterStandIn getTransmitter()
    {
        return m_transmitter;
    }

    @Override
    public void close()
    {
        m_transmitter.close();
    }

    /**
     * Runs the main looper and the air until the condition holds; fails after 20 seconds.
     */
    public void runUntil(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
            {
                return;
            }
            if (System.nanoTime() > end)
            {
                throw new AssertionError("Condition not reached; the transmitter received " + m_transmitter.getRequests());
            }
            advertise();
            Thread.sleep(10);
        }
    }

    /**
     * Hands the advertisement to each scan the app runs that matches it and has not had it yet.
     */
    public void advertise()
    {
        BluetoothLeScanner scanner = m_adapter.getBluetoothLeScanner();
        if (scanner == null || !m_transmitter.isAdvertising())
        {
            return;
        }
        ScanResult advertisement = m_transmitter.createScanResult(m_device);
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans())
        {
            if (scan.scanCallback() != null && !m_answered.contains(scan.scanCallback()) && matches(scan, advertisement))
            {
                m_answered.add(scan.scanCallback());
                m_transmitter.advertiseTo(scan.scanCallback(), m_device);
            }
        }
    }

    private static boolean matches(ShadowBluetoothLeScanner.ScanParams scan, ScanResult advertisement)
    {
        if (scan.scanFilters() == null || scan.scanFilters().isEmpty())
        {
            return true;
        }
        for (ScanFilter filter : scan.scanFilters())
        {
            if (filter.matches(advertisement))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The app's GATT callback as the phone's stack calls it. On a phone the transmitter answers a
     * request a connection interval (7.5 ms or more) later, long after the app's main thread has
     * handled what the stack sent it before, such as a bond change, on which the app starts its
     * next connection step there; the stand-in answers at once, so each callback waits until the
     * main thread has reached it (at most 5 s) rather than run beside that step.
     */
    private static final class AfterMainThread extends BluetoothGattCallback
    {
        private final BluetoothGattCallback m_app;

        AfterMainThread(BluetoothGattCallback app)
        {
            m_app = app;
        }

        private static boolean mainThreadReached()
        {
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                return true;
            }
            CountDownLatch reached = new CountDownLatch(1);
            new Handler(Looper.getMainLooper()).post(reached::countDown);
            try
            {
                reached.await(5, TimeUnit.SECONDS);
                return true;
            }
            catch (InterruptedException e)
            {
                // the stand-in closed: the run is over
                Thread.currentThread().interrupt();
                return false;
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            if (mainThreadReached())
            {
                m_app.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            if (mainThreadReached())
            {
                m_app.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status)
        {
            if (mainThreadReached())
            {
                m_app.onCharacteristicRead(gatt, characteristic, value, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            if (mainThreadReached())
            {
                m_app.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value)
        {
            if (mainThreadReached())
            {
                m_app.onCharacteristicChanged(gatt, characteristic, value);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            if (mainThreadReached())
            {
                m_app.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
        {
            if (mainThreadReached())
            {
                m_app.onReadRemoteRssi(gatt, rssi, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
        {
            if (mainThreadReached())
            {
                m_app.onMtuChanged(gatt, mtu, status);
            }
        }
    }
}
