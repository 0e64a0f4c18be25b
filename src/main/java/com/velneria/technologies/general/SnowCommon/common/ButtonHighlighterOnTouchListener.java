package com.velneria.technologies.general.SnowCommon.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/** Dims the view while it is pressed; returns false so that the click still happens. */
public class ButtonHighlighterOnTouchListener implements View.OnTouchListener {
	private final View view;

	public ButtonHighlighterOnTouchListener(View view, Context context) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.setAlpha(0.5f);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			view.setAlpha(1f);
		}
		return false;
	}
}
