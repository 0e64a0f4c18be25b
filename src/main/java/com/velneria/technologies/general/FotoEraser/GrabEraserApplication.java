/*
 * Application subclass that sets up the Batch and Flurry SDKs at startup, creates the result cover
 * and GIF folders when they are missing, and installs a 5 MiB HTTP response cache on API 14 and
 * later. It also gives the shared base application its per-app values: the folder name, the
 * largest picture size, and a lazily created AdMob helper set up with the banner and interstitial
 * unit IDs.
 */
package com.velneria.technologies.general.FotoEraser;

import android.app.Activity;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.util.Log;

import com.batch.android.Batch;
import com.batch.android.Config;
import com.flurry.android.FlurryAgent;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.common.util.AdmobHelper;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.IAdHelper;

import java.io.File;
import java.io.IOException;

public class GrabEraserApplication extends SnapCommonApplication {

	/**
	 * Returned by getMaxPicSize; as a public static field it can be changed for the whole process.
	 */
	public static int MAX_SIZE = 720;

	private boolean internalVersion = true;

	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private String admob_banner = "YOUR_ADMOB_BANNER_UNIT_ID";
	private String admob_interstitial = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	boolean needDelete = false;

	boolean isFirst = false;

	boolean islogin = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));
		Batch.Ads.setAutoLoad(false);
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		String coverPath = CameraHelper.getResultCoverDir();
		String gifPath = CameraHelper.getResultGifDir();
		File f = new File(coverPath);
		// mkdirs also creates any missing parent folders.
		if (f.exists() == false) {
			f.mkdirs();
		}

		File f1 = new File(gifPath);
		if (f1.exists() == false) {
			f1.mkdirs();
		}

		// HttpResponseCache exists from ICE_CREAM_SANDWICH on; if installing it fails, the error
		// is only logged and startup goes on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				File httpCacheDir = new File(getApplicationContext()
						.getCacheDir(), "http");
				long httpCacheSize = 5 * 1024 * 1024; // 5 MiB
				HttpResponseCache.install(httpCacheDir, httpCacheSize);
			} catch (IOException e) {
				Log.i("Error", "OVER ICS: HTTP response cache failed:" + e);
			}
		}
	}

	public boolean isInternalVersion() {
		return internalVersion;
	}

	@Override
	public String getAppFolderName() {
		return "GrabCut";
	}

	@Override
	public int getMaxPicSize() {
		return MAX_SIZE;
	}

	@Override
	public IAdHelper getAdHelper() {
		// The helper is created on first use and the same instance is reused afterwards.
		if (adHelper == null)
			adHelper = AdmobHelper.getInstance();
		return adHelper;
	}

	@Override
	public IAdHelper initAdHelper(Activity activity) {
		// The helper is initialised again on every call with the given activity, and the same
		// shared instance is returned.
		getAdHelper().init(admob_interstitial, admob_banner, activity);
		return getAdHelper();
	}
}
