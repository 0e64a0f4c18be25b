/*
 * Lists the image files of one folder in a grid, newest first, and opens PhotoShareActivity with
 * the tapped file's path. setGrab has to be called before the page resumes, because onResume picks
 * the folder from the flag. The folder is listed and the adapter rebuilt on every resume, so files
 * saved on the share screen appear on return.
 */
package com.velneria.technologies.general.FotoEraser;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A page of the collection: the saved results (or, with setGrab(true), the cut-outs), newest
 * first, read each time the page is shown. A tap opens the share screen.
 */
public class CollectionActivity extends Fragment {
	private boolean grab;
	private GridView grid;

	public void setGrab(boolean grab) {
		this.grab = grab;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		grid = (GridView) inflater.inflate(R.layout.fragment_collection, container, false);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), PhotoShareActivity.class);
				// The adapter's items are File objects, so the clicked item is cast back and its
				// path passed on as "imagePath".
				intent.putExtra("imagePath", ((File) parent.getItemAtPosition(position)).getPath());
				startActivity(intent);
			}
		});
		return grid;
	}

	@Override
	public void onResume() {
		super.onResume();
		File[] files = new File(grab ? CameraHelper.getInternalGrabFolderPath()
				: CameraHelper.getResultCoverDir()).listFiles();
		// Compares b to a, giving descending modification time: a file changed at 2000 ms sorts
		// before one changed at 1000 ms.
		Arrays.sort(files, new Comparator<File>() {

			@Override
			public int compare(File a, File b) {
				return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
			}
		});
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// Sample size 4 decodes at a quarter of the width and height, one sixteenth of the pixels,
		// enough for a thumbnail.
		opts.inSampleSize = 4;
		// Resource id 0 is passed because getView builds its own ImageView and never inflates a
		// layout.
		grid.setAdapter(new ArrayAdapter<File>(getActivity(), 0, files) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView != null ? (ImageView) convertView
						: new ImageView(getContext());
				// Each cell is a third of the screen width tall, whatever the file's proportions;
				// CENTER_CROP fills it.
				image.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, RuntimeCache.getScreenW() / 3));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The file is decoded again each time a cell is bound, including when a recycled
				// view is reused.
				image.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath(), opts));
				return image;
			}
		});
	}
}
