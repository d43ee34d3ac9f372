/*
 * Each getInstance call builds a new loader bound to the application context. The loader opens an
 * asset by file name, decodes it and returns it scaled as a BitmapDrawable.
 */
package com.sdklib.core.common.base.promo.module.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sdklib.core.common.AppLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the library's images from its assets by the names in ResourceIds.Drawables.
 */
public class ResourceLoader {
    private final Context context;

    private ResourceLoader(Context context) {
        // Only the application context is kept, so a loader holds no activity.
        this.context = context.getApplicationContext();
    }

    public static ResourceLoader getInstance(Context context) {
        return new ResourceLoader(context);
    }

    public Drawable getDrawable(String id) {
        return getScaledDrawable(id, 1.0f);
    }

    /**
     * Returns a BitmapDrawable whose bitmap is the image scaled by the factor, or null when the
     * image cannot be read.
     */
    public Drawable getScaledDrawable(String id, float scale) {
        try (InputStream in = context.getAssets().open(id)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Each side is rounded on its own: at scale 0.5, a 121 by 60 image becomes 61 by 30,
            // because Math.round of 60.5 is 61.
            int width = Math.round(bitmap.getWidth() * scale);
            int height = Math.round(bitmap.getHeight() * scale);
            return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
        } catch (IOException e) {
            AppLogger.logError(e);
            return null;
        }
    }
}
