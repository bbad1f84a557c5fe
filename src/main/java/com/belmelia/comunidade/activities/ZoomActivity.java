/*
 * Shows one image full screen in a pinch-zoom view. It takes the bitmap that App holds, rotates it
 * to match the photo stored at App's save path, and hands it to the view. Pressing back passes
 * nulls to App.save, and resuming registers this activity as Globals' current one.
 */
package com.belmelia.comunidade.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.touch.TouchImageView;
import com.belmelia.comunidade.utils.Utils;

public class ZoomActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int mShortAnimationDuration = getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		// Window features must be requested before setContentView, which Android refuses once
		// content is set, so this order is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_zoom);

		Bitmap bitmap = App.getBitmap();

		// If the orientation fix fails, the bitmap from App is shown unrotated instead of leaving
		// the view empty.
		try {
			bitmap = Utils.getCorrectlyOrientedImage(bitmap,
					App.getSavePhotoPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			TouchImageView fotoviewer = (TouchImageView) findViewById(R.id.fotoviewer);
			fotoviewer.setImageBitmap(bitmap);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		App.save(null, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Globals.setCurrentActivity(this);
	}
}
