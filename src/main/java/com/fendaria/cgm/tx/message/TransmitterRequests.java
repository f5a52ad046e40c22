package com.fendaria.cgm.tx.message;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Wrapper class to encapsulate the transmitter request commands
 */
public final class TransmitterRequests
{
    /**
     * Most responses use the request opcode plus one, e.g. 0x30 to 0x31. The advertising pair
     * (0x06, 0x1C) does not follow this rule, so check it separately.
     */
    public static final byte OPCODE_DISCONNECT_REQUEST = 0x09;
    public static final byte OPCODE_EGV_REQUEST = 0x30;
    public static final byte OPCODE_EGV_RESPONSE = 0x31;
    public static final byte OPCODE_PREDICTIVE_EGV_REQUEST = 0x4E;
    public static final byte OPCODE_PREDICTIVE_EGV_RESPONSE = 0x4F;
    public static final byte OPCODE_CAL_BOUNDS_REQUEST = 0x32;
    public static final byte OPCODE_CAL_BOUNDS_RESPONSE = 0x33;
    public static final byte OPCODE_START_SENSOR_SESSION_REQUEST = 0x26;
    public static final byte OPCODE_START_SENSOR_SESSION_RESPONSE = 0x27;
    public static final byte OPCODE_STOP_SENSOR_SESSION_REQUEST = 0x28;
    public static final byte OPCODE_STOP_SENSOR_SESSION_RESPONSE = 0x29;
    public static final byte OPCODE_CALIBRATION_REQUEST = 0x34;
    public static final byte OPCODE_CALIBRATION_RESPONSE = 0x35;
    public static final byte OPCODE_ADVERTISING_CONFIGURATION_REQUEST = 0x06;
    public static final byte OPCODE_ADVERTISING_CONFIGURATION_RESPONSE = 0x1C;
    public static final byte OPCODE_CHANGE_TO_NEW_APP_LEVEL_KEY = 0x0F;
    public static final byte OPCODE_APP_LEVEL_KEY_ACCEPTED = 0x10;
    public static final byte OPCODE_DATA_STREAM_REQUEST = 0x50;
    public static final byte OPCODE_DATA_STREAM_RESPONSE = 0x51;
    public static final byte OPCODE_TRANSMITTER_VERSION_REQUEST = 0x4A;
    public static final byte OPCODE_TRANSMITTER_VERSION_RESPONSE = 0x4B;
    public static final byte OPCODE_TRANSMITTER_VERSION_EXTENDED_REQUEST = 0x52;
    public static final byte OPCODE_TRANSMITTER_VERSION_EXTENDED_RESPONSE = 0x53;
    public static final byte OPCODE_TX_TIME_AND_SESSION_SIGNATURE_REQUEST = 0x24;
    public static final byte OPCODE_TX_TIME_AND_SESSION_SIGNATURE_RESPONSE = 0x25;
    public static final byte OPCODE_FIRMWARE_VERSION_REQUEST = 0x20;
    public static final byte OPCODE_FIRMWARE_VERSION_RESPONSE = 0x21;
    public static final byte OPCODE_BATTERY_STATUS_REQUEST = 0x22;
    public static final byte OPCODE_BATTERY_STATUS_RESPONSE = 0x23;

    /**
     * Only this value and TRANSMITTER_STATUS_BATTERY_LOW count as non-errors in
     * isUnrecoverableError.
     */
    public static final byte TRANSMITTER_STATUS_SUCCESS = 0x00;
    /**
     * Any status other than success or low battery is treated as an error.
     */
    public static final byte TRANSMITTER_STATUS_BATTERY_LOW = (byte)0x81;
    public static final byte TRANSMITTER_STATUS_UNRECOVERABLE_ERROR = (byte)0x83;

    /**
     * This array is shared and returned as is, so a caller writing into it changes every later
     * disconnect request.
     */
    private static final byte[] DISCONNECT_REQUEST_BYTES = new byte[] { OPCODE_DISCONNECT_REQUEST };

