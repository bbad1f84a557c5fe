package com.belmelia.comunidade.startup;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** What a user sees and taps on these screens: toasts, and rows of a list found by their text. */
final class Screens {
    private Screens() {
    }

    /** The text of the last toast shown (the app's toasts carry their text in a custom view). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        ArrayList<View> found = new ArrayList<>();
        collect(t.getView(), found);
        return found.isEmpty() ? null : ((TextView) found.get(0)).getText().toString();
    }

    private static void collect(View v, ArrayList<View> out) {
        if (v instanceof TextView) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The titles of a RecyclerView's rows, scrolling through it. */
    static ArrayList<String> rows(RecyclerView list) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            ArrayList<View> texts = new ArrayList<>();
            collect(row, texts);
            String t = "";
            for (View v : texts) if (((TextView) v).getText().length() > 0) t = ((TextView) v).getText().toString();
            titles.add(t);
        }
        return titles;
    }

    /** Taps the row of a RecyclerView that shows the text: its view that takes clicks. */
    static void tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                for (View v = found.get(0); ; v = (View) v.getParent()) {
                    if (v.hasOnClickListeners()) {
                        v.performClick();
                        return;
                    }
                    if (v == row) break;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        for (int n = 0; n < 20 && list.findViewHolderForAdapterPosition(position) == null; n++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
