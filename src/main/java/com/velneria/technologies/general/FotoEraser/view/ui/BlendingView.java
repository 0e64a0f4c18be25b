/*
 * Builds one equally wide button per entry of WORDS in a horizontal row and forwards a click, with
 * the button's position as the mode, to BaseProcessActivity.blendingClick. The delegate must be
 * set before any button is pressed.
 */
package com.velneria.technologies.general.FotoEraser.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velneria.technologies.general.FotoEraser.BaseProcessActivity;
import com.velneria.technologies.general.FotoEraser.R;

/** Row of the four paste-mode buttons: paste, blend, mix, flip. */
public class BlendingView extends LinearLayout {
	private static final int[] WORDS = { R.string.paste, R.string.blend, R.string.mix, R.string.flip };
	private BaseProcessActivity delegate;

	public BlendingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < WORDS.length; i++) {
			// A per-iteration copy the listener can capture, so button 0 sends mode 0 and button 3
			// sends mode 3.
			final int mode = i;
			Button b = new Button(context);
			b.setText(WORDS[i]);
			b.setBackgroundResource(R.drawable.btn_bg);
			b.setTextColor(getResources().getColor(R.color.white));
			b.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					delegate.blendingClick(mode);
				}
			});
			// Width 0 with weight 1 splits the row's width equally among the buttons.
			addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setBlendingClickDelegate(BaseProcessActivity delegate) {
		this.delegate = delegate;
	}
}
