/*
 * Application base: on creation it stores itself in the static instance for code without a
 * Context, loads OpenCV through OpenCVLoader.initDebug and stores the display's width, height and
 * density in RuntimeCache. Subclasses supply the app folder name, the largest picture size and the
 * ad helper.
 */
package com.velneria.technologies.general.SnowCommon;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.IAdHelper;

import org.opencv.android.OpenCVLoader;

/**
 * The common base of the maker's apps: it keeps the instance, loads OpenCV and records the
 * display's size.
 */
public abstract class SnapCommonApplication extends Application {
	public static SnapCommonApplication instance;
	protected IAdHelper adHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		OpenCVLoader.initDebug();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		RuntimeCache.setScreen(dm.widthPixels, dm.heightPixels, dm.density);
	}

	public abstract String getAppFolderName();

	public abstract int getMaxPicSize();

	public abstract IAdHelper getAdHelper();

	public abstract IAdHelper initAdHelper(Activity activity);
}
