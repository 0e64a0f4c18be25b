/*
 * Tests the share screen and the collection screen. Share saves a byte-identical copy into the
 * cover results folder and sends that copy through a chooser. It returns result 1 on back and
 * RESULT_OK on done. The collection lists saved covers newest first in a grid, and clicking an
 * item opens it in the share screen. An empty folder gives an empty grid.
 */
package com.velneria.technologies.general.FotoEraser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareCollectionTest {

	private PhotoShareActivity share(String path) {
		return Robolectric.buildActivity(PhotoShareActivity.class,
				new Intent().putExtra("imagePath", path)).setup().get();
	}

	@Test
	public void shareSavesSendsAndReturns() throws Exception {
		// The file holds PNG data under a .jpg name; the byte comparison below shows the save
		// copies the file as it is rather than re-encoding it.
		String path = AppTest.picture("result.jpg", 30, 20, 10);
		PhotoShareActivity share = share(path);
		share.findViewById(R.id.share_save).performClick();
		// The test expects exactly one file in the cover folder, the one just saved.
		File[] saved = new File(CameraHelper.getResultCoverDir()).listFiles();
		assertEquals(1, saved.length);
		assertArrayEquals(Files.readAllBytes(new File(path).toPath()),
				Files.readAllBytes(saved[0].toPath()));

		// Share wraps an ACTION_SEND in a chooser, and its stream is the saved copy's file uri
		// rather than the source path.
		share.findViewById(R.id.share_share).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Back finishes the screen with result code 1.
		share.findViewById(R.id.share_back).performClick();
		assertEquals(1, shadowOf(share).getResultCode());
		assertTrue(share.isFinishing());
		// A new share screen is needed because the first has finished.
		share = share(path);
		share.findViewById(R.id.share_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
		assertTrue(share.isFinishing());
	}

	private CollectionFragmentActivity openCollection() {
		// The collection is opened through the main screen's button, so it starts with the intent
		// the app builds.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_collection).performClick();
		return Robolectric.buildActivity(CollectionFragmentActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private GridView grid(CollectionFragmentActivity collection) {
		// The grid is the first child of the view pager's first page.
		ViewGroup page = (ViewGroup) ((ViewGroup) collection.findViewById(R.id.viewPager1))
				.getChildAt(0);
		return (GridView) page.getChildAt(0);
	}

	@Test
	public void collectionListsTheSavedResultsNewestFirst() throws Exception {
		File older = new File(AppTest.picture("a.png", 10, 10, 5));
		File newer = new File(AppTest.picture("b.png", 10, 10, 5));
		File cover = new File(CameraHelper.getResultCoverDir());
		// The files are written to the cache folder and moved into the cover folder. Fixed
		// lastModified times make a.png older than b.png, so the order does not depend on write
		// timing.
		assertTrue(older.renameTo(older = new File(cover, "a.png")));
		assertTrue(newer.renameTo(newer = new File(cover, "b.png")));
		older.setLastModified(1000000000000L);
		newer.setLastModified(2000000000000L);
		CollectionFragmentActivity collection = openCollection();

		ViewGroup tab = (ViewGroup) ((TabWidget) collection.findViewById(R.id.tabWidget1))
				.getChildTabViewAt(0);
		// In TabItem, child 0 is the label and child 1 the mark: the first tab shows the result
		// string in orange_n with its mark visible.
		TextView name = (TextView) tab.getChildAt(0);
		assertEquals(collection.getString(R.string.result), name.getText().toString());
		assertEquals(collection.getResources().getColor(R.color.orange_n), name.getCurrentTextColor());
		assertEquals(View.VISIBLE, tab.getChildAt(1).getVisibility());

		GridView grid = grid(collection);
		// The grid items are File objects. Position 0 holds the newer file, and clicking position
		// 1 opens the older one in the share screen.
		assertEquals(2, grid.getCount());
		assertEquals(newer, grid.getItemAtPosition(0));
		grid.performItemClick(null, 1, 1);
		Intent open = shadowOf(collection).getNextStartedActivity();
		assertEquals(PhotoShareActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(older.getPath(), open.getStringExtra("imagePath"));

		// Back closes the collection.
		collection.findViewById(R.id.collection_back).performClick();
		assertTrue(collection.isFinishing());
	}

	@Test
	public void anEmptyCollectionShowsNothing() {
		// With no saved covers the grid has no items.
		assertEquals(0, grid(openCollection()).getCount());
	}
}
