package com.fendaria.cgm.transmitter.mediator;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.fendaria.stubs.transmitter.TransmitterStandIn;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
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
 * advertisement to each matching scan the app runs, while it runs the main looper.
 */
final class StandInAir
{
    static final String ADDRESS = "C0:FF:EE:00:00:01";

    private final TransmitterStandIn m_transmitter;
    private final BluetoothAdapter m_adapter;
    private final BluetoothDevice m_device;
    private final Set<ScanCallback> m_answered = Collections.newSetFromMap(new IdentityHashMap<>());

    StandInAir(TransmitterStandIn transmitter)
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
            shadowGatt.setGattCallback(transmitter.link(gatt, shadowGatt.getGattCallback(), shadowGatt::isClosed));
        });
    }

    BluetoothDevice getDevice()
    {
        return m_device;
    }

    /**
     * Runs the main looper and the air until the condition holds; fails after 20 seconds.
     */
    void runUntil(BooleanSupplier condition) throws InterruptedException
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

    private void advertise()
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
}
