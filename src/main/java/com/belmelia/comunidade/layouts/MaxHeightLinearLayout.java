/*
 * A LinearLayout whose height is capped at a number of dp, read from the MaxHeightLinearLayout
 * styleable when it is inflated from XML, or set later with setMaxHeightDp. The cap is converted
 * to pixels on every measure pass, so it follows the display density.
 */
package com.belmelia.comunidade.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.utils.Utils;

public class MaxHeightLinearLayout extends LinearLayout {

    private int maxHeightDp = 0;

    public MaxHeightLinearLayout(Context context) {
        super(context);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MaxHeightLinearLayout, 0, 0);
        try {
            // Index 0 is the first attribute of the styleable, and 0 is used when that attribute
            // is absent.
            this.maxHeightDp = a.getInteger(0, 0);
        } finally {
            a.recycle();
        }
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by an AT_MOST spec of the converted cap, so the
        // content may be shorter than the cap but never taller.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Utils.dpsToPixel(App.getAppContext(), maxHeightDp), MeasureSpec.AT_MOST));
    }

    public void setMaxHeightDp(int height){
        this.maxHeightDp = height;
        // The cap is applied in onMeasure, so a new one needs a layout pass.
        requestLayout();
        invalidate();
    }
}
