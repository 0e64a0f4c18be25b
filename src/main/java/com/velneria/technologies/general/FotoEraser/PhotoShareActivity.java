/*
 * Displays the image named by the "imagePath" extra and wires four buttons. Save and Share both go
 * through save(), which copies the file into the result cover folder once per screen and
 * afterwards returns the same copy's path, so pressing both makes a single copy. Share then sends
 * that copy's file Uri through the system chooser.
 */
package com.velneria.technologies.general.FotoEraser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a result, saves it into the collection and shares it. Back finishes with 1, Done with
 * RESULT_OK.
 */
public class PhotoShareActivity extends Activity implements View.OnClickListener {
	/**
	 * imagePath is the shown file; savedPath is its copy, null until a copy has succeeded.
	 */
	private String imagePath, savedPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_share);
		imagePath = getIntent().getStringExtra("imagePath");
		((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory
				.decodeFile(imagePath));
		findViewById(R.id.share_back).setOnClickListener(this);
		findViewById(R.id.share_save).setOnClickListener(this);
		findViewById(R.id.share_share).setOnClickListener(this);
		findViewById(R.id.share_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_back) {
			// Result 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
			// Back from Done and from leaving by the system back key.
			setResult(1);
			finish();
		} else if (v.getId() == R.id.share_done) {
			setResult(RESULT_OK);
			finish();
		} else if (v.getId() == R.id.share_save) {
			save();
			Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
		} else {
			// The remaining button is Share; it saves first so the shared Uri points into the
			// collection.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(save())));
			startActivity(Intent.createChooser(send, getString(R.string.share)));
		}
	}

	/** Copies the picture into the cover folder once and returns the copy's path. */
	private String save() {
		if (savedPath == null) {
			// The current time in milliseconds is prefixed so copies never overwrite one another:
			// a.png is stored under a name like 12345_a.png.
			String path = CameraHelper.getResultCoverDir() + File.separator
					+ System.currentTimeMillis() + "_" + new File(imagePath).getName();
			try (InputStream in = new FileInputStream(imagePath);
					OutputStream out = new FileOutputStream(path)) {
				byte[] buffer = new byte[8192];
				// read returns -1 at end of file, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// After a failed copy the path is still returned but not remembered, so the next
				// call builds a new name and tries again.
				return path;
			}
			savedPath = path;
		}
		return savedPath;
	}
}
