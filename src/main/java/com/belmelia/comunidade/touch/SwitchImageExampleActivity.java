/*
 * Activity that cycles a TouchImageView through a fixed array of drawable resources. It shows the
 * first image in onCreate and moves one step on each click of the view. setCurrentImage both shows
 * the image at index and advances index, so index always names the image the next call will show.
 */
package com.belmelia.comunidade.touch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belmelia.comunidade.R;

/**
 * Example of how to change the Drawable of a TouchImageView.
 * 
 */
public class SwitchImageExampleActivity extends Activity 
{

	private static int[] images = {R.drawable.atento, R.drawable.atentologo, R.drawable.atento, R.drawable.atento};
	
	private TouchImageView image;
	int index;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_image_example);
        
        image = (TouchImageView) findViewById(R.id.img);
        index = 0;
        setCurrentImage();
        
        image.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	setCurrentImage();
            }
        });
    }
    
    private void setCurrentImage()
    {
    	image.setImageResource(images[index]);
        // Wraps after the last entry: with four images, index goes 0, 1, 2, 3 and then back to 0.
        index = ++index % images.length;
    }
    
}
