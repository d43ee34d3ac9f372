/*
 * Reads and writes single string values in private preference files named by the caller, and reads
 * the app's version code.
 */
package com.zenbevio.flurry.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Small records kept in private SharedPreferences files.
 */
public class RecordUtil {

	public static String readRecord(Context context, String file, String key) {
		// A key never written reads as an empty string.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void writeRecord(Context context, String file, String key, String value) {
		// commit writes synchronously, so the value is stored when the call returns.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}
}
