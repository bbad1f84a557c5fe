/*
 * Builds and shows a toast with a custom view: a full-width LinearLayout with the toastbackground
 * drawable, holding one centred black 16sp line of text. Creating an instance, through create or
 * the constructor, shows it at once, because the constructor ends by calling show. Each call to
 * show builds a fresh view and places the toast at the bottom of the screen, raised by a quarter
 * of the display height.
 */
package com.belmelia.comunidade.layouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.globals.Globals;

public class CustomToast extends Toast {

    private Context context;

    private String msg;
    private int duration;

    public static CustomToast create(Context context, String msg, int mDuration) {
        return new CustomToast(context, msg, mDuration);
    }

    public CustomToast(Context context, String msg, int mDuration) {
        super(context);
        this.context = context;
        this.msg = msg;
        this.duration = mDuration;
        // The fields are set before this call because show reads context, msg and duration.
        show();
    }

    @Override
    public void show() {
        LinearLayout layout = new LinearLayout(context);
        Drawable toastbackground = context.getResources().getDrawable(R.drawable.toastbackground);
        layout.setBackground(toastbackground);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        com.belmelia.comunidade.globals.Config sICon;
        if (Globals.getStructure() == null) {
            sICon = null;
        }
        else {
            sICon = Globals.getStructure().getConfig("unicorn.toasticon");
        }
        TextView textView = new TextView(context);
        textView.setPadding(50, 30, 50, 0);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16f);
        textView.setGravity(Gravity.CENTER);
        textView.setText(msg);

        layout.addView(textView);

        setView(layout);
        setDuration(duration);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For example, on a display 2000 pixels tall the toast sits 500 pixels above the bottom
        // edge.
        super.setGravity(Gravity.BOTTOM, 0, displayMetrics.heightPixels / 4);

        super.show();
    }
}
