/*
 * Keeps the screen width, height and density in static fields that setScreen writes and the
 * getters read. It also resolves the internal images folder under the app's files directory,
 * creating it through CameraHelper.makeDir.
 */
package com.velneria.technologies.general.SnowCommon.common;

import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import java.io.File;

public class RuntimeCache {
	/**
	 * These stay 0 until setScreen is first called, because static int and float fields start at
	 * zero.
	 */
	private static int screenW, screenH;
	private static float screenDensity;

	public static void setScreen(int w, int h, float density) {
		screenW = w;
		screenH = h;
		screenDensity = density;
	}

	public static int getScreenW() {
		return screenW;
	}

	public static int getScreenH() {
		return screenH;
	}

	public static float getDensity() {
		return screenDensity;
	}

	public static String getCurrentInternalImageFolder() {
		return CameraHelper.makeDir(new File(SnapCommonApplication.instance.getFilesDir(), "images"));
	}
}
