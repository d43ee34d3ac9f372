/*
 * Finds a promo's action code by id in the list BitmapCache now holds, which is the list from the
 * last loadBitmaps call with non-null promos. The first match wins, and no match gives null.
 */
package com.sdklib.core.common.base.promo.module.util;

import com.sdklib.core.common.base.promo.module.cache.BitmapCache;
import com.sdklib.core.common.base.promo.module.model.ShareInfo;

public class ShareUtils {
    /**
     * The action code of the promo with that id among those the cache holds, or null.
     */
    public static String getActionCode(int id) {
        for (ShareInfo info : BitmapCache.getInstance().getShareInfos()) {
            if (info.getId() == id) {
                return info.getActionCode();
            }
        }
        return null;
    }
}
