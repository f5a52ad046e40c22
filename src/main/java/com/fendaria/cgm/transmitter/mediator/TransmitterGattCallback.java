/*
 * Receives Android GATT callbacks for one transmitter device and turns them into session log
 * entries and events on a MediatorStateMachine. The first connection-state change asks the
 * registry for a ConnectionSession and builds the state machine around it. A successful connect to
 * the expected transmitter then wraps the gatt in a BluetoothGattOperations, which every later
 * callback passes on. Each callback logs an "[in]" line to the session, and any throwable while
 * handling it marks the session failed and disconnects. Disconnects and failed connects clear the
 * operations object and report the session back to the registry, and clearSession makes the next
 * state change start a new session.
 */
package com.fendaria.cgm.transmitter.mediator;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.fendaria.cgm.log.HexUtils;
import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.time.TimePoint;

import java.util.Arrays;

final class TransmitterGattCallback extends BluetoothGattCallback
{
    /**
     * Set only by a successful connect to the expected transmitter when none is held, and cleared
     * in the finally block of every failed or disconnecting state change.
     */
    private BluetoothGattOperations connection;
    /**
     * Created together with session and cleared together with it, so session is non-null whenever
     * the dispatcher is.
     */
    private MediatorStateMachine dispatcher;
    /**
     * Hands out a session on first contact and is told when the link goes down.
     */
    private final ConnectionCallback registry;
    /**
     * Expected transmitter; a session whose transmitter id differs is disconnected on connect.
     */
    private final TransmitterId transmitterId;
    private final String deviceAddress;
    private ConnectionSession session;

    /**
     * No session exists until the first onConnectionStateChange call.
     */
    public TransmitterGattCallback(TransmitterId transmitterId, String deviceAddress, ConnectionCallback registry)
    {
        this.transmitterId = transmitterId;
        this.deviceAddress = deviceAddress;
        this.registry = registry;
    }

    public void onBondCreated(BluetoothDevice device)
    {
        // Before the first connection-state change, or after clearSession, bond events are
        // dropped.
        if(dispatcher != null)
        {
            String message = "Bond created: " + device.getName();
            session.log(message);

            MediatorStateMachine eventDispatcher = dispatcher;

            eventDispatcher.onBonded(connection);
        }
    }

