package com.belmelia.comunidade.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.utils.Utils;

import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** What a user does on the news screens, and the host's part in it (the WebView's page, a result handed back). */
final class Screens {
    private Screens() {
    }

    /** Taps the row of the RecyclerView or ListView of the screen in front that shows that text. */
    static void tapRow(Host host, int list, String text) {
        ViewGroup l = host.current().findViewById(list);
        for (int pos = 0; pos < 60; pos++) {
            if (l instanceof RecyclerView) ((RecyclerView) l).scrollToPosition(pos);
            l.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            l.layout(0, 0, 1000, 4000);
            View v = find(l, text);
            if (v != null) {
                while (!v.hasOnClickListeners() && v.getParent() != l) v = (View) v.getParent();
                v.performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + host.describe());
    }

    /** Taps the view of the screen in front with that text or that description. */
    static void tap(Host host, String text) {
        find(host.current().getWindow().getDecorView(), text).performClick();
        host.settle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (text.equals(v.getContentDescription())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * The WebView's part: the page of the screen's last loadData has loaded; returns the HTML the WebView reads from
     * that data (base64 decoded, or else taken as a URL, which ends at a '#').
     */
    static String page(Host host) {
        WebView w = host.current().findViewById(R.id.webview);
        ShadowWebView.LoadData d = shadowOf(w).getLastLoadData();
        if (shadowOf(w).getWebViewClient() != null) shadowOf(w).getWebViewClient().onPageFinished(w, "data:");
        host.settle();
        if ("base64".equals(d.encoding)) return new String(Base64.getMimeDecoder().decode(d.data), StandardCharsets.UTF_8);
        return d.data.split("#")[0];
    }

    /** The host hands the result of the finished screen back to the screen that started it for a result. */
    static void returnResult(Host host, Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        host.settle();
    }

    /** A tapped notification about an item of the entity's news (labelid, newid, type, areaid), as the app routes it. */
    static Intent notification(Host host, String label, String type, String newid) {
        Bundle b = new Bundle();
        b.putString("nottype", "new");
        b.putString("labelid", label);
        b.putString("newid", newid);
        b.putString("type", type);
        b.putString("areaid", "1");
        return Utils.getIntentToStart(host.app, b, false);
    }
}
