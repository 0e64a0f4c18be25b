package com.velneria.technologies.general.FotoEraser.util;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

/** The last selection at the full picture's size, handed from MaskCanvas to the inpaint step. */
public class GrabCutCache {
	public static Mat originalMask, diffMask;
	public static Rect originalRect;
}
