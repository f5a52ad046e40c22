package com.fendaria.cgm;

import android.app.Activity;
import android.widget.TextView;

import com.fendaria.cgm.activities.AppCompatabilityActivity;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TrendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The trend screen and its landscape view, with the transmitter stand-in on the air.
 */
public class TrendScreensTest extends StartedApp
{
    @Test
    public void trendShowsTheTransmittersLatestReading() throws Exception
    {
        putOnAir("8G12AB");
        CgmApplication app = startApp();
        completeSetup(app);
        pair(app, "8G12AB");
        TrendActivity trend = open(TrendActivity.class, app);

        // 119 mg/dL, shown in mmol/L
        await(() -> "6.6".equals(text(trend, R.id.textViewEGV)));
    }

    /** The launcher's splash, then the screen it opens. */
    private static <T extends Activity> T open(Class<T> screen, CgmApplication app) throws InterruptedException
    {
        Robolectric.buildActivity(AppCompatabilityActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
