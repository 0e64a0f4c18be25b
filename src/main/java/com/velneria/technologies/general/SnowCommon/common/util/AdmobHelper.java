/*
 * Stand-in for the ad network helper: the ad network is not rebuilt. It keeps the ids and shows a
 * plain placeholder banner, marked as an ad.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.technologies.general.FotoEraser.R;

public class AdmobHelper implements IAdHelper {
	private static AdmobHelper instance;
	String interstitialId, bannerId;

	public static AdmobHelper getInstance() {
		if (instance == null)
			instance = new AdmobHelper();
		return instance;
	}

	@Override
	public void init(String interstitialId, String bannerId, Activity activity) {
		this.interstitialId = interstitialId;
		this.bannerId = bannerId;
	}

	@Override
	public View showBanner(Activity activity, RelativeLayout layout) {
		TextView banner = new TextView(activity);
		banner.setText(R.string.ad);
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(activity.getResources().getColor(R.color.black));
		banner.setBackgroundColor(activity.getResources().getColor(R.color.gray_time));
		layout.addView(banner, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (50 * activity.getResources().getDisplayMetrics().density)));
		return banner;
	}
}
