/*
 * Lets the user lay a movable image layer over a background, blend them and pass the composed
 * picture on to a share screen. onCreate decodes the original image into the static bgBmp, sizes a
 * square work area and enters manual mode. Manual mode's worker thread decodes the cleared image
 * into floatBd and gives both layers to the AdvanceImageViewGroup. Picker and crop results replace
 * the movable layer, and delegate callbacks get source and mask Mats built from that layer and
 * GrabCutCache. Next saves the shown result or a masked composite on a worker thread, then opens
 * the share screen with request code 0.
 */
package com.velneria.technologies.general.FotoEraser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velneria.technologies.general.FotoEraser.adapters.BackGroundItem;
import com.velneria.technologies.general.FotoEraser.util.EffectUtil;
import com.velneria.technologies.general.FotoEraser.util.GrabCutCache;
import com.velneria.technologies.general.FotoEraser.view.ui.AdvanceImageViewDelegate;
import com.velneria.technologies.general.FotoEraser.view.ui.AdvanceImageViewGroup;
import com.velneria.technologies.general.FotoEraser.view.ui.BlendingView;
import com.velneria.technologies.general.SnowCommon.PhotoCropActivity;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.common.ButtonHighlighterOnTouchListener;
import com.velneria.technologies.general.SnowCommon.common.FilterItem;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.ImageUtil;
import com.velneria.technologies.general.SnowCommon.common.util.OpenCVUtil;
import com.velneria.technologies.general.SnowCommon.view.dialog.ProcessingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class EraseProcessActivity extends BaseProcessActivity implements
		View.OnClickListener, AdvanceImageViewDelegate {
	/**
	 * Static, so every instance sees the same bitmap; decoded from oriImagePath in onCreate,
	 * cleared by backgroundClick position 2 and recycled in finish.
	 */
	protected static Bitmap bgBmp;
	private static String bgImagePath;
	protected ImageView bgImage;

	private View bgTab;

	private View centerContainer;

	/**
	 * Read by the manual-mode loader, which retries the decode a few times when it fails.
	 */
	private String clearInpaintFilePath;

	int colorGray;

	int colorOrange;

	private FrameLayout container;

	/**
	 * Cleared image layer; switchToManualMode treats a non-null value as layers already loaded.
	 * Assigned on a worker thread and recycled in finish.
	 */
	BitmapDrawable floatBd;

	private AdvanceImageViewGroup imageViewGroup;

	private String oriImagePath;

	/** 处理后的图片路径 */
	private String originalImagePath;

	private int tabIndex = TAB_BACKGROUND;

	private TextView tipTextView;

	private EraseProcessActivity self = this;

	private FilterItem blendingItem = null;

	private float xRatio = 1.0f;

	private float yRatio = 1.0f;

	Bitmap result1 = null;

	List<Bitmap> result = new ArrayList<>();

	/**
	 * One-shot flags: each tip toast appears at most once per activity instance.
	 */
	boolean tap_reedit_tip = true;

	boolean select_paste_mode_tip = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erase_process);

		Bundle bundle = getIntent().getExtras();
		clearInpaintFilePath = bundle.getString("clearImagePath");
		oriImagePath = bundle.getString("oriImagePath");

		// Bundle.getFloat returns 0 for a missing key, which replaces the 1.0 defaults.
		xRatio = bundle.getFloat("xRatio");
		yRatio = bundle.getFloat("yRatio");

		processDialog = new ProcessingDialog(this);
		blendingView = (BlendingView) findViewById(R.id.blending_view);
		blendingView.setBlendingClickDelegate(this);

		tipTextView = (TextView) findViewById(R.id.textView1);

		bgGrid = (GridView) findViewById(R.id.background_grid);

		bgTab = findViewById(R.id.background_tab);
		backBtn = findViewById(R.id.process_back);
		nextBtn = (TextView) findViewById(R.id.process_next);
		nextBtn.setEnabled(true);
		loadingProgress = (ProgressBar) findViewById(R.id.process_loading);

		bgImage = (ImageView) findViewById(R.id.process_image);
		// Returns false so the touch is not consumed; only ACTION_DOWN acts, switching back to the
		// movable layers.
		bgImage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					switchToManualMode();
				}

				return false;
			}
		});
		bgTab.setSelected(true);

		bgTab.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		nextBtn.setOnTouchListener(new ButtonHighlighterOnTouchListener(nextBtn,
				this));

		imageViewGroup = (AdvanceImageViewGroup) findViewById(R.id.advance_image_group);
		imageViewGroup.setDelegate(self);

		centerContainer = findViewById(R.id.center_container);

		colorGray = self.getResources().getColor(R.color.gray_time);
		colorOrange = self.getResources().getColor(R.color.orange_n);
		RelativeLayout adLay = (RelativeLayout) findViewById(R.id.ad_lay);
		View ad = SnapCommonApplication.instance.getAdHelper().showBanner(self,
				adLay);
		bgBmp = BitmapFactory.decodeFile(oriImagePath);
		bgImage.setImageBitmap(bgBmp);

		blendingView.setVisibility(View.INVISIBLE);
		loadingProgress.setVisibility(View.INVISIBLE);

		FrameLayout.LayoutParams bgLp = (FrameLayout.LayoutParams) bgImage.getLayoutParams();
		LinearLayout.LayoutParams centerLp = (LinearLayout.LayoutParams) centerContainer
				.getLayoutParams();
		// Example: a banner height of 50 at density 2 reserves (50 + 200) * 2 = 500 px; on a 1920
		// x 1080 screen height is 1420, wider than the screen, so hei becomes 1080.
		int reservedHeight = (int) ((ad.getHeight() + 200) * RuntimeCache
				.getDensity());
		int height = RuntimeCache.getScreenH() - reservedHeight;
		// The side is the smaller of the free height and the screen width, so the square fits both
		// ways.
		if (height > RuntimeCache.getScreenW()) {
			hei = RuntimeCache.getScreenW();
		} else {
			hei = height;
		}
		centerLp.height = hei;
		centerLp.width = hei;
		centerContainer.setLayoutParams(centerLp);

		bgLp.height = hei;
		bgLp.width = hei;
		bgImage.setLayoutParams(bgLp);

		// Starts in the movable-layer mode instead of the background tab set in the field.
		tabIndex = TAB_EFFECT;
		switchToManualMode();
	}

	/**
	 * Builds five entries named by getBackgroundName for indices 0 to 4, in that order;
	 * backgroundClick acts on positions 0 and 2.
	 */
	public ArrayList<BackGroundItem> getBackGroundList() {

		ArrayList<BackGroundItem> al = new ArrayList<BackGroundItem>();

		BackGroundItem bd = new BackGroundItem();
		bd.setName(self.getResources().getString(
				BackGroundItem.getBackgroundName(0)));

		BackGroundItem bd1 = new BackGroundItem();
		bd1.setName(self.getResources().getString(
				BackGroundItem.getBackgroundName(1)));

		BackGroundItem bd2 = new BackGroundItem();
		bd2.setName(self.getResources().getString(
				BackGroundItem.getBackgroundName(2)));

		BackGroundItem bd3 = new BackGroundItem();
		bd3.setName(self.getResources().getString(
				BackGroundItem.getBackgroundName(3)));

		BackGroundItem bd4 = new BackGroundItem();
		bd4.setName(self.getResources().getString(
				BackGroundItem.getBackgroundName(4)));

		al.add(bd);
		al.add(bd1);
		al.add(bd2);
		al.add(bd3);
		al.add(bd4);

		return al;

	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == nextBtn) {
			clickNext();
		} else if (v == bgTab) {
			// Shows the movable layers and asks any app that can supply an image; the answer
			// arrives with request code 2.
			imageViewGroup.setVisibility(View.VISIBLE);
			bgImage.setVisibility(View.INVISIBLE);
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");

			intent.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(intent, 2);

		}
	}

	/**
	 * Position 0 opens the same picker as the background tab, position 2 drops the background
	 * image, and other positions do nothing.
	 */
	public void backgroundClick(int position) {
		if (position == 0) {
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");

			intent.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(intent, 2);

		} else if (position == 2) {
			bgBmp = null;
			bgImage.setImageBitmap(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (nextBtn != null) {
			nextBtn.setEnabled(true);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the share screen started by clickNext; its OK result is passed up and this
		// screen closes. Request 2 is the image picker and 3 the crop screen.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {
				setResult(Activity.RESULT_OK);
				finish();
				return;
			} else if (requestCode == 2) {

				// The picked content is resolved to a file path and rotated upright before use.
				Uri uri = data.getData();
				String imgPath = ImageUtil.getPathFromUri(uri,
						getContentResolver());
				imgPath = ImageUtil.handleImageOrientation(imgPath);

				originalImagePath = imgPath;

				// A square result goes straight into the movable layer with the cover animation;
				// anything else goes through the crop screen first.
				boolean isSquare = ImageUtil.scaleSquareImage(imgPath,
						PhotoCropActivity.MAX_SIZE);
				if (isSquare) {

					Bitmap bm = BitmapFactory.decodeFile(originalImagePath);
					BitmapDrawable moving = new BitmapDrawable(getResources(),
							bm);
					imageViewGroup.setDrawable(moving, floatBd);
					imageViewGroup.startCoverAnimation();
				} else {
					Intent intent = new Intent(this, PhotoCropActivity.class);
					intent.putExtra("imagePath", imgPath);
					startActivityForResult(intent, 3);
				}

			} else if (requestCode == 3) {

				// Crop result: the cropped file replaces the movable layer, without the cover
				// animation.
				Bundle bundle = data.getExtras();

				originalImagePath = bundle.getString("imagePath");
				
				Bitmap bm = BitmapFactory.decodeFile(originalImagePath);
				BitmapDrawable moving = new BitmapDrawable(getResources(),
						bm);
				imageViewGroup.setDrawable(moving, floatBd);
			}
		} else if (requestCode == 0 && resultCode == 1) {
			// 如果用户点击返回，则把图片返回到上一步
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}

		// Reached by every result except the request-0 OK case, which returns early.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		super.finish();
		// The views stop drawing the bitmaps before they are recycled.
		bgImage.setImageBitmap(null);
		imageViewGroup.setVisibility(View.INVISIBLE);
		if (bgBmp != null) {
			bgBmp.recycle();
			bgBmp = null;
		}
		if (floatBd != null) {
			Bitmap bmp = floatBd.getBitmap();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			floatBd = null;
		}
		System.gc();
	}

	public void refreshTabStatus() {
		refreshTabTextColor();
	}

	public void refreshTabTextColor() {
	}

	/**
	 * When the blended result is on screen it is returned as it is; otherwise the moved layer is
	 * pasted over the background through the cut-out mask.
	 */
	private Bitmap getResultBitmapForNext() {
		Bitmap resultBmp;
		if(bgImage.getVisibility() == View.VISIBLE) {
			BitmapDrawable drawable = (BitmapDrawable) bgImage.getDrawable();
			resultBmp = drawable.getBitmap();
		} else {
			Bitmap srcBitmap = self.getBackgroundBitmap();
			Mat canvas = new Mat();
			// The background fixes the canvas size; the moved layer and the mask are made at that
			// same size so copyTo lines up pixel for pixel.
			Utils.bitmapToMat(srcBitmap, canvas, false);
			Mat srcMat = self.getSourceMat(canvas.size());
			Mat mask = self.getMaskMat(srcMat);
			// copyTo writes source pixels only where the mask is non-zero and leaves the
			// background elsewhere.
			srcMat.copyTo(canvas, mask);
			// RGB_565 has no alpha channel, so the composite is opaque.
			resultBmp = Bitmap.createBitmap(canvas.cols(), canvas.rows(),
					Bitmap.Config.RGB_565);
			Utils.matToBitmap(canvas, resultBmp);
			canvas.release();
			srcMat.release();
			mask.release();
		}
		return resultBmp;
	}

	@Override
	public void clickNext() { // this is for the 'next' button
		// Disabled first so a second tap cannot start another save; the null-bitmap and
		// failed-write paths turn it back on.
		nextBtn.setEnabled(false);
		Bitmap bitmap = getResultBitmapForNext();
		if (bitmap == null) {
			nextBtn.setEnabled(true);
		} else {
			loadingProgress.setVisibility(View.VISIBLE);
			
			new Thread(new Runnable() {
				public void run() {
					// The counter index advances with each save, so each result gets its own file
					// name.
					final String path = RuntimeCache.getCurrentInternalImageFolder() + File.separator + "IMG_RESULT_" + index++ + ".jpg";
					boolean written = true;
					try (FileOutputStream out = new FileOutputStream(path)) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.flush();
					} catch (Exception e) {
						// A failed write keeps this screen and re-enables "Next".
						e.printStackTrace();
						written = false;
					}
					final boolean saved = written;
					// UI changes go through handler because this code runs on the worker thread.
					self.handler.post(new Runnable() {
						public void run() {
							loadingProgress.setVisibility(View.GONE);
							processDialog.dismiss();
							if (!saved) {
								nextBtn.setEnabled(true);
								Toast.makeText(self, R.string.save_failed, Toast.LENGTH_LONG).show();
								return;
							}
							Intent intent = new Intent(self,
									PhotoShareActivity.class);
							intent.putExtra("imagePath", path);
							intent.putExtra("isErase", true);
							// Request code 0 routes the share screen's answer to onActivityResult.
							self.startActivityForResult(intent, 0);
						}
					});
				}
			}).start();
		}
	}

	public Activity getActivity() {
		return self;
	}

	public void doNoCancelJob() {
		clickNext();
	}

	public void invalidateContainer() {
		container.invalidate();
	}

	@Override
	public String getGrabCutFileName() {
		// Only the file name is kept, without its folders: a path ending in /x.jpg gives x.jpg.
		return new File(oriImagePath).getName();
	}

	@Override
	public Mat getSourceMat(Size cvSize) {
		// The moved layer is rendered at the requested size and copied into a new Mat, so the
		// bitmap can be recycled; the caller must release the returned Mat.
		Mat mat = new Mat();
		Bitmap bitmap = imageViewGroup.getMovedBitmap((int) cvSize.width, (int) cvSize.height);
		Utils.bitmapToMat(bitmap, mat);
		bitmap.recycle();
		return mat;
	}

	@Override
	public Mat getMaskMat(Mat source) {
		// Cloned so that resizing to the source size leaves the cached mask untouched; the caller
		// releases the copy.
		Mat mask = GrabCutCache.originalMask.clone();
		Imgproc.resize(mask, mask, source.size());
		return mask;
	}

	@Override
	public Bitmap getResultBitmap() {
		// Stays null when the image view holds no BitmapDrawable.
		Bitmap bitmap = null;
		Drawable drawable = bgImage.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		return bitmap;
	}

	@Override
	public Bitmap getBackgroundBitmap() {
		return bgBmp;
	}

	@Override
	public void postBlending(Bitmap bmp) {
		bgImage.setImageBitmap(bmp);
		bgImage.setVisibility(View.VISIBLE);
		imageViewGroup.setVisibility(View.INVISIBLE);
		loadingProgress.setVisibility(View.INVISIBLE);
		blendingNumber = -1;
		// 第1次提示：
		if(tap_reedit_tip) {
			// The re-edit tip appears once, one second after the first blended result.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Toast toast = Toast.makeText( getApplicationContext(), R.string.tap_to_reedit,
			    			Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 45);
					toast.show();
				}
			}, 1000);
			tap_reedit_tip = false;
		}
	}

	@Override
	public void preBlending() {
	}
	
	@Override
	public Rect getMaskRect(Mat mask) {
		// Scales the cached rectangle by the ratio of this mask's size to the cached mask's size;
		// a 500-column mask against 1000 cached columns gives scaleX 0.5.
		double scaleX = mask.cols() * 1.0 / GrabCutCache.originalMask.cols();
		double scaleY = mask.rows() * 1.0 / GrabCutCache.originalMask.rows();
		return OpenCVUtil.scaleRect(GrabCutCache.originalRect, scaleX, scaleY);
	}

	@Override
	public Mat getMaskMatForEffect(Size cvSize) {
		// The source Mat is built only for its size and is released in finally, even when
		// getMaskMat throws.
		Mat sourceMat = getSourceMat(cvSize);
		try {
			return getMaskMat(sourceMat);
		} finally {
			sourceMat.release();
		}
	}
	
	@Override
	public void setFlipResult(Bitmap bitmap) {
		// The flipped bitmap replaces the movable layer while floatBd stays as the second layer.
		BitmapDrawable moving = new BitmapDrawable(getResources(), bitmap);
		imageViewGroup.setDrawable(moving, floatBd);
	}
	
	@Override
	public Bitmap getScreenSnapshotResult() {
		// Same composite as the masked branch of getResultBitmapForNext, without the check for a
		// shown result.
		Bitmap srcBitmap = self.getBackgroundBitmap();
		Mat canvas = new Mat();
		Utils.bitmapToMat(srcBitmap, canvas, false);
		Mat srcMat = self.getSourceMat(canvas.size());
		Mat mask = self.getMaskMat(srcMat);
		srcMat.copyTo(canvas, mask);
		Bitmap resultBmp = Bitmap.createBitmap(canvas.cols(), canvas.rows(),
				Bitmap.Config.RGB_565);
		Utils.matToBitmap(canvas, resultBmp);
		canvas.release();
		srcMat.release();
		mask.release();
		return resultBmp;
	}
	
	@Override
	public Bitmap doFlip() {
		// Switching first makes the movable layer visible, or starts its load, before it is read.
		switchToManualMode();

		Bitmap bmp1 = imageViewGroup.getMovingBitmap();
		int width = bmp1.getWidth();
		int height = bmp1.getHeight();
		Mat mat = new Mat();
		Utils.bitmapToMat(bmp1, mat);
		Bitmap bmp = EffectUtil.flipImage(mat, width, height);
		mat.release();
		return bmp;
	}

	public void switchToManualMode() {
		tipTextView.setVisibility(View.INVISIBLE);
		blendingView.setVisibility(View.VISIBLE);

		// When floatBd already exists, only the views switch. Otherwise both layers are decoded
		// off the main thread first, unless a load already runs.
		if (floatBd != null) {
			bgImage.setVisibility(View.INVISIBLE);
			imageViewGroup.setVisibility(View.VISIBLE);

			Toast toast = Toast.makeText( getApplicationContext(), R.string.move_pinch_fill,
	    			5000);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 45);
			toast.show();
		} else if (loadingProgress.getVisibility() != View.VISIBLE) {
			loadingProgress.setVisibility(View.VISIBLE);

			new Thread(new Runnable() {

				@Override
				public void run() {
					// sync io
					Bitmap bmp = BitmapFactory.decodeFile(clearInpaintFilePath);
					// One decode plus up to four retries after 500 ms sleeps, about two seconds in
					// all, before giving up.
					int tryCount = 0;
					while (bmp == null) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						bmp = BitmapFactory.decodeFile(clearInpaintFilePath);
						if (++tryCount > 3) {
							break;
						}
					}
					
					// After the retries fail the progress bar is hidden and a try-later toast is
					// shown; floatBd stays null, so the next call tries again.
					if (bmp == null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								loadingProgress.setVisibility(View.INVISIBLE);
								Toast toast = Toast.makeText( getApplicationContext(), R.string.try_later_message,
						    			Toast.LENGTH_LONG);
								toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 45);
								toast.show();
							}
						});
						return;
					}

					// Assigned before the post, so the posted block hands this drawable to the
					// view group.
					floatBd = new BitmapDrawable(getResources(), bmp);
					// The original background goes in as the first drawable and the cleared image
					// as the second.
					final BitmapDrawable movingBd = new BitmapDrawable(getResources(), bgBmp);

					handler.post(new Runnable() {

						@Override
						public void run() {
							loadingProgress.setVisibility(View.INVISIBLE);
							imageViewGroup.setDrawable(movingBd, floatBd);
							imageViewGroup.startCoverAnimation();
							bgImage.setVisibility(View.INVISIBLE);
							imageViewGroup.setVisibility(View.VISIBLE);
							// The move-and-pinch tip comes 2500 ms after the layers appear.
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									Toast toast = Toast.makeText( getApplicationContext(), R.string.move_pinch_fill,
							    			Toast.LENGTH_LONG);
									toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 45);
									toast.show();
								}
							}, 2500);
						}
					});
				}
			}).start();
		}
	}

	public void switchToAutoMode() {
		// Shows the tip; postBlending then puts the original background back in the image view and
		// hides the progress bar again.
		tipTextView.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		blendingView.setVisibility(View.INVISIBLE);
		postBlending(bgBmp);
	}

	@Override
	public void postMove() {
		// Shown only after the first move in this activity instance.
		if(select_paste_mode_tip) {
			Toast toast = Toast.makeText( getApplicationContext(), R.string.select_paste_mode,
	    			Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 45);
			toast.show();
			select_paste_mode_tip = false;
		}
	}

}
