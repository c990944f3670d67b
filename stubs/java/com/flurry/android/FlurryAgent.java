// Stand-in (stubs/) for the Flurry analytics SDK: sessions and events go to the log only.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/**
	 * apiKey is ignored here; Flurry files the session under that key.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String event) {
		Log.i(TAG, "event: " + event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		Log.i(TAG, "event: " + event + " " + params);
	}
}
