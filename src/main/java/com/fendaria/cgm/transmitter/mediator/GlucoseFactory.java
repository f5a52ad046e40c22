/*
 * Turns transmitter glucose data into Glucose records through three entry points: a live EGV
 * response, a predictive EGV response and a backfill byte stream. All three call
 * Glucose.createWithTxData with the same argument order, map the reading's transmitter time onto
 * the phone clock with the connection's syncTime, and decode the algorithm state with
 * toAlgorithmState. They differ only in where the predicted value comes from and in the last flag,
 * which is true only for backfilled records. The class holds no state, so calls do not depend on
 * each other or on their order.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.cgm.model.enums.AlgorithmState;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.time.TransmitterTime;
import com.fendaria.cgm.time.TransmitterTimeMapping;
import com.fendaria.cgm.tx.message.EgvResponse;
import com.fendaria.cgm.tx.message.GlucoseReading;
import com.fendaria.cgm.tx.message.HistoryRecordIterator;
import com.fendaria.cgm.tx.message.PredictiveEgvResponse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Builds glucose records from the readings a transmitter sends. Each reading's transmitter time is
 * placed on the phone clock through the connection's time mapping.
 */
public final class GlucoseFactory
{
    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private GlucoseFactory()
    {
    }

    /**
     * A plain EGV response carries no predicted value, so the record gets PredictedEgvUnavailable.
     */
    public static Glucose createWithEgvResponse(TransmitterId transmitterId,
                                                TransmitterTimeMapping syncTime,
                                                TransmitterTime sessionSignature,
                                                EgvResponse response)
    {
        // The arguments are, in order: sequence number, state, EGV, predicted EGV, rate, mapped
        // time, transmitter id, session signature and a flag that is false for live readings.
        return Glucose.createWithTxData(
                response.getSequenceNumber(),
                toAlgorithmState(response.getAlgorithmState()),
                response.getEgv(),
                SpecialGlucoseValues.PredictedEgvUnavailable.getValue(),
                response.getRate(),
                TransmitterTimeMapping.create(syncTime, new TransmitterTime(response.getTransmitterTime())),
                transmitterId,
                sessionSignature,
                false);
    }

    /**
     * This matches createWithEgvResponse except that it takes the predicted value from the
     * response. TransmitterFeatures.isPredictiveEgvSupported reports whether the transmitter's
     * flags advertise this kind of response.
     */
    public static Glucose createWithPredictiveEgvResponse(TransmitterId transmitterId,
                                                          TransmitterTimeMapping syncTime,
                                                          TransmitterTime sessionSignature,
                                                          PredictiveEgvResponse response)
    {
        return Glucose.createWithTxData(
                response.getSequenceNumber(),
                toAlgorithmState(response.getAlgorithmState()),
                response.getEgv(),
                response.getPredictedEgv(),
                response.getRate(),
                TransmitterTimeMapping.create(syncTime, new TransmitterTime(response.getTransmitterTime())),
                transmitterId,
                sessionSignature,
                false);
    }

    /**
     * One backfilled record per reading in the stream, in stream order. A null stream, as left by a
     * connection that skipped backfill, gives an empty list.
     */
    public static ArrayList<Glucose> createWithBackfillStream(TransmitterId transmitterId,
                                                              TransmitterTimeMapping syncTime,
                                                              TransmitterTime sessionSignature,
                                                              PacketAssembler stream)
    {
        // A new list is made on every call, so the caller owns it and may change it.
        ArrayList<Glucose> records = new ArrayList<>();
        if (stream == null)
        {
            return records;
        }

        // The assembled packets are read as one little-endian buffer. For example, the byte pair
        // 0x2C 0x01 read as a 16-bit value is 300.
        ByteBuffer buffer = ByteBuffer.wrap(stream.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // The iterator walks the buffer and splits it into individual readings.
        HistoryRecordIterator readings = new HistoryRecordIterator(buffer);
        while (readings.hasNext())
        {
            // Every reading from one stream is mapped with the same syncTime and sessionSignature,
            // so records from one connection share one clock mapping.
            GlucoseReading reading = readings.next();
            records.add(Glucose.createWithTxData(
                    reading.getSequenceNumber(),
                    toAlgorithmState(reading.getAlgorithmState()),
                    reading.getEgv(),
                    SpecialGlucoseValues.PredictedEgvUnavailable.getValue(),
                    reading.getRate(),
                    TransmitterTimeMapping.create(syncTime, new TransmitterTime(reading.getTransmitterTime())),
                    transmitterId,
                    sessionSignature,
                    true));
        }
        // The list is empty when the stream holds no complete reading.
        return records;
    }

    /**
     * All three builders call this, so each path turns the same raw byte into the same
     * AlgorithmState.
     */
    private static AlgorithmState toAlgorithmState(byte state)
    {
        // The state is an unsigned byte: 0x81 is 129, not -127.
        return AlgorithmState.valueOf(state & 0xFF);
    }
}
