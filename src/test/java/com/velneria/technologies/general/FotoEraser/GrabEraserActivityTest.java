/*
 * Drives the marking screen on a 200x200 picture whose left half is red and right half blue.
 * Strokes mark, unmark or use the anim_draw_p tool, and the inpaint mask is read back at picture
 * fractions. Undo steps back, and move mode drags the frame. Erase writes a cleared picture before
 * opening the erase-process screen, and next saves the cut-out for the process screen. Each stroke
 * waits until the activity is no longer busy.
 */
package com.velneria.technologies.general.FotoEraser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.velneria.technologies.general.FotoEraser.view.ui.MaskCanvas;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GrabEraserActivityTest {
	private GrabEraserActivity act;
	private MaskCanvas canvas;

	@Before
	public void setUp() throws Exception {
		act = Robolectric.buildActivity(GrabEraserActivity.class,
				new Intent().putExtra("imagePath", AppTest.picture("pic.png", 200, 200, 100))).setup().get();
		canvas = (MaskCanvas) act.findViewById(R.id.maskCanvas_1);
		// The scaled source Mat appears only after loading finishes, so setUp waits up to 200
		// rounds for it.
		for (int i = 0; i < 200 && canvas.getScaledSourceMat() == null; i++)
			idle();
	}

	private void idle() throws Exception {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	// a stroke between two points given as fractions of the picture, then the refinement
	private void stroke(float x0, float y0, float x1, float y1) throws Exception {
		// The picture is shown as a centred square whose side is the canvas's shorter side. ox and
		// oy are the margins: a 400x600 canvas gives side 400, ox 0 and oy 100.
		float side = Math.min(canvas.getWidth(), canvas.getHeight());
		float ox = (canvas.getWidth() - side) / 2, oy = (canvas.getHeight() - side) / 2;
		touch(canvas, MotionEvent.ACTION_DOWN, ox + x0 * side, oy + y0 * side);
		touch(canvas, MotionEvent.ACTION_MOVE, ox + x1 * side, oy + y1 * side);
		touch(canvas, MotionEvent.ACTION_UP, ox + x1 * side, oy + y1 * side);
		// The loop idles at least once, then keeps idling while the refinement after the stroke is
		// still running.
		do
			idle();
		while (act.isBusy());
	}

	private boolean selected(float x, float y) {
		Mat m = canvas.getInpaintMask();
		// Any mask value above 0 counts as selected. Fractions map to row and column: on a 200x200
		// mask, (.2, .5) reads row 100, column 40. The Mat is released after the read.
		boolean r = m.get((int) (y * m.rows()), (int) (x * m.cols()))[0] > 0;
		m.release();
		return r;
	}

	private void click(int id) {
		act.findViewById(id).performClick();
	}

	@Test
	public void marking() throws Exception {
		View undo = act.findViewById(R.id.undo);
		View drawP = act.findViewById(R.id.anim_draw_p);
		// anim_draw_p starts out selected, and picking anim_draw moves the selection to it.
		assertTrue(drawP.isSelected());
		click(R.id.anim_draw);
		assertTrue(act.findViewById(R.id.anim_draw).isSelected() && !drawP.isSelected());
		// A horizontal stroke through the middle selects points along it but not (.5, .2) above
		// it.
		stroke(.1f, .5f, .9f, .5f);
		assertTrue(selected(.2f, .5f) && selected(.8f, .5f) && !selected(.5f, .2f));
		// One stroke makes one history entry and enables undo.
		assertTrue(canvas.getHistoryCount() == 1 && undo.isEnabled());
		click(R.id.anim_erase);
		// A vertical erase stroke down the centre removes (.5, .5) but leaves (.2, .5) selected.
		stroke(.5f, .2f, .5f, .8f);
		assertTrue(selected(.2f, .5f) && !selected(.5f, .5f));
		// Two undos remove both strokes, leaving nothing chosen and undo disabled.
		click(R.id.undo);
		click(R.id.undo);
		idle();
		assertFalse(canvas.isChoose() || undo.isEnabled());

		click(R.id.anim_draw_p);
		// With anim_draw_p, a short stroke in the red half selects red points far from it, such as
		// the corners (.05, .05) and (.45, .95), but no point in the blue half.
		stroke(.25f, .2f, .25f, .8f);
		assertTrue(selected(.05f, .05f) && selected(.45f, .95f));
		assertFalse(selected(.55f, .5f) || selected(.95f, .05f));

		// Move mode shows the touchable overlay and hides the grab controls.
		click(R.id.model_move);
		View touchable = act.findViewById(R.id.touchable_view);
		View frame = act.findViewById(R.id.image_show_frame);
		assertEquals(View.VISIBLE, touchable.getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.grab_control).getVisibility());
		// The frame moves by the total finger travel since DOWN: (50,50) to (80,90) shifts it by
		// 30 and 40, and the intermediate move to (60,55) adds nothing extra.
		float x = frame.getX(), y = frame.getY();
		touch(touchable, MotionEvent.ACTION_DOWN, 50, 50);
		touch(touchable, MotionEvent.ACTION_MOVE, 60, 55);
		touch(touchable, MotionEvent.ACTION_MOVE, 80, 90);
		assertEquals(x + 30, frame.getX(), 0.01);
		assertEquals(y + 40, frame.getY(), 0.01);
	}

	@Test
	public void erase() throws Exception {
		// Erase with nothing marked only shows the eraser toast and opens no screen.
		click(R.id.perfrom_erase);
		assertEquals(act.getString(R.string.eraser), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());

		click(R.id.anim_draw);
		stroke(.1f, .5f, .9f, .5f);
		click(R.id.perfrom_erase);
		// The cleared picture is named after the source file's base name, so pic.png gives
		// pic_inpaint_clear.png.
		File clear = new File(RuntimeCache.getCurrentInternalImageFolder(), "pic_inpaint_clear.png");
		Intent next = null;
		// The loop polls up to 6000 times about 1 ms apart; peek leaves the intent queued.
		for (int i = 0; i < 6000 && next == null; i++) {
			Thread.sleep(1);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(act).peekNextStartedActivity();
		}
		Bitmap r = BitmapFactory.decodeFile(clear.getPath()); // written before the next screen opens
		assertEquals(EraseProcessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(clear.getPath(), next.getStringExtra("clearImagePath"));
		for (String k : new String[] { "imagePath", "oriImagePath", "xRatio", "yRatio" })
			assertTrue(next.hasExtra(k));
		assertEquals(200, r.getWidth());
		// On the stroke row y=100 the pixel at x=30 is transparent, while pixels away from the
		// stroke keep their colours: red at (30,20) and blue at (170,180).
		assertEquals(0, Color.alpha(r.getPixel(30, 100)));
		assertEquals(Color.RED, r.getPixel(30, 20));
		assertEquals(Color.BLUE, r.getPixel(170, 180));
	}

	@Test
	public void cutOut() throws Exception {
		// Next with nothing marked shows the changebg toast.
		act.clickNext();
		assertEquals(act.getString(R.string.changebg), ShadowToast.getTextOfLatestToast());
		click(R.id.anim_draw);
		stroke(.1f, .5f, .9f, .5f);
		act.clickNext();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ProcessActivity.class.getName(), next.getComponent().getClassName());
		// The cut-out is saved as pic_grab.png in the internal grab folder. On the stroke row,
		// (170,100) stays blue, while (170,20) lies outside the selection and is transparent.
		File grab = new File(CameraHelper.getInternalGrabFolderPath(), "pic_grab.png");
		assertEquals(grab.getPath(), next.getStringExtra("imagePath"));
		Bitmap r = BitmapFactory.decodeFile(grab.getPath());
		assertEquals(Color.BLUE, r.getPixel(170, 100));
		assertEquals(0, Color.alpha(r.getPixel(170, 20)));
	}
}
