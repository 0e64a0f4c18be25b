/*
 * Lets the user mark regions of a loaded image on a mask canvas, then sends the marked result to a
 * follow-up screen, either as a GrabCut cutout PNG or as an inpainted image. LoadCover decodes the
 * image at imagePath off the UI thread, turns it into sourceMat and hands that Mat to the canvas.
 * The canvas reports spinner and undo-history changes back through drawHandler messages. Both
 * clickNext and toEraseProcess require canvas.isChoose() first; toEraseProcess runs inPaint on
 * process_thread and posts the launch back through drawHandler. A returning screen either makes
 * this one finish with the same result or reloads the cover, and finish waits for process_thread
 * before freeing the bitmap, canvas and Mats.
 */
package com.velneria.technologies.general.FotoEraser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velneria.technologies.general.FotoEraser.util.GrabCutCache;
import com.velneria.technologies.general.FotoEraser.view.ui.MaskCanvas;
import com.velneria.technologies.general.FotoEraser.view.ui.MaskCanvasDelegate;
import com.velneria.technologies.general.FotoEraser.view.ui.ScaleableView;
import com.velneria.technologies.general.SnowCommon.cache.RuntimeImageLoader;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.view.dialog.ProcessingDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class GrabEraserActivity extends Activity implements
		View.OnClickListener, MaskCanvasDelegate {
	/**
	 * Read only by calcScaleRatio, which scales the shorter image side to this many pixels.
	 */
	public static int MAX_GRAB_SIZE = 280;
	private MaskCanvas canvas;
	private FrameLayout container;
	private Bitmap currentCover;
	private View container_c, grab_control, message_control;
	private View drawBtn, eraseBtn, drawpBtn, erasepBtn, undoBtn;
	private ImageView coverImage;
	private ScaleableView touchableView;
	private View backBtn;
	private View performEraseBtn, modelDraw, modelMove;
	private ProgressBar loadingProgress;
	private String imagePath;
	private Dialog processDialog;
	/**
	 * Container height divided by the source image's width and height, set by LoadCover and passed
	 * to both follow-up screens; both stay 1 until an image has loaded.
	 */
	private float xRatio = 1, yRatio = 1;
	/**
	 * Gives the anonymous Runnables and the canvas delegate a reference to the activity, since
	 * this inside a Runnable is the Runnable.
	 */
	private GrabEraserActivity self = this;
	/**
	 * Set true for paint modes 0 and 2 and false for modes 1 and 3.
	 */
	private boolean needProcess = false;
	/**
	 * Built without a Looper, so it runs on the thread that creates the activity, the UI thread.
	 * The canvas receives it through setpHandler in onCreate: what 8 shows the spinner, 9 hides
	 * it, and 47 enables undo only while the canvas has at least one history entry.
	 */
	public Handler drawHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				loadingProgress.setVisibility(View.VISIBLE);
				break;
			case 9:
				loadingProgress.setVisibility(View.INVISIBLE);
				break;
			case 47:
				if (canvas.getHistoryCount() >= 1) {
					undoBtn.setEnabled(true);
				} else {
					undoBtn.setEnabled(false);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Decodes the image at imagePath in the background and installs it on the UI thread; a null
	 * bitmap leaves the current cover, Mat and ratios untouched and only hides the spinner.
	 */
	public class LoadCover extends AsyncTask<Void, Void, Bitmap> {
		int type = 0;

		public LoadCover(int type) {
			this.type = type;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return RuntimeImageLoader.getBitmapByPath(imagePath);
		}

		@Override
		protected void onPostExecute(Bitmap value) {
			loadingProgress.setVisibility(View.INVISIBLE);
			if (value != null) {
				// A reload replaces the previous cover and Mat, so both are freed first.
				clearActivity();
				if (sourceMat != null) {
					sourceMat.release();
				}
				currentCover = value;
				coverImage.setImageBitmap(currentCover);
				sourceMat = new Mat();
				Utils.bitmapToMat(currentCover, sourceMat);
				// With a container height of 1080 and a 720 by 960 image, xRatio is 1080 / 720 =
				// 1.5 and yRatio is 1080 / 960 = 1.125.
				float height = container.getLayoutParams().height;
				xRatio = height / sourceMat.cols();
				yRatio = height / sourceMat.rows();
				// The canvas shares this Mat; the activity still owns it and releases it on the
				// next reload or in finish.
				canvas.setSourceMat(sourceMat);
			}
		}
	}

	private float origX = 0, origY = 0;

	public void clickNext() {

		// Without a selection on the canvas only a centered hint toast is shown and nothing is
		// saved.
		if (canvas.isChoose() == false) {
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.changebg, 300);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(5000);
			toast.show();
		} else {
			// The returned Mat is released here once its pixels have been copied into the bitmap.
			Mat result = canvas.generateGrabCutResult();
			Bitmap bmp = Bitmap.createBitmap(result.cols(), result.rows(),
					Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(result, bmp);
			result.release();
			File original = new File(imagePath);
			// Drops the extension and appends a suffix, so photo.jpg becomes photo_grab.png in the
			// internal grab folder.
			int index = original.getName().lastIndexOf(".");
			String name = original.getName().substring(0, index) + "_grab.png";
			String grabPath = CameraHelper.getInternalGrabFolderPath()
					+ File.separator + name;
			// On a write failure a toast is shown and the next screen is not started.
			try (FileOutputStream out = new FileOutputStream(grabPath)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.save_failed, Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(GrabEraserActivity.this,
					ProcessActivity.class);
			intent.putExtra("imagePath", grabPath);
			intent.putExtra("xRatio", xRatio);
			intent.putExtra("yRatio", yRatio);
			loadingProgress.setVisibility(View.INVISIBLE);
			// Started with request code 1, so a result code of 1 from that screen makes this one
			// finish with the same result.
			this.startActivityForResult(intent, 1);
		}
	}

	public void toEraseProcess() {
		if (canvas.isChoose() == false) {
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.eraser, 300);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(5000);
			toast.show();
		} else {
			// The spinner stays visible until the posted launch hides it, and isBusy reports true
			// for that whole time.
			loadingProgress.setVisibility(View.VISIBLE);

			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					// Blocks this worker thread until inPaint has written the clear PNG, so path2
					// exists before the launch below.
					String pureName = self.inPaint();
					final String path1 = RuntimeCache
							.getCurrentInternalImageFolder() + File.separator
							+ pureName + "_inpaint" + ".png";
					final String path2 = RuntimeCache
							.getCurrentInternalImageFolder() + File.separator
							+ pureName + "_inpaint_clear" + ".png";
					// Starting an activity and changing views must happen on the UI thread, so the
					// launch is posted to drawHandler.
					drawHandler.post(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(self,
									EraseProcessActivity.class);
							intent.putExtra("imagePath", path1);
							intent.putExtra("clearImagePath", path2);
							intent.putExtra("xRatio", xRatio);
							intent.putExtra("yRatio", yRatio);
							intent.putExtra("oriImagePath", imagePath);
							loadingProgress.setVisibility(View.INVISIBLE);
							self.startActivityForResult(intent, 1);
						}
					});
				}
			};
			process_thread = new Thread(runnable);
			process_thread.start();
		}
	}

	private Mat sourceMat, sourceBGRMat;
	private Thread process_thread;

	/**
	 * Inpaints the canvas's scaled source under the inpaint mask with the Telea method and radius
	 * 3, brings the result to full size and copies it into a clone of sourceMat only where
	 * GrabCutCache.originalMask is set, so every other pixel keeps the original image. It returns
	 * the image's file name without its extension.
	 */
	private String inPaint() {
		Mat mask = canvas.getInpaintMask();
		Mat result = new Mat();
		Photo.inpaint(canvas.getScaledSourceMat(), mask, result, 3,
				Photo.INPAINT_TELEA);
		// Adds an alpha channel so the inpainted result has the four channels of sourceMat, which
		// bitmapToMat filled from an ARGB bitmap.
		Imgproc.cvtColor(result, result, Imgproc.COLOR_BGR2BGRA);
		// Scales back up to the full source size so the masked copy below lines up pixel for
		// pixel.
		Imgproc.resize(result, result, sourceMat.size());
		Mat resultLarger = sourceMat.clone();
		result.copyTo(resultLarger, GrabCutCache.originalMask);
		result.release();
		mask.release();
		File original = new File(imagePath);
		int index = original.getName().lastIndexOf(".");
		final String pureName = original.getName().substring(0, index);
		// From here on, resultLarger belongs to the thread below, which releases it after writing.
		// It must not be used or released on this thread.
		// Writes the cleared preview image in the background
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// In the clear preview the originally masked area becomes transparent black and
				// the diffMask area is painted with a half-transparent colour of alpha 128.
				resultLarger.setTo(Scalar.all(0), GrabCutCache.originalMask);
				resultLarger.setTo(new Scalar(100, 0, 44, 128),
						GrabCutCache.diffMask);
				Bitmap bmp = Bitmap.createBitmap(resultLarger.cols(),
						resultLarger.rows(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(resultLarger, bmp);
				String name = pureName + "_inpaint_clear" + ".png";
				String clearPath = RuntimeCache.getCurrentInternalImageFolder()
						+ File.separator + name;
				try (FileOutputStream out = new FileOutputStream(clearPath)) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
				resultLarger.release();
			}
		});
		t.start();
		// The next screen reads the file, so the name goes back only once it is written.
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return pureName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grab_cut_main);
		// The imagePath extra names both the image to load and the base of every output file name.
		imagePath = this.getIntent().getExtras().getString("imagePath");
		processDialog = new ProcessingDialog(this);
		backBtn = findViewById(R.id.anim_area_back);
		message_control = findViewById(R.id.msg_control);
		message_control.setVisibility(View.GONE);
		performEraseBtn = findViewById(R.id.perfrom_erase);
		coverImage = (ImageView) findViewById(R.id.anim_cover_image);
		container_c = findViewById(R.id.image_show_frame_container);
		container = (FrameLayout) findViewById(R.id.image_show_frame);
		touchableView = (ScaleableView) findViewById(R.id.touchable_view);
		modelDraw = findViewById(R.id.model_draw);
		modelMove = findViewById(R.id.model_move);
		grab_control = findViewById(R.id.grab_control);
		modelDraw.setSelected(true);
		loadingProgress = (ProgressBar) findViewById(R.id.animated_loading);
		canvas = (MaskCanvas) findViewById(R.id.maskCanvas_1);

		canvas.setDelegate(self);
		drawBtn = findViewById(R.id.anim_draw);
		eraseBtn = findViewById(R.id.anim_erase);
		drawpBtn = findViewById(R.id.anim_draw_p);
		erasepBtn = findViewById(R.id.anim_erase_p);
		undoBtn = findViewById(R.id.undo);
		undoBtn.setEnabled(false);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container_c
				.getLayoutParams();
		// Gives the image frame a height equal to the screen width; LoadCover derives xRatio and
		// yRatio from the frame's height.
		lp.height = RuntimeCache.getScreenW();
		container_c.setLayoutParams(lp);
		modelDraw.setOnClickListener(this);
		modelMove.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		drawBtn.setOnClickListener(this);
		eraseBtn.setOnClickListener(this);
		drawpBtn.setOnClickListener(this);
		erasepBtn.setOnClickListener(this);
		undoBtn.setOnClickListener(this);
		performEraseBtn.setOnClickListener(this);

		drawpBtn.setSelected(true);
		canvas.setpHandler(drawHandler);
		// Loading is asynchronous, so sourceMat and currentCover stay null until onPostExecute
		// runs.
		new LoadCover(0).execute();
		setSelectStatus(0);
	}

	/**
	 * Returns the factor that brings the shorter side to MAX_GRAB_SIZE; for 560 by 840 that is 280
	 * / 560 = 0.5, and for a square 1000 by 1000 it is 0.28.
	 */
	private double calcScaleRatio(int w, int h) {
		double scaleRatio = 1;
		if (w < h) {
			scaleRatio = (double) MAX_GRAB_SIZE / w;
		} else {
			scaleRatio = (double) MAX_GRAB_SIZE / h;
		}
		return scaleRatio;
	}

	/**
	 * Frees the bitmap's pixels and nulls the field, so a second call does nothing.
	 */
	private void clearActivity() {

		if (currentCover != null) {
			currentCover.recycle();
		}
		currentCover = null;
	}

	// 0: drawing mode, 1: move mode
	private int editMode = 0;

	/**
	 * The four paint buttons map to canvas modes: anim_draw to 1, anim_erase to 3, anim_draw_p to
	 * 0 and anim_erase_p to 2. The highlight is then read back from the canvas, so it follows
	 * whatever mode the canvas actually holds.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.anim_area_back) {
			finish();
		} else if (v.getId() == R.id.perfrom_erase) {
			toEraseProcess();
		} else if (v.getId() == R.id.anim_draw) {
			canvas.setPaintMode(1);
			needProcess = false;
			this.setSelectStatus(canvas.getPaintMode());
		} else if (v.getId() == R.id.anim_erase) {
			canvas.setPaintMode(3);
			needProcess = false;
			this.setSelectStatus(canvas.getPaintMode());
		} else if (v.getId() == R.id.anim_draw_p) {
			canvas.setPaintMode(0);
			needProcess = true;
			this.setSelectStatus(canvas.getPaintMode());
		} else if (v.getId() == R.id.anim_erase_p) {
			canvas.setPaintMode(2);
			needProcess = true;
			this.setSelectStatus(canvas.getPaintMode());
		} else if (v.getId() == R.id.undo) {
			canvas.undo();
		} else if (v.getId() == R.id.model_draw) {
			if (editMode != 0) {
				editMode = 0;
				modelDraw.setSelected(true);
				modelMove.setSelected(false);
				message_control.setVisibility(View.GONE);
				touchableView.setVisibility(View.GONE);
				grab_control.setVisibility(View.VISIBLE);
				grab_control.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_bottom_in));
				// Returning to draw mode enables undo only when the canvas has history. Move mode
				// always disables it.
				undoBtn.setEnabled(canvas.getHistoryCount() >= 1);
			}
		} else if (v.getId() == R.id.model_move) {
			if (editMode != 1) {
				editMode = 1;
				modelDraw.setSelected(false);
				modelMove.setSelected(true);
				message_control.setVisibility(View.VISIBLE);
				touchableView.setVisibility(View.VISIBLE);
				// The touch overlay is given the container and the canvas again each time move
				// mode is entered.
				touchableView.setEffectView(container);
				touchableView.setCanvas(canvas);
				grab_control.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_bottom_out));
				grab_control.setVisibility(View.GONE);
				undoBtn.setEnabled(false);
			}
		}
	}

	/**
	 * Each button is selected only when status equals its own mode, so any value outside 0 to 3
	 * clears all four.
	 */
	public void setSelectStatus(int status) {
		eraseBtn.setSelected(status == 3);
		drawpBtn.setSelected(status == 0);
		erasepBtn.setSelected(status == 2);
		drawBtn.setSelected(status == 1);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for request 0 or result 1 for request 1 is passed up before finishing;
		// any other combination, cancel included, falls through and reloads the cover from
		// imagePath.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				setResult(RESULT_OK);
				finish();
				return;
			}
		} else if (resultCode == 1) {
			if (requestCode == 1) {
				setResult(1);
				finish();
				return;
			}
		}
		// LoadCover hides this spinner again in onPostExecute.
		loadingProgress.setVisibility(View.VISIBLE);
		new LoadCover(1).execute();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// A running inpaint still reads the canvas and the Mats released below, so it ends first.
		if (process_thread != null) {
			try {
				process_thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		clearActivity();
		canvas.destroy();
		if (sourceBGRMat != null) {
			sourceBGRMat.release();
			sourceBGRMat = null;
		}
		if (sourceMat != null) {
			sourceMat.release();
			sourceMat = null;
		}
		super.finish();
		System.gc();
	}

	@Override
	public boolean isBusy() {
		return loadingProgress.getVisibility() == View.VISIBLE;
	}

	@Override
	public View getViewContainer() {
		return container;
	}

	@Override
	public void setViewContainerTranslate(float X, float Y) {
		// The position is captured before each shift, so resetViewContainerTranslate returns to
		// where the container stood before the latest translate; from X 100 a shift of 20 moves it
		// to 120, and a reset puts it back at 100.
		origX = container.getX();
		origY = container.getY();
		container.setX(origX + X);
		container.setY(origY + Y);
	}

	/**
	 * The scale is absolute rather than multiplied onto the current one, and the pivot is in the
	 * container's own coordinates.
	 */
	public void setViewContainerScale(int pivotX, int pivotY, float scale) {
		container.setPivotX(pivotX);
		container.setPivotY(pivotY);
		container.setScaleX(scale);
		container.setScaleY(scale);
	}

	@Override
	public void resetViewContainerTranslate() {
		container.setX(origX);
		container.setY(origY);
	}

	@Override
	public void onStop() {
		super.onStop();
		System.gc();
	}
}
