/*
 * Maps a background choice's position to its label string, and holds a free-form name.
 */
package com.velneria.technologies.general.FotoEraser.adapters;

import com.velneria.technologies.general.FotoEraser.R;

public class BackGroundItem {
	private static final int[] NAMES = { R.string.bg_gallery, R.string.bg_original, R.string.bg_none,
			R.string.bg_white, R.string.bg_black };
	private String name;

	public static int getBackgroundName(int index) {
		// Positions 0 to 4 are gallery, original, none, white and black; any other index throws
		// ArrayIndexOutOfBoundsException.
		return NAMES[index];
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
