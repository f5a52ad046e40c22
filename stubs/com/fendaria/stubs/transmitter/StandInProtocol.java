// Part of the transmitter stand-in (see TransmitterStandIn and stubs/README.md).
package com.fendaria.stubs.transmitter;

import android.bluetooth.BluetoothGattDescriptor;

import com.fendaria.cgm.tx.message.CalBoundsResponseBuilder;
import com.fendaria.cgm.tx.message.Crc16;
import com.fendaria.cgm.tx.message.FirmwareVersionResponseBuilder;
import com.fendaria.cgm.tx.message.PredictiveEgvResponseBuilder;
import com.fendaria.cgm.tx.message.SessionInfoResponseBuilder;
import com.fendaria.cgm.tx.message.TransmitterRequests;
import com.fendaria.cgm.tx.message.TransmitterVersionResponseBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The transmitter's side of the messages the app's connection steps write, answered in the
 * layouts the app's com.fendaria.cgm.tx.message classes read (with that package's builders and
 * CRC where it has them). All its work runs on the radio thread.
 * <p>
 * Authentication: the phone sends an 8-byte challenge; the transmitter answers with the first 8
 * bytes of the AES encryption (ECB, no padding) of that challenge written twice, under a key of
 * "00" + id + "00" + id (or the app-level key the phone gave it earlier), followed by a challenge
 * of its own, which the phone must hash the same way. A transmitter whose id differs from the one
 * the phone holds therefore gives a hash the phone rejects.
 */
final class StandInProtocol
{
    /** AlgorithmState InCalibration: a calibrated reading the app shows. */
    static final byte ALGORITHM_STATE_IN_CALIBRATION = 6;
    static final byte ALGORITHM_STATE_SESSION_STOPPED = 1;

    private static final byte STATUS_OK = 0;
    private static final byte NO_RATE = 127;
    private static final int PACKET_DATA_SIZE = 18;

    private final TransmitterStandIn m_transmitter;
    private final SecureRandom m_random = new SecureRandom();
    private final Map<UUID, Boolean> m_subscribed = new HashMap<>();

    private String m_appLevelKey;
    private int m_advertisingIntervalMs = 100;
    private int m_advertisingTimeoutSec = 10;
    private int m_streamId = 0;

    // per link
    private String m_authenticationKey;
    private byte[] m_ownChallenge;

    StandInProtocol(TransmitterStandIn transmitter)
    {
        m_transmitter = transmitter;
    }

    /**
     * A value the transmitter indicates or notifies on a characteristic.
     */
    static final class Emission
    {
        final UUID characteristic;
        final byte[] value;

        Emission(UUID characteristic, byte[] value)
        {
            this.characteristic = characteristic;
            this.value = value;
        }
    }

    void linkUp()
    {
        m_subscribed.clear();
        m_authenticationKey = null;
        m_ownChallenge = null;
        m_transmitter.getCharacteristic(TransmitterStandIn.SYNCHRONIZATION_UUID).setValue(advertisingTiming());
    }

    void linkDown()
    {
        m_subscribed.clear();
        m_authenticationKey = null;
        m_ownChallenge = null;
    }

    boolean isSubscribed(UUID characteristic)
    {
        return Boolean.TRUE.equals(m_subscribed.get(characteristic));
    }