    /**
     * These are built on first use and then shared; callers must not modify the returned arrays.
     * There is no locking, so two threads racing on first use may each build one, and the last
     * write wins.
     */
    private static byte[] s_firmwareVersionRequestBytes;
    private static byte[] s_txTimeAndSessionSignatureRequestBytes;
    private static byte[] s_egvRequestBytes;
    private static byte[] s_predictiveEgvRequestBytes;
    private static byte[] s_calBoundsRequestBytes;
    private static byte[] s_transmitterVersionRequestBytes;
    private static byte[] s_transmitterVersionExtendedRequestBytes;
    private static byte[] s_batteryStatusRequestBytes;

    /**
     * The stream type and filter type fill the second and third bytes of the 20-byte data stream
     * requests.
     */
    private static final byte DATA_STREAM_FILTER_TYPE_RESERVED = 0x00;
    private static final byte DATA_STREAM_FILTER_TYPE_MANIFEST = 0x01;
    private static final byte DATA_STREAM_FILTER_TYPE_IN_RANGE_INCLUSIVE = 0x02;

    private static final byte DATA_STREAM_TYPE_PRIVATE_DATA = 0x01;
    private static final byte DATA_STREAM_TYPE_ENCRYPTION_INFO = 0x02;
    private static final byte DATA_STREAM_TYPE_EGV_BACKFILL = 0x05;
    private static final byte DATA_STREAM_TYPE_MOTION_DATA = 0x07;
    
    /**
     * The class holds only static factories and is never instantiated.
     */
    private TransmitterRequests()
    {
    }

    /**
     * Cached to minimize object allocation
     *
     * @return An array of bytes that represent a Disconnect Request command.
     */
    public static byte[] createDisconnectRequest()
    {
        // Disconnect does not have any data so it is cached to save on object creation.
        return DISCONNECT_REQUEST_BYTES;
    }

    /**
     * This is a fixed 3-byte packet: the opcode, then a CRC over that one byte in bytes 1 and 2.
     */
    public static byte[] createFirmwareVersionRequest()
    {
        if (s_firmwareVersionRequestBytes == null)
        {
            // Get the transmitter firmware version
            ByteBuffer byteBuffer = allocateBuffer(3);

            // Command starts with a command code
            byteBuffer.put(OPCODE_FIRMWARE_VERSION_REQUEST);

            // followed by a CRC (Cyclic Redundancy Check)
            // which is dynamically calculated and inserted at the end of the Command packet.
            calculateAndInsertCrc(byteBuffer);

            s_firmwareVersionRequestBytes = byteBuffer.array();
        }
        return s_firmwareVersionRequestBytes;
    }

    public static byte[] createTxTimeAndSessionSignatureRequest()
    {
        if (s_txTimeAndSessionSignatureRequestBytes == null)
        {
            ByteBuffer byteBuffer = allocateBuffer(3);

            // Command starts with a command code
            byteBuffer.put(OPCODE_TX_TIME_AND_SESSION_SIGNATURE_REQUEST);

            // followed by a CRC (Cyclic Redundancy Check)
            // which is dynamically calculated and inserted at the end of the Command packet.
            calculateAndInsertCrc(byteBuffer);

            s_txTimeAndSessionSignatureRequestBytes = byteBuffer.array();
        }

        return s_txTimeAndSessionSignatureRequestBytes;
    }

    /**
     * This uses the same 3-byte opcode-plus-CRC form, cached like the firmware request.
     */
    public static byte[] createEgvRequest()
    {
        if (s_egvRequestBytes == null)
        {
            ByteBuffer byteBuffer = allocateBuffer(3);
            byteBuffer.put(OPCODE_EGV_REQUEST);
            calculateAndInsertCrc(byteBuffer);

            s_egvRequestBytes = byteBuffer.array();
        }
        return s_egvRequestBytes;
    }

    public static byte[] createPredictiveEgvRequest()
    {
        if (s_predictiveEgvRequestBytes == null)
        {
            ByteBuffer byteBuffer = allocateBuffer(3);
            byteBuffer.put(OPCODE_PREDICTIVE_EGV_REQUEST);
            calculateAndInsertCrc(byteBuffer);

            s_predictiveEgvRequestBytes = byteBuffer.array();
        }
        return s_predictiveEgvRequestBytes;
    }

