package com.fendaria.cgm.transmitter.mediator;

/**
 *  Base class for a connection step that reacts to BLE callbacks.
 */
abstract class AbstractStep
{

    /**
     * The step issues its first GATT request here; later progress arrives through the callbacks
     * below.
     */
    public abstract void start(GattController gatt);


    /**
     * Determines if all the commands of this step have been executed.
     */
    public abstract boolean isComplete();


    //
    // Bluetooth Callbacks
    //

    public void onServicesDiscovered(GattController gatt, int status)
    {
        // No Code
    }


    /**
     * Every callback defaults to a no-op, so a step overrides only the events its phase uses. Any
     * other event reaching a step is dropped silently.
     */
    public void onCharacteristicChangedEnabled(GattController gatt, CharacteristicType characteristic, int status)
    {
        // No code
    }


    public void onCharacteristicChangedDisabled(GattController gatt, CharacteristicType characteristic, int status)
    {
        // No code
    }


    public void onCharacteristicChanged(GattController gatt, CharacteristicType characteristic, byte[] value)
    {
        // No Code
    }


    public void onCharacteristicWrite(GattController gatt, CharacteristicType characteristic, byte[] value, int status)
    {
        // No Code
    }


    public void onCharacteristicRead(GattController gatt, CharacteristicType characteristic, byte[] value, int status)
    {
        // No Code
    }


    public void onBonded(GattController gatt)
    {
        // No Code
    }

}
