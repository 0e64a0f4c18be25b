/*
 * Builds the app's folder paths. Result folders lie under external storage in a folder named by
 * the application. The internal grab folder lies under the files directory and is created by
 * makeDir before its path is returned.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.os.Environment;

import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;

import java.io.File;

public class CameraHelper {

	public static String getResultCoverDir() {
		return getResultDir("cover");
	}

	public static String getResultGifDir() {
		return getResultDir("gif");
	}

	/**
	 * The path is storage root, app folder, then name, for example root/appFolder/gif; this method
	 * does not create the folder.
	 */
	private static String getResultDir(String name) {
		return Environment.getExternalStorageDirectory() + File.separator
				+ SnapCommonApplication.instance.getAppFolderName() + File.separator + name;
	}

	public static String getInternalGrabFolderPath() {
		return makeDir(new File(SnapCommonApplication.instance.getFilesDir(), "grab"));
	}

	/** Makes the folder when it is missing and returns its path. */
	public static String makeDir(File dir) {
		// The result of mkdirs is ignored, so the path is returned whether the folder already
		// existed, was made, or could not be made.
		dir.mkdirs();
		return dir.getPath();
	}
}
