/*
 * init receives interstitial and banner ids with an activity; showBanner places a banner view in
 * the given layout and returns it.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

public interface IAdHelper {
	void init(String interstitialId, String bannerId, Activity activity);

	View showBanner(Activity activity, RelativeLayout layout);
}
