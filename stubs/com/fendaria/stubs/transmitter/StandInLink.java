// Part of the transmitter stand-in (see TransmitterStandIn and stubs/README.md).
package com.fendaria.stubs.transmitter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * One GATT link between the phone and the stand-in. The phone's Bluetooth stack calls this
 * callback, on the phone's thread, for each operation the phone starts; the link passes the
 * operation to the transmitter and answers the phone's callback on the radio thread, in order:
 * first the operation's own completion, then whatever the transmitter indicates or notifies.
 * After each answer it reports a change of the device's bond state with the broadcast the
 * platform sends.
 */
final class StandInLink extends BluetoothGattCallback
{
    private final TransmitterStandIn m_transmitter;
    private final BluetoothGatt m_gatt;
    private final BluetoothGattCallback m_phone;
    private final BooleanSupplier m_isClosed;

    private volatile boolean m_connectRequested = true;
    private volatile boolean m_connected = false;
    private boolean m_establishing = false;
    private int m_bondState;

    StandInLink(TransmitterStandIn transmitter, BluetoothGatt gatt, BluetoothGattCallback phone, BooleanSupplier isClosed)
    {
        m_transmitter = transmitter;
        m_gatt = gatt;
        m_phone = phone;
        m_isClosed = isClosed;
        m_bondState = gatt.getDevice().getBondState();
    }

    boolean isClosed()
    {
        return m_isClosed.getAsBoolean();
    }

    /**
     * On the radio thread: brings the link up if the phone asked for it.
     */
    void connectIfRequested()
    {
        if (m_connectRequested && !m_connected)
        {
            m_establishing = true;
            try
            {
                // The phone's stack reports the link up through onConnectionStateChange below.
                m_gatt.connect();
            }
            finally
            {
                m_establishing = false;
            }
        }
    }

    /**
     * On the radio thread: the phone closed the GATT, so the link ends without a word to it.
     */
    void drop()
    {
        if (m_connected)
        {
            m_connected = false;
            m_transmitter.getProtocol().linkDown();
        }
        m_connectRequested = false;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
        if (newState == BluetoothProfile.STATE_CONNECTED)
        {
            if (m_establishing)
            {
                m_connected = true;
                m_connectRequested = false;
                m_transmitter.getProtocol().linkUp();
                answer(() -> m_phone.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
            }
            else
            {
                // The phone asks to (re)connect; the link comes up once the transmitter advertises.
                m_connectRequested = true;
            }
        }
        else if (m_connected)
        {
            m_connected = false;
            m_transmitter.onRadio(() -> {
                m_transmitter.getProtocol().linkDown();
                answer(() -> m_phone.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
            });
        }
        else
        {
            // A disconnect while only asked for cancels the request.
            m_connectRequested = false;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
        later(() -> m_phone.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        byte[] written = characteristic.getValue().clone();
        UUID uuid = characteristic.getUuid();
        later(() -> {
            List<StandInProtocol.Emission> out = m_transmitter.getProtocol().onWrite(uuid, written);
            characteristic.setValue(written);
            m_phone.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
            for (StandInProtocol.Emission emission : out)
            {
                emit(gatt, emission.characteristic, emission.value);
            }
        });
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status)
    {
        byte[] read = value.clone();
        later(() -> {
            m_transmitter.getProtocol().onRead(characteristic.getUuid());
            characteristic.setValue(read);
            m_phone.onCharacteristicRead(gatt, characteristic, read, BluetoothGatt.GATT_SUCCESS);
        });
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
        byte[] written = descriptor.getValue().clone();
        UUID characteristic = descriptor.getCharacteristic().getUuid();
        later(() -> {
            m_transmitter.getProtocol().onSubscription(characteristic, written);
            descriptor.setValue(written);
            m_phone.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
        });
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
    {
        later(() -> m_phone.onReadRemoteRssi(gatt, rssi, BluetoothGatt.GATT_SUCCESS));
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
    {
        later(() -> m_phone.onMtuChanged(gatt, mtu, BluetoothGatt.GATT_SUCCESS));
    }

    /**
     * Indicates or notifies a value, if the phone subscribed to that characteristic.
     */
    private void emit(BluetoothGatt gatt, UUID uuid, byte[] value)
    {
        if (!m_connected || !m_transmitter.getProtocol().isSubscribed(uuid))
        {
            return;
        }
        BluetoothGattCharacteristic characteristic = m_transmitter.getCharacteristic(uuid);
        characteristic.setValue(value);
        m_phone.onCharacteristicChanged(gatt, characteristic, value);
    }

    /**
     * Answers the phone on the radio thread, unless the link went down meanwhile.
     */
    private void later(Runnable toPhone)
    {
        m_transmitter.onRadio(() -> {
            if (m_connected)
            {
                answer(toPhone);
            }
        });
    }

    private void answer(Runnable toPhone)
    {
        if (isClosed())
        {
            return;
        }
        toPhone.run();
        reportBondChange();
    }

    private void reportBondChange()
    {
        BluetoothDevice device = m_gatt.getDevice();
        int state = device.getBondState();
        if (state != m_bondState)
        {
            Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
            intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, m_bondState);
            m_bondState = state;
            m_transmitter.setBonded(state == BluetoothDevice.BOND_BONDED);
            m_transmitter.getContext().sendBroadcast(intent);
        }
    }
}
