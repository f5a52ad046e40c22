/*
 * Reassembles one multi-packet data stream from a series of notification packets into a single
 * byte array, checking their order and keeping a running CRC. Each packet starts with a two-byte
 * little-endian header: the top 2 bits give a stream ID and the lower 14 bits a packet number.
 * append checks both fields against what it has already seen, strips the header and buffers the
 * rest. The first packet fixes the stream ID, and numbering must run consecutively from 1. Once
 * all packets are in, a caller can compare getStreamId and getStreamCrc with the sender's final
 * report.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.g6.region3.mmol.R;
import com.fendaria.cgm.tx.message.Crc16;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketAssembler
{
    /**
     * Sentinel for a stream ID not yet learned. Real IDs come from two bits and so range from 0 to
     * 3, which means -1 never collides with one.
     */
    private static final int UNKNOWN = -1;
    /**
     * The low 14 bits of the header hold the packet number, giving numbers 0 to 16383 before the
     * count wraps.
     */
    private static final int PACKET_NUMBER_MASK = 0x3FFF;

    // Color resource ids
    public static final int abc_background_cache_hint_selector_material_dark = R.color.abc_background_cache_hint_selector_material_dark;
    public static final int abc_background_cache_hint_selector_material_light = R.color.abc_background_cache_hint_selector_material_light;
    public static final int abc_color_highlight_material = R.color.abc_color_highlight_material;
    public static final int abc_input_method_navigation_guard = R.color.abc_input_method_navigation_guard;
    public static final int abc_primary_text_disable_only_material_dark = R.color.abc_primary_text_disable_only_material_dark;
    public static final int abc_primary_text_disable_only_material_light = R.color.abc_primary_text_disable_only_material_light;
    public static final int abc_primary_text_material_dark = R.color.abc_primary_text_material_dark;
    public static final int abc_primary_text_material_light = R.color.abc_primary_text_material_light;
    public static final int abc_search_url_text = R.color.abc_search_url_text;
    public static final int abc_search_url_text_normal = R.color.abc_search_url_text_normal;
    public static final int abc_search_url_text_pressed = R.color.abc_search_url_text_pressed;
    public static final int abc_search_url_text_selected = R.color.abc_search_url_text_selected;
    public static final int abc_secondary_text_material_dark = R.color.abc_secondary_text_material_dark;
    public static final int abc_secondary_text_material_light = R.color.abc_secondary_text_material_light;
    public static final int accent_material_dark = R.color.accent_material_dark;
    public static final int accent_material_light = R.color.accent_material_light;
    public static final int alert_line_text_high = R.color.alert_line_text_high;
    public static final int alert_line_text_low = R.color.alert_line_text_low;
    public static final int background_floating_material_dark = R.color.background_floating_material_dark;
    public static final int background_floating_material_light = R.color.background_floating_material_light;
    public static final int background_material_dark = R.color.background_material_dark;
    public static final int background_material_light = R.color.background_material_light;
    public static final int bright_foreground_disabled_material_dark = R.color.bright_foreground_disabled_material_dark;
    public static final int bright_foreground_disabled_material_light = R.color.bright_foreground_disabled_material_light;
    public static final int bright_foreground_inverse_material_dark = R.color.bright_foreground_inverse_material_dark;
    public static final int bright_foreground_inverse_material_light = R.color.bright_foreground_inverse_material_light;
    public static final int bright_foreground_material_dark = R.color.bright_foreground_material_dark;
    public static final int bright_foreground_material_light = R.color.bright_foreground_material_light;
    public static final int button_material_dark = R.color.button_material_dark;
    public static final int button_material_light = R.color.button_material_light;
    public static final int dim_foreground_disabled_material_dark = R.color.dim_foreground_disabled_material_dark;
    public static final int dim_foreground_disabled_material_light = R.color.dim_foreground_disabled_material_light;
    public static final int dim_foreground_material_dark = R.color.dim_foreground_material_dark;
    public static final int dim_foreground_material_light = R.color.dim_foreground_material_light;
    public static final int foreground_material_dark = R.color.foreground_material_dark;
    public static final int foreground_material_light = R.color.foreground_material_light;
    public static final int friday_line = R.color.friday_line;
    public static final int high_range_dot = R.color.high_range_dot;
    public static final int highlighted_text_material_dark = R.color.highlighted_text_material_dark;
    public static final int highlighted_text_material_light = R.color.highlighted_text_material_light;
    public static final int low_range_dot = R.color.low_range_dot;
    public static final int material_blue_grey_800 = R.color.material_blue_grey_800;
    public static final int material_blue_grey_900 = R.color.material_blue_grey_900;
    public static final int material_blue_grey_950 = R.color.material_blue_grey_950;
    public static final int material_deep_teal_200 = R.color.material_deep_teal_200;
    public static final int material_deep_teal_500 = R.color.material_deep_teal_500;
    public static final int material_grey_100 = R.color.material_grey_100;
    public static final int material_grey_300 = R.color.material_grey_300;
    public static final int material_grey_50 = R.color.material_grey_50;
    public static final int material_grey_600 = R.color.material_grey_600;
    public static final int material_grey_800 = R.color.material_grey_800;
    public static final int material_grey_850 = R.color.material_grey_850;
    public static final int material_grey_900 = R.color.material_grey_900;
    public static final int monday_line = R.color.monday_line;
    public static final int primary_dark_material_dark = R.color.primary_dark_material_dark;
    public static final int primary_dark_material_light = R.color.primary_dark_material_light;
    public static final int primary_material_dark = R.color.primary_material_dark;
    public static final int primary_material_light = R.color.primary_material_light;
    public static final int primary_text_default_material_dark = R.color.primary_text_default_material_dark;
    public static final int primary_text_default_material_light = R.color.primary_text_default_material_light;
    public static final int primary_text_disabled_material_dark = R.color.primary_text_disabled_material_dark;
    public static final int primary_text_disabled_material_light = R.color.primary_text_disabled_material_light;
    public static final int ripple_material_dark = R.color.ripple_material_dark;
    public static final int ripple_material_light = R.color.ripple_material_light;
    public static final int saturday_line = R.color.saturday_line;
    public static final int secondary_text_default_material_dark = R.color.secondary_text_default_material_dark;
    public static final int secondary_text_default_material_light = R.color.secondary_text_default_material_light;
    public static final int secondary_text_disabled_material_dark = R.color.secondary_text_disabled_material_dark;
    public static final int secondary_text_disabled_material_light = R.color.secondary_text_disabled_material_light;
    public static final int sunday_line = R.color.sunday_line;
    public static final int switch_thumb_disabled_material_dark = R.color.switch_thumb_disabled_material_dark;
    public static final int switch_thumb_disabled_material_light = R.color.switch_thumb_disabled_material_light;
    public static final int switch_thumb_material_dark = R.color.switch_thumb_material_dark;
    public static final int switch_thumb_material_light = R.color.switch_thumb_material_light;
    public static final int switch_thumb_normal_material_dark = R.color.switch_thumb_normal_material_dark;
    public static final int switch_thumb_normal_material_light = R.color.switch_thumb_normal_material_light;
    public static final int target_range_dot = R.color.target_range_dot;
    public static final int thursday_line = R.color.thursday_line;
    public static final int trend_graph_axis_color = R.color.trend_graph_axis_color;
    public static final int trend_graph_egv_dot_high = R.color.trend_graph_egv_dot_high;
    public static final int trend_graph_egv_dot_in_range = R.color.trend_graph_egv_dot_in_range;
    public static final int trend_graph_egv_dot_low = R.color.trend_graph_egv_dot_low;
    public static final int trend_graph_high = R.color.trend_graph_high;
    public static final int trend_graph_high_line_recolor = R.color.trend_graph_high_line_recolor;
    public static final int trend_graph_high_shading = R.color.trend_graph_high_shading;
    public static final int trend_graph_in_range = R.color.trend_graph_in_range;
    public static final int trend_graph_lighter_gray = R.color.trend_graph_lighter_gray;
    public static final int trend_graph_low = R.color.trend_graph_low;
    public static final int trend_graph_low_line_recolor = R.color.trend_graph_low_line_recolor;
    public static final int trend_graph_low_shading = R.color.trend_graph_low_shading;
    public static final int trend_graph_no_threshold = R.color.trend_graph_no_threshold;
    public static final int trend_graph_text_color = R.color.trend_graph_text_color;
    public static final int trend_graph_white = R.color.trend_graph_white;
    public static final int tuesday_line = R.color.tuesday_line;
    public static final int wednesday_line = R.color.wednesday_line;
    public static final int week_in_range = R.color.week_in_range;

    /**
     * Holds only packet payloads, with each two-byte header removed, in the order the packets were
     * accepted.
     */
    private ByteArrayOutputStream m_stream;

    /**
     * Stream ID taken from the top two header bits, shared by every packet of one stream.
     */
    private byte m_streamId;
    /**
     * Number of the last accepted packet. Starting at 0 means the first packet must be numbered 1.
     */
    private int m_lastPacketNumber;
    /**
     * Running CRC over every accepted packet, header bytes included, seeded with 0 and carried
     * from one packet to the next.
     */
    private int m_streamCrc;


    /**
     * initialCapacity only sizes the internal buffer at first, since the buffer grows as payloads
     * are written.
     */
    public PacketAssembler(int initialCapacity)
    {
        m_streamId = UNKNOWN;
        m_lastPacketNumber = 0;
        m_streamCrc = 0;
        m_stream = new ByteArrayOutputStream(initialCapacity);
    }

    public PacketAssembler()
    {
    }

    /**
     * Validates one packet and, only if it passes, adds its payload and folds it into the CRC. A
     * rejected packet therefore leaves the buffer, the last number and the CRC unchanged, although
     * the very first packet still fixes the stream ID before its number is checked. A packet
     * shorter than two bytes fails at the header read with an IndexOutOfBoundsException rather
     * than a PacketSequenceException.
     */
    public final void append(byte[] packet) throws PacketSequenceException
    {
        // Little-endian order means the second byte carries the high bits, so bytes 0x01 0x40 read
        // as 0x4001, which is stream 1, packet 1.
        ByteBuffer buffer = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);

        // The first two bytes hold the stream ID (upper 2 bits) and the packet number (lower 14 bits)
        short sequenceBytes = buffer.getShort(0);
        byte streamId = getStreamId(sequenceBytes);
        int packetNumber = getPacketNumber(sequenceBytes);

        // Only the first packet sets the stream ID. The ID is then checked against itself, so the
        // mismatch check can fail only for later packets.
        if (m_streamId == UNKNOWN)
        {
            m_streamId = streamId;
        }

        {
            if (m_streamId != streamId)
            {
                // A later packet carrying a different stream ID is rejected rather than mixed into
                // this stream.
                PacketSequenceException exception = new PacketSequenceException(this, "Mismatched stream ID: expected: " + m_streamId
                        + " actual=" + streamId);
                throw exception;
            }
            // After packet 5, only 6 is accepted, and a repeat of 5 or a jump to 7 throws. After
            // 16383 the next number must be 0.
            int expectedPacketNumber = getNextPacketNumber(m_lastPacketNumber);
            if (packetNumber != expectedPacketNumber)
            {
                PacketSequenceException exception = new PacketSequenceException(this, "Missing packet number: expected: " + expectedPacketNumber
                        + " actual=" + packetNumber);
                throw exception;
            }
        }

        // write each packet data into the stream
        m_stream.write(packet, 2, packet.length - 2);

        m_lastPacketNumber = packetNumber;
        // The whole packet, header included, goes into the CRC, with the previous CRC passed in as
        // the starting value.
        m_streamCrc = Crc16.calculate(buffer, packet.length, m_streamCrc);
    }

    public final byte[] toByteArray()
    {
        // Returns a fresh copy of the payload bytes gathered so far, so later appends do not
        // change an array already returned.
        byte[] array = m_stream.toByteArray();
        return array;
    }

    /**
     * Stays -1 until the first packet arrives, then holds the ID from that packet.
     */
    public final byte getStreamId()
    {
        return m_streamId;
    }

    /**
     * Covers only the packets accepted so far, and is 0 before any packet.
     */
    public final int getStreamCrc()
    {
        return m_streamCrc;
    }

    private int getNextPacketNumber(int lastPacketNumber)
    {
        // Numbers count up to 0x3FFF and then wrap to 0, matching the 14-bit field.
        if (lastPacketNumber < PACKET_NUMBER_MASK)
        {
            return lastPacketNumber + 1;
        }
        else
        {
            return 0;
        }
    }

    private int getPacketNumber(short sequenceBytes)
    {
        // Widening the short sign-extends it, but the mask drops the extra bits. Header 0xC003
        // reads as the short -16381 and still yields packet 3.
        int packetNumber = ((int)sequenceBytes) & PACKET_NUMBER_MASK;
        return packetNumber;
    }

    private byte getStreamId(short sequenceBytes)
    {
        // The arithmetic shift copies the sign bit, so the & 0x03 is needed to keep just two bits.
        // For 0xC003 the shift gives -1, which masks to stream 3.
        byte streamId = (byte)((sequenceBytes >> 14) & 0x03);
        return streamId;
    }
}
