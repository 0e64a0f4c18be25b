package com.velneria.technologies.general.SnowCommon.common;

import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import java.io.File;

public class RuntimeCache {
	private static int screenW, screenH;
	private static float des;

	public static void setScreen(int w, int h, float density) {
		screenW = w;
		screenH = h;
		des = density;
	}

	public static int getScreenW() {
		return screenW;
	}

	public static int getScreedH() {
		return screenH;
	}

	public static float getDes() {
		return des;
	}

	public static String getCurrentInternalImageFolder() {
		return CameraHelper.makeDir(new File(SnapCommonApplication.instance.getFilesDir(), "images"));
	}
}
