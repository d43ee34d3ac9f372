/*
 * Keeps one process-wide promo list and a map of decoded images keyed by promo id. loadBitmaps
 * replaces the list, picks the promos that still need an image and fetches them on a new thread,
 * while getBitmap and ShareUtils read from other threads. removeBitmap drops one image, so a later
 * load fetches it again unless that promo's status is 1.
 */
package com.sdklib.core.common.base.promo.module.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sdklib.core.common.AppLogger;
import com.sdklib.core.common.base.promo.module.model.ShareInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Promo images in memory, by ShareInfo id, loaded from their URLs off the UI thread.
 */
public class BitmapCache {
    private static BitmapCache instance = null;
    /**
     * A concurrent map, because the loader thread writes while other threads read.
     */
    private final Map<Integer, Bitmap> bitmaps = new ConcurrentHashMap<Integer, Bitmap>();
    /**
     * Copy-on-write, so a reader iterating it while loadBitmaps refills it sees a snapshot and
     * gets no exception.
     */
    private final List<ShareInfo> shareInfos = new CopyOnWriteArrayList<ShareInfo>();

    public static synchronized BitmapCache getInstance() {
        if (instance == null)
            instance = new BitmapCache();
        return instance;
    }

    private BitmapCache() {}

    public Bitmap getBitmap(int id) {
        return bitmaps.get(id);
    }

    public void removeBitmap(int id) {
        bitmaps.remove(id);
    }

    public List<ShareInfo> getShareInfos() {
        return shareInfos;
    }

    /**
     * Holds the given promos and loads the images of those not cached and not yet shown (status 1);
     * with null promos it loads again for the ones it already holds. onLoaded, if given, runs on the
     * loading thread once it is done.
     */
    public void loadBitmaps(List<ShareInfo> infos, final Runnable onLoaded) {
        if (infos != null) {
            shareInfos.clear();
            shareInfos.addAll(infos);
        }
        // The selection runs on the caller's thread before the loader starts, so the thread works
        // on a fixed list. For example, with promos 1 and 2 both at status 0 and 2 already cached,
        // only promo 1 is loaded.
        final List<ShareInfo> toLoad = new ArrayList<ShareInfo>();
        for (ShareInfo info : shareInfos) {
            if (info.getStatus() != 1 && !bitmaps.containsKey(info.getId())) {
                toLoad.add(info);
            }
        }
        new Thread() {
            @Override
            public void run() {
                for (ShareInfo info : toLoad) {
                    try (InputStream in = new URL(info.getImageUrl()).openStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // decodeStream gives null for data it cannot decode; then nothing is
                        // cached, and the promo is picked again on the next load.
                        if (bitmap != null) {
                            bitmaps.put(info.getId(), bitmap);
                        }
                    } catch (Exception e) {
                        // One failed image is logged and the loop goes on to the next.
                        AppLogger.logError(e);
                    }
                }
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }
        }.start();
    }
}
