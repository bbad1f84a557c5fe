/*
 * Activity that fills an ExtendedViewPager with TouchImageView pages built from a fixed array of
 * five drawable resources. When the pager asks for a position, the nested adapter creates a page
 * view, adds it to the container and returns that view as the page key. It removes that same view
 * when the pager destroys the page, and isViewFromObject relies on the key being the view.
 */
package com.belmelia.comunidade.touch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.belmelia.comunidade.R;

/**
 * Example of how to use the TouchImageView widget with a ViewPager.
 */
public class ViewPagerExampleActivity extends Activity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager_example);

        ExtendedViewPager viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new TouchImageAdapter());
    }
	
	static class TouchImageAdapter extends PagerAdapter {
        
    	private static int[] images = {R.drawable.atento, R.drawable.atento, R.drawable.atento, R.drawable.atento, R.drawable.atento};
    	
        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new view is built on every call and none is reused, so a page that is destroyed
            // and created again gets a fresh view.
            TouchImageView img = new TouchImageView(container.getContext());
            img.setImageResource(images[position]);
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) 
        {
            // A plain identity check is enough because instantiateItem returns the page view
            // itself as its key object.
            return view == object;
        }
            
    }
}
