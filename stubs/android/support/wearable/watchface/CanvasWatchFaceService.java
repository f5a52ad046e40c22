/*
 * Stand-in for the wearable support library's CanvasWatchFaceService (com.google.android.support:
 * wearable is not served by any registry): a wallpaper service whose Engine draws the watch face
 * on a Canvas. The watch system's calls (time tick, ambient mode, properties) are plain methods a
 * host run can call; invalidate() draws onto the engine's surface when one is there.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class CanvasWatchFaceService extends WallpaperService
{
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    @Override
    public Engine onCreateEngine()
    {
        return new Engine();
    }

    public class Engine extends WallpaperService.Engine
    {
        private final Handler m_drawHandler = new Handler(Looper.getMainLooper());
        private WatchFaceStyle m_watchFaceStyle;

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle)
        {
            m_watchFaceStyle = watchFaceStyle;
        }

        /**
         * Called by the system once a minute; nothing to do here.
         */
        public void onTimeTick()
        {
        }

        /**
         * Called by the system with the device's display properties; nothing to do here.
         */
        public void onPropertiesChanged(Bundle properties)
        {
        }

        /**
         * Called by the system when ambient mode is entered or left; nothing to do here.
         */
        public void onAmbientModeChanged(boolean inAmbientMode)
        {
        }

        /**
         * Draws the face; the real library passes the surface's bounds.
         */
        public void onDraw(Canvas canvas, Rect bounds)
        {
        }

        /**
         * Posts a redraw onto the engine's surface. Without a valid surface (an engine no window
         * holds, as on this host) nothing is drawn.
         */
        public void invalidate()
        {
            m_drawHandler.post(this::drawOnSurface);
        }

        private void drawOnSurface()
        {
            SurfaceHolder holder = getSurfaceHolder();
            if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid())
            {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas == null)
            {
                return;
            }
            try
            {
                onDraw(canvas, holder.getSurfaceFrame());
            }
            finally
            {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
