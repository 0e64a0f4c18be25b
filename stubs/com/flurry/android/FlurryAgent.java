/*
 * Stand-in for Flurry analytics (the served AAR has no init(Context, String)): it keeps the key
 * and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	static boolean logEnabled;
	static String apiKey;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void init(Context context, String key) {
		apiKey = key;
	}
}
