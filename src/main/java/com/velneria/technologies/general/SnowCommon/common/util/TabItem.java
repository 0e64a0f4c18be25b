/*
 * Builds one tab as a vertical, centred layout with a name label and an orange mark below it.
 * setNameColor recolours the label and shows or hides the mark to signal selection. After
 * setOnClickListener has been called, a tap on the layout passes this tab's index to the delegate.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velneria.technologies.general.FotoEraser.R;

/** A tab: its name over a mark that shows while the tab is selected. */
public class TabItem {

	public interface TabItemDelegate {
		void setCurrentTab(int index);
	}

	private final int index;
	private final LinearLayout view;
	private final TextView nameView;
	private final View mark;
	private TabItemDelegate delegate;

	public TabItem(String name, Context context, int index) {
		this.index = index;
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		nameView = new TextView(context);
		nameView.setText(name);
		mark = new View(context);
		mark.setBackgroundColor(context.getResources().getColor(R.color.orange_n));
		view.addView(nameView);
		// The mark fills the tab's width and is 3 dp high, converted with the display density: at
		// density 2 it is 6 px.
		view.addView(mark, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (3 * context.getResources().getDisplayMetrics().density)));
	}

	public void setDelegate(TabItemDelegate delegate) {
		this.delegate = delegate;
	}

	public View getView() {
		return view;
	}

	/** Replaces the listener that TabWidget.addView sets, so that a tap reaches the delegate. */
	public void setOnClickListener() {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// delegate is read only when a tap arrives, so setDelegate must be called before
				// the first tap; otherwise this throws NullPointerException.
				delegate.setCurrentTab(index);
			}
		});
	}

	/**
	 * markVisibility takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setNameColor(int color, int markVisibility) {
		nameView.setTextColor(color);
		mark.setVisibility(markVisibility);
	}
}