    void onSubscription(UUID characteristic, byte[] cccd)
    {
        m_subscribed.put(characteristic, !Arrays.equals(cccd, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
    }

    void onRead(UUID characteristic)
    {
        if (TransmitterStandIn.SYNCHRONIZATION_UUID.equals(characteristic))
        {
            m_transmitter.record("SynchronizationRead");
        }
    }

    /**
     * What the transmitter sends after the phone wrote the given value.
     */
    List<Emission> onWrite(UUID characteristic, byte[] request)
    {
        if (TransmitterStandIn.AUTHENTICATION_CONTROL_POINT_UUID.equals(characteristic))
        {
            return onAuthenticationWrite(request);
        }
        if (TransmitterStandIn.CGM_CONTROL_POINT_UUID.equals(characteristic))
        {
            return onControlPointWrite(request);
        }
        m_transmitter.record("Unknown write");
        return Collections.emptyList();
    }

    //
    // Authentication control point
    //

    private List<Emission> onAuthenticationWrite(byte[] request)
    {
        switch (request[0])
        {
            case 0x01:
            case 0x02:
            {
                boolean withAppKey = request[0] == 0x02 && m_appLevelKey != null;
                m_transmitter.record(request[0] == 0x01 ? "ChallengeWithTxId" : "ChallengeWithAppKey");
                String id = m_transmitter.getTransmitterId();
                m_authenticationKey = withAppKey ? m_appLevelKey : "00" + id + "00" + id;
                byte[] phoneChallenge = Arrays.copyOfRange(request, 1, 9);
                m_ownChallenge = new byte[8];
                m_random.nextBytes(m_ownChallenge);
                ByteBuffer reply = ByteBuffer.allocate(17);
                reply.put((byte) 0x03).put(hash(m_authenticationKey, phoneChallenge)).put(m_ownChallenge);
                return authentication(reply.array());
            }
            case 0x04:
            {
                m_transmitter.record("HashFromDisplay");
                boolean accepted = m_ownChallenge != null
                        && Arrays.equals(hash(m_authenticationKey, m_ownChallenge), Arrays.copyOfRange(request, 1, 9));
                byte bonded = (byte) (m_transmitter.isBonded() ? 1 : 2);
                return authentication(new byte[] { 0x05, (byte) (accepted ? 1 : 2), bonded });
            }
            case 0x06:
                m_transmitter.record("KeepConnectionAlive");
                return authentication(new byte[] { (byte) 0xFF, 0x06, 0x01 });
            default:
                m_transmitter.record("Unknown authentication 0x" + Integer.toHexString(request[0] & 0xFF));
                return Collections.emptyList();
        }
    }

    private static byte[] hash(String key, byte[] challenge)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
            byte[] block = new byte[16];
            System.arraycopy(challenge, 0, block, 0, 8);
            System.arraycopy(challenge, 0, block, 8, 8);
            return Arrays.copyOf(cipher.doFinal(block), 8);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static List<Emission> authentication(byte[] value)
    {
        return Collections.singletonList(new Emission(TransmitterStandIn.AUTHENTICATION_CONTROL_POINT_UUID, value));
    }

    //
    // CGM control point
    //

    private List<Emission> onControlPointWrite(byte[] request)
    {
        byte opcode = request[0];
        // Requests without a CRC: disconnect, advertising configuration and the app-level key.
        switch (opcode)
        {
            case TransmitterRequests.OPCODE_DISCONNECT_REQUEST:
                m_transmitter.record("Disconnect");
                return Collections.emptyList();
            case TransmitterRequests.OPCODE_ADVERTISING_CONFIGURATION_REQUEST:
            {
                m_transmitter.record("AdvertisingConfig");
                ByteBuffer in = little(request);
                in.get();
                m_advertisingIntervalMs = in.getShort() & 0xFFFF;
                m_advertisingTimeoutSec = in.getShort() & 0xFFFF;
                m_transmitter.getCharacteristic(TransmitterStandIn.SYNCHRONIZATION_UUID).setValue(advertisingTiming());
                return control(new byte[] { TransmitterRequests.OPCODE_ADVERTISING_CONFIGURATION_RESPONSE, 0x07, 0x01 });
            }
            case TransmitterRequests.OPCODE_CHANGE_TO_NEW_APP_LEVEL_KEY:
                m_transmitter.record("AppLevelKey");
                m_appLevelKey = new String(request, 1, 16, StandardCharsets.US_ASCII);
                return control(new byte[] { TransmitterRequests.OPCODE_APP_LEVEL_KEY_ACCEPTED });
            default:
                break;
        }

        if (request.length < 3 || Crc16.calculate(ByteBuffer.wrap(request), request.length - 2)
                != (little(request).getShort(request.length - 2) & 0xFFFF))
        {
            m_transmitter.record("Bad CRC 0x" + Integer.toHexString(opcode & 0xFF));
            return Collections.emptyList();
        }

        switch (opcode)
        {
            case TransmitterRequests.OPCODE_TX_TIME_AND_SESSION_SIGNATURE_REQUEST:
                m_transmitter.record("TxTimeAndSessionSignature");
                return control(sessionStatus());
            case TransmitterRequests.OPCODE_TRANSMITTER_VERSION_REQUEST:
                m_transmitter.record("TransmitterVersion");
                return control(new TransmitterVersionResponseBuilder()
                        .setTransmitterStatusCode(STATUS_OK)
                        .setTransmitterVersion(TransmitterStandIn.TRANSMITTER_VERSION)
                        .setSoftwareNumber(TransmitterStandIn.SOFTWARE_NUMBER)
                        .setStorageTimeDays(30)
                        .setApiVersion((short) 3)
                        .setMaxRuntimeDays(112)
                        .setMaxStorageTimeDays(30)
                        .build().getRawBytes());
            case TransmitterRequests.OPCODE_FIRMWARE_VERSION_REQUEST:
                m_transmitter.record("FirmwareVersion");
                return control(new FirmwareVersionResponseBuilder()
                        .setTransmitterStatusCode(STATUS_OK)
                        .setCgmProcessorFirmwareVersion(TransmitterStandIn.CGM_PROCESSOR_FIRMWARE_VERSION)
                        .setBleRadioFirmwareVersion(TransmitterStandIn.BLE_RADIO_FIRMWARE_VERSION)
                        .setHardwareVersion((short) 3)
                        .setBleSoftDeviceVersion(TransmitterStandIn.BLE_SOFT_DEVICE_VERSION)
                        .setNordicAsicHwId(0x4B)
                        .build().getRawBytes());
            case TransmitterRequests.OPCODE_TRANSMITTER_VERSION_EXTENDED_REQUEST:
                m_transmitter.record("TransmitterVersionExtended");
                return control(new SessionInfoResponseBuilder()
                        .setTransmitterStatusCode(STATUS_OK)
                        .setSessionTimeDays(10)
                        .setBackfillEnabled()
                        .build().getRawBytes());
            case TransmitterRequests.OPCODE_START_SENSOR_SESSION_REQUEST:
                m_transmitter.record("StartSession");
                return control(startSession(request));
            case TransmitterRequests.OPCODE_STOP_SENSOR_SESSION_REQUEST:
                m_transmitter.record("StopSession");
                return control(stopSession(request));
            case TransmitterRequests.OPCODE_CALIBRATION_REQUEST:
                m_transmitter.record("Calibration");
                return control(withCrc(ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN)
                        .put(TransmitterRequests.OPCODE_CALIBRATION_RESPONSE).put(STATUS_OK)
                        .put((byte) (m_transmitter.getSessionStart() < 0 ? 0x0B : 0x00))));
            case TransmitterRequests.OPCODE_EGV_REQUEST:
                m_transmitter.record("Egv");
                return control(egv());
            case TransmitterRequests.OPCODE_PREDICTIVE_EGV_REQUEST:
                m_transmitter.record("PredictiveEgv");
                return control(predictiveEgv());
            case TransmitterRequests.OPCODE_CAL_BOUNDS_REQUEST:
                m_transmitter.record("CalBounds");
                return control(new CalBoundsResponseBuilder()
                        .setTransmitterStatusCode(STATUS_OK)
                        .setBgWeight((short) 1)
                        .setCalBoundError1(40)
                        .setCalBoundError0(20)
                        .setCalBoundMin(40)
                        .setCalBoundMax(400)
                        .setAutoCalibration(1)
                        .build().getRawBytes());
            case TransmitterRequests.OPCODE_DATA_STREAM_REQUEST:
                return dataStream(request);
            case TransmitterRequests.OPCODE_BATTERY_STATUS_REQUEST:
                m_transmitter.record("BatteryStatus");
                return control(withCrc(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                        .put(TransmitterRequests.OPCODE_BATTERY_STATUS_RESPONSE).put(STATUS_OK)
                        .putShort((short) TransmitterStandIn.STATIC_VOLTAGE).putShort((short) TransmitterStandIn.DYNAMIC_VOLTAGE)
                        .putShort((short) TransmitterStandIn.BATTERY_RESISTANCE).put((byte) TransmitterStandIn.RUN_TIME_DAYS).put((byte) TransmitterStandIn.TEMPERATURE)));
            default:
                m_transmitter.record("Unknown 0x" + Integer.toHexString(opcode & 0xFF));
                return Collections.emptyList();
        }
    }

    /**
     * Timing deltas, the 300-second operating interval, the advertising interval and timeout.
     */
    private byte[] advertisingTiming()
    {
        return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 512).putShort((short) 256).putInt(TransmitterStandIn.READING_INTERVAL_SECONDS)
                .putShort((short) m_advertisingIntervalMs).putShort((short) m_advertisingTimeoutSec)
                .array();
    }

