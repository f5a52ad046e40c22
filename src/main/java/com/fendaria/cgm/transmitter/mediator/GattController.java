/*
 * Declares the GATT operations the connection steps call, so a step can drive the transmitter
 * without touching the Android Bluetooth classes directly.
 */
package com.fendaria.cgm.transmitter.mediator;

interface GattController
{
    boolean hasAllCharacteristics();

    void createBond2();

    void requestConnectionPriority();

    void readRemoteRssi();

    boolean isBonded();

    /**
     * Lets callers test a callback status without depending on the platform's success constant.
     */
    boolean isGattSuccess(int gattStatus);

    void discoverServices();

    void enableNotification(CharacteristicType type);

    void enableIndication(CharacteristicType type);

    void disableNotification(CharacteristicType type);

    void readCharacteristic(CharacteristicType type);

    void writeCharacteristic(CharacteristicType type, byte[] value);

    void disconnect();
}
