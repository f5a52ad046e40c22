/*
 * Runs a canvas watch face whose engine draws readings supplied by a DataReader and refreshes them
 * once per minute. When the engine is created it sets the face style, builds a WatchFaceDrawer and
 * a DataReader, registers itself as the reader's update delegate, loads stored data and starts a
 * timer aligned to the minute. New data reaches onDataUpdated, which hands it to the drawer and
 * requests a redraw. Google API connection and data callbacks are passed straight through to the
 * reader. A static field keeps the engine created most recently, so other components can push
 * updates into it.
 */
package com.fendaria.cgm;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.model.WatchData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;

import java.util.concurrent.TimeUnit;

public class CGMWatchFace extends CanvasWatchFaceService {

    /**
     * Holds the engine from the latest onCreateEngine call, and is null until that call has run.
     */
    private static WatchFaceEngine s_engine;

    public static WatchFaceEngine getEngine() {
        return s_engine;
    }

    @Override
    public Engine onCreateEngine() {
        // Each new engine replaces the stored one, so getEngine returns only the newest.
        s_engine = new WatchFaceEngine();
        return s_engine;
    }

    public class WatchFaceEngine extends CanvasWatchFaceService.Engine
                    implements DataUpdateDelegate,
                               GoogleApiClient.ConnectionCallbacks,
                               GoogleApiClient.OnConnectionFailedListener,
                               DataApi.DataListener {
        private WatchFaceDrawer m_watchFaceDrawer;
        private Handler m_timeHandler = new Handler();
        private DataReader m_dataReader;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            setWatchFaceStyle(new WatchFaceStyle.Builder(CGMWatchFace.this)
                    .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setHotwordIndicatorGravity(Gravity.TOP | Gravity.END)
                    .setStatusBarGravity(Gravity.TOP | Gravity.START)
                    .setAcceptsTapEvents(true)
                    .build());

            MmolUtil.setUsesMmol("com.example.g6.region3.mmol".contains("mmol"));
            // The drawer must exist before the reader loads data, because loading may report back
            // through onDataUpdated, which uses the drawer.
            m_watchFaceDrawer = new WatchFaceDrawer(getApplicationContext());
            m_dataReader = new DataReader(getApplicationContext());
            // The delegate is registered before loadData so that any result from the first load is
            // not missed.
            m_dataReader.addDataUpdateDelegate(this);
            m_dataReader.loadData();
            refreshTime();
        }

        /**
         * Schedules one callback at the next whole minute; it asks for data, redraws and then
         * schedules itself again, so a single chain keeps running until onDestroy clears the
         * handler.
         */
        private void refreshTime() {
            long millisIntoMinute = System.currentTimeMillis() % TimeUnit.MINUTES.toMillis(1);
            // For example, at 20.5 seconds past the minute millisIntoMinute is 20500 and delay is
            // 60000 - 20500 = 39500, so the callback fires on the boundary.
            long delay = TimeUnit.MINUTES.toMillis(1) - millisIntoMinute;
            m_timeHandler.postDelayed(() -> {
                m_dataReader.askForData();
                invalidate();
                refreshTime();
            }, delay);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // Only redraws; new data is requested by the minute timer and on becoming visible.
            invalidate();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // Requests fresh data each time the face is shown, so it need not wait for the
                // next minute tick.
                m_dataReader.askForData();
            }
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            // Round or square layout comes from the insets, which the drawer uses when drawing.
            m_watchFaceDrawer.setShape(insets.isRound());
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            boolean lowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            m_watchFaceDrawer.setLowBitAmbient(lowBitAmbient);
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            m_watchFaceDrawer.setAmbientMode(inAmbientMode);
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            m_watchFaceDrawer.draw(canvas);
        }

        @Override
        public void onDataUpdated(WatchData watchData) {
            m_watchFaceDrawer.setWatchData(watchData);
            invalidate();
        }

        @Override // from GoogleApiClient.ConnectionCallbacks
        public void onConnected(Bundle bundle) {
            m_dataReader.onConnected(bundle);
        }

        @Override // from GoogleApiClient.ConnectionCallbacks
        public void onConnectionSuspended(int cause) {
            m_dataReader.onConnectionSuspended(cause);
        }

        @Override // from DataApi.DataListener
        public void onDataChanged(DataEventBuffer dataEvents) {
            m_dataReader.onDataChanged(dataEvents);
        }

        @Override // from GoogleApiClient.OnConnectionFailedListener
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            m_dataReader.onConnectionFailed(connectionResult);
        }

        @Override
        public void onDestroy() {
            // Passing null removes every pending callback, which ends the refreshTime chain;
            // without it the timer would keep calling the reader after teardown.
            m_timeHandler.removeCallbacksAndMessages(null);
            m_dataReader.tearDown();
            super.onDestroy();
        }
    }
}
