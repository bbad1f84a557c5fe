/*
 * A LinearLayout that is kept square and used as a button with an icon and a label. The helpers
 * expect the child at index 0 to be an ImageView and the child at index 1 to be a TextView; with
 * any other children the casts throw.
 */
package com.belmelia.comunidade.layouts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SquareButton extends LinearLayout {
    public SquareButton(Context context) {
        super(context);
    }

    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Uses the width spec for both dimensions to keep the view square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
    public void setText(String text) {
        ((TextView)this.getChildAt(1)).setText(text);
    }
    public void setTextColor(int color) {
        ((TextView)this.getChildAt(1)).setTextColor(color);
    }
    public void setCompoundDrawables(Drawable drawable) {
        ((ImageView)this.getChildAt(0)).setImageDrawable(drawable);
    }

    /**
     * Selection goes to the label only, so a selector on the TextView follows it while the
     * layout's own selected state is left unchanged.
     */
    @Override
    public void setSelected(boolean selected) {
        ((TextView)this.getChildAt(1)).setSelected(selected);
    }
}
