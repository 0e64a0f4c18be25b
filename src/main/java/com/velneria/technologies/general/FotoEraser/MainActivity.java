/*
 * Launcher screen: one button asks the system for any image through ACTION_GET_CONTENT, the other
 * opens CollectionFragmentActivity. When the picker returns RESULT_OK, the Uri is turned into a
 * file path, passed through ImageUtil.handleImageOrientation, and the returned path goes to
 * GrabEraserActivity as "imagePath".
 */
package com.velneria.technologies.general.FotoEraser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.common.util.ImageUtil;

/** The launcher: picks a photo for the grab-erase screen, or opens the collection. */
public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The application's ad helper is set up with this activity when the launcher starts.
		SnapCommonApplication.instance.initAdHelper(this);
		findViewById(R.id.main_photo).setOnClickListener(this);
		findViewById(R.id.main_collection).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_photo) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 0);
		} else {
			// Any clicked view other than main_photo lands here; only the two buttons register
			// this listener.
			startActivity(new Intent(this, CollectionFragmentActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked; this activity starts just one request (0).
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent(this, GrabEraserActivity.class);
			intent.putExtra("imagePath", ImageUtil.handleImageOrientation(ImageUtil
					.getPathFromUri(data.getData(), getContentResolver())));
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
