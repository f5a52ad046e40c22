package com.fendaria.cgm.transmitter.mediator;

/**
 * Enumeration of BLE characteristics.
 */
enum CharacteristicType
{
    AuthenticationControlPoint,

    CgmControlPoint,

    Synchronization,

    /**
     * The packets of a data stream, such as the manifest, arrive here.
     */
    Exchange,
}
