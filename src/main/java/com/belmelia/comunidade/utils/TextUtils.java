package com.belmelia.comunidade.utils;

import android.os.Build;
import android.text.Layout;
import android.widget.TextView;

/**
 * Text helpers for TextViews.
 */
public class TextUtils {

	/**
	 * Justifies the text between words. Android offers this only from API 26 (O); on older
	 * versions the text stays as laid out.
	 */
	public static void justify(TextView textView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			textView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
		}
	}
}