    private byte[] sessionStatus()
    {
        return withCrc(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .put(TransmitterRequests.OPCODE_TX_TIME_AND_SESSION_SIGNATURE_RESPONSE).put(STATUS_OK)
                .putInt((int) m_transmitter.getTransmitterTime())
                .putInt((int) sessionSignature())
                .putInt(0));
    }

    private long sessionSignature()
    {
        long start = m_transmitter.getSessionStart();
        return start < 0 ? 0xFFFFFFFFL : start;
    }

    private byte[] startSession(byte[] request)
    {
        ByteBuffer in = little(request);
        in.get();
        long startTime = in.getInt() & 0xFFFFFFFFL;
        byte status;
        if (m_transmitter.getSessionStart() >= 0)
        {
            status = 2;                               // a session is already in progress
        }
        else
        {
            m_transmitter.startSession(startTime);
            status = (byte) (request.length == 17 ? 5 : 1);   // with a sensor code: auto-calibrated
        }
        return withCrc(ByteBuffer.allocate(17).order(ByteOrder.LITTLE_ENDIAN)
                .put(TransmitterRequests.OPCODE_START_SENSOR_SESSION_RESPONSE).put(STATUS_OK).put(status)
                .putInt((int) startTime).putInt((int) sessionSignature()).putInt((int) m_transmitter.getTransmitterTime()));
    }

