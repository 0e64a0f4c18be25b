/*
 * Lets the user mark a region of a photo with strokes and holds it as a binary mask on a copy
 * scaled so its shorter side is MAX_GRAB_SIZE. setSourceMat must come first. Each stroke pushes
 * the previous mask for undo, and in the precise modes a GrabCut pass on a worker thread then
 * replaces the mask. The owner hears only through pHandler: message 8 when refinement starts, 9
 * when it ends, 47 after a stroke, a refinement or an undo. getInpaintMask and
 * generateGrabCutResult scale the mask back to the full photo.
 */
package com.velneria.technologies.general.FotoEraser.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velneria.technologies.general.FotoEraser.GrabEraserActivity;
import com.velneria.technologies.general.FotoEraser.R;
import com.velneria.technologies.general.FotoEraser.util.GrabCutCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Marking canvas over the cover. The selection is a 0/255 CV_8UC1 Mat the size of the scaled
 * copy; paint modes: 0 precise draw, 1 draw, 2 precise erase, 3 erase (precise = GrabCut).
 */
public class MaskCanvas extends View {
	/**
	 * Line thickness in pixels of the scaled copy; on screen it appears BRUSH times the fit scale
	 * wide.
	 */
	private static final int BRUSH = 16;
	private MaskCanvasDelegate delegate;
	private Handler pHandler;
	/**
	 * before is the mask as it was when the current stroke began; stroke holds only the current
	 * stroke's pixels.
	 */
	private Mat sourceMat, rgb, mask, before, stroke;
	/**
	 * Masks from before each stroke, newest last; it shrinks only through undo and destroy.
	 */
	private List<Mat> history = new ArrayList<Mat>();
	private Bitmap overlay;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Matrix matrix = new Matrix();
	private Point last;
	/**
	 * Set by fit(): mask pixel (x, y) is drawn at (x * scale + offsetX, y * scale + offsetY).
	 */
	private float scale, offsetX, offsetY;
	private int paintMode = 0;

