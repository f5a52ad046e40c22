/*
 * Adapts the Android BluetoothGatt object to the GattController interface used by the connection
 * steps, logging each outgoing operation through the session. discoverCharacteristics must run
 * once services are known. It fills a map from CharacteristicType to characteristic and, when all
 * four characteristics are present, a reverse map that getTypeOf uses to identify incoming
 * callbacks. The read, write and notification methods look characteristics up in the first map, so
 * calling them before discovery, or for a type the service lacked, fails on a null characteristic.
 */
package com.fendaria.cgm.transmitter.mediator;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.ArrayMap;

import com.fendaria.cgm.log.HexUtils;

import java.util.UUID;

final class BluetoothGattOperations implements GattController
{
    /**
     * Standard Bluetooth Client Characteristic Configuration Descriptor UUID; writing to this
     * descriptor turns notifications or indications on or off at the remote device.
     */
    private static final UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothGatt gatt;
    private final ConnectionSession session;

    /**
     * discoverCharacteristics can store null values here when a characteristic is absent, so a
     * present key does not guarantee a usable entry.
     */
    private ArrayMap<CharacteristicType, BluetoothGattCharacteristic> characteristicsByType = new ArrayMap();
    private ArrayMap<BluetoothGattCharacteristic, CharacteristicType> typesByCharacteristic = new ArrayMap();

    BluetoothGattOperations(BluetoothGatt gatt, ConnectionSession session)
    {
        this.gatt = gatt;
        this.session = session;
    }

    /**
     * Checks the stored values rather than the keys, so a type stored with a null characteristic
     * still counts as missing.
     */
    @Override
    public final boolean hasAllCharacteristics()
    {
        return characteristicsByType.get(CharacteristicType.AuthenticationControlPoint) != null &&
                characteristicsByType.get(CharacteristicType.CgmControlPoint) != null &&
                characteristicsByType.get(CharacteristicType.Synchronization) != null &&
                characteristicsByType.get(CharacteristicType.Exchange) != null;
    }

    @Override
    public final boolean isGattSuccess(int gattStatus)
    {
        return gattStatus == BluetoothGatt.GATT_SUCCESS;
    }

    @Override
    public final void createBond2()
    {
        session.log("[out] create_bond");
        // Only starts bonding; the platform reports the outcome later, and isBonded reads the
        // current bond state.
        gatt.getDevice().createBond();
    }

    @Override
    public final boolean isBonded()
    {
        return gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED;
    }

    @Override
    public final void disconnect()
    {
        session.log("[out] disconnect");
        gatt.disconnect();
    }

    @Override
    public final void readRemoteRssi()
    {
        session.log("[out] read_remote_rssi");
        gatt.readRemoteRssi();
    }

    @Override
    public final void requestConnectionPriority()
    {
        session.log("[out] request_conn_priority");
        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
    }

    @Override
    public final void discoverServices()
    {
        session.log("[out] discover_services");
        gatt.discoverServices();
    }