    private byte[] stopSession(byte[] request)
    {
        ByteBuffer in = little(request);
        in.get();
        long stopTime = in.getInt() & 0xFFFFFFFFL;
        byte status = (byte) (m_transmitter.getSessionStart() >= 0 ? 1 : 2);
        m_transmitter.stopSession();
        return withCrc(ByteBuffer.allocate(17).order(ByteOrder.LITTLE_ENDIAN)
                .put(TransmitterRequests.OPCODE_STOP_SENSOR_SESSION_RESPONSE).put(STATUS_OK).put(status)
                .putInt((int) stopTime).putInt((int) sessionSignature()).putInt((int) m_transmitter.getTransmitterTime()));
    }

    private byte[] egv()
    {
        long time = m_transmitter.currentReadingTime();
        m_transmitter.servedSlot(m_transmitter.currentSlot());
        ByteBuffer out = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .put(TransmitterRequests.OPCODE_EGV_RESPONSE).put(STATUS_OK);
        if (time < 0)
        {
            out.putInt(0).putInt((int) m_transmitter.getTransmitterTime()).putShort((short) 0)
                    .put(ALGORITHM_STATE_SESSION_STOPPED).put(NO_RATE);
        }
        else
        {
            out.putInt((int) m_transmitter.sequenceNumberAt(time)).putInt((int) time)
                    .putShort((short) m_transmitter.readingAt(time)).put(ALGORITHM_STATE_IN_CALIBRATION).put(rateAt(time));
        }
        return withCrc(out);
    }

