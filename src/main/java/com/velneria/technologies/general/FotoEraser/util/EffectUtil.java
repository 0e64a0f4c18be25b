/*
 * Mirrors an OpenCV image left to right and turns it into an ARGB bitmap.
 */
package com.velneria.technologies.general.FotoEraser.util;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;

public class EffectUtil {
	/** The picture mirrored left to right. */
	public static Bitmap flipImage(Mat mat, int width, int height) {
		Mat flipped = new Mat();
		// width and height must equal the Mat's cols and rows, since matToBitmap requires the
		// bitmap to match the Mat's size.
		Core.flip(mat, flipped, 1);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(flipped, bmp);
		flipped.release();
		return bmp;
	}
}
