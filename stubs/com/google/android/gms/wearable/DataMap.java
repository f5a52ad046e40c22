/*
 * Stand-in for Google Play services' DataMap (the host part of Play services is not on these
 * machines): the keyed values of a data item. The app stores strings only, so that is all it
 * holds; toByteArray/fromByteArray give a data item's bytes and read them back.
 */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataMap
{
    private final Map<String, String> m_values = new LinkedHashMap<>();

    public void putString(String key, String value)
    {
        m_values.put(key, value);
    }

    public String getString(String key)
    {
        return m_values.get(key);
    }

    /**
     * A count, then each key and value as modified UTF-8 (a null value as a false flag).
     */
    public byte[] toByteArray()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes))
        {
            out.writeInt(m_values.size());
            for (Map.Entry<String, String> entry : m_values.entrySet())
            {
                out.writeUTF(entry.getKey());
                out.writeBoolean(entry.getValue() != null);
                if (entry.getValue() != null)
                {
                    writeLongUtf(out, entry.getValue());
                }
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] data)
    {
        DataMap dataMap = new DataMap();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data)))
        {
            int count = in.readInt();
            for (int i = 0; i < count; i++)
            {
                String key = in.readUTF();
                dataMap.putString(key, in.readBoolean() ? readLongUtf(in) : null);
            }
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Not the bytes of a DataMap", e);
        }
        return dataMap;
    }

    /**
     * writeUTF takes at most 64 KB, and the app's JSON payloads can be longer: a length, then UTF-8.
     */
    private static void writeLongUtf(DataOutputStream out, String value) throws IOException
    {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(utf8.length);
        out.write(utf8);
    }

    private static String readLongUtf(DataInputStream in) throws IOException
    {
        byte[] utf8 = new byte[in.readInt()];
        in.readFully(utf8);
        return new String(utf8, StandardCharsets.UTF_8);
    }
}
