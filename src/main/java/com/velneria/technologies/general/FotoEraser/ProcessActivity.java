/*
 * Builds its only view in code: an ImageView showing the file from the "imagePath" extra over the
 * gray_time colour, with no layout file. A click anywhere on the image forwards the same path to
 * PhotoShareActivity.
 */
package com.velneria.technologies.general.FotoEraser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/** Shows the cut-out on a plain background; a tap opens the share screen for it. */
public class ProcessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Final so the click listener can capture it.
		final String imagePath = getIntent().getStringExtra("imagePath");
		ImageView image = new ImageView(this);
		image.setBackgroundColor(getResources().getColor(R.color.gray_time));
		image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProcessActivity.this, PhotoShareActivity.class);
				intent.putExtra("imagePath", imagePath);
				startActivity(intent);
			}
		});
		setContentView(image);
	}
}