    @Override
    public final void enableIndication(CharacteristicType type)
    {
        writeCccd(type, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    @Override
    public final void enableNotification(CharacteristicType type)
    {
        writeCccd(type, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    @Override
    public final void readCharacteristic(CharacteristicType type)
    {
        BluetoothGattCharacteristic characteristic = characteristicsByType.get(type);
        session.log("[out] " + BleConstants.getName(characteristic.getUuid()) + "#read");

        // A false return means the framework did not accept the request, so it is raised as an
        // exception rather than waiting for a callback that will not arrive.
        if (!gatt.readCharacteristic(characteristic))
        {
            throw new RuntimeException("Failed to read GATT characteristic: " + type);
        }
    }

    @Override
    public final void writeCharacteristic(CharacteristicType type, byte[] value)
    {
        BluetoothGattCharacteristic characteristic = characteristicsByType.get(type);

        // The default write type is a write with response, so completion arrives through the write
        // callback that BackfillStep.onCharacteristicWrite handles.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(value);

        session.log("[out] " + BleConstants.getName(characteristic.getUuid()) + "#write: " + HexUtils.toHexWithLength(value));

        if (!gatt.writeCharacteristic(characteristic))
        {
            throw new RuntimeException("Failed to write GATT characteristic: " + type);
        }
    }

    @Override
    public final void disableNotification(CharacteristicType type)
    {
        BluetoothGattCharacteristic characteristic = characteristicsByType.get(type);

        // Stops local delivery of updates before writing the descriptor that tells the device to
        // stop sending them.
        gatt.setCharacteristicNotification(characteristic, false);

        BluetoothGattDescriptor cccd = characteristic.getDescriptor(cccdUuid);
        byte[] value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;

        cccd.setValue(value);

        session.log("[out] " + BleConstants.getName(characteristic.getUuid()) + "#disable_notif_indicate: " + HexUtils.toHexWithLength(value));

        gatt.writeDescriptor(cccd);
    }

    /**
     * Both steps are needed: setCharacteristicNotification only routes updates to this app's
     * callback, while the descriptor write makes the device start sending them.
     */
    private void writeCccd(CharacteristicType type, byte[] value)
    {
        BluetoothGattCharacteristic characteristic = characteristicsByType.get(type);

        gatt.setCharacteristicNotification(characteristic, true);

        BluetoothGattDescriptor cccd = characteristic.getDescriptor(cccdUuid);
        cccd.setValue(value);
        session.log("[out] " + BleConstants.getName(characteristic.getUuid()) + "#enable_notif_indicate: " + HexUtils.toHexWithLength(value));

        gatt.writeDescriptor(cccd);
    }

    public final CharacteristicType getTypeOf(BluetoothGattCharacteristic characteristic)
    {
        return typesByCharacteristic.get(characteristic);
    }

    /**
     * The parameter shadows the field of the same name, so all lookups here use the object passed
     * in.
     */
    public final void discoverCharacteristics(BluetoothGatt gatt)
    {
        BluetoothGattService fendariaService = gatt.getService(BleConstants.FendariaCgmServiceUuid);

        if (fendariaService != null)
        {
            characteristicsByType.put(CharacteristicType.AuthenticationControlPoint, fendariaService.getCharacteristic(BleConstants.AuthenticationControlPointCharUuid));
            characteristicsByType.put(CharacteristicType.CgmControlPoint, fendariaService.getCharacteristic(BleConstants.CgmControlPointCharUuid));
            characteristicsByType.put(CharacteristicType.Synchronization, fendariaService.getCharacteristic(BleConstants.SynchronizationCharUuid));
            characteristicsByType.put(CharacteristicType.Exchange, fendariaService.getCharacteristic(BleConstants.ExchangeCharUuid));
        }

        // The reverse map is filled only when all four characteristics were found, so a partial
        // service leaves getTypeOf returning null for every characteristic.
        if (hasAllCharacteristics())
        {
            BluetoothGattService service = gatt.getService(BleConstants.FendariaCgmServiceUuid);

            if (service != null)
            {
                BluetoothGattCharacteristic authControlPointChar =
                        service.getCharacteristic(BleConstants.AuthenticationControlPointCharUuid);

                BluetoothGattCharacteristic controlPointChar =
                        service.getCharacteristic(BleConstants.CgmControlPointCharUuid);

                BluetoothGattCharacteristic syncChar =
                        service.getCharacteristic(BleConstants.SynchronizationCharUuid);

                BluetoothGattCharacteristic exchangeChar =
                        service.getCharacteristic(BleConstants.ExchangeCharUuid);

                if (authControlPointChar != null)
                {
                    typesByCharacteristic.put(authControlPointChar, CharacteristicType.AuthenticationControlPoint);
                }
                if (controlPointChar != null)
                {
                    typesByCharacteristic.put(controlPointChar, CharacteristicType.CgmControlPoint);
                }
                if (syncChar != null)
                {
                    typesByCharacteristic.put(syncChar, CharacteristicType.Synchronization);
                }
                if (exchangeChar != null)
                {
                    typesByCharacteristic.put(exchangeChar, CharacteristicType.Exchange);
                }
            }
        }
    }
}
