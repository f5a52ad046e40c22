package com.fendaria.cgm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.activities.wear.DataService;
import com.fendaria.cgm.activities.wear.WearableUtilities;
import com.fendaria.cgm.model.WatchData;
import com.fendaria.cgm.model.WatchEGV;
import com.fendaria.cgm.model.enums.SpecialGlucoseValues;
import com.fendaria.cgm.model.enums.TrendArrow;
import com.fendaria.start.WatchStart;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;

/**
 * The phone's data push to a watch and the watch face that shows it, the watch
 * connected through the wearable data layer stand-in.
 */
public class WatchTest extends StartedApp
{
    @After
    public void forgetTheWatch()
    {
        Wearable.reset();
    }

    @Test
    public void afterAReadingWithAWatchConnectedTheDataServicePutsACgmItemHoldingIt() throws Exception
    {
        Wearable.setWatchConnected(true);
        putOnAir("8G77AB");
        // the app's watch service too, created when the app starts it, as Android does
        host(DataService.class);
        pair(startApp(), "8G77AB");

        // the transmitter's latest reading, 119 mg/dL, as the display glucose of the watch data
        await(() -> {
            for (PutDataRequest request : Wearable.getPutDataRequests())
            {
                String json = DataMap.fromByteArray(request.getData()).getString("FollowerList");
                if ("/cgm".equals(request.getUri().getPath())
                        && new Gson().fromJson(json, WatchData.class).getDisplayGlucose().getGlucoseValue() == 119)
                {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theWatchFaceAsksThePhoneAndDrawsTheReadingOfItsCgmItem() throws Exception
    {
        CgmApplication app = startApp();
        Wearable.setWatchConnected(true);
        WatchEGV reading = new WatchEGV(System.currentTimeMillis() / 1000, TrendArrow.Flat, 108,
                SpecialGlucoseValues.PredictedEgvUnavailable.getValue());
        WatchData data = new WatchData(Collections.singletonList(reading), reading, 250, 55, 200, true, false, 0, false);
        // the phone's side as DataService has it: the watch's refresh request answered with the data
        WearableUtilities[] phone = new WearableUtilities[1];
        phone[0] = new WearableUtilities(app, () -> phone[0].sendDataToWearable(data));
        await(phone[0]::isWatchConnected);

        CGMWatchFace.WatchFaceEngine watchFace = WatchStart.createWatchFace();
        Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        await(() -> WatchStart.drawFrame(watchFace, frame).contains(MmolUtil.getLocalizedEgv(108)));
    }

    @Test
    public void beforeThePhonesFirstReadingTheWatchFaceShowsDashes() throws Exception
    {
        Wearable.setWatchConnected(true);
        host(DataService.class);
        CgmApplication app = startApp();
        // the phone's first push, as it finds the watch; the watch face starts a second later
        await(() -> Wearable.getPutDataRequests().stream().anyMatch(request -> "/cgm".equals(request.getUri().getPath())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AtomicBoolean delivered = new AtomicBoolean();
        Wearable.onWatch(() -> Wearable.DataApi.addListener(new GoogleApiClient.Builder(app).build(), events -> delivered.set(true)));
        CGMWatchFace.WatchFaceEngine watchFace = WatchStart.createWatchFace();

        // the phone's answer to the watch face's refresh request, its display reading the
        // provider's sensor state, reaches the watch face in the same turn of the main thread
        await(delivered::get);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        assertEquals("---", WatchStart.drawFrame(watchFace, frame).get(1));
    }
}
