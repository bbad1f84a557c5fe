/*
 * Shared helpers that act as a user on the request screens and read back what happened. They tap
 * and type on the front dialog or activity, pick form rows by adapter position, read toast text,
 * and answer the camera and gallery. They also send simulated GPS positions, read rows of the
 * app's database, reach the server's request methods and count the service's threads. Each helper
 * that changes the screen ends with host.settle(), so callers can check results right after.
 * Gallery is a content provider whose single row's _data comes from the static picture field the
 * test sets.
 */
package com.belmelia.comunidade.process;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.data.DBHelper;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import standin.RequestMethods;
import standin.StandInServer;

/** What a user does on the request screens, and what the host and the stand-in hold. */
public class Screen {
    /**
     * The card form's photo on the server. It is copied in as the camera's output and compared
     * byte for byte with what is stored and sent.
     */
    public static final File PHOTO = new File("stubs/server/data/files/791.jpg");

    /** Taps the view showing that text (its clickable ancestor) on the dialog in front, else on the activity in front. */
    public static void tap(Host host, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog is searched only while it is showing; otherwise a dismissed latest dialog
        // could still match the text.
        View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
        if (v == null) v = find(host.current().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on " + host.describe());
        v.performClick();
        host.settle();
    }

    /**
     * Depth first, finds the first TextView whose text equals the string and returns it, or its
     * nearest ancestor with a click listener. If no view has a listener, it returns the topmost
     * View. Unlike Taps.find, hidden views are not skipped.
     */
    public static View find(View v, String text) {
        // contentEquals compares against the CharSequence as it is, so styled text matches as well
        // as plain strings.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The form's row at that position. */
    public static View row(Activity form, int position) {
        RecyclerView rv = form.findViewById(R.id.process_recycler_view);
        // Only rows the RecyclerView has laid out have a view holder. A position off the screen
        // gives null, and this line throws; that is why the tests use a tall screen.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Sets the row's txt_text directly, with no key events and no settling.
     */
    public static void type(Activity form, int position, String text) {
        ((TextView) row(form, position).findViewById(R.id.txt_text)).setText(text);
    }

    /** The text of the latest toast (the app's toasts carry their own view). */
    public static String toast() {
        // Reads only the latest toast, joining its view's TextView texts with single spaces, in
        // tree order.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : String.join(" ", texts(t.getView(), new ArrayList<>()));
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Taps the camera of the form's photo row; the camera writes the picture into the file it was handed. */
    public static File camera(Host host, Activity form, int position) throws IOException {
        row(form, position).findViewById(R.id.img_camera_1).performClick();
        host.settle();
        // Removing the last outside intent both consumes the camera request and lets its action be
        // checked.
        Intent camera = host.outside.remove(host.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written where the app looks for it: the EXTRA_OUTPUT URI's last segment,
        // inside the form's external Pictures folder.
        File shot = new File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        Files.copy(PHOTO.toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The camera's answer carries no data; the app has to read the file it handed out.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
        host.settle();
        return shot;
    }

    /** A GPS fix, as the device's location manager delivers it. */
    public static void fix(Host host, double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        // simulateLocation delivers the location to the listeners registered with the shadowed
        // LocationManager.
        shadowOf((LocationManager) host.app.getSystemService(LocationManager.class)).simulateLocation(l);
        host.settle();
    }

    /** Rows of the app's database, one string per row, columns joined by "|". */
    public static List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = DBHelper.get().getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder b = new StringBuilder();
                // A NULL column gives getString null, which StringBuilder appends as "null", as in
                // the tests' expected rows.
                for (int i = 0; i < c.getColumnCount(); i++) b.append(i == 0 ? "" : "|").append(c.getString(i));
                out.add(b.toString());
            }
        }
        return out;
    }

    /** The stand-in's request methods. */
    public static RequestMethods requests(StandInServer server) throws Exception {
        // Reads the server's private methods list by reflection and returns its first
        // RequestMethods, or null when none is there.
        Field f = StandInServer.class.getDeclaredField("methods");
        f.setAccessible(true);
        for (Object m : (List<?>) f.get(server)) if (m instanceof RequestMethods) return (RequestMethods) m;
        return null;
    }

    /** The service's polling threads. */
    public static int pollers() {
        int n = 0;
        // Counts threads, not frames: a thread counts once if any frame of its stack belongs to
        // DataService or a class whose name starts the same way.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith("com.belmelia.comunidade.service.DataService")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /** The gallery's media store: each picked image is a row whose _data is the picture's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before each pick; null or a path with no file gives the app nothing
         * readable.
         */
        static String picture;

        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever the URI or projection, returns one row holding the current picture
         * path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {picture});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
