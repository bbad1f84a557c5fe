/*
 * Activity that, on each click of its TouchImageView, moves to the next of five fixed scale types,
 * applies it to the view and shows its name in a custom toast. The layout's own scale type stays
 * until the first click.
 */
package com.belmelia.comunidade.touch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.utils.CustomToastUtils;

/**
 * Example of how to change the ScaleType of a TouchImageView.
 * 
 */
public class SwitchScaleTypeExampleActivity extends Activity {

	private static final ImageView.ScaleType[] scaleTypes = {ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_CENTER};
	
	private TouchImageView image;
	private Activity activity;
	/**
	 * The click increments before reading, so the first click applies CENTER_CROP, not CENTER, and
	 * CENTER comes back on the fifth click.
	 */
	private int index = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_scaletype_example);
        // Kept so the anonymous click listener can pass this Activity to the toast helper.
        activity = this;
        image = (TouchImageView) findViewById(R.id.img);
        
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	index = ++index % scaleTypes.length;
            	ImageView.ScaleType type = scaleTypes[index];
        		image.setScaleType(type);
				// The message is the R.string.scaletype text followed by the enum name, such as
				// FIT_XY. The helper cancels a previous toast that is still showing.
				CustomToastUtils.getInstance().makeToast(activity, getString(R.string.scaletype) + type, Toast.LENGTH_SHORT);
            }
        });
    }
    
    
}
