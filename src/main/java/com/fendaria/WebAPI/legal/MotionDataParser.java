/*
 * Turns a transmitter packet into a list of MotionDataRecord objects.
 * motionDataRecordsFromDataStream wraps the packet bytes in one little-endian ByteBuffer and reads
 * a 4-byte header. It then hands that same buffer to motionDataRecordFromByteBuffer once per
 * 13-byte record, and each read advances the shared position. The getUInt helpers copy 1, 2 or 4
 * bytes into a zeroed wider array so that the values come out unsigned.
 */
package com.fendaria.WebAPI.legal;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.MotionDataRecord;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.transmitter.mediator.PacketAssembler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class MotionDataParser {
    /**
     * Bytes per record: a 4-byte capture time, 2-byte step count, 1-byte error code and three
     * 2-byte activity counts, so 4+2+1+2+2+2 = 13.
     */
    private static final int MOTION_DATA_RECORD_SIZE = 13;

    private String Action;
    private String Tag;
    private String CountryCode;
    private String AppNumber;
    private String AppVersion;
    private String LanguageCode;

    /**
     * Sets Action to a fixed phrase and Tag to empty, and stores the four given strings as passed.
     */
    public MotionDataParser(String countryCode, String appNumber, String appVersion, String languageCode)
    {
        this.Action = "Implicit Auto Accept";
        this.Tag = "";
        this.CountryCode = countryCode;
        this.AppNumber = appNumber;
        this.AppVersion = appVersion;
        this.LanguageCode = languageCode;
    }

    private MotionDataParser() {}

    /**
     * Returns an empty list, never null, when the packet is null or holds no bytes. The
     * transmitter serial number, transmitter time and timestamp are copied into every record
     * built.
     */
    public static List<MotionDataRecord> motionDataRecordsFromDataStream(final String txSN, final TransmitterTime transmitterTime, final PacketAssembler packet, long timeStamp)
    {
        Log2.verbose("TransmitterBLE", "motionDataRecordsFromDataStream()");

        List<MotionDataRecord> MotionRecords = new ArrayList<>();

        if (packet == null) {
            Log2.verbose("TransmitterBLE", "MotionData byteBuffer empty ");
            return MotionRecords;
        }

        final ByteBuffer buffer = ByteBuffer.wrap(packet.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);

        // The capacity equals the packet length, because the whole array is wrapped.
        final int ledCount = buffer.capacity();
        if (ledCount == 0) {
            Log2.verbose("TransmitterBLE", "MotionData byteBuffer empty ");
            return MotionRecords;
        }

        // Skip the 4-byte header before the records
        final long motionSequence = MotionDataParser.getUInt32(buffer);
        // Whole records only, for example a 30-byte packet gives (30-4)/13 = 2 records and a
        // 20-byte packet gives 1, leaving 3 trailing bytes unread. A packet of 1 to 3 bytes makes
        // the header read above throw BufferUnderflowException.
        final int motionRecordCount = (buffer.capacity() - 4) / MotionDataParser.MOTION_DATA_RECORD_SIZE;
        for (int i = 0; i < motionRecordCount; ++i) {
            MotionRecords.add(motionDataRecordFromByteBuffer(txSN, transmitterTime, buffer, timeStamp));
        }

        return MotionRecords;
    }

    /**
     * The read order must match the record layout on the wire, because each helper consumes bytes
     * from the buffer's current position.
     */
    private static MotionDataRecord motionDataRecordFromByteBuffer(final String txSN, final TransmitterTime transmitterTime, final ByteBuffer buffer, long timeStamp)
    {
        final long timeOfCapture = MotionDataParser.getUInt32(buffer);
        final int stepCount = MotionDataParser.getUInt16(buffer);
        final short errCode = MotionDataParser.getUInt8(buffer);
        final int noActivity = MotionDataParser.getUInt16(buffer);
        final int lowActivity = MotionDataParser.getUInt16(buffer);
        final int highActivity = MotionDataParser.getUInt16(buffer);

        MotionDataRecord dataRecord = new MotionDataRecord("TxMotionRecord", txSN, timeOfCapture, stepCount, errCode, noActivity, lowActivity, highActivity, transmitterTime, timeStamp);

        return dataRecord;
    }

    /**
     * Copies four bytes into the low end of a zeroed 8-byte array and reads it as a little-endian
     * long, so the upper bytes stay zero. For example, FF FF FF FF gives 4294967295 rather than
     * -1.
     */
    private static long getUInt32(final ByteBuffer buffer)
    {
        final int position = buffer.position();
        final byte[] longData = new byte[8];
        buffer.get(longData, 0, 4);
        ((Buffer) buffer).position(position + 4);
        return ByteBuffer.wrap(longData).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    /**
     * Reads two bytes into a zeroed 4-byte array as a little-endian int, so FF FF gives 65535.
     */
    private static int getUInt16(final ByteBuffer buffer)
    {
        final int position = buffer.position();
        final byte[] dataBuffer = new byte[4];
        buffer.get(dataBuffer, 0, 2);
        ((Buffer) buffer).position(position + 2);
        return ByteBuffer.wrap(dataBuffer).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Reads one byte into a zeroed 2-byte array as a little-endian short, so 0xFF gives 255 rather
     * than -1.
     */
    private static short getUInt8(final ByteBuffer buffer)
    {
        final int position = buffer.position();
        final byte[] dataBuffer = new byte[2];
        buffer.get(dataBuffer, 0, 1);
        ((Buffer) buffer).position(position + 1);
        return ByteBuffer.wrap(dataBuffer).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    /**
     * Writes every decoded field of one record to the verbose log under the TransmitterBLE tag.
     */
    private static void logMotionDataRecord(final MotionDataRecord dataRecord)
    {
        Log2.verbose("TransmitterBLE", "MotionDataRecord: "
                + " motionTime: " + dataRecord.getMotionTime()
                + " stepCount: " + dataRecord.getStepCount()
                + " errCode: " + dataRecord.getErrorCode()
                + " noActivity: " + dataRecord.getNoActivity()
                + " lowActivity: " + dataRecord.getLowActivity()
                + " highActivity: " + dataRecord.getHighActivity());
    }
}