    /**
     * The operations object is left as is; the next connection-state change asks the registry for
     * a fresh session and state machine.
     */
    public void clearSession()
    {
        session = null;
        dispatcher = null;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
        if(newState == BluetoothProfile.STATE_CONNECTED)
        {
            Log2.i("TransmitterBLE", "Connected (0x" + status + "): " + gatt.getDevice().getName());
        }

        try
        {
            // A session is obtained even when the first event is a disconnect, so a failed connect
            // still has a session to record its status on and to report to the registry.
            if(session == null)
            {
                session = registry.connected(deviceAddress);
                dispatcher = new MediatorStateMachine(session);
            }

            // Both conditions are required: a connected state with a non-success status takes the
            // else branch below.
            if(newState == BluetoothProfile.STATE_CONNECTED && isSuccessStatus(status))
            {
                session.log("[in] connect @" + session.getConnectTimestamp());

                // The return still runs the finally block, but its condition is false here, so the
                // registry is not told at this point.
                if(!transmitterId.equals(session.getTransmitterId()))
                {
                    session.addWarning("Connected to Transmitter after SN has changed.");
                    gatt.disconnect();
                    return;
                }

                // Only one BluetoothGattOperations is kept. A second successful connect leaves the existing
                // one in place.
                if(connection != null)
                {
                    session.addWarning("Already in an active connection.");
                    return;
                }

                connection = new BluetoothGattOperations(gatt, session);
                MediatorStateMachine eventDispatcher = dispatcher;
                eventDispatcher.onConnected(connection);
            }
            else
            {
                session.log("[in] disconnect (0x" + Integer.toHexString(status) + ')');

                // A failed connect can still report the link as up, so it is dropped explicitly.
                if(newState == BluetoothProfile.STATE_CONNECTED)
                {
                    gatt.disconnect();
                }

                session.setDisconnectStatus(status);
                session.setDisconnectTimestamp(TimePoint.now());
            }
        }
        finally
        {
            // This block runs after returns and exceptions too. For example, newState connected
            // with a non-success status logs the disconnect and calls gatt.disconnect. It then
            // clears connection here and reports the session, so the next successful connect
            // builds a new BluetoothGattOperations.
            if(newState != BluetoothProfile.STATE_CONNECTED || !isSuccessStatus(status))
            {
                connection = null;
                registry.disconnected(session);
            }
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
        try
        {
            session.log("[in] discover_services (0x" + Integer.toHexString(status) + ')');

            // A failed discovery disconnects without notifying the state machine.
            if(status != BluetoothGatt.GATT_SUCCESS)
            {
                gatt.disconnect();
                return;
            }

            // Services must be loaded first, because getTypeOf relies on them for this
            // and every later callback.
            connection.discoverCharacteristics(gatt);

            MediatorStateMachine eventDispatcher = dispatcher;
            eventDispatcher.onServicesDiscovered(connection, status);
        }
        catch(Throwable e)
        {
            // Only this handler also writes the exception to the Android log; the others record it
            // on the session alone.
            Log2.e("TransmitterBLE", e.getMessage(), e);
            session.setFailure("Error: onServicesDiscovered", e);
            gatt.disconnect();
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        try
        {
            String message = "[in] " + BleConstants.getName(characteristic.getUuid()) + "#read (0x" + Integer.toHexString(status) + "): " + HexUtils.toHexWithLength(characteristic.getValue());
            session.log(message);

            MediatorStateMachine eventDispatcher = dispatcher;
            // getTypeOf maps the platform characteristic to the type the state machine works with;
            // the raw value bytes and the status are passed unchanged.
            eventDispatcher.onCharacteristicRead(connection, connection.getTypeOf(characteristic), characteristic.getValue(), status);
        }
        catch(Throwable e)
        {
            // Any failure in logging, type lookup or the state machine marks the session failed
            // and drops the link; the callbacks below follow the same pattern.
            session.setFailure("Error: onCharacteristicRead", e);
            gatt.disconnect();
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        try
        {
            String message = "[in] " + BleConstants.getName(characteristic.getUuid()) + "#write_resp (0x" + Integer.toHexString(status) + "): " + HexUtils.toHexWithLength(characteristic.getValue());
            session.log(message);

            MediatorStateMachine eventDispatcher = dispatcher;
            eventDispatcher.onCharacteristicWrite(connection, connection.getTypeOf(characteristic), characteristic.getValue(), status);
        }
        catch(Throwable e)
        {
            session.setFailure("Error: onCharacteristicWrite", e);
            gatt.disconnect();
        }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        try
        {
            String message = "[in] " + BleConstants.getName(characteristic.getUuid()) + "#indicate|notify: " + HexUtils.toHexWithLength(characteristic.getValue());
            session.log(message);

            MediatorStateMachine eventDispatcher = dispatcher;
            eventDispatcher.onCharacteristicChanged(connection, connection.getTypeOf(characteristic), characteristic.getValue());
        }
        catch(Throwable e)
        {
            session.setFailure("Error: onCharacteristicChanged", e);
            gatt.disconnect();
        }
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
        try
        {
            // Descriptor reads are only logged; nothing is forwarded to the state machine.
            String message = "[in] " + BleConstants.getName(descriptor.getUuid()) + "# desc_read(0x" + Integer.toHexString(status) + "): " + HexUtils.toHexWithLength(descriptor.getValue());
            session.log(message);
        }
        catch(Throwable e)
        {
            session.setFailure("Error: onDescriptorRead", e);
            gatt.disconnect();
        }
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
        try
        {
            String message = "[in] " + BleConstants.getName(descriptor.getUuid()) + "#desc_write (0x" + Integer.toHexString(status) + "): " + HexUtils.toHexWithLength(descriptor.getValue());
            session.log(message);

            // Only the exact disable value counts as disabled; any other written value, such as
            // the notification or indication enable values, is reported as enabled.
            if(Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, descriptor.getValue()))
            {
                MediatorStateMachine eventDispatcher = dispatcher;
                eventDispatcher.onCharacteristicChangedDisabled(connection, connection.getTypeOf(descriptor.getCharacteristic()), status);
            }
            else
            {
                MediatorStateMachine eventDispatcher = dispatcher;
                eventDispatcher.onCharacteristicChangedEnabled(connection, connection.getTypeOf(descriptor.getCharacteristic()), status);
            }
        }
        catch(Throwable e)
        {
            session.setFailure("Error: onDescriptorWrite", e);
            gatt.disconnect();
        }
    }

    @Override
    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status)
    {
        try
        {
            // Logged only, like the MTU change below.
            String message = "[in] reliable_write(0x" + Integer.toHexString(status) + ')';
            session.log(message);
        }
        catch(Throwable e)
        {
            session.setFailure("Error: onReliableWriteCompleted", e);
            gatt.disconnect();
        }
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
    {
        try
        {
            String message = "[in] read_remote_rssi (0x" + Integer.toHexString(status) + "): " + rssi;
            session.log(message);

            MediatorStateMachine eventDispatcher = dispatcher;
            // The RSSI goes to the state machine without the connection or the status.
            eventDispatcher.onRemoteRssi(rssi);
        }
        catch(Throwable e)
        {
            session.setFailure("Error: onReadRemoteRssi", e);
            gatt.disconnect();
        }
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
    {
        try
        {
            String message = "[in] mtu_changed (0x" + Integer.toHexString(status) + "): " + mtu;
            session.log(message);
        }
        catch(Throwable e)
        {
            session.setFailure("Error: onMtuChanged", e);
            gatt.disconnect();
        }
    }

    /**
     * Only GATT_SUCCESS counts; onConnectionStateChange treats every other status as a failed
     * connect, even when newState is connected.
     */
    private static boolean isSuccessStatus(int status)
    {
        return status == BluetoothGatt.GATT_SUCCESS;
    }
}
