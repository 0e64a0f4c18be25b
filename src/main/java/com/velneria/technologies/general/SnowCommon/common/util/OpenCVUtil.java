/*
 * Scales an OpenCV Rect's position and size by separate x and y factors.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import org.opencv.core.Rect;

public class OpenCVUtil {

	public static Rect scaleRect(Rect rect, double scaleX, double scaleY) {
		// Each value is rounded to the nearest int: Rect(10,5,3,3) with factors 1.5 and 2 gives
		// Rect(15,10,5,6), since 4.5 rounds up to 5.
		return new Rect((int) Math.round(rect.x * scaleX), (int) Math.round(rect.y * scaleY),
				(int) Math.round(rect.width * scaleX), (int) Math.round(rect.height * scaleY));
	}
}
