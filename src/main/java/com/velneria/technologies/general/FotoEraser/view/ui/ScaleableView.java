package com.velneria.technologies.general.FotoEraser.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Touch layer of move mode: one finger drags the picture frame, two fingers zoom it. */
public class ScaleableView extends View {
	private MaskCanvas canvas;
	private View effectView;
	private float lastX, lastY, startDist, startScale;

	public ScaleableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanvas(MaskCanvas canvas) {
		this.canvas = canvas;
	}

	public void setEffectView(View view) {
		effectView = view;
	}

	/** The distance between the first two fingers. */
	static float dist(MotionEvent e) {
		return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			startDist = dist(e);
			startScale = effectView.getScaleX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (e.getPointerCount() > 1) {
				float scale = startScale * dist(e) / startDist;
				effectView.setScaleX(scale);
				effectView.setScaleY(scale);
				break;
			}
			canvas.getDelegate().setViewContainerTranslate(e.getX() - lastX,
					e.getY() - lastY);
			// fall through: remember the position
		case MotionEvent.ACTION_DOWN:
			lastX = e.getX();
			lastY = e.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// continue the drag from the finger that stays
			int keep = e.getActionIndex() == 0 ? 1 : 0;
			lastX = e.getX(keep);
			lastY = e.getY(keep);
			break;
		}
		return true;
	}
}
