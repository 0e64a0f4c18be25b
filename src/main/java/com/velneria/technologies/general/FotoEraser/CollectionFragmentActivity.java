/*
 * Shows a pager of result fragments under a row of tab items built from tabNames, and keeps the
 * tab colors in step with the visible page. onCreate localizes the label, builds one TabItem per
 * label with this activity as its delegate, then attaches the adapter and the page listener. Tab
 * taps arrive through setCurrentTab and swipes through onPageSelected, and both move the pager and
 * recolor the tab the same way.
 */
package com.velneria.technologies.general.FotoEraser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabWidget;

import com.velneria.technologies.general.SnowCommon.common.util.TabItem;

/**
 * Hosts one pager with one tab per entry in tabNames, and keeps the tab highlight in step with
 * the visible page.
 */
public class CollectionFragmentActivity extends FragmentActivity implements
		TabItem.TabItemDelegate {

	/**
	 * Holds one label, so the tab row, the button array and the page count are all one.
	 */
	private String[] tabNames = new String[] {
			 "COLLECTION"
			};
	private ViewPager mViewPager;

	private PagerAdapter mPagerAdapter;

	/**
	 * Sized when the object is built, so tabNames must already have its final length at that
	 * point.
	 */
	private TabItem[] mBtnTabs = new TabItem[tabNames.length];

	private TabWidget mTabWidget;
	
	int orange;
	int gray;
	
	/**
	 * Fragment cache filled lazily by the adapter, one instance per page position.
	 */
	CollectionActivity secondPage, firstPage;
	
	CollectionFragmentActivity self = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_fragment);
		
		orange=self.getResources().getColor(R.color.orange_n);
		gray=self.getResources().getColor(R.color.gray_time);
		
		// Replaced in place, so the array length that sized mBtnTabs stays the same.
		tabNames[0]=getResources().getString(R.string.result);
		
		mTabWidget = (TabWidget) findViewById(R.id.tabWidget1);
		mTabWidget.setStripEnabled(false);
		for (int i = 0; i < tabNames.length; i++) {
			mBtnTabs[i] = new TabItem(tabNames[i], self,i);

			mBtnTabs[i].setDelegate(this);

			mTabWidget.addView(mBtnTabs[i].getView());
			mBtnTabs[i].setOnClickListener();
		}

		mViewPager = (ViewPager) findViewById(R.id.viewPager1);
		mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setCurrentItem(0);
		
		// Paints the tab for page 0, the page shown first.
		setColor(orange,gray,gray,View.VISIBLE,View.GONE,View.GONE);

		View back = findViewById(R.id.collection_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}
	
	/**
	 * Colors tab 0's name with text and sets its mark visibility from text_mark.
	 */
	public void setColor(int text, int content, int swipe, int text_mark, int content_mark, int swipe_mark)
	{
		mBtnTabs[0].setNameColor(text, text_mark);
	}

	@Override
	public void setCurrentTab(int currentTabIndex) {

		if (currentTabIndex == 0) {
			mViewPager.setCurrentItem(0);
			setColor(orange,gray,gray,View.VISIBLE,View.GONE,View.GONE);
		}

		else if (currentTabIndex == 1) {
			mViewPager.setCurrentItem(1);
			setColor(gray,orange,gray,View.GONE,View.VISIBLE,View.GONE);
		}

	}

	private class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Page count follows the label array, so the pager asks only for position 0 here.
			return tabNames.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;

			switch (position) {

			case 0: {
				// Created once and reused, so repeated getItem calls for a position return the
				// same fragment instance.
				if(firstPage==null)
				{
					firstPage = new CollectionActivity();
					firstPage.setGrab(false);
				}
				f = firstPage;

				break;

			}
			case 1: {
				if(secondPage==null)
				{
					secondPage = new CollectionActivity();
					secondPage.setGrab(false);
				}
				f = secondPage;
				break;
			}

			}

			// Any position other than 0 or 1 returns null.
			return f;
		}
	}
	

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Mirrors setCurrentTab so a swipe recolors the tab just as a tap does.
			if (position == 0) {
				mViewPager.setCurrentItem(0);
				setColor(orange,gray,gray,View.VISIBLE,View.GONE,View.GONE);
			}

			else if (position == 1) {
				mViewPager.setCurrentItem(1);
				setColor(gray,orange,gray,View.GONE,View.VISIBLE,View.GONE);
			}

		}
	};
}