    public static byte[] createCalBoundsRequest()
    {
        if (s_calBoundsRequestBytes == null)
        {
            ByteBuffer byteBuffer = allocateBuffer(3);
            byteBuffer.put(OPCODE_CAL_BOUNDS_REQUEST);
            calculateAndInsertCrc(byteBuffer);

            s_calBoundsRequestBytes = byteBuffer.array();
        }
        return s_calBoundsRequestBytes;
    }

    /**
     * Creates a request to start a new sensor session.
     *
     * @param calibrationState The sensor code; "0000" sends the request without code values.
     * @param sensorInsertionSystemTime The time at which the user inserted the sensor.
     * @param transmitterSignature The signature of the transmitter.
     * @return An array of bytes that represent a StartSensorSessionCommand command.
     */
    public static byte[] createStartSensorSessionRequest(final long sensorInsertionSystemTime,
                                                         final long transmitterSignature,
                                                         final String calibrationState)
    {
        // 17 = opcode 1 + insertion time 4 + signature 4 + two 2-byte codes + CRC 2. A null code
        // throws NullPointerException here.
        int startSensorSessionCommandSize = calibrationState.equals("0000") ? 13 : 17;

        // make a byte array for the command
        ByteBuffer byteBuffer = allocateBuffer(startSensorSessionCommandSize);

        byteBuffer.put(OPCODE_START_SENSOR_SESSION_REQUEST);
        // Only the low 32 bits of each time are sent, so 2^32 + 5 goes out as 5.
        byteBuffer.putInt((int) sensorInsertionSystemTime);
        byteBuffer.putInt((int) transmitterSignature);

        // a code of "0000" is sent without the code values
        if(!calibrationState.equals("0000"))
        {
            SensorCode2 sessionCodes = new SensorCode2(calibrationState);
            byteBuffer.putShort((short) sessionCodes.getM0());
            byteBuffer.putShort((short) sessionCodes.getMf());
        }

        // followed by a CRC (Cyclic Redundancy Check)
        // which is dynamically calculated and inserted at the end of the Command packet.
        calculateAndInsertCrc(byteBuffer);

        return byteBuffer.array();
    }

    /**
     * Sent to tell Transmitter to end its active session.
     *
     * @param systemTime The datetime the sensor session shall be stopped.
     * @return An array of bytes that represent a StopSensorSessionCommand command.
     */
    public static byte[] createStopSensorSessionRequest(final long systemTime)
    {
        // make a byte array for the command.
        ByteBuffer byteBuffer = allocateBuffer(7);

        // The packet is 7 bytes: opcode, 4-byte time and 2-byte CRC; the time is truncated to 32
        // bits.
        byteBuffer.put(OPCODE_STOP_SENSOR_SESSION_REQUEST);
        byteBuffer.putInt((int) systemTime);

        // followed by a CRC (Cyclic Redundancy Check)
        // which is dynamically calculated and inserted at the end of the Command packet.
        calculateAndInsertCrc(byteBuffer);

        return byteBuffer.array();
    }

    /**
     * Creates a calibration request carrying a blood glucose value and the time it was measured.
     *
     * @param bloodGlucoseValue The mg/dL blood glucose value.
     * @param bloodGlucoseTime The time the patient's blood was measured.
     * @return An array of bytes that represent a CalibrationCommand command.
     */
    public static byte[] createCalibrationRequest(final long bloodGlucoseTime,
                                                  final int bloodGlucoseValue)
    {
        // make a byte array for the command.
        ByteBuffer byteBuffer = allocateBuffer(9);

        // The packet is 9 bytes: opcode, 2-byte value, 4-byte time and 2-byte CRC.
        byteBuffer.put(OPCODE_CALIBRATION_REQUEST);
        // The glucose value goes before the time, the reverse of the parameter order. Values above
        // 65535 keep only their low 16 bits.
        byteBuffer.putShort((short) bloodGlucoseValue);
        byteBuffer.putInt((int) bloodGlucoseTime);

        // followed by a CRC (Cyclic Redundancy Check)
        // which is dynamically calculated and inserted at the end of the Command packet.
        calculateAndInsertCrc(byteBuffer);

        return byteBuffer.array();
    }

