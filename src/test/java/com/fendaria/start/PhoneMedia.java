package com.fendaria.start;

import android.media.MediaMetadataRetriever;

import com.fendaria.cgm.activities.BuildConfig;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's media framework's part in the app's alert sounds, for the start command and the
 * tests: on a phone MediaMetadataRetriever reads a sound's duration from its file and MediaPlayer
 * plays it, where Robolectric's shadows know only what they are told (the retriever answers null,
 * the player refuses the data source). Here each WAV sound of the app's package (res/raw of the
 * resources Robolectric loads, named by its test_config.properties) is made known to both shadows
 * under the URI the app plays it by, android.resource://package/raw/name, with its real duration
 * from its WAV header. A sound the player is handed by file descriptor (openRawResourceFd) is
 * read there, as the phone's media framework reads it, and made known with its duration too.
 * Robolectric forgets them after each test, so this runs before each.
 */
public final class PhoneMedia
{
    private static final Pattern RAW_WAV = Pattern.compile("res/raw/(\\w+)\\.wav");

    private PhoneMedia()
    {
    }

    public static void install() throws IOException
    {
        Properties config = new Properties();
        try (InputStream in = PhoneMedia.class.getResourceAsStream("/com/android/tools/test_config.properties"))
        {
            config.load(in);
        }
        DataSource.setFileDescriptorTransform(PhoneMedia::openedByFileDescriptor);
        try (ZipFile resources = new ZipFile(config.getProperty("android_resource_apk")))
        {
            for (ZipEntry entry : Collections.list(resources.entries()))
            {
                Matcher sound = RAW_WAV.matcher(entry.getName());
                if (sound.matches())
                {
                    byte[] wav = new byte[(int) entry.getSize()];
                    try (DataInputStream in = new DataInputStream(resources.getInputStream(entry)))
                    {
                        in.readFully(wav);
                    }
                    int duration = durationMs(wav);
                    DataSource source = DataSource.toDataSource("android.resource://" + BuildConfig.APPLICATION_ID + "/raw/" + sound.group(1));
                    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, Integer.toString(duration));
                    ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(duration, 0));
                }
            }
        }
    }

    /**
     * Names the sound at the descriptor's offset for the player's shadow and, when it is a WAV
     * file, makes it known with the duration its header gives. The descriptor stays open: the app
     * closes it.
     */
    private static String openedByFileDescriptor(FileDescriptor fd, long offset)
    {
        String name = "fd " + fd + " at " + offset;
        try
        {
            FileChannel file = new FileInputStream(fd).getChannel();
            ByteBuffer riff = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            file.read(riff, offset);
            if (riff.getInt(0) == 0x46464952) // "RIFF"
            {
                ByteBuffer wav = ByteBuffer.allocate(8 + riff.getInt(4));
                while (wav.hasRemaining() && file.read(wav, offset + wav.position()) > 0)
                {
                    // until the whole RIFF chunk is in
                }
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name), new ShadowMediaPlayer.MediaInfo(durationMs(wav.array()), 0));
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return name;
    }

    /** A WAV file's length in ms: the size of its data chunk over the byte rate of its fmt chunk. */
    private static int durationMs(byte[] wav)
    {
        ByteBuffer riff = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int byteRate = 0;
        // chunks follow the 12-byte RIFF header: id, size, body padded to an even length
        for (int chunk = 12; chunk + 8 <= wav.length; chunk += 8 + ((riff.getInt(chunk + 4) + 1) & ~1))
        {
            String id = new String(wav, chunk, 4, StandardCharsets.US_ASCII);
            if (id.equals("fmt "))
            {
                byteRate = riff.getInt(chunk + 16);
            }
            else if (id.equals("data"))
            {
                return (int) (riff.getInt(chunk + 4) * 1000L / byteRate);
            }
        }
        throw new IllegalArgumentException("a WAV file without a data chunk");
    }
}
