/*
 * Runs the four paste modes for the process screens; subclasses supply the pictures, masks and
 * result handling through the abstract methods. Mode 0 hands the screen snapshot straight to
 * postBlending and mode 3 hands doFlip's bitmap to setFlipResult, both on the calling thread.
 * Modes 1 and 2 call preBlending, seamless-clone the source into the background on a worker
 * thread, and post the result to postBlending on the main looper. blendingNumber holds the running
 * mode, and while it is not -1 every click is dropped.
 */
package com.velneria.technologies.general.FotoEraser;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velneria.technologies.general.FotoEraser.view.ui.BlendingView;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

/** Paste modes (paste, blend, mix, flip) shared by the process screens. */
public abstract class BaseProcessActivity extends Activity {
	public static final int TAB_BACKGROUND = 0;
	public static final int TAB_EFFECT = 1;

	protected Dialog processDialog;
	protected BlendingView blendingView;
	protected GridView bgGrid;
	protected View backBtn;
	protected TextView nextBtn;
	protected ProgressBar loadingProgress;
	protected int hei;
	protected int index = 0;
	/**
	 * Bound to the main looper so the worker thread's bitmap reaches postBlending on the UI
	 * thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	/** The blend mode running, -1 while none runs. */
	protected int blendingNumber = -1;

	public abstract void clickNext();

	public abstract String getGrabCutFileName();

	public abstract Mat getSourceMat(Size size);

	public abstract Mat getMaskMat(Mat source);

	public abstract Bitmap getResultBitmap();

	public abstract Bitmap getBackgroundBitmap();

	public abstract void postBlending(Bitmap bmp);

	public abstract void preBlending();

	public abstract Rect getMaskRect(Mat mask);

	public abstract Mat getMaskMatForEffect(Size size);

	public abstract void setFlipResult(Bitmap bmp);

	public abstract Bitmap getScreenSnapshotResult();

	public abstract Bitmap doFlip();

	public void blendingClick(final int mode) {
		// Paste and flip clicks are refused too while a blend is running, not only a second blend.
		if (blendingNumber != -1) {
			return;
		}
		if (mode == 0) {
			postBlending(getScreenSnapshotResult());
		} else if (mode == 3) {
			setFlipResult(doFlip());
		} else {
			preBlending();
			blendingNumber = mode;
			loadingProgress.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				public void run() {
					Mat dst = new Mat();
					Utils.bitmapToMat(getBackgroundBitmap(), dst);
					// bitmapToMat yields RGBA, so both the background and the source are cut to
					// three channels to match each other for seamlessClone.
					Imgproc.cvtColor(dst, dst, Imgproc.COLOR_RGBA2RGB);
					// Source and mask are requested at the background's size, so all three images
					// line up pixel for pixel.
					Mat src = getSourceMat(dst.size());
					Imgproc.cvtColor(src, src, Imgproc.COLOR_RGBA2RGB);
					Mat mask = getMaskMatForEffect(dst.size());
					Rect r = getMaskRect(mask);
					Mat out = new Mat();
					// The clone is centred on the mask's bounding box: r = (40, 60, 100, 50) gives
					// the point (90, 85). Mode 1 uses NORMAL_CLONE; any other mode reaching here
					// (mode 2) uses MIXED_CLONE.
					Photo.seamlessClone(src, dst, mask, new Point(r.x + r.width / 2, r.y + r.height / 2), out,
							mode == 1 ? Photo.NORMAL_CLONE : Photo.MIXED_CLONE);
					final Bitmap bmp = Bitmap.createBitmap(out.cols(), out.rows(), Bitmap.Config.ARGB_8888);
					Utils.matToBitmap(out, bmp);
					// The native Mats are released here; the bitmap already holds its own copy of
					// the pixels.
					src.release();
					dst.release();
					mask.release();
					out.release();
					handler.post(new Runnable() {
						public void run() {
							postBlending(bmp);
						}
					});
				}
			}).start();
		}
	}
}
