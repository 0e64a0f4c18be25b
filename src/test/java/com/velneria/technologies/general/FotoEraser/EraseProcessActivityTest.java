/*
 * Drives the paste-and-blend screen with 100x100 gradient pictures. setUp fills GrabCutCache with
 * a 30x30 region at (40,40), starts the screen with a cut-out that has a transparent hole there,
 * and waits for the moving bitmap. The tests cover dragging and saving the result, the paste
 * modes, picking and cropping a background, and the banner, background list and result passing.
 * Each gradient pixel has red = 2x, so a red value shows which source column a result pixel came
 * from.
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
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velneria.technologies.general.FotoEraser.util.GrabCutCache;
import com.velneria.technologies.general.FotoEraser.view.ui.AdvanceImageViewGroup;
import com.velneria.technologies.general.SnowCommon.PhotoCropActivity;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes bitmaps hold real pixels, so colours read after compressing and
 * decoding are actual values.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class EraseProcessActivityTest {
	private EraseProcessActivity act;
	private AdvanceImageViewGroup group;
	private ShadowActivity sa;

	/** One colour, or (color 0) a gradient with red = 2x, transparent at 40..69 when hole. */
	private String png(String name, int w, int h, int color, boolean hole) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, color != 0 ? color : hole && x / 10 % 7 > 3 && y / 10 % 7 > 3 ? 0 : Color.rgb(x * 2, y * 2, 100));
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
		return f.getPath();
	}

	private void idle() throws Exception {
		// Main-looper tasks run first, then the sleep gives background work time to post results;
		// callers repeat this up to 200 times until their condition holds.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}

	private void touch(View v, int action, float x) {
		// Every touch is at y=50, so only x varies between events.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50, 0));
	}

	@Before
	public void setUp() throws Exception {
		// The region and the 100x100 mask agree: the mask is 255 only inside the 30x30 rect at
		// (40,40), where the cut-out picture is transparent.
		GrabCutCache.originalRect = new Rect(40, 40, 30, 30);
		GrabCutCache.originalMask = Mat.zeros(100, 100, CvType.CV_8UC1);
		GrabCutCache.originalMask.submat(GrabCutCache.originalRect).setTo(new Scalar(255));
		// The cut-out is given the hole and the original is the full gradient; both ratios are
		// passed as 1.
		Intent in = new Intent().putExtra("clearImagePath", png("c.png", 100, 100, 0, true))
				.putExtra("oriImagePath", png("o.png", 100, 100, 0, false))
				.putExtra("xRatio", 1f).putExtra("yRatio", 1f);
		act = Robolectric.buildActivity(EraseProcessActivity.class, in).setup().get();
		sa = shadowOf(act);
		group = (AdvanceImageViewGroup) act.findViewById(R.id.advance_image_group);
		// The moving bitmap appears only after the screen's loading work finishes, so setUp waits
		// for it.
		for (int i = 0; i < 200 && group.getMovingBitmap() == null; i++)
			idle();
	}

	@Test
	public void fillAndNext() throws Exception {
		float x = 50 + group.getWidth() / 10f; // the picture fills the square view: 10 px right
		touch(group, MotionEvent.ACTION_DOWN, 50);
		touch(group, MotionEvent.ACTION_MOVE, x);
		touch(group, MotionEvent.ACTION_UP, x);
		// The drag ends with the paste-mode hint toast.
		assertEquals(act.getString(R.string.select_paste_mode), ShadowToast.getTextOfLatestToast());
		// A tap without movement adds no second toast, so the count stays at 1.
		touch(group, MotionEvent.ACTION_DOWN, 50);
		touch(group, MotionEvent.ACTION_UP, 50);
		assertEquals(1, ShadowToast.shownToastCount());

		act.findViewById(R.id.process_next).performClick();
		Intent share;
		// Pressing next starts the share screen only after the result has been saved, so the test
		// polls for it.
		for (int i = 0; (share = sa.getNextStartedActivity()) == null && i < 200; i++)
			idle();
		assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("isErase", false));
		String path = share.getStringExtra("imagePath");
		// The result is a JPEG named IMG_RESULT_0 in the internal images folder.
		assertEquals(new File(RuntimeCache.getCurrentInternalImageFolder(), "IMG_RESULT_0.jpg").getPath(), path);
		Bitmap r = BitmapFactory.decodeFile(path);
		// After the 10 px drag, the pixel at x=45 inside the hole shows the source pixel 10 px to
		// its left, with red 2*35 = 70; the tolerance of 8 allows for JPEG loss.
		assertEquals(70, Color.red(r.getPixel(45, 45)), 8); // from x = 35
		// Outside the hole, (10,10) keeps the gradient's red of 2*10 = 20.
		assertEquals(20, Color.red(r.getPixel(10, 10)), 8);

		// RESULT_OK from the share screen ends this screen with RESULT_OK as well.
		sa.receiveResult(share, Activity.RESULT_OK, null);
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
	}

	@Test
	public void pasteModes() throws Exception {
		View image = act.findViewById(R.id.process_image);
		// Mode 0 hides the group, and a touch on the processed image shows it again.
		act.blendingClick(0);
		assertEquals(View.INVISIBLE, group.getVisibility());
		touch(image, MotionEvent.ACTION_DOWN, 50);
		assertEquals(View.VISIBLE, group.getVisibility());

		// Mode 1 starts a blend and hides the image, so the mode-0 click made during the blend has
		// no effect.
		act.blendingClick(1);
		act.blendingClick(0); // ignored while the blend runs
		assertEquals(View.INVISIBLE, image.getVisibility());
		// The blend is over once the image is visible again, and the group then stays hidden.
		for (int i = 0; i < 200 && image.getVisibility() != View.VISIBLE; i++)
			idle();
		assertEquals(View.INVISIBLE, group.getVisibility());

		touch(image, MotionEvent.ACTION_DOWN, 50);
		// Mode 3 mirrors the moving bitmap horizontally: the pixel read at x=99 before the switch
		// is found at x=0 afterwards.
		int right = group.getMovingBitmap().getPixel(99, 50);
		act.blendingClick(3);
		assertEquals(right, group.getMovingBitmap().getPixel(0, 50));
	}

	private ShadowActivity.IntentForResult pick(String file) {
		act.findViewById(R.id.background_tab).performClick();
		// Request code 2 is the gallery pick. pick returns the next screen started for a result,
		// or null when the picked picture needs no crop.
		ShadowActivity.IntentForResult p = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, p.intent.getAction());
		assertEquals(2, p.requestCode);
		sa.receiveResult(p.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file))));
		return sa.getNextStartedActivityForResult();
	}

	@Test
	public void background() throws Exception {
		// A 50x50 picture is square, so it becomes the background directly and no crop screen
		// starts.
		assertNull(pick(png("sq.png", 50, 50, Color.RED, false)));
		assertEquals(Color.RED, group.getMovingBitmap().getPixel(5, 5));
		// A 60x40 picture is not square, so PhotoCropActivity is started with request code 3.
		ShadowActivity.IntentForResult crop = pick(png("wide.png", 60, 40, Color.GREEN, false));
		assertEquals(PhotoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(3, crop.requestCode);
		// The image path from the crop result becomes the background, so pixel (5,5) turns blue.
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", png("b.png", 40, 40, Color.BLUE, false)));
		assertEquals(Color.BLUE, group.getMovingBitmap().getPixel(5, 5));
	}

	@Test
	public void bannerBackgroundsAndBackResult() {
		// Once the screen is set up, the banner layout holds at least one child.
		assertTrue(((ViewGroup) act.findViewById(R.id.ad_lay)).getChildCount() > 0);
		// The list has five backgrounds; entry 2 is the none choice, and selecting it leaves no
		// background bitmap.
		assertEquals(5, act.getBackGroundList().size());
		assertEquals(act.getString(R.string.bg_none), act.getBackGroundList().get(2).getName());
		act.backgroundClick(2);
		assertNull(act.getBackgroundBitmap());

		// Result code 1 for request 0 is passed on as this screen's own result, and the screen
		// finishes.
		act.onActivityResult(0, 1, null);
		assertTrue(act.isFinishing());
		assertEquals(1, sa.getResultCode());
	}
}