    private byte[] predictiveEgv()
    {
        long time = m_transmitter.currentReadingTime();
        m_transmitter.servedSlot(m_transmitter.currentSlot());
        PredictiveEgvResponseBuilder builder = new PredictiveEgvResponseBuilder().setTransmitterStatusCode(STATUS_OK);
        if (time < 0)
        {
            builder.setTransmitterTime(m_transmitter.getTransmitterTime())
                    .setAlgorithmState(ALGORITHM_STATE_SESSION_STOPPED).setRate(Double.NaN);
        }
        else
        {
            int value = m_transmitter.readingAt(time);
            builder.setSequenceNumber(m_transmitter.sequenceNumberAt(time)).setTransmitterTime(time)
                    .setEgv(value).setPredictedEgv(value).setAlgorithmState(ALGORITHM_STATE_IN_CALIBRATION)
                    .setRate(rateAt(time) / 10.0);
        }
        return builder.build().getRawBytes();
    }

    /**
     * The change from the reading before, in tenths of mg/dL per minute, or "no rate".
     */
    private byte rateAt(long time)
    {
        int previous = m_transmitter.readingAt(time - TransmitterStandIn.READING_INTERVAL_SECONDS);
        if (previous < 0)
        {
            return NO_RATE;
        }
        return (byte) ((m_transmitter.readingAt(time) - previous) * 10 / 5);
    }

    /**
     * A data stream: its packets on Exchange, then the stream response on the control point. Only
     * the glucose backfill stream carries data; the diagnostic and motion streams come back empty.
     */
    private List<Emission> dataStream(byte[] request)
    {
        ByteBuffer in = little(request);
        in.get();
        byte type = in.get();
        in.get();
        in.get();
        long start = in.getInt() & 0xFFFFFFFFL;
        long end = in.getInt() & 0xFFFFFFFFL;
        m_transmitter.record(type == 0x05 ? "EgvBackfill" : "DataStream 0x" + Integer.toHexString(type));

        ByteBuffer data = ByteBuffer.allocate(4 + 8 * 300).order(ByteOrder.LITTLE_ENDIAN);
        if (type == 0x05)
        {
            boolean first = true;
            for (long time = start; time <= end; time++)
            {
                int value = m_transmitter.readingAt(time);
                if (value < 0)
                {
                    continue;
                }
                if (first)
                {
                    data.putInt((int) m_transmitter.sequenceNumberAt(time));
                    first = false;
                }
                data.putInt((int) time).putShort((short) value).put(ALGORITHM_STATE_IN_CALIBRATION).put(rateAt(time));
                if (data.remaining() < 8)
                {
                    break;
                }
            }
        }
        byte[] bytes = Arrays.copyOf(data.array(), data.position());

        List<Emission> out = new ArrayList<>();
        m_streamId = m_streamId % 3 + 1;
        int crc = 0;
        int packetNumber = 1;
        for (int offset = 0; offset < bytes.length; offset += PACKET_DATA_SIZE, packetNumber++)
        {
            int length = Math.min(PACKET_DATA_SIZE, bytes.length - offset);
            ByteBuffer packet = ByteBuffer.allocate(2 + length).order(ByteOrder.LITTLE_ENDIAN);
            packet.putShort((short) ((m_streamId << 14) | packetNumber)).put(bytes, offset, length);
            crc = Crc16.calculate(packet, packet.capacity(), crc);
            out.add(new Emission(TransmitterStandIn.EXCHANGE_UUID, packet.array()));
        }
        out.add(new Emission(TransmitterStandIn.CGM_CONTROL_POINT_UUID, withCrc(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
                .put(TransmitterRequests.OPCODE_DATA_STREAM_RESPONSE).put(STATUS_OK).put((byte) 0x01).put((byte) m_streamId)
                .putInt((int) start).putInt((int) end).putInt(bytes.length).putShort((short) crc))));
        return out;
    }

    private static List<Emission> control(byte[] value)
    {
        return Collections.singletonList(new Emission(TransmitterStandIn.CGM_CONTROL_POINT_UUID, value));
    }

    /**
     * Closes a message with the CRC over everything before its last two bytes.
     */
    private static byte[] withCrc(ByteBuffer message)
    {
        int length = message.capacity() - 2;
        message.putShort(length, (short) Crc16.calculate(message, length));
        return message.array();
    }

    private static ByteBuffer little(byte[] bytes)
    {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
