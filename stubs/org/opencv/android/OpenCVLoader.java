/*
 * Stand-in for OpenCV's Android loader, which the desktop OpenCV package lacks: it loads
 * openpnp's native library once per class loader.
 */
package org.opencv.android;

public class OpenCVLoader {
	private static boolean loaded;

	public static synchronized boolean initDebug() {
		if (!loaded) {
			nu.pattern.OpenCV.loadLocally();
			loaded = true;
		}
		return loaded;
	}
}
