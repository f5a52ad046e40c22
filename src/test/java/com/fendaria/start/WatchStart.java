package com.fendaria.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fendaria.cgm.CGMWatchFace;
import com.fendaria.cgm.CgmApplication;
import com.fendaria.cgm.activities.AppInitializationMonitor;
import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.component_provider.CgmComponents;
import com.fendaria.cgm.data.CgmDataAccessLayer;
import com.fendaria.cgm.model.Glucose;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.stubs.keystore.AndroidKeyStoreProvider;
import com.fendaria.stubs.server.ReplacementServer;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The README's watch example (not a test: surefire's name patterns leave it out of `mvn test`),
 * run as AppStart is. With a watch connected to the wearable data layer stand-in, it starts the
 * app (CgmApplication, its services created by ServiceHost) and the transmitter stand-in on the
 * air (StandInAir, its id handed to the app as the setup wizard's last step does), waits for the
 * app's reading, then does the watch's part: it creates CGMWatchFace's engine as a watch does, its
 * code the watch's, lets the phone's /cgm item reach it through the stand-in, draws one frame into
 * a PNG (target/start/watch.png) and prints the reading the watch face shows.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CgmApplication.class, shadows = {ServiceHost.class, DataPartition.class})
public class WatchStart
{
    private static final int SIZE = 320;
    private static final String TRANSMITTER_ID = "8G12AB";

    private StandInAir m_air;

    @Test
    public void start() throws Exception
    {
        AndroidKeyStoreProvider.install();
        ReplacementServer server = ReplacementServer.start();
        Wearable.setWatchConnected(true);
        try
        {
            CgmApplication app = (CgmApplication) RuntimeEnvironment.getApplication();
            AppStart.waitFor("app initialization", () -> AppInitializationMonitor.instance().isComplete(), m_air);
            // in its session, its latest reading (119 mg/dL) taken now
            m_air = StandInAir.inSession(app, TRANSMITTER_ID, 1500);
            app.getComponent(CgmComponents.class).getCgmProvider().setTransmitterId(new TransmitterId(TRANSMITTER_ID));
            CgmDataAccessLayer dal = app.getComponent(CgmDataAccessLayer.class);
            AppStart.waitFor("reading from transmitter " + TRANSMITTER_ID, () -> dal.getLatestGlucoseRecord() != null, m_air);
            Glucose reading = dal.getLatestGlucoseRecord();
            System.out.println("watch: transmitter " + TRANSMITTER_ID + " on the air; the phone's reading "
                    + reading.getGlucoseValue() + " mg/dL");

            CGMWatchFace.WatchFaceEngine watchFace = createWatchFace();
            Bitmap frame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            List<String> shown = new ArrayList<>();
            AppStart.waitFor("the reading on the watch face", () -> {
                shown.clear();
                shown.addAll(drawFrame(watchFace, frame));
                return shown.contains(MmolUtil.getLocalizedEgv(reading.getGlucoseValue()));
            }, m_air);
            System.out.println("watch: the watch face shows " + String.join(" / ", shown));
            File png = new File("target/start/watch.png");
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png))
            {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("watch: PNG " + png.getAbsolutePath());
            watchFace.onDestroy();
        }
        finally
        {
            if (m_air != null)
            {
                m_air.close();
            }
            Wearable.reset();
            server.stop();
        }
    }

    /**
     * CGMWatchFace's engine, made as a watch makes it (the service created, its engine made and
     * created on its surface), its code the watch's on the wearable data layer stand-in.
     */
    public static CGMWatchFace.WatchFaceEngine createWatchFace()
    {
        CGMWatchFace.WatchFaceEngine[] engine = new CGMWatchFace.WatchFaceEngine[1];
        Wearable.onWatch(() -> {
            engine[0] = (CGMWatchFace.WatchFaceEngine) Robolectric.setupService(CGMWatchFace.class).onCreateEngine();
            engine[0].onCreate(engine[0].getSurfaceHolder());
        });
        return engine[0];
    }

    /** Draws one frame of the watch face into the bitmap; returns the texts it drew, in order. */
    public static List<String> drawFrame(CGMWatchFace.WatchFaceEngine engine, Bitmap bitmap)
    {
        List<String> texts = new ArrayList<>();
        Canvas canvas = new Canvas(bitmap)
        {
            @Override
            public void drawText(String text, float x, float y, Paint paint)
            {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        };
        engine.onDraw(canvas, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        return texts;
    }
}
