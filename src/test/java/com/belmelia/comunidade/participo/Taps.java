package com.belmelia.comunidade.participo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.Host;

import org.robolectric.shadows.ShadowDialog;

/** A user's taps on what the screen shows: by the visible text, scrolling a grid or list to it when needed. */
public class Taps {

    /** Taps the tile, button or row showing that text on the screen in front (or on the dialog showing). */
    public static void tap(Host host, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : host.current().getWindow().getDecorView();
        View v = find(root, text);
        java.util.List<RecyclerView> grids = new java.util.ArrayList<>();
        all(root, RecyclerView.class, grids);
        for (RecyclerView grid : grids) {
            for (int i = 0; v == null && grid.isShown() && grid.getAdapter() != null && i < grid.getAdapter().getItemCount(); i++) {
                grid.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                v = find(grid, text);
            }
        }
        if (v == null) throw new AssertionError("no \"" + text + "\" on " + host.describe());
        click(v);
    }

    /** Clicks the view, or the nearest clickable view around it, or its row when it sits in a ListView. */
    public static void click(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) {
            View parent = (View) v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            v = parent;
        }
        v.performClick();
    }

    /** The texts of the toasts shown so far, oldest first. */
    public static java.util.List<String> toasts(Host host) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (android.widget.Toast t : shadowOf(host.app).getShownToasts()) {
            TextView v = first(t.getView(), TextView.class);
            if (v != null) out.add(v.getText().toString());
        }
        return out;
    }

    /**
     * The host's part when an activity started for a result finishes: its result goes back to the activity under it,
     * which comes to the front again (stopped, given the result, restarted and resumed).
     */
    public static void returnResults(Host host) {
        for (int i = host.launched.size() - 1; i > 0; i--) {
            android.app.Activity done = host.launched.get(i).get();
            if (!done.isFinishing() || returned.contains(done)) continue;
            returned.add(done);
            for (int j = i - 1; j >= 0; j--) {
                org.robolectric.android.controller.ActivityController<? extends android.app.Activity> under = host.launched.get(j);
                if (under.get().isFinishing()) continue;
                under.pause().stop();
                try {
                    shadowOf(under.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without startActivityForResult: nothing to give back
                }
                under.restart().resume();
                break;
            }
        }
        host.settle();
    }

    private static final java.util.Set<android.app.Activity> returned =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    public static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static <T> void all(View v, Class<T> cls, java.util.List<T> out) {
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), cls, out);
        }
    }

    public static <T> T first(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }
}
