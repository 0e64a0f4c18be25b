/*
 * Robolectric tests that drive the app through generated pictures. Start-up must leave both result
 * folders in place and OpenCV's native calls working. The main screen hands the eraser an internal
 * copy of a picked photo, and the crop screen returns a square. The image helpers scale pictures
 * to their limits, and a tab forwards taps to its delegate. picture writes the two-colour PNG that
 * the other test classes also use.
 */
package com.velneria.technologies.general.FotoEraser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;

import com.velneria.technologies.general.SnowCommon.PhotoCropActivity;
import com.velneria.technologies.general.SnowCommon.cache.RuntimeImageLoader;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.ImageUtil;
import com.velneria.technologies.general.SnowCommon.common.util.TabItem;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start-up, the crop screen and the rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/** A w x h picture, red left of splitX and blue from there on. */
	static String picture(String name, int w, int h, int splitX) throws Exception {
		// The bitmap is filled blue first, then columns 0 to splitX-1 are painted red, so
		// picture(n, 40, 30, 20) has a red left half and a blue right half.
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		for (int x = 0; x < splitX; x++)
			for (int y = 0; y < h; y++)
				bmp.setPixel(x, y, Color.RED);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		// PNG is lossless, so tests can compare exact pixel colours after decoding.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getPath();
	}

	@Test
	public void startUpOpensThePhotoAndTheCollection() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GrabEraserApplication);
		assertTrue(new File(CameraHelper.getResultCoverDir()).isDirectory());
		assertTrue(new File(CameraHelper.getResultGifDir()).isDirectory());
		// A 4x4 matrix with every cell set to 7 has 16 non-zero cells; building and counting it
		// needs OpenCV's native code to be loaded.
		Mat mat = new Mat(4, 4, CvType.CV_8UC1, new Scalar(7));
		assertEquals(16, Core.countNonZero(mat));

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_photo).performClick();
		// Tapping the photo button starts a content picker, and the test feeds back a file uri as
		// if the user had picked it.
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		String photo = picture("photo.png", 40, 30, 20);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(photo))));
		Intent grab = shadowOf(main).getNextStartedActivity();
		assertEquals(GrabEraserActivity.class.getName(), grab.getComponent().getClassName());
		String copy = grab.getStringExtra("imagePath");
		// The eraser receives a copy in the internal images folder under the same file name, not
		// the picked file itself.
		assertEquals(new File(RuntimeCache.getCurrentInternalImageFolder(), "photo.png").getPath(), copy);
		// The width stays 40 because the copy is not rotated.
		assertEquals(40, BitmapFactory.decodeFile(copy).getWidth());

		main.findViewById(R.id.main_collection).performClick();
		assertEquals(CollectionFragmentActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cropTakesTheSquareTheFrameIsDraggedTo() throws Exception {
		// The picture is 300x200, red in columns 0 to 99 and blue from column 100 on.
		Intent intent = new Intent().putExtra("imagePath", picture("wide.png", 300, 200, 100));
		ActivityController<PhotoCropActivity> controller = Robolectric.buildActivity(
				PhotoCropActivity.class, intent).setup();
		PhotoCropActivity crop = controller.get();
		View area = crop.findViewById(R.id.crop_area);
		// The drag from x=10 to x=300 pushes the frame to the right. A 200 px square can start at
		// most at x=100 in a 300 px picture, so a blue pixel at the result's x=0 means the square
		// covers columns 100 to 299.
		area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 10, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 10, 0));
		crop.findViewById(R.id.crop_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap square = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent()
				.getStringExtra("imagePath"));
		// The side of the square is the picture's shorter side, 200.
		assertEquals(200, square.getWidth());
		assertEquals(200, square.getHeight());
		assertEquals(Color.BLUE, square.getPixel(0, 100));

		// A new crop screen is needed because the first one has finished; back must cancel it and
		// close it.
		crop = Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
		crop.findViewById(R.id.crop_back).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());
	}

	@Test
	public void picturesAreScaledToTheirLimits() throws Exception {
		// The loader halves a 1440x960 picture to 720x480, which keeps the 3:2 ratio.
		Bitmap big = RuntimeImageLoader.getBitmapByPath(picture("big.png", 1440, 960, 10));
		assertEquals(720, big.getWidth());
		assertEquals(480, big.getHeight());

		String square = picture("square.png", 800, 800, 10);
		// 800x800 is square and larger than 720, so the file is rewritten in place at 720x720.
		assertTrue(ImageUtil.scaleSquareImage(square, 720));
		assertEquals(720, BitmapFactory.decodeFile(square).getWidth());
		String wide = picture("other.png", 300, 200, 10);
		// 300x200 is not square, so false is returned and the file keeps its width of 300, even
		// though 300 exceeds the limit of 100.
		assertFalse(ImageUtil.scaleSquareImage(wide, 100));
		assertEquals(300, BitmapFactory.decodeFile(wide).getWidth());
	}

	@Test
	public void aTabTapReachesTheDelegate() {
		// The one-element array lets the anonymous delegate write the tapped index back to the
		// test.
		final int[] tapped = { -1 };
		TabItem tab = new TabItem("tab", RuntimeEnvironment.getApplication(), 3);
		tab.setDelegate(new TabItem.TabItemDelegate() {

			@Override
			public void setCurrentTab(int index) {
				tapped[0] = index;
			}
		});
		// setOnClickListener has to follow addView. If the calls were swapped, the TabWidget's own
		// listener would be installed last and the tap would never reach the delegate.
		new TabWidget(RuntimeEnvironment.getApplication()).addView(tab.getView());
		tab.setOnClickListener();
		tab.getView().performClick();
		assertEquals(3, tapped[0]);
	}
}
