/*
 * Services MaskCanvas and ScaleableView ask of their owner: whether new strokes must be refused,
 * and moving the view container by a drag's delta.
 */
package com.velneria.technologies.general.FotoEraser.view.ui;

import android.view.View;

public interface MaskCanvasDelegate {
	boolean isBusy();

	View getViewContainer();

	void setViewContainerTranslate(float X, float Y);

	void resetViewContainerTranslate();
}