    public static byte[] createTransmitterVersionRequest()
    {
        if (s_transmitterVersionRequestBytes == null)
        {
            // Get the transmitter version request
            ByteBuffer byteBuffer = allocateBuffer(3);
            //Command starts with a command code
            byteBuffer.put(OPCODE_TRANSMITTER_VERSION_REQUEST);
            // followed by a CRC (Cyclic Redundancy Check)
            // which is dynamically calculated and inserted at the end of the Command packet.
            calculateAndInsertCrc(byteBuffer);

            s_transmitterVersionRequestBytes = byteBuffer.array();
        }
        return s_transmitterVersionRequestBytes;
    }

    public static byte[] createTransmitterVersionExtendedRequest()
    {
        if (s_transmitterVersionExtendedRequestBytes == null)
        {
            // Get the transmitter extended version request
            ByteBuffer byteBuffer = allocateBuffer(3);
            //Command starts with a command code
            byteBuffer.put(OPCODE_TRANSMITTER_VERSION_EXTENDED_REQUEST);
            // followed by a CRC (Cyclic Redundancy Check)
            // which is dynamically calculated and inserted at the end of the Command packet.
            calculateAndInsertCrc(byteBuffer);

            s_transmitterVersionExtendedRequestBytes = byteBuffer.array();
        }
        return s_transmitterVersionExtendedRequestBytes;
    }

    public static byte[] createAdvertisingConfigRequest(final int advertisementIntervalMs,
                                                        final int advertisementTimeoutMs)
    {
        // Get the advertisement config
        ByteBuffer byteBuffer = allocateBuffer(5);
        //Command starts with a command code
        byteBuffer.put(OPCODE_ADVERTISING_CONFIGURATION_REQUEST);
        // This packet has no CRC: the opcode and two 16-bit fields fill all 5 bytes. An interval
        // of 70000 ms is sent as 4464.
        byteBuffer.putShort((short)advertisementIntervalMs);
        byteBuffer.putShort((short)advertisementTimeoutMs);

        return byteBuffer.array();
    }

    public static byte[] createChangeToNewAppLevelKeyRequest(String appLevelKey)
    {
        // Change the app level key
        ByteBuffer byteBuffer = allocateBuffer(17);
        //Command starts with a command code
        byteBuffer.put(OPCODE_CHANGE_TO_NEW_APP_LEVEL_KEY);
        // 17 bytes = opcode + 16 key bytes, with no CRC. A longer key throws
        // BufferOverflowException, and a shorter one leaves zero bytes at the end. Non-ASCII
        // characters become '?', and a null key throws NullPointerException.
        byteBuffer.put(appLevelKey.getBytes(StandardCharsets.US_ASCII));

        return byteBuffer.array();
    }

    public static byte[] createTxBatteryStatusRequest()
    {
        if (s_batteryStatusRequestBytes == null)
        {
            // Get the transmitter battery status request
            ByteBuffer byteBuffer = allocateBuffer(3);
            //Command starts with a command code
            byteBuffer.put(OPCODE_BATTERY_STATUS_REQUEST);
            // followed by a CRC (Cyclic Redundancy Check)
            // which is dynamically calculated and inserted at the end of the Command packet.
            calculateAndInsertCrc(byteBuffer);

            s_batteryStatusRequestBytes = byteBuffer.array();
        }
        return s_batteryStatusRequestBytes;
    }