	public MaskCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		// SRC_IN paints every opaque overlay pixel (a marked one) in the mask colour; unmarked
		// pixels keep alpha 0 and stay invisible.
		paint.setColorFilter(new PorterDuffColorFilter(context.getResources()
				.getColor(R.color.mask), PorterDuff.Mode.SRC_IN));
	}

	public void setDelegate(MaskCanvasDelegate delegate) {
		this.delegate = delegate;
	}

	public MaskCanvasDelegate getDelegate() {
		return delegate;
	}

	public void setpHandler(Handler handler) {
		pHandler = handler;
	}

	public void setPaintMode(int mode) {
		paintMode = mode;
	}

	public int getPaintMode() {
		return paintMode;
	}

	public void setSourceMat(Mat source) {
		sourceMat = source;
		// The ratio is taken from the shorter side and may enlarge small photos. With a limit of
		// 500, a 3000 x 2000 source gives r = 0.25 and a 750 x 500 copy.
		double r = (double) GrabEraserActivity.MAX_GRAB_SIZE
				/ Math.min(source.cols(), source.rows());
		if (rgb != null) {
			rgb.release();
		}
		rgb = new Mat();
		Imgproc.resize(source, rgb, new Size(Math.round(source.cols() * r),
				Math.round(source.rows() * r)));
		// GrabCut takes an 8-bit three-channel image, so the RGBA copy is cut to RGB.
		Imgproc.cvtColor(rgb, rgb, Imgproc.COLOR_RGBA2RGB);
		// A reload of a picture of the same size keeps the selection.
		if (mask == null || !mask.size().equals(rgb.size())) {
			// The overlay is reallocated only together with a new mask, so the two always share a
			// size.
			mask = Mat.zeros(rgb.size(), CvType.CV_8UC1);
			overlay = Bitmap.createBitmap(rgb.cols(), rgb.rows(),
					Bitmap.Config.ARGB_8888);
		}
		updateOverlay();
	}

	public Mat getScaledSourceMat() {
		return rgb;
	}

	private void updateOverlay() {
		Mat rgba = new Mat();
		// The mask in all four channels makes marked pixels opaque white and unmarked ones fully
		// transparent.
		Core.merge(Arrays.asList(mask, mask, mask, mask), rgba);
		Utils.matToBitmap(rgba, overlay);
		rgba.release();
		invalidate();
	}

	// fitCenter of the scaled copy in this view
	private void fit() {
		// A 750 x 500 mask in a 1080 x 1920 view gives scale = min(1.44, 3.84) = 1.44, offsetX = 0
		// and offsetY = (1920 - 720) / 2 = 600.
		scale = Math.min((float) getWidth() / mask.cols(), (float) getHeight()
				/ mask.rows());
		offsetX = (getWidth() - mask.cols() * scale) / 2;
		offsetY = (getHeight() - mask.rows() * scale) / 2;
	}

	@Override
	protected void onDraw(Canvas c) {
		if (overlay != null) {
			fit();
			matrix.setScale(scale, scale);
			matrix.postTranslate(offsetX, offsetY);
			c.drawBitmap(overlay, matrix, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int a = e.getActionMasked();
		if (a == MotionEvent.ACTION_DOWN) {
			// Refusing the down means the view receives nothing more of that gesture.
			if (mask == null || delegate.isBusy()) {
				return false;
			}
			fit();
			before = mask.clone();
			stroke = Mat.zeros(mask.size(), CvType.CV_8UC1);
			last = null;
		} else if (before == null) {
			return false;
		}
		// Inverts the fit: with the numbers above, a touch at (540, 960) maps to mask pixel (375,
		// 250).
		Point p = new Point((e.getX() - offsetX) / scale, (e.getY() - offsetY) / scale);
		// The first point is drawn as a line to itself, so a tap still leaves a dot.
		Point from = last == null ? p : last;
		// stroke records the finger's path in every mode; refine uses it as the sure labels.
		Imgproc.line(stroke, from, p, Scalar.all(255), BRUSH);
		// Modes 0 and 1 add to the selection; modes 2 and 3 clear it.
		Imgproc.line(mask, from, p, Scalar.all(paintMode < 2 ? 255 : 0), BRUSH);
		last = p;
		updateOverlay();
		// UP and CANCEL both end the stroke; each ending pushes exactly one undo entry.
		if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) {
			history.add(before);
			before = null;
			// The even modes are the precise ones and go through GrabCut.
			if (paintMode % 2 == 0) {
				refine();
			} else {
				pHandler.sendEmptyMessage(47);
			}
			// refine has already copied the stroke into its label Mat, so the worker thread never
			// reads it.
			stroke.release();
		}
		return true;
	}

	// GrabCut seeded with the stroke as sure foreground (mode 0) or background (mode 2)
	private void refine() {
		// Labels: every pixel probable background, the current mask probable foreground, then the
		// stroke's pixels sure foreground in mode 0 or sure background otherwise.
		final Mat gc = new Mat(mask.size(), CvType.CV_8UC1,
				Scalar.all(Imgproc.GC_PR_BGD));
		gc.setTo(Scalar.all(Imgproc.GC_PR_FGD), mask);
		gc.setTo(Scalar.all(paintMode == 0 ? Imgproc.GC_FGD : Imgproc.GC_BGD),
				stroke);
		// A copy of the brushed mask, kept as the fallback if GrabCut throws.
		final Mat brush = mask.clone();
		pHandler.sendEmptyMessage(8);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Mat bg = new Mat(), fg = new Mat(), one = Mat.ones(gc.size(),
						CvType.CV_8UC1);
				try {
					// GC_INIT_WITH_MASK takes its start from the labels, so the empty rect is not
					// used; three iterations run on the scaled RGB copy.
					Imgproc.grabCut(rgb, gc, new Rect(), bg, fg, 3,
							Imgproc.GC_INIT_WITH_MASK);
					// FGD (1) and PR_FGD (3) are the odd labels
					Core.bitwise_and(gc, one, gc);
					// Any non-zero value becomes 255 and zero stays 0: label 3 & 1 = 1 gives 255,
					// label 2 & 1 = 0 gives 0.
					Core.compare(gc, Scalar.all(0), gc, Core.CMP_GT);
				} catch (Exception ex) {
					// no foreground or background samples: keep the brush result
					brush.copyTo(gc);
				}
				brush.release();
				bg.release();
				fg.release();
				one.release();
				pHandler.post(new Runnable() {
					@Override
					public void run() {
						// destroy() having run meanwhile leaves mask null, and the result is not
						// installed.
						if (mask != null) {
							mask.release();
							mask = gc;
							updateOverlay();
						}
						pHandler.sendEmptyMessage(9);
						pHandler.sendEmptyMessage(47);
					}
				});
			}
		}).start();
	}

	public void undo() {
		// With empty history nothing changes, but message 47 is still sent.
		if (!history.isEmpty()) {
			mask.release();
			mask = history.remove(history.size() - 1);
			updateOverlay();
		}
		pHandler.sendEmptyMessage(47);
	}

	public int getHistoryCount() {
		return history.size();
	}

	public boolean isChoose() {
		// True once at least one pixel is marked.
		return mask != null && Core.countNonZero(mask) > 0;
	}

	public Mat getInpaintMask() {
		Mat big = new Mat(), dilated = new Mat(), eroded = new Mat();
		// INTER_NEAREST keeps every value at exactly 0 or 255 when enlarging to the source size.
		Imgproc.resize(mask, big, sourceMat.size(), 0, 0, Imgproc.INTER_NEAREST);
		Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE,
				new Size(9, 9));
		Imgproc.dilate(big, dilated, kernel);
		Imgproc.erode(big, eroded, kernel);
		// Dilated minus eroded leaves a band about four pixels to each side of the selection's
		// edge, from the 9 x 9 kernel.
		Core.subtract(dilated, eroded, dilated);
		eroded.release();
		kernel.release();
		// The full-size mask, its bounding box and the edge band are handed to GrabCutCache and
		// not released here; the returned clone is the caller's to release.
		GrabCutCache.originalMask = big;
		GrabCutCache.originalRect = Imgproc.boundingRect(big);
		GrabCutCache.diffMask = dilated;
		return mask.clone();
	}

	public Mat generateGrabCutResult() {
		Mat big = new Mat();
		Imgproc.resize(mask, big, sourceMat.size(), 0, 0, Imgproc.INTER_NEAREST);
		// Zeros of the source's type, so unselected pixels stay zero in every channel (transparent
		// black for RGBA) after the masked copy.
		Mat result = Mat.zeros(sourceMat.size(), sourceMat.type());
		sourceMat.copyTo(result, big);
		big.release();
		return result;
	}

	public void destroy() {
		for (Mat m : history) {
			m.release();
		}
		history.clear();
		// rgb and overlay exist whenever mask does, since setSourceMat creates them together.
		if (mask != null) {
			mask.release();
			rgb.release();
			overlay.recycle();
		}
		// Afterwards onDraw draws nothing and strokes are refused until setSourceMat runs again.
		mask = null;
		overlay = null;
	}
}
