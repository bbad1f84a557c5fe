/*
 * Shows or hides the view with id loadingPanel inside an activity or under a given view, doing
 * nothing when no such view is found. Showing only turns GONE into VISIBLE, so an INVISIBLE panel
 * stays hidden. Hiding only turns VISIBLE into GONE.
 */
package com.belmelia.comunidade.utils;

import android.app.Activity;
import android.view.View;

import com.belmelia.comunidade.R;

public class LoadingPanelUtil {

	public static void hidePanel(Activity activity){
		View v = activity.findViewById(R.id.loadingPanel);
		if (v!=null) {
			if (v.getVisibility() == View.VISIBLE){
				v.setVisibility(View.GONE);
			}
		}
	}

	public static void hidePanel(View activityView){
		View v = activityView.findViewById(R.id.loadingPanel);
		if (v!=null) {
			if (v.getVisibility() == View.VISIBLE) {
				v.setVisibility(View.GONE);
			}
		}
	}

	public static void showPanel(Activity activity){
		View v = activity.findViewById(R.id.loadingPanel);
		if (v!=null) {
			if (v.getVisibility() == View.GONE){
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void showPanel(View activityView){
		View v = activityView.findViewById(R.id.loadingPanel);
		if (v!=null) {
			if (v.getVisibility() == View.GONE) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}

}