    /**
     * Creates a Manifest Stream request to configure BLE data stream control characteristic
     * @return An array of bytes representing the Manifest Stream request
     * */
    public static byte[] createManifestRequest()
    {
        // Get the manifest stream request
        ByteBuffer byteBuffer = allocateBuffer(20);

        // put the control opcode
        byteBuffer.put(OPCODE_DATA_STREAM_REQUEST);
        // Data stream requests are 20 bytes: opcode, stream type, filter type, reserved byte, two
        // 4-byte times, 6 zero padding bytes and a 2-byte CRC (1+1+1+1+4+4+6+2).
        byteBuffer.put(DATA_STREAM_TYPE_PRIVATE_DATA);
        byteBuffer.put(DATA_STREAM_FILTER_TYPE_MANIFEST);
        byteBuffer.put(DATA_STREAM_FILTER_TYPE_RESERVED);
        // The manifest filter takes no time range, so both time fields are zero.
        byteBuffer.putInt(0);
        byteBuffer.putInt(0);
        byteBuffer.put(new byte[6]);

        calculateAndInsertCrc(byteBuffer);

        return byteBuffer.array();
    }

    /**
     * Creates a encryptionInfo Stream request to configure BLE data stream control characteristic
     * @return An array of bytes representing the encryption info Stream request
     * */
    public static byte[] createEncryptionInfoRequest(){

        ByteBuffer byteBuffer = allocateBuffer(20);

        // put the control opcode
        byteBuffer.put(OPCODE_DATA_STREAM_REQUEST);
        byteBuffer.put(DATA_STREAM_TYPE_ENCRYPTION_INFO);
        byteBuffer.put(DATA_STREAM_FILTER_TYPE_RESERVED);
        byteBuffer.put(DATA_STREAM_FILTER_TYPE_RESERVED);
        // 0xFFFFFFFF is -1 as an int, so both time fields are sent as all ones.
        byteBuffer.putInt(0xFFFFFFFF);
        byteBuffer.putInt(0xFFFFFFFF);
        byteBuffer.put(new byte[6]);

        calculateAndInsertCrc(byteBuffer);

        return byteBuffer.array();
    }

    /**
     * Creates and initializes a backfill stream request to configure BLE data stream control characteristic
     * @return An array of bytes representing the backfill Stream request
     * */
    public static byte[] createBackfillStreamRequest(final long streamStartTimeSeconds,
                                                     final long streamEndTimeSeconds){

        ByteBuffer byteBuffer = allocateBuffer(20);

        // put the control opcode
        byteBuffer.put(OPCODE_DATA_STREAM_REQUEST);
        byteBuffer.put(DATA_STREAM_TYPE_EGV_BACKFILL);
        byteBuffer.put(DATA_STREAM_FILTER_TYPE_IN_RANGE_INCLUSIVE);

        // reserved byte
        byteBuffer.put(DATA_STREAM_FILTER_TYPE_RESERVED);

        // The range is inclusive at both ends; each time is truncated to its low 32 bits.
        byteBuffer.putInt((int)streamStartTimeSeconds);
        byteBuffer.putInt((int)streamEndTimeSeconds);

        // set the padding bytes to zero
        byteBuffer.put(new byte[6]);

        calculateAndInsertCrc(byteBuffer);

        return byteBuffer.array();
    }

    /**
     * Creates a private data stream request with a specific starting and ending time
     * @param streamStartTimeSeconds the starting time of the desired data in UNIX time (seconds since J1970)
     * @param streamEndTimeSeconds the ending time of the desired data in UNIX time (seconds since J1970)
     * @return An array of bytes representing a subset of the Private Stream request
     * */
    public static byte[] createPrivateStreamRequest(final long streamStartTimeSeconds,
                                                    final long streamEndTimeSeconds)
    {
        ByteBuffer byteBuffer = allocateBuffer(20);

        // put the control opcode
        byteBuffer.put(OPCODE_DATA_STREAM_REQUEST);
        // This has the same layout as the backfill request and differs only in the stream type.
        byteBuffer.put(DATA_STREAM_TYPE_PRIVATE_DATA);
        byteBuffer.put(DATA_STREAM_FILTER_TYPE_IN_RANGE_INCLUSIVE);

        // reserved byte
        byteBuffer.put(DATA_STREAM_FILTER_TYPE_RESERVED);

        byteBuffer.putInt((int)streamStartTimeSeconds);
        byteBuffer.putInt((int)streamEndTimeSeconds);

        // set the padding bytes to zero
        byteBuffer.put(new byte[6]);

        calculateAndInsertCrc(byteBuffer);

        return byteBuffer.array();
    }

