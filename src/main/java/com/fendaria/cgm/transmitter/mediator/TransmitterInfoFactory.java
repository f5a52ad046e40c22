/*
 * Combines the three version responses of one connection and its sync mapping into a single
 * TransmitterInfo through the Builder. Each of the three responses is dereferenced, so all of them
 * must be non-null. The record is always marked as having details, and that is what lets
 * TransmitterFeatures read its feature flags. Times come from syncTime and never from the
 * responses themselves.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.TransmitterInfo;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.cgm.tx.message.FirmwareVersionResponse;
import com.fendaria.cgm.tx.message.SessionInfoResponse;
import com.fendaria.cgm.tx.message.TransmitterVersionResponse;

/**
 * Builds a detailed transmitter info record from the three version responses of one connection.
 */
public final class TransmitterInfoFactory
{
    /**
     * Only a static factory is offered, so no instance is ever created.
     */
    private TransmitterInfoFactory()
    {
    }

    /**
     * The record time is the phone time of the sync point. The transmitter clock counts from its
     * activation, so transmitter time 0 on the phone clock is the activation time.
     */
    public static TransmitterInfo create(TransmitterId transmitterId,
                                         TransmitterTimeMapping syncTime,
                                         TransmitterVersionResponse versionResponse,
                                         SessionInfoResponse sessionInfoResponse,
                                         FirmwareVersionResponse firmwareVersionResponse)
    {
        // The version response supplies the version, software number, storage and runtime limits
        // and API version. The firmware response supplies the firmware, hardware and radio ids.
        // The session info response supplies the session days and feature flags. For example, if
        // the sync point pairs transmitter second 86400 with phone time T, the activation time
        // lands one day before T.
        return new TransmitterInfo.Builder()
                .setSystemTime(syncTime.getSystemTime())
                .setTransmitterId(transmitterId)
                .setDetailsAvailable(true)
                .setActivatedOn(TransmitterTimeMapping.convertSystemTime(syncTime, TransmitterTime.Zero))
                .setTransmitterVersion(versionResponse.getTransmitterVersion())
                .setSoftwareNumber(versionResponse.getSoftwareNumber())
                .setStorageTimeDays(versionResponse.getStorageTimeDays())
                .setApiVersion(versionResponse.getApiVersion())
                .setMaxRuntimeDays(versionResponse.getMaxRuntimeDays())
                .setMaxStorageTimeDays(versionResponse.getMaxStorageTimeDays())
                .setCgmProcessorFirmwareVersion(firmwareVersionResponse.getCgmProcessorFirmwareVersion())
                .setBleRadioFirmwareVersion(firmwareVersionResponse.getBleRadioFirmwareVersion())
                .setHardwareVersion(firmwareVersionResponse.getHardwareVersion())
                .setBleSoftDeviceVersion(firmwareVersionResponse.getBleSoftDeviceVersion())
                .setNordicAsicHwId(firmwareVersionResponse.getNordicAsicHwId())
                .setSessionTimeDays(sessionInfoResponse.getSessionTimeDays())
                .setFeatureFlags(sessionInfoResponse.getFeatureFlags())
                .build();
    }
}
