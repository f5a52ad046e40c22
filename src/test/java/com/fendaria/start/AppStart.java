package com.fendaria.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fendaria.cgm.CgmApplication;
import com.fendaria.cgm.ComponentProvider;
import com.fendaria.cgm.activities.AppInitializationMonitor;
import com.fendaria.cgm.component_provider.CgmComponents;
import com.fendaria.cgm.data.AppSettings;
import com.fendaria.cgm.model.TransmitterId;
import com.fendaria.stubs.keystore.AndroidKeyStoreProvider;
import com.fendaria.stubs.server.ReplacementServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (not a test: surefire's name patterns leave it out of `mvn test`).
 * It starts the app as Android does, with the host parts from stubs/ already there (the keystore
 * and the replacement web services): first the manifest's Application, CgmApplication (named here
 * because the tests' robolectric.properties name a plain one; checked against the manifest and
 * created on first use), then, once its initialization is complete, the manifest's launcher
 * activity. Where Robolectric lacks what a phone has, ServiceHost, DataPartition and PhoneMedia
 * stand in. It follows the activities the app itself starts, one frame (16 ms) at a time, until
 * the screen stays the same, then prints what it shows and writes a PNG of it.
 * <p>
 * Options (system properties): start.setupComplete=true marks the initial setup as done through
 * the app's settings before the launcher starts; start.transmitter=ID puts the transmitter
 * stand-in with that id on the air (StandInAir, the phone ready for it), and with the setup
 * complete hands the id to the app as the setup wizard's last step does; start.png names the PNG
 * (default target/start/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CgmApplication.class, qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ServiceHost.class, DataPartition.class})
public class AppStart
{
    private static final long FRAME_MS = 16;
    /** The screen counts as settled when nothing changes for this long. */
    private static final long QUIET_MS = 4000;
    private static final long LIMIT_MS = 90000;

    private final List<ActivityController<? extends Activity>> m_activities = new ArrayList<>();
    private StandInAir m_air;

