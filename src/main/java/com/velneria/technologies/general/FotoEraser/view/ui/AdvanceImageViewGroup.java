/*
 * Draws two bitmaps fitted centre-inside the view: the moving one under the user matrix, then the
 * fixed one on top through coverPaint. startCoverAnimation fades that top layer in by raising
 * coverPaint's alpha from 0 to 255 over 800 ms. Touches only edit the user matrix, and the
 * delegate hears of each finished gesture; setDelegate must come before the first finger lifts.
 * getMovedBitmap renders the moving layer in the fixed layer's coordinates at any output size, so
 * the placement seen on screen can be exported at picture resolution.
 */
package com.velneria.technologies.general.FotoEraser.view.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A movable layer under a fixed one (the cleared picture, transparent in the hole). Both start
 * fitted (fitCenter) into the view; one finger drags the moving layer, two fingers zoom it.
 */
public class AdvanceImageViewGroup extends View {
	/**
	 * FILTER_BITMAP_FLAG smooths the bitmaps when they are scaled.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint coverPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/** The user's transform of the moving layer, applied after its fit. */
	private final Matrix user = new Matrix();
	private Bitmap moving, fixed;
	private AdvanceImageViewDelegate delegate;
	/**
	 * lastX and lastY anchor a one-finger drag; lastDist is the previous two-finger distance, 0
	 * until a second finger first lands.
	 */
	private float lastX, lastY, lastDist;

	public AdvanceImageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDelegate(AdvanceImageViewDelegate delegate) {
		this.delegate = delegate;
	}

	public void setDrawable(BitmapDrawable movingBd, BitmapDrawable fixedBd) {
		moving = movingBd.getBitmap();
		fixed = fixedBd.getBitmap();
		// A new pair of bitmaps starts at the plain fit, with no drag or zoom.
		user.reset();
		invalidate();
	}

	public void startCoverAnimation() {
		ValueAnimator anim = ValueAnimator.ofInt(0, 255);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator a) {
				coverPaint.setAlpha((Integer) a.getAnimatedValue());
				invalidate();
			}
		});
		anim.setDuration(800).start();
	}

	public Bitmap getMovingBitmap() {
		return moving;
	}

	/** The moving layer as it lies under the fixed one, in the fixed layer's frame scaled to w x h. */
	public Bitmap getMovedBitmap(int w, int h) {
		Matrix m = movingMatrix();
		Matrix out = new Matrix();
		// out maps the fixed layer's on-screen rect to 0..w by 0..h. In a 1000 x 1000 view a 500 x
		// 250 fixed bitmap fits at (0,250)-(1000,750); with w = 500 and h = 250 the screen point
		// (500,500) becomes (250,125).
		out.setRectToRect(fit(fixed), new RectF(0, 0, w, h), Matrix.ScaleToFit.FILL);
		// m first places the moving bitmap on screen exactly as onDraw does, then out carries
		// screen pixels into the output bitmap.
		m.postConcat(out);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(bmp).drawBitmap(moving, m, paint);
		return bmp;
	}

	/**
	 * The rect where b lands when fitted centre-inside the view; it depends on the view's size, so
	 * it is only meaningful after layout.
	 */
	private RectF fit(Bitmap b) {
		RectF r = new RectF();
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()), new RectF(0, 0, getWidth(), getHeight()),
				Matrix.ScaleToFit.CENTER);
		m.mapRect(r, new RectF(0, 0, b.getWidth(), b.getHeight()));
		return r;
	}

	private Matrix movingMatrix() {
		Matrix m = new Matrix();
		// FILL onto the fitted rect equals the centre fit, because that rect already has the
		// bitmap's proportions; the user's drag and zoom come after it.
		m.setRectToRect(new RectF(0, 0, moving.getWidth(), moving.getHeight()), fit(moving), Matrix.ScaleToFit.FILL);
		m.postConcat(user);
		return m;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn before setDrawable, which sets both bitmaps together.
		if (moving == null) {
			return;
		}
		canvas.drawBitmap(moving, movingMatrix(), paint);
		canvas.drawBitmap(fixed, null, fit(fixed), coverPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = e.getX();
			lastY = e.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// dist needs two pointers; ACTION_POINTER_DOWN guarantees a second finger is down.
			lastDist = ScaleableView.dist(e);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Go on dragging with the finger that stays.
			int i = e.getActionIndex() == 0 ? 1 : 0;
			lastX = e.getX(i);
			lastY = e.getY(i);
			break;
		case MotionEvent.ACTION_MOVE:
			if (e.getPointerCount() > 1) {
				float d = ScaleableView.dist(e);
				// The first move after lastDist is still 0 only records the distance. Otherwise
				// the ratio zooms about the fingers' midpoint: a distance growing from 200 to 300
				// scales by 1.5.
				if (lastDist > 0) {
					user.postScale(d / lastDist, d / lastDist, (e.getX(0) + e.getX(1)) / 2,
							(e.getY(0) + e.getY(1)) / 2);
				}
				lastDist = d;
			} else {
				// The translation is applied after the zoom, in screen pixels, so the layer
				// follows the finger at any zoom level.
				user.postTranslate(e.getX() - lastX, e.getY() - lastY);
				lastX = e.getX();
				lastY = e.getY();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// The delegate is called on every lift without a null check.
			delegate.postMove();
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
