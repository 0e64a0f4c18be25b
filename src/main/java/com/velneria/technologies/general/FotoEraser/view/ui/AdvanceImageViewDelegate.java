/*
 * Callback that AdvanceImageViewGroup calls when the last finger of a gesture lifts.
 */
package com.velneria.technologies.general.FotoEraser.view.ui;

public interface AdvanceImageViewDelegate {
	void postMove();
}
