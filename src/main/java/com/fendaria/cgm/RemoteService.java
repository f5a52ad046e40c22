/*
 * Bound service whose stub receives watch data as JSON and ambient mode changes, forwards both to
 * the current CGMWatchFace engine, and then blocks the calling thread for one second.
 */
package com.fendaria.cgm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fendaria.cgm.log.Log2;
import com.fendaria.cgm.model.WatchData;
import com.fendaria.cgm.time.TimeBase;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

public class RemoteService extends Service {

    private WatchService.WatchServiceStub m_serviceStub = new WatchService.WatchServiceStub() {
        @Override
        public void setWatchData(String watchDataJson) {
            Log2.i("Test", "WatchData received: " + watchDataJson);
            // Gson returns null for empty or "null" JSON, and that null is passed to the engine as
            // is.
            WatchData watchData = new Gson().fromJson(watchDataJson, WatchData.class);
            CGMWatchFace.getEngine().onDataUpdated(watchData);
            // The time offset is updated only when parsing yielded an object.
            if (watchData != null) {
                TimeBase.setTimeOffsetSeconds(watchData.getTimeOffsetSeconds());
            }
            pauseOneSecond();
        }

        @Override
        public void setAmbientMode(boolean inAmbientMode) {
            Log2.i("Test", inAmbientMode ? "Enabling ambient mode!" : "Disabling ambient mode!");
            CGMWatchFace.getEngine().onAmbientModeChanged(inAmbientMode);
            pauseOneSecond();
        }

        // Blocks the binder thread that runs the call; an interrupt is rethrown as an unchecked
        // exception.
        private void pauseOneSecond() {
            try {
                Thread.sleep(TimeUnit.SECONDS.toMillis(1));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return m_serviceStub;
    }
}
