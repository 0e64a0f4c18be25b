package com.velneria.technologies.general.SnowCommon.common.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/** The file path of a file: or content: uri. */
	public static String getPathFromUri(Uri uri, ContentResolver resolver) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * A copy of the picture in the internal image folder, turned upright as its EXIF orientation
	 * says, so that later steps never change the user's file.
	 */
	public static String handleImageOrientation(String path) {
		int degrees = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bmp = BitmapFactory.decodeFile(path);
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap upright = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		String copy = RuntimeCache.getCurrentInternalImageFolder() + File.separator
				+ new File(path).getName();
		saveBitmap(upright, copy);
		return copy;
	}

	/** True when the picture is square; it is then scaled down in place to at most maxSize. */
	public static boolean scaleSquareImage(String path, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth != opts.outHeight) {
			return false;
		}
		if (opts.outWidth > maxSize) {
			Bitmap bmp = BitmapFactory.decodeFile(path);
			saveBitmap(Bitmap.createScaledBitmap(bmp, maxSize, maxSize, true), path);
			bmp.recycle();
		}
		return true;
	}

	/** Writes the bitmap as JPEG when the name says so, else as PNG. */
	public static void saveBitmap(Bitmap bmp, String path) {
		String lower = path.toLowerCase();
		Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		try (FileOutputStream out = new FileOutputStream(path)) {
			bmp.compress(format, 95, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
