package com.velneria.technologies.general.SnowCommon.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/** A dialog that can't be cancelled, showing a progress spinner. */
public class ProcessingDialog extends Dialog {

	public ProcessingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}
}