    @Test
    public void start() throws Exception
    {
        AndroidKeyStoreProvider.install();
        ReplacementServer server = ReplacementServer.start();
        try
        {
            PhoneMedia.install();
            Application app = RuntimeEnvironment.getApplication();
            if (!app.getClass().getName().equals(app.getApplicationInfo().className))
            {
                throw new IllegalStateException("the manifest's application is " + app.getApplicationInfo().className);
            }
            System.out.println("start: application " + app.getClass().getName());
            // as Android does, starting an activity the manifest does not declare throws ActivityNotFoundException
            shadowOf(app).checkActivities(true);
            PhoneApps.install();
            waitFor("app initialization", () -> AppInitializationMonitor.instance().isComplete(), m_air);

            String transmitterId = System.getProperty("start.transmitter");
            if (transmitterId != null)
            {
                // in its session, its latest reading (119 mg/dL) taken now
                m_air = StandInAir.inSession(app, transmitterId, 1500);
                System.out.println("start: transmitter " + transmitterId + " on the air at " + StandInAir.ADDRESS);
            }
            if (Boolean.getBoolean("start.setupComplete"))
            {
                ((ComponentProvider) app).getComponent(AppSettings.class).setCompletedInitialSetupWizard(true);
                System.out.println("start: settings: initial setup completed");
                if (transmitterId != null)
                {
                    ((ComponentProvider) app).getComponent(CgmComponents.class).getCgmProvider().setTransmitterId(new TransmitterId(transmitterId));
                    System.out.println("start: transmitter id handed to the app");
                }
            }

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null)
            {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            open(launch);
            settle();

            Activity screen = current();
            System.out.println("start: screen " + (screen == null ? "(none)" : screen.getClass().getName()));
            for (ActivityController<? extends Activity> below : m_activities)
            {
                if (below.get() != screen && !below.get().isFinishing())
                {
                    System.out.println("start: beneath it " + below.get().getClass().getName());
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            StringBuilder text = new StringBuilder();
            if (screen != null)
            {
                describe(screen.getWindow().getDecorView(), text);
            }
            if (dialog != null && dialog.isShowing())
            {
                text.append("-- dialog --\n");
                describe(dialog.getWindow().getDecorView(), text);
            }
            if (ShadowToast.getLatestToast() != null)
            {
                text.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            }
            System.out.print(text);
            File png = new File(System.getProperty("start.png", "target/start/screen.png"));
            writePng(screen, dialog, png);
            System.out.println("start: PNG " + png.getAbsolutePath());
        }
        finally
        {
            if (m_air != null)
            {
                m_air.close();
            }
            server.stop();
        }
    }

    /** Starts an activity of the app, as the app's startActivity asked for it. */
    private void open(Intent intent) throws ClassNotFoundException
    {
        if (intent.getComponent() == null)
        {
            System.out.println("start: the app opens " + intent.getAction() + " " + intent.getData() + " (outside the app)");
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("start: activity " + type.getName());
        ActivityController<? extends Activity> previous = m_activities.isEmpty() ? null : m_activities.get(m_activities.size() - 1);
        if (previous != null)
        {
            previous.pause();
        }
        m_activities.add(Robolectric.buildActivity(type, intent).setup());
        if (previous != null)
        {
            previous.stop();
            if (previous.get().isFinishing())
            {
                previous.destroy();
                m_activities.remove(previous);
            }
        }
    }

    /** Runs frames, starting what the app starts, until nothing changes for QUIET_MS. */
    private void settle() throws Exception
    {
        String last = null;
        long quiet = 0;
        for (long elapsed = 0; elapsed < LIMIT_MS && quiet < QUIET_MS; elapsed += FRAME_MS)
        {
            frame(m_air);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null)
            {
                open(next);
                last = null;
                quiet = 0;
                continue;
            }
            StringBuilder state = new StringBuilder();
            Activity screen = current();
            if (screen != null)
            {
                describe(screen.getWindow().getDecorView(), state);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            state.append(dialog != null && dialog.isShowing() ? "dialog" + System.identityHashCode(dialog) : "");
            quiet = state.toString().equals(last) ? quiet + FRAME_MS : 0;
            last = state.toString();
        }
    }

    /**
     * One frame: the main looper's clock moves on by 16 ms, the app's own threads get 16 ms, and
     * the transmitter, if on the air, advertises to the app's scans.
     */
    private static void frame(StandInAir air) throws InterruptedException
    {
        Thread.sleep(FRAME_MS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        if (air != null)
        {
            air.advertise();
        }
    }

    /** Frames until done holds (at most LIMIT_MS); the transmitter, if on the air, advertises meanwhile. */
    static void waitFor(String what, java.util.function.BooleanSupplier done, StandInAir air) throws InterruptedException
    {
        for (long elapsed = 0; !done.getAsBoolean(); elapsed += FRAME_MS)
        {
            if (elapsed > LIMIT_MS)
            {
                throw new IllegalStateException("no " + what + " within " + LIMIT_MS + " ms");
            }
            frame(air);
        }
    }

    private Activity current()
    {
        for (int i = m_activities.size() - 1; i >= 0; i--)
        {
            Activity activity = m_activities.get(i).get();
            if (!activity.isFinishing())
            {
                return activity;
            }
        }
        return null;
    }

    /** The texts and buttons of the shown views, one a line, in layout order. */
    private static void describe(View view, StringBuilder out)
    {
        if (!view.isShown())
        {
            return;
        }
        if (view instanceof TextView)
        {
            TextView text = (TextView) view;
            String value = text.getText().toString().trim();
            if (view instanceof CompoundButton)
            {
                out.append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ").append(value).append('\n');
            }
            else if (view instanceof Button)
            {
                out.append("[button] ").append(value.isEmpty() ? "(blank)" : value).append('\n');
            }
            else if (view instanceof EditText)
            {
                out.append("[field] ").append(value.isEmpty() ? "(" + text.getHint() + ")" : value).append('\n');
            }
            else if (!value.isEmpty())
            {
                out.append(view.isClickable() ? "[link] " : "").append(value).append('\n');
            }
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /** The screen as drawn, with a shown dialog drawn centred over it, dimmed as Android does. */
    private static void writePng(Activity screen, Dialog dialog, File file) throws Exception
    {
        View decor = screen == null ? null : screen.getWindow().getDecorView();
        int width = decor == null || decor.getWidth() == 0 ? 720 : decor.getWidth();
        int height = decor == null || decor.getHeight() == 0 ? 1280 : decor.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (decor != null)
        {
            decor.draw(canvas);
        }
        if (dialog != null && dialog.isShowing())
        {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            canvas.save();
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
