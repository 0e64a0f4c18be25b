/*
 * Stand-in for OpenCV's Android Utils, which the desktop OpenCV package lacks: it copies pixels
 * between a Bitmap and an RGBA Mat through getPixels and setPixels.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

	public static void bitmapToMat(Bitmap bmp, Mat mat) {
		bitmapToMat(bmp, mat, false);
	}

	public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
		// getPixels gives unpremultiplied colours, so both forms give the same Mat.
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] data = new byte[w * h * 4];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			data[i * 4] = (byte) (p >> 16);
			data[i * 4 + 1] = (byte) (p >> 8);
			data[i * 4 + 2] = (byte) p;
			data[i * 4 + 3] = (byte) (p >>> 24);
		}
		mat.create(h, w, CvType.CV_8UC4);
		mat.put(0, 0, data);
	}

	public static void matToBitmap(Mat mat, Bitmap bmp) {
		Mat rgba = mat;
		if (mat.channels() == 1) {
			rgba = new Mat();
			Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
		} else if (mat.channels() == 3) {
			rgba = new Mat();
			Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
		}
		int w = rgba.cols(), h = rgba.rows();
		byte[] data = new byte[w * h * 4];
		rgba.get(0, 0, data);
		if (rgba != mat) {
			rgba.release();
		}
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (data[i * 4 + 3] & 0xff) << 24 | (data[i * 4] & 0xff) << 16
					| (data[i * 4 + 1] & 0xff) << 8 | (data[i * 4 + 2] & 0xff);
		}
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
	}
}
