/*
 * A shared instance whose getters each read one string from the app's manifest meta-data on every
 * call, with nothing cached. The lookup goes through AppContext, so UnityPlayer.currentActivity
 * must already be set.
 */
package com.zenbevio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sdklib.core.common.base.AppContext;

/**
 * Stats server addresses, read from the manifest meta-data of the game.
 */
public class UnityConfig {
    private static UnityConfig instance = null;

    public static UnityConfig getInstance() {
        if (instance == null)
            instance = new UnityConfig();
        return instance;
    }

    private UnityConfig() {}

    public String getURL_UNITY_FB_SHARE_LOG() {
        return getMetaData("URL_UNITY_FB_SHARE_LOG");
    }

    public String getURL_PAY_LOG() {
        return getMetaData("URL_PAY_LOG");
    }

    private String getMetaData(String key) {
        try {
            Context context = AppContext.getContext();
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString gives null for a key that is absent.
            return applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package also gives null, so callers see null in both cases.
            e.printStackTrace();
            return null;
        }
    }
}