    /**
     * Creates a motion data request with a specific starting and ending time
     * @param streamStartTimeSeconds the starting time of the desired data in UNIX time (seconds since J1970)
     * @param streamEndTimeSeconds the ending time of the desired data in UNIX time (seconds since J1970)
     * @return An array of bytes representing a motion data request
     * */
    public static byte[] createMotionDataStreamRequest(final long streamStartTimeSeconds, final long streamEndTimeSeconds)
    {
        ByteBuffer byteBuffer = allocateBuffer(20);

        // put the control opcode
        byteBuffer.put(OPCODE_DATA_STREAM_REQUEST);
        // This has the same layout again, with the motion stream type.
        byteBuffer.put(DATA_STREAM_TYPE_MOTION_DATA);
        byteBuffer.put(DATA_STREAM_FILTER_TYPE_IN_RANGE_INCLUSIVE);

        // reserved byte
        byteBuffer.put(DATA_STREAM_FILTER_TYPE_RESERVED);

        byteBuffer.putInt((int)streamStartTimeSeconds);
        byteBuffer.putInt((int)streamEndTimeSeconds);

        // set the padding bytes to zero
        byteBuffer.put(new byte[6]);

        calculateAndInsertCrc(byteBuffer);

        return byteBuffer.array();
    }

    /**
     * Allocates a little-endian byte buffer of the specified size
     * @param size The size of the byte buffer to allocate
     *
     * @return The allocated buffer
     */
    private static ByteBuffer allocateBuffer(final int size)
    {
        // Every multi-byte field is little-endian: putShort(0x1234) writes 0x34 and then 0x12.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * @return The response code of the response array
     */
    public static byte getResponseCode(final byte[] responseBuffer)
    {
        //the response code is the first element contained in the response
        return responseBuffer[0];
    }

    /**
     * Calculates the CRC of the provided byte buffer (minus last 2 bytes) and inserts the CRC.
     *
     * @param byteBuffer The byte buffer to calculate and insert the CRC for.
     */
    private static void calculateAndInsertCrc(final ByteBuffer byteBuffer)
    {
        // The CRC covers bytes 0 to limit-3 and then overwrites the last two bytes, wherever the
        // position was. For a 3-byte packet crcIndex is 1, so callers must leave exactly two bytes
        // free at the end.
        int crcIndex = byteBuffer.limit() - 2;
        int crc = Crc16.calculate(byteBuffer, crcIndex);
        ((Buffer) byteBuffer).position(byteBuffer.limit() - 2);
        // The cast to Buffer above binds to Buffer.position(int), which exists on every Java
        // release. The ByteBuffer override returning ByteBuffer exists only from Java 9.
        byteBuffer.putShort((short) crc);
    }

    /**
     * Checks if the transmitter status bits indicate a low battery
     * @param transmitterStatusCode The transmitter status code returned with the response.
     *
     * @return {@code true} if the battery is indicated to be low.
     */
    public static boolean isTransmitterLowBattery(final byte transmitterStatusCode)
    {
        // This is an exact match only: 0x83, or any status with other bits set besides 0x81, is
        // not reported as low battery.
        return (transmitterStatusCode == TRANSMITTER_STATUS_BATTERY_LOW);
    }

    /**
     * Checks if the transmitter status bits indicate an error, other than low battery.
     * @param transmitterStatusCode The transmitter status code returned with the response.
     *
     * @return {@code true} if the transmitter has reported a generic error.
     */
    public static boolean isUnrecoverableError(final byte transmitterStatusCode)
    {
        // Every status except 0x00 and 0x81 counts as an error, so 0x01 and 0x83 both return true.
        return (transmitterStatusCode != TRANSMITTER_STATUS_SUCCESS &&
                transmitterStatusCode != TRANSMITTER_STATUS_BATTERY_LOW);
    }
}
