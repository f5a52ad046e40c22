package com.fendaria.cgm.transmitter.mediator;

import java.util.UUID;

/**
 * The Bluetooth UUIDs of the transmitter: the service UUID it advertises, its CGM service and the
 * four characteristics of that service, with short names for the connection log.
 */
final class BleConstants
{
    // The tree does not record the transmitter's own UUIDs; these values stand in for them and
    // must be replaced by the transmitter's real ones before talking to a device.
    static final UUID FendariaAdvertisedUuid = UUID.fromString("0000fe00-0000-1000-8000-00805f9b34fb");
    static final UUID FendariaCgmServiceUuid = UUID.fromString("8fa40001-9a6e-4c53-b5d3-2f6d1e3c7a10");
    static final UUID AuthenticationControlPointCharUuid = UUID.fromString("8fa40002-9a6e-4c53-b5d3-2f6d1e3c7a10");
    static final UUID CgmControlPointCharUuid = UUID.fromString("8fa40003-9a6e-4c53-b5d3-2f6d1e3c7a10");
    static final UUID SynchronizationCharUuid = UUID.fromString("8fa40004-9a6e-4c53-b5d3-2f6d1e3c7a10");
    static final UUID ExchangeCharUuid = UUID.fromString("8fa40005-9a6e-4c53-b5d3-2f6d1e3c7a10");

    private BleConstants()
    {
    }

    /**
     * The short name of a known UUID, or the UUID text for any other, such as a descriptor.
     */
    static String getName(UUID uuid)
    {
        if (FendariaAdvertisedUuid.equals(uuid))
        {
            return "Advertised";
        }
        if (FendariaCgmServiceUuid.equals(uuid))
        {
            return "CgmService";
        }
        if (AuthenticationControlPointCharUuid.equals(uuid))
        {
            return "AuthenticationControlPoint";
        }
        if (CgmControlPointCharUuid.equals(uuid))
        {
            return "CgmControlPoint";
        }
        if (SynchronizationCharUuid.equals(uuid))
        {
            return "Synchronization";
        }
        if (ExchangeCharUuid.equals(uuid))
        {
            return "Exchange";
        }
        return String.valueOf(uuid);
    }
}
