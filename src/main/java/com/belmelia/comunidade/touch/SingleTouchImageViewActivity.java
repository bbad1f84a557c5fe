/*
 * Activity that shows one TouchImageView from its layout and, whenever the view reports a move
 * through its listener, reads the view's scroll position, zoomed rectangle, zoom level and zoomed
 * flag and writes them into three text views. The content view must be set before the findViewById
 * lookups. The text views are assigned before the listener is registered, so they exist when the
 * first move is reported.
 */
package com.belmelia.comunidade.touch;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.TextView;

import com.belmelia.comunidade.R;

import java.text.DecimalFormat;

/**
 * Example of how to use the TouchImageView class with just one image.
 */
public class SingleTouchImageViewActivity extends Activity 
{
	private TouchImageView image;
	private TextView currentZoomTextView;
	private TextView zoomedRectTextView;
	private TextView scrollPositionTextView;
	private DecimalFormat df;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_touchimageview);
        
        // The pattern "#.##" prints at most two decimals and drops trailing zeros, so 3.0 shows as
        // "3" and 12.3456 as "12.35".
        df = new DecimalFormat("#.##");
        scrollPositionTextView = (TextView) findViewById(R.id.scroll_position);
        zoomedRectTextView = (TextView) findViewById(R.id.zoomed_rect);
        currentZoomTextView = (TextView) findViewById(R.id.current_zoom);
        
        image = (TouchImageView) findViewById(R.id.img);
        image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() 
        {
            @Override
            public void onMove() 
            {
                PointF point = image.getScrollPosition();
                RectF rect = image.getZoomedRect();
                float currentZoom = image.getCurrentZoom();
                boolean isZoomed = image.isZoomed();
                scrollPositionTextView.setText("x: " + df.format(point.x) + " y: " + df.format(point.y));
                zoomedRectTextView.setText("left: " + df.format(rect.left) + " top: " + df.format(rect.top) 
                		+ "\nright: " + df.format(rect.right) + " bottom: " + df.format(rect.bottom));
                // The zoom value is concatenated raw rather than through df, so it shows full
                // float precision.
                currentZoomTextView.setText("getCurrentZoom(): " + currentZoom + " isZoomed(): " + isZoomed);
            }
        });
        
    }
}
