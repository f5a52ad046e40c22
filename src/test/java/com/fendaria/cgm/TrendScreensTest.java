package com.fendaria.cgm;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.fendaria.cgm.activities.LandscapeTrendActivity;
import com.fendaria.cgm.activities.R;
import com.fendaria.cgm.activities.TrendActivity;
import com.fendaria.cgm.data.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The trend screen and its landscape view, with the transmitter stand-in on the air.
 */
public class TrendScreensTest extends StartedApp
{
    @Test
    public void trendShowsTheLatestReadingAndItsGraphOpensTheLandscapeView() throws Exception
    {
        putOnAir("8G12AB");
        CgmApplication app = startApp();
        completeSetup(app);
        pair(app, "8G12AB");
        // With setup complete, the splash starts the trend screen itself; nextStarted picks up
        // that start and checks its class.
        splash(app);
        TrendActivity trend = Robolectric.buildActivity(TrendActivity.class, nextStarted(TrendActivity.class)).setup().get();

        // 119 mg/dL, shown in mmol/L
        await(() -> "6.6".equals(((TextView) trend.findViewById(R.id.textViewEGV)).getText().toString()));
        trend.findViewById(R.id.id_trend_graph).performClick();
        LandscapeTrendActivity landscape = Robolectric.buildActivity(LandscapeTrendActivity.class, nextStarted(LandscapeTrendActivity.class)).setup().get();
        landscape.findViewById(R.id.id_retrospective_2).performClick();
        assertEquals(6, app.getComponent(AppSettings.class).getTrendHours());
    }

    @Test
    public void theTrendGraphCardKeepsItsHeightOverRefreshes() throws Exception
    {
        CgmApplication app = startApp();
        completeSetup(app);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        ActivityController<TrendActivity> trend = Robolectric.buildActivity(TrendActivity.class).setup();
        // This height, taken after the first setup, is the baseline that every later resume must
        // keep.
        int height = trend.get().findViewById(R.id.trend_graph_card).getLayoutParams().height;

        // each resume refreshes the screen
        trend.pause().resume().pause().resume();

        assertEquals(height, trend.get().findViewById(R.id.trend_graph_card).getLayoutParams().height);
    }
}
