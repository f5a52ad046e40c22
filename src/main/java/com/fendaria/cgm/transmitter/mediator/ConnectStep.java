/*
 * Names every stage a transmitter connection can pass through, grouped by phase from connection
 * start through service discovery, authentication, pairing, the data exchanges, battery status and
 * disconnect. Each phase-opening Start value except ConnectStart is a key that
 * StepFactory.createStep turns into a step object, and any other value passed there throws
 * IllegalArgumentException. The WriteAck and Indicate values are what ControlPointHandler.arm
 * takes, and the handler writes them into the session through setConnectStep when the matching
 * write acknowledgement or indication arrives. The session's recorded step therefore shows how far
 * a control-point exchange got.
 */
package com.fendaria.cgm.transmitter.mediator;

enum ConnectStep
{

    /* Connection start */
    ConnectStart,

    /* Service discovery */
    ServiceDiscoveryStart,
    /**
     * Failure outcome of discovery, declared between its start and end values; it is not a key
     * StepFactory accepts.
     */
    ServiceDiscoveryFailed,
    ServiceDiscoveryEnd,

    /* Authentication */
    AuthenticationStart,
    AuthenticationControlPointEnableIndications,
    AuthenticationControlPointIndicationsEnabled,
    /**
     * Each send in the handshake comes as a triple: the write itself, then the WriteAck and
     * Indicate values for ControlPointHandler to record; the Receive values that follow name the
     * handling of the transmitter's reply.
     */
    AuthenticationSendChallengeWithTxId,
    AuthenticationSendChallengeWithTxIdWriteAck,
    AuthenticationSendChallengeWithTxIdIndicate,
    AuthenticationSendChallengeWithAppKey,
    AuthenticationSendChallengeWithAppKeyWriteAck,
    AuthenticationSendChallengeWithAppKeyIndicate,
    AuthenticationReceiveReplyToChallenge,
    AuthenticationSendHashFromDisplay,
    AuthenticationSendHashFromDisplayWriteAck,
    AuthenticationSendHashFromDisplayIndicate,
    AuthenticationReceiveAuthenticationStatus,
    AuthenticationEnd,

    /* Pairing */
    PairStart,

    /**
     * The keep-alive exchange uses the request, WriteAck, Indicate and Response layout that the
     * control-point groups below repeat.
     */
    PairRequestKeepConnectionAlive,
    PairRequestKeepConnectionAliveWriteAck,
    PairRequestKeepConnectionAliveIndicate,
    PairResponseKeepConnectionAlive,

    /**
     * Turns indications on the authentication control point off before the bond is created, the
     * reverse of AuthenticationControlPointEnableIndications and its Enabled value.
     */
    PairAuthenticationControlPointDisableIndications,
    PairAuthenticationControlPointIndicationsDisabled,

    PairCreateBond,            /**< start bonding */
    PairBondCreated,           /**< handle callback from bonding */

    PairEnd,

    /* Secure Link Subscribe */
    SecureLinkSubscribeStart,

    /**
     * Subscribing has only an enable value and its confirmation, with no request or response
     * stage.
     */
    SecureLinkSubscribeEnableIndications,
    SecureLinkSubscribeIndicationsEnabled,

    SecureLinkSubscribeEnd,

    /* Advertising Sync */
    AdvertisingSyncStart,

    /**
     * A plain read has only a request value and a response value, without WriteAck or Indicate
     * stages.
     */
    AdvertisingSyncRead,
    AdvertisingSyncReadResponse,

    /**
     * A configuration write that follows the read uses the full four-value layout.
     */
    AdvertisingSyncConfigRequest,
    AdvertisingSyncConfigRequestWriteAck,
    AdvertisingSyncConfigRequestIndicate,
    AdvertisingSyncConfigResponse,

    AdvertisingSyncEnd,

    /* App Key Exchange */
    AuthenticationExchangeStart,

    AuthenticationExchangeRequest,
    AuthenticationExchangeRequestWriteAck,
    AuthenticationExchangeRequestIndicate,
    AuthenticationExchangeResponse,

    AuthenticationExchangeEnd,

    /* CGM Time Sync */
    CgmTimeStart,

    /**
     * Time sync sends the same TxTimeAndSessionSignature request that the CgmCommand phase has as
     * its own four-value group.
     */
    CgmTimeRequestTxTimeAndSessionSignature,
    CgmTimeRequestTxTimeAndSessionSignatureWriteAck,
    CgmTimeRequestTxTimeAndSessionSignatureIndicate,
    CgmTimeResponseTxTimeAndSessionSignature,

    CgmTimeEnd,


    /* Transmitter Info */
    TxInfoStart,

    /**
     * Three version queries, each with its own request, acknowledgement, indication and response
     * values, so the recorded step shows which query was pending.
     */
    TxInfoTransmitterVersionRequest,
    TxInfoTransmitterVersionRequestWriteAck,
    TxInfoTransmitterVersionRequestIndicate,
    TxInfoTransmitterVersionResponse,

    TxInfoFirmwareVersionRequest,
    TxInfoFirmwareVersionRequestWriteAck,
    TxInfoFirmwareVersionRequestIndicate,
    TxInfoFirmwareVersionResponse,

