/*
 * Hands out shared bitmaps, keeping one cached instance per slot (notification, magnifying glass,
 * arrow) in static fields and returning it again while a request matches. The public getters fix
 * the tip or arrow variant and delegate to two private helpers, which decode the resource, scale
 * it and overwrite the slot only when the variant or size changes, so a bitmap a caller got
 * earlier may be replaced by a later request.
 */
package com.fendaria.cgm.activities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Class that lends out bitmap objects. Cached bitmaps are leased out again instead of being
 * re-allocated, unless the requested state or dimensions differ from the cached one.
 *
 * NOTE: This class is not thread safe and is meant to be used entirely on the same thread.
 */
public final class BitmapLeaser {

    /**
     * Records which variant the cached arrow bitmap was built for, and is compared together with
     * its size to decide reuse.
     */
    private static ArrowBitmapState s_arrowBitmapState;
    private static Bitmap s_magArrowBitmap;
    private static MagGlassBitmapState s_magGlassBitmapState;
    private static Bitmap s_magGlassbitmap;
    private static Bitmap s_notificationBitmap;

    private BitmapLeaser() {
        // utility class
    }

    public static Bitmap getNotificationBitmap(int width, int height) {
        if (s_notificationBitmap != null && dimensionsMatch(s_notificationBitmap, width, height)) {
            return s_notificationBitmap;
        }

        // RGB_565 stores two bytes per pixel and has no alpha; a 100x50 request while a 100x40
        // bitmap is cached creates a new one.
        s_notificationBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        return s_notificationBitmap;
    }

    public static Bitmap getMagWithTipBitmap(Resources resources, int glassId, int width,
            int height, boolean smoothEdges) {

        return getMagBitmap(MagGlassBitmapState.HAS_TIP, resources, glassId, width, height,
                smoothEdges);
    }

    public static Bitmap getMagNoTipBitmap(Resources resources, int glassId, int width, int height,
            boolean smoothEdges) {

        return getMagBitmap(MagGlassBitmapState.NO_TIP, resources, glassId, width, height,
                smoothEdges);
    }

    public static Bitmap getOneArrowBitmap(Resources resources, int levelId, int width, int height,
            boolean smoothEdges) {

        return getArrowBitmap(ArrowBitmapState.ONE_ARROW, resources, levelId, width, height,
                smoothEdges);
    }

    public static Bitmap getTwoArrowsBitmap(Resources resources, int levelId, int width, int height,
            boolean smoothEdges) {

        return getArrowBitmap(ArrowBitmapState.TWO_ARROWS, resources, levelId, width, height,
                smoothEdges);
    }

    private static Bitmap getMagBitmap(MagGlassBitmapState state, Resources resources, int glassId,
            int width, int height, boolean smoothEdges) {

        // An empty slot always decodes; otherwise the cached bitmap is returned only when the
        // variant and both dimensions match, and glassId is not compared, so a different resource
        // with the same variant and size gets the cached image.
        if (s_magGlassbitmap == null) {
            s_magGlassBitmapState = state;
        } else if (s_magGlassBitmapState == state && dimensionsMatch(s_magGlassbitmap, width,
                height)) {
            return s_magGlassbitmap;
        }

        Bitmap original = BitmapFactory.decodeResource(resources, glassId);
        s_magGlassbitmap = Bitmap.createScaledBitmap(original, width, height, smoothEdges);
        s_magGlassBitmapState = state;
        return s_magGlassbitmap;
    }

    private static Bitmap getArrowBitmap(ArrowBitmapState state, Resources resources, int levelId,
            int width, int height, boolean smoothEdges) {

        if (s_magArrowBitmap == null) {
            s_arrowBitmapState = state;
        } else if (s_arrowBitmapState == state && dimensionsMatch(s_magArrowBitmap, width, height)) {
            return s_magArrowBitmap;
        }

        Bitmap original = BitmapFactory.decodeResource(resources, levelId);
        s_magArrowBitmap = Bitmap.createScaledBitmap(original, width, height, smoothEdges);
        s_arrowBitmapState = state;
        return s_magArrowBitmap;
    }

    /**
     * Compares exact pixel sizes, so a cached 100x50 bitmap does not match a 50x100 request.
     */
    private static boolean dimensionsMatch(Bitmap bitmap, int width, int height) {
        return bitmap.getWidth() == width && bitmap.getHeight() == height;
    }
}
