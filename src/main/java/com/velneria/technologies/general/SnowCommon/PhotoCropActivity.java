/*
 * Decodes the picture from the "imagePath" extra, draws it scaled to fit from the top-left corner
 * with a square outline, and lets a drag slide the square along the longer axis. OK cuts the
 * square out, shrinks it to MAX_SIZE when larger, saves it as a PNG in the current internal image
 * folder and returns that path; Back returns RESULT_CANCELED. offset stays between 0 and room, so
 * the square never leaves the picture.
 */
package com.velneria.technologies.general.SnowCommon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velneria.technologies.general.FotoEraser.R;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.ImageUtil;

import java.io.File;

/**
 * Crops a picture to a square as wide as its shorter side, which the user drags along the longer
 * side, and returns it in "imagePath".
 */
public class PhotoCropActivity extends Activity implements View.OnClickListener {
	/**
	 * Edge length in pixels above which the cropped square is scaled down.
	 */
	public static int MAX_SIZE = 720;
	private Bitmap bitmap;
	/**
	 * side is the square's edge and room how far it can slide: a 4000 x 3000 picture gives side
	 * 3000 and room 1000.
	 */
	private int side, room;
	// The frame's start along the longer side, in picture pixels
	private float offset, lastPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_crop);
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
		side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		room = Math.max(bitmap.getWidth(), bitmap.getHeight()) - side;
		final Paint framePaint = new Paint();
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(4);
		framePaint.setColor(getResources().getColor(R.color.orange_n));
		View cropView = new View(this) {

			// The factor that fits the whole picture into the view while keeping its proportions.
			private float scale() {
				return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight()
						/ (float) bitmap.getHeight());
			}

			@Override
			protected void onDraw(Canvas canvas) {
				// With the canvas scaled, both the bitmap and the frame are drawn in picture
				// pixels.
				canvas.scale(scale(), scale());
				canvas.drawBitmap(bitmap, 0, 0, null);
				canvas.drawRect(frame(), framePaint);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Only the longer axis matters; a square picture takes the height branch and has
				// room 0, so the frame stays put.
				float pos = bitmap.getWidth() > bitmap.getHeight() ? event.getX() : event.getY();
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// The finger's move in view pixels divided by scale gives picture pixels: with
					// scale 0.25 a 40-pixel drag from offset 900 asks for 1060, clamped to room
					// 1000.
					offset = Math.max(0, Math.min(room, offset + (pos - lastPos) / scale()));
					invalidate();
				}
				// Recorded on every event, including the down, so the first move is measured from
				// where the finger landed.
				lastPos = pos;
				return true;
			}
		};
		((FrameLayout) findViewById(R.id.crop_area)).addView(cropView);
		findViewById(R.id.crop_back).setOnClickListener(this);
		findViewById(R.id.crop_ok).setOnClickListener(this);
	}

	private Rect frame() {
		// At most room + side, which is the longer side, so the frame always fits inside the
		// bitmap.
		int start = Math.round(offset);
		return bitmap.getWidth() > bitmap.getHeight() ? new Rect(start, 0, start + side, side)
				: new Rect(0, start, side, start + side);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_ok) {
			Rect frame = frame();
			Bitmap square = Bitmap.createBitmap(bitmap, frame.left, frame.top, side, side);
			if (side > MAX_SIZE) {
				// true turns on filtering for a smoother downscale.
				square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
			}
			String path = RuntimeCache.getCurrentInternalImageFolder() + File.separator + "crop_"
					+ System.currentTimeMillis() + ".png";
			ImageUtil.saveBitmap(square, path);
			setResult(RESULT_OK, new Intent().putExtra("imagePath", path));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
