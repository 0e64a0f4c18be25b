/*
 * Stand-in for the Batch SDK (not served): it keeps the config and sends nothing.
 */
package com.batch.android;

public class Batch {
	static Config config;

	public static void setConfig(Config config) {
		Batch.config = config;
	}

	public static class Ads {
		static boolean autoLoad;

		public static void setAutoLoad(boolean autoLoad) {
			Ads.autoLoad = autoLoad;
		}
	}
}
