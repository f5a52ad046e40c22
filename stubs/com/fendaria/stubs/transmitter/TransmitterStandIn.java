// Stand-in for the CGM transmitter, the Bluetooth LE device these machines lack. It is started by
// the host side (tests, the start command), never by the app. See stubs/README.md.
package com.fendaria.stubs.transmitter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A transmitter as the app's connection steps expect one: it advertises under the name and
 * service UUID of the app's scan filter, offers the CGM service with its four characteristics,
 * and answers what the phone writes in the message formats of com.fendaria.cgm.tx.message (see
 * {@link StandInProtocol}). It holds a small state that a run sets: its transmitter id, when it
 * was activated, its sensor session and a series of glucose readings, one every five minutes.
 * <p>
 * Its clock is the host's clock (System.currentTimeMillis) moved on by {@link #advanceClock}, so a
 * run lets time pass between connections without waiting (moving the phone's clock alike, e.g.
 * through the app's TimeBase offset). It advertises while it holds a reading it has not yet
 * handed out in a glucose answer, as a transmitter wakes for each new reading.
 * <p>
 * The radio side runs on a thread of its own ("transmitter radio"), as the phone's Bluetooth stack
 * delivers GATT callbacks on a thread of its own: see {@link #link}. Whoever plays the phone's
 * Bluetooth stack (Robolectric's shadows and the host code that wires them) hands the stand-in
 * the phone's scans and GATT connections.
 */
public final class TransmitterStandIn implements Closeable
{
    // The UUIDs the app's com.fendaria.cgm.transmitter.mediator.BleConstants holds (placeholders of
    // the tree); the app finds and talks to the stand-in only through these.
    public static final UUID ADVERTISED_UUID = UUID.fromString("0000fe00-0000-1000-8000-00805f9b34fb");
    public static final UUID CGM_SERVICE_UUID = UUID.fromString("8fa40001-9a6e-4c53-b5d3-2f6d1e3c7a10");
    public static final UUID AUTHENTICATION_CONTROL_POINT_UUID = UUID.fromString("8fa40002-9a6e-4c53-b5d3-2f6d1e3c7a10");
    public static final UUID CGM_CONTROL_POINT_UUID = UUID.fromString("8fa40003-9a6e-4c53-b5d3-2f6d1e3c7a10");
    public static final UUID SYNCHRONIZATION_UUID = UUID.fromString("8fa40004-9a6e-4c53-b5d3-2f6d1e3c7a10");
    public static final UUID EXCHANGE_UUID = UUID.fromString("8fa40005-9a6e-4c53-b5d3-2f6d1e3c7a10");
    static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The advertised name is this prefix and the last two characters of the transmitter id.
     */
    public static final String NAME_PREFIX = "Fendaria";
    public static final int READING_INTERVAL_SECONDS = 300;

    // What it reports of itself.
    public static final String TRANSMITTER_VERSION = "1.6.5.25";
    public static final String SOFTWARE_NUMBER = "SW11163";
    public static final String CGM_PROCESSOR_FIRMWARE_VERSION = "1.6.13.99";
    public static final String BLE_RADIO_FIRMWARE_VERSION = "2.18.2.88";
    public static final String BLE_SOFT_DEVICE_VERSION = "8.4.1";
    public static final int STATIC_VOLTAGE = 305;
    public static final int DYNAMIC_VOLTAGE = 296;
    public static final int BATTERY_RESISTANCE = 910;
    public static final int RUN_TIME_DAYS = 44;
    public static final int TEMPERATURE = 34;


    private final Context m_context;
    private final StandInProtocol m_protocol;
    private final BluetoothGattService m_service;
    private final ScheduledExecutorService m_radio;
    private final List<StandInLink> m_links = new CopyOnWriteArrayList<>();
    private final List<String> m_requests = new CopyOnWriteArrayList<>();

    private String m_transmitterId;
    private final long m_activatedOnMillis;
    private long m_clockOffsetMillis = 0L;
    private long m_sessionStart = -1L;
    private long m_firstReadingTime;
    private int[] m_glucose = new int[0];
    private long m_lastServedSlot = -1L;
    private boolean m_bonded = false;

    /**
     * A transmitter activated ten days ago, with no sensor session.
     *
     * @param context the phone's context, through which bond changes are reported
     */
    public TransmitterStandIn(Context context, String transmitterId)
    {
        m_context = context;
        m_transmitterId = transmitterId;
        m_activatedOnMillis = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10);
        m_protocol = new StandInProtocol(this);
        m_service = createService();
        m_radio = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "transmitter radio");
            thread.setDaemon(true);
            return thread;
        });
        m_radio.scheduleWithFixedDelay(this::connectWaitingLinks, 10, 10, TimeUnit.MILLISECONDS);
    }

    //
    // State a run sets
    //

    /**
     * The id the transmitter derives its authentication key from. Its last two characters name it
     * on the air.
     */
    public synchronized void setTransmitterId(String transmitterId)
    {
        m_transmitterId = transmitterId;
    }

    public synchronized String getTransmitterId()
    {
        return m_transmitterId;
    }

    /**
     * Seconds since activation: the transmitter's own time.
     */
    public synchronized long getTransmitterTime()
    {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() + m_clockOffsetMillis - m_activatedOnMillis);
    }

    /**
     * Lets the given time pass for the transmitter: it takes the readings of that time.
     */
    public synchronized void advanceClock(long seconds)
    {
        m_clockOffsetMillis += TimeUnit.SECONDS.toMillis(seconds);
    }

    /**
     * Starts a sensor session at the given transmitter time.
     */
    public synchronized void startSession(long transmitterTime)
    {
        m_sessionStart = transmitterTime;
    }

    /**
     * Ends the sensor session; readings taken later are not handed out.
     */
    public synchronized void stopSession()
    {
        m_sessionStart = -1L;
    }

    /**
     * -1 while no session runs.
     */
    public synchronized long getSessionStart()
    {
        return m_sessionStart;
    }

    /**
     * The readings of the session in mg/dL, one every five minutes from the given transmitter time.
     */
    public synchronized void setGlucose(long firstReadingTime, int... mgdl)
    {
        m_firstReadingTime = firstReadingTime;
        m_glucose = mgdl.clone();
    }

    /**
     * The requests the phone wrote, by name, in the order they arrived (see StandInProtocol).
     */
    public List<String> getRequests()
    {
        return Collections.unmodifiableList(new ArrayList<>(m_requests));
    }

    //
    // The air
    //

    public synchronized String getAdvertisedName()
    {
        return NAME_PREFIX + m_transmitterId.substring(m_transmitterId.length() - 2);
    }

    /**
     * True while it holds a reading (or, with no readings, a five-minute slot) it has not handed
     * out in a glucose answer yet.
     */
    public synchronized boolean isAdvertising()
    {
        return currentSlot() != m_lastServedSlot;
    }

    /**
     * The advertisement as a scanner receives it from the given device: flags, the 16-bit form of
     * the advertised service UUID and the complete local name.
     */
    public ScanResult createScanResult(BluetoothDevice device)
    {
        byte[] name = getAdvertisedName().getBytes(StandardCharsets.US_ASCII);
        long uuid16 = ADVERTISED_UUID.getMostSignificantBits() >>> 32;
        byte[] record = new byte[3 + 4 + 2 + name.length];
        int i = 0;
        record[i++] = 2;
        record[i++] = 0x01;             // flags
        record[i++] = 0x06;             // LE general discoverable, no BR/EDR
        record[i++] = 3;
        record[i++] = 0x03;             // complete list of 16-bit service UUIDs
        record[i++] = (byte) uuid16;
        record[i++] = (byte) (uuid16 >> 8);
        record[i++] = (byte) (1 + name.length);
        record[i++] = 0x09;             // complete local name
        System.arraycopy(name, 0, record, i, name.length);
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -60, System.nanoTime());
    }

    /**
     * Hands the advertisement to a running scan, on the radio thread, if the transmitter is
     * advertising by then.
     */
    public void advertiseTo(ScanCallback callback, BluetoothDevice device)
    {
        m_radio.execute(() -> {
            if (isAdvertising())
            {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, createScanResult(device));
            }
        });
    }

    /**
     * The CGM service the phone discovers: the four characteristics, each with its client
     * configuration descriptor.
     */
    public BluetoothGattService getGattService()
    {
        return m_service;
    }

    /**
     * Takes a GATT connection the phone asked for. The returned callback is the radio end of the
     * link: the phone's Bluetooth stack calls it for what the phone does on the GATT, and the
     * stand-in answers the phone's own callback, later, on the radio thread. The link comes up
     * once the transmitter advertises; a closed GATT ends it.
     *
     * @param gatt the phone's GATT; the stand-in brings the link up through its connect()
     * @param phone the callback the phone gave to connectGatt
     * @param isClosed tells whether the phone has closed the GATT
     */
    public BluetoothGattCallback link(BluetoothGatt gatt, BluetoothGattCallback phone, BooleanSupplier isClosed)
    {
        StandInLink link = new StandInLink(this, gatt, phone, isClosed);
        m_links.add(link);
        return link;
    }

    /**
     * Stops the radio thread.
     */
    @Override
    public void close()
    {
        m_radio.shutdownNow();
    }

    //
    // Package side: the link and the protocol
    //

    final Context getContext()
    {
        return m_context;
    }

    final void onRadio(Runnable task)
    {
        if (!m_radio.isShutdown())
        {
            m_radio.execute(task);
        }
    }

    final void record(String request)
    {
        m_requests.add(request);
    }

    final StandInProtocol getProtocol()
    {
        return m_protocol;
    }

    /**
     * The transmitter time of the newest reading taken by now, or -1 with none.
     */
    final synchronized long currentReadingTime()
    {
        if (m_sessionStart < 0 || m_glucose.length == 0)
        {
            return -1L;
        }
        long elapsed = getTransmitterTime() - m_firstReadingTime;
        if (elapsed < 0)
        {
            return -1L;
        }
        long index = Math.min(elapsed / READING_INTERVAL_SECONDS, m_glucose.length - 1);
        return m_firstReadingTime + index * READING_INTERVAL_SECONDS;
    }

    /**
     * The reading taken at the given transmitter time, or -1 if none was.
     */
    final synchronized int readingAt(long transmitterTime)
    {
        long offset = transmitterTime - m_firstReadingTime;
        if (m_sessionStart < 0 || offset < 0 || offset % READING_INTERVAL_SECONDS != 0
                || offset / READING_INTERVAL_SECONDS >= m_glucose.length
                || transmitterTime > getTransmitterTime())
        {
            return -1;
        }
        return m_glucose[(int) (offset / READING_INTERVAL_SECONDS)];
    }

    /**
     * Readings are numbered from 1 within the series.
     */
    final synchronized long sequenceNumberAt(long transmitterTime)
    {
        return (transmitterTime - m_firstReadingTime) / READING_INTERVAL_SECONDS + 1;
    }

    final synchronized long currentSlot()
    {
        long reading = currentReadingTime();
        if (reading >= 0)
        {
            return reading;
        }
        long now = getTransmitterTime();
        return now - now % READING_INTERVAL_SECONDS;
    }

    /**
     * Called when a glucose answer leaves: the transmitter stops advertising until its next reading.
     */
    final synchronized void servedSlot(long slot)
    {
        m_lastServedSlot = slot;
    }

    final synchronized boolean isBonded()
    {
        return m_bonded;
    }

    final synchronized void setBonded(boolean bonded)
    {
        m_bonded = bonded;
    }

    final BluetoothGattCharacteristic getCharacteristic(UUID uuid)
    {
        return m_service.getCharacteristic(uuid);
    }

    private void connectWaitingLinks()
    {
        for (StandInLink link : m_links)
        {
            if (link.isClosed())
            {
                link.drop();
                m_links.remove(link);
            }
            else if (isAdvertising())
            {
                link.connectIfRequested();
            }
        }
    }

    private static BluetoothGattService createService()
    {
        BluetoothGattService service = new BluetoothGattService(CGM_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int controlPoint = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE;
        service.addCharacteristic(characteristic(AUTHENTICATION_CONTROL_POINT_UUID, controlPoint));
        service.addCharacteristic(characteristic(CGM_CONTROL_POINT_UUID, controlPoint));
        service.addCharacteristic(characteristic(SYNCHRONIZATION_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(EXCHANGE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        return service;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties)
    {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }
}
