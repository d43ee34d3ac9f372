/*
 * Singleton around FlurryAgent event logging, plus a first-run check that compares the app version
 * code with one stored through RecordUtil. Every method catches and prints its exceptions, so
 * callers never see them.
 */
package com.zenbevio.flurry.biz;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.zenbevio.flurry.util.RecordUtil;

import java.util.Map;

public class FlurryBiz {
	
	private static FlurryBiz instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static FlurryBiz getInstance() {
		if (instance == null)
			instance = new FlurryBiz();
		return instance;
	}
	
	private FlurryBiz() {}
	
	/**
	 * True when no version is stored (null or empty) or the stored one differs from the current
	 * one; in both cases the current one is written. Example: stored "12", current 13 writes "13"
	 * and returns true, then the next call returns false.
	 */
	public boolean isFirstGameStart(Context context) {
		boolean result = false;
		try {
			String game_version = RecordUtil.readRecord(context, "game_version_file", "game_version_key");
			if (game_version == null || "".equals(game_version)) {
				game_version = String.valueOf(RecordUtil.getVersionCode(context));
				RecordUtil.writeRecord(context, "game_version_file", "game_version_key", game_version);
				result = true;
			} else {
				String current_game_version = String.valueOf(RecordUtil.getVersionCode(context));
				if (!current_game_version.equals(game_version)) {
					RecordUtil.writeRecord(context, "game_version_file", "game_version_key", current_game_version);
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public void sendEvent(Context context, String eventId, Map<String, String> articleParams) {
		try {
			// The true flag logs the event as a timed event.
			FlurryAgent.logEvent(eventId, articleParams, true);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void sendEvent(String eventId) {
		try {
			FlurryAgent.logEvent(eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
