/*
 * Callback through which ImageLoader and ImageLoadingTask deliver a loaded Drawable.
 */
package com.belmelia.comunidade.pools.setter;

import android.graphics.drawable.Drawable;

public interface ImageSetter {
	public void setImage(Drawable image);
}
