package com.velneria.technologies.general.SnowCommon.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;

public class RuntimeImageLoader {

	/** The picture with its longer side at most getMaxPicSize(); null when it can't be decoded. */
	public static Bitmap getBitmapByPath(String path) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp == null) {
			return null;
		}
		int max = SnapCommonApplication.instance.getMaxPicSize();
		int longer = Math.max(bmp.getWidth(), bmp.getHeight());
		if (longer <= max) {
			return bmp;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * max / longer,
				bmp.getHeight() * max / longer, true);
		bmp.recycle();
		return scaled;
	}
}