    TxInfoTransmitterVersionExtendedRequest,
    TxInfoTransmitterVersionExtendedRequestWriteAck,
    TxInfoTransmitterVersionExtendedRequestIndicate,
    TxInfoTransmitterVersionExtendedResponse,

    TxInfoEnd,

    /* CGM Command */
    CgmCommandStart,

    /**
     * Start, stop, calibrate and time/signature commands each get separate values, so the recorded
     * step identifies which command was in flight.
     */
    CgmCommandRequestStartSession,
    CgmCommandRequestStartSessionWriteAck,
    CgmCommandRequestStartSessionIndicate,
    CgmCommandResponseStartSession,

    CgmCommandRequestStopSession,
    CgmCommandRequestStopSessionWriteAck,
    CgmCommandRequestStopSessionIndicate,
    CgmCommandResponseStopSession,

    CgmCommandRequestCalibrate,
    CgmCommandRequestCalibrateWriteAck,
    CgmCommandRequestCalibrateIndicate,
    CgmCommandResponseCalibrate,

    CgmCommandRequestTxTimeAndSessionSignature,
    CgmCommandRequestTxTimeAndSessionSignatureWriteAck,
    CgmCommandRequestTxTimeAndSessionSignatureIndicate,
    CgmCommandResponseTxTimeAndSessionSignature,

    CgmCommandEnd,

    /* CGM Query */
    CgmQueryStart,

    /**
     * Glucose value and calibration bounds queries follow the same four-value layout.
     */
    CgmQueryRequestEgv,
    CgmQueryRequestEgvWriteAck,
    CgmQueryRequestEgvIndicate,
    CgmQueryResponseEgv,

    CgmQueryRequestCalBounds,
    CgmQueryRequestCalBoundsWriteAck,
    CgmQueryRequestCalBoundsIndicate,
    CgmQueryResponseCalBounds,

    CgmQueryEnd,

    /* Backfill Exchange */
    BackfillStart,

    /**
     * Streaming phases replace the request/indicate/response set with enabling notifications, one
     * StreamStart write and its WriteAck, a PacketReceived value and a StreamEnd value.
     */
    BackfillExchangeEnableNotifications,          /**< Enable notifications on backfill characteristic */
    BackfillExchangeNotificationsEnabled,         /**< Handle notifications enabled callback */

    BackfillStreamStart,
    BackfillStreamStartWriteAck,         /**< Backfill stream request written */
    BackfillStreamPacketReceived,

    BackfillStreamEnd,

    BackfillEnd,


    /* Manifest Exchange */
    ManifestStart,
    /**
     * Same stream layout as backfill, for the manifest.
     */
    ManifestExchangeEnableNotifications,
    ManifestExchangeNotificationsEnabled,
    ManifestStreamStart,
    ManifestStreamStartWriteAck,         /**< Manifest stream request written */
    ManifestStreamPacketReceived,
    ManifestStreamEnd,



    ManifestEnd,


    /* Encryption Info Exchange */
    EncryptionInfoStart,
    /**
     * Same stream layout, for encryption info.
     */
    EncryptionInfoExchangeEnableNotifications,
    EncryptionInfoExchangeNotificationsEnabled,
    EncryptionInfoStreamStart,
    EncryptionInfoStreamStartWriteAck,   /**< Encryption info stream request written */
    EncryptionInfoStreamPacketReceived,
    EncryptionInfoStreamEnd,

    EncryptionInfoEnd,

    /* Motion Data Stream */
    MotionDataStart,              /**< Start of motion data */
    MotionDataExchangeEnableNotifications,
    MotionDataExchangeNotificationsEnabled,
    MotionDataStreamStart,        /**< MotionData stream started */
    MotionDataStreamStartWriteAck,        /**< MotionData stream request written */
    MotionDataStreamPacketReceived,           /**< MotionData stream packet received */
    MotionDataStreamEnd,          /**< MotionData stream ended */
    MotionDataEnd,                /**< End of motion data */
    BackfillSkipEnd,

    MotionDataSkipEnd,

    /* Private Data Stream */
    PrivateDataStart,             /**< Start of private data stream */
    /**
     * Same stream layout, for private data.
     */
    PrivateDataExchangeEnableNotifications,
    PrivateDataExchangeNotificationsEnabled,
    PrivateDataStreamStart,       /**< PrivateData stream started */
    PrivateDataStreamStartWriteAck, /**< PrivateData stream request written */
    PrivateDataStreamPacketReceived,          /**< PrivateData stream packet received */
    PrivateDataStreamEnd,         /**< PrivateData stream ended */
    PrivateDataEnd,               /**< End of private data stream */

    /* TX Battery */
    TxBatteryStart,

    /**
     * Battery status uses the four-value control-point layout.
     */
    TxBatteryStatusRequest,
    TxBatteryStatusRequestWriteAck,
    TxBatteryStatusRequestIndicate,
    TxBatteryStatusResponse,

    TxBatteryEnd,

    /* Disconnect */
    DisconnectStart,
    /**
     * DisconnectStart is the last key StepFactory maps; ConnectEnd, declared after it, closes the
     * list.
     */
    DisconnectEnd,

    /* Connect End */
    ConnectEnd;
}
