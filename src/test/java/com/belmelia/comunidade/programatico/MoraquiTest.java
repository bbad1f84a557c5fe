/*
 * Drives the mor'aqui location-code screens end to end under Robolectric. Each test taps the
 * grid's tile, feeds simulated GPS fixes through the shadow LocationManager, and checks the shown
 * code against MoraquiUtils.generateMoraqui called the way the capture calls it. Setup registers a
 * user with location and the GPS provider switched on, so a capture starts listening at once. The
 * helpers nest: capture() drives fix() and host.settle(), and name() answers the save dialog. The
 * list, QR viewer and lifecycle checks then run against the screens those helpers leave current.
 */
package com.belmelia.comunidade.programatico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.programatico.CaptureActivity;
import com.belmelia.comunidade.activities.programatico.MoraquiListActivity;
import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.participo.Taps;
import com.belmelia.comunidade.utils.MoraquiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoraquiTest {
    private Host host;
    /**
     * Shadow of the app's LocationManager: start() switches it on, fix() pushes locations through
     * it, and listeners() reads what is registered on it.
     */
    private ShadowLocationManager gps;

    @Before
    public void start() throws Exception {
        // Runs before the new Host is built, so no database handle from an earlier test is carried
        // in.
        DBHelper.closedb();
        host = new Host();
        gps = shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE));
        // Location and the GPS provider are both on here;
        // withoutThePermissionOrTheGpsTheCaptureCloses turns the providers off to reach the
        // location-off dialog instead.
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Registration leaves the grid open, and each test taps its tile from there.
        host.register("ana@example.org");
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Delivers one GPS fix with 4 m accuracy, stamped with the current wall-clock and
     * elapsed-realtime times. It then idles the main looper 1.1 s so the listener runs and the
     * clock moves on; three calls advance 3.3 s, inside the capture's 5 s.
     */
    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(4);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * Reads the text of a TextView on the current screen; it fails if that id is not a TextView
     * there.
     */
    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** Opens the capture and gives it a first fix, then two fixes within its 5 s, then lets the 5 s run out. */
    private void capture(double lat, double lng) {
        host.settle();
        assertTrue(host.current() instanceof CaptureActivity);
        // Before any fix the screen shows its waiting indicator.
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.loadingWaitingForGPS).getVisibility());
        fix(lat, lng);
        // The second and third fixes differ, by 0.0002 in latitude and 0.0004 in longitude, so the
        // expected code shows they are averaged rather than one of them being taken.
        fix(lat + 0.0002, lng);
        fix(lat, lng + 0.0004);
        host.settle();
    }

    /**
     * Taps save, types the name into the dialog's field and presses its positive button. The
     * dialog is found as the latest one shown, so it has to be the save dialog.
     */
    private void name(String name) {
        host.tap(R.id.btnSaveCode);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edtName)).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    @Test
    public void aCodeIsCapturedNamedAndListedNewestFirst() {
        Taps.tap(host, "Mor'aqui");
        capture(-8.8383, 13.2344);
        // the average of the fixes of the 5 s (the first fix only starts them), as MoraquiUtils takes it
        String code = MoraquiUtils.generateMoraqui((13.2344 + 13.2348) / 2, (-8.8383 + 0.0002 - 8.8383) / 2, 9, null);
        // Worked: the window's fixes are (-8.8381, 13.2344) and (-8.8383, 13.2348), which average
        // to latitude -8.8382 and longitude 13.2346, passed longitude first.
        assertEquals(code, text(R.id.txtMoraquiCode));
        // Three, four and three characters from a fixed alphabet, joined by hyphens.
        assertTrue(code.matches("[2-9B-HJ-NP-X]{3}-[2-9B-HJ-NP-X]{4}-[2-9B-HJ-NP-X]{3}"));
        // The QR on the capture screen is a 100 px bitmap, against 500 px in the large viewer
        // below.
        assertEquals(100, ((BitmapDrawable) ((ImageView) host.current().findViewById(R.id.imgMoraquiQR)).getDrawable()).getBitmap().getWidth());

        // A name of only spaces is refused: the error is set on the field and the dialog stays the
        // latest one, so its field can be read again.
        name("   ");
        EditText edtName = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtName);
        assertEquals("Nome inválido", String.valueOf(edtName.getError()));
        // A real name saves the code and moves on to the list.
        name("Casa");
        assertTrue(host.current() instanceof MoraquiListActivity);

        // the add cell opens a new capture; its code is listed first
        Taps.tap(host, "+");
        capture(-12.5763, 13.4055);
        name("Escola");
        // The list layout's texts in order: the title, the add cell, then the name and code of
        // each saved entry, newest first.
        assertEquals("[Mor'aqui, +, Escola, " + text(R.id.txtCaptureCode) + ", Casa, " + code + "]", Host.texts(host.current().findViewById(R.id.layout)).toString());

        // a tap shows the code's large QR
        Taps.tap(host, "Casa");
        View qr = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals(code, ((TextView) qr.findViewById(R.id.txtQRViewer)).getText().toString());
        assertEquals(500, ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgQRViewer)).getDrawable()).getBitmap().getWidth());
        // Dismissing the viewer leaves the list as the screen whose lifecycle is driven next.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // leaving the list and coming back, twice, keeps one divider between rows
        org.robolectric.android.controller.ActivityController<?> list = host.launched.get(host.launched.size() - 1);
        // Two full leave-and-return cycles: a decoration added on every resume would make the
        // count 3 here instead of 1.
        list.pause().stop().restart().resume().pause().stop().restart().resume();
        host.settle();
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) list.get().findViewById(R.id.moraqui_recycler_view)).getItemDecorationCount());
    }

    @Test
    public void aStoppedCaptureListensToNothingAndSearchesAgainOnReturn() {
        Taps.tap(host, "Mor'aqui");
        host.settle();
        // Taken right after the launch, while the capture is still waiting for its first fix.
        org.robolectric.android.controller.ActivityController<?> capture = host.launched.get(host.launched.size() - 1);
        capture.pause().stop(); // while it waits for the first fix
        host.settle();
        // Stopping must unregister every listener of the capture, the first-fix one included.
        assertEquals(0, listeners());
        capture.restart().resume();
        host.settle();
        assertTrue(listeners() > 0);
        // One fix starts the window; stopping now must drop those listeners as well.
        fix(-8.8383, 13.2344);
        capture.pause().stop(); // mid-capture
        host.settle();
        assertEquals(0, listeners());
        capture.restart().resume();
        host.settle();
        // After the return the window starts over. This fix only opens it, and the next one is the
        // only fix averaged, which is why the expected code uses longitude 13.2348 and latitude
        // -8.8383.
        fix(-8.8383, 13.2344);
        fix(-8.8383, 13.2348);
        host.settle();
        assertEquals(MoraquiUtils.generateMoraqui(13.2348, -8.8383, 9, null), text(R.id.txtMoraquiCode));
        // Once the code is shown, nothing of the capture is left listening.
        assertEquals(0, listeners());
    }

    /** The capture's location listeners the device holds: the screen itself and its first-fix listener. */
    private long listeners() {
        // Counts by class-name prefix, which matches CaptureActivity itself and its nested or
        // anonymous classes, named CaptureActivity$ followed by a suffix.
        return gps.getLocationUpdateListeners().stream().filter(l -> l.getClass().getName().startsWith(CaptureActivity.class.getName())).count();
    }

    @Test
    public void outsideTheCoveredAreaNothingIsStored() {
        Taps.tap(host, "Mor'aqui");
        // A point north of the covered area; the three fixes still run, but the result is refused.
        capture(38.7223, -9.1393);
        assertEquals("Exclusivo para o território angolano", text(R.id.txtMoraquiCode));
        assertEquals(View.GONE, host.current().findViewById(R.id.btnSaveCode).getVisibility());
        // The database holds no code afterwards.
        assertTrue(DBHelper.get().getMoraquisToDisplay(false).isEmpty());
    }

    @Test
    public void withoutThePermissionOrTheGpsTheCaptureCloses() {
        // Both location permissions are denied, so the capture has to ask for them.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Taps.tap(host, "Mor'aqui");
        host.settle();
        CaptureActivity capture = (CaptureActivity) host.current();
        assertNotNull(shadowOf(capture).getLastRequestedPermission());
        // The system's answer is delivered by hand, as a denial.
        capture.onRequestPermissionsResult(1000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        assertTrue(capture.isFinishing());

        // Second case: permission is granted, but both the GPS and network providers are off.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Taps.tap(host, "Mor'aqui");
        host.settle();
        assertTrue(host.describe().contains("A localização está desligada. Deseja ligá-la?"));
        // Refusing to switch location on closes the capture and returns to MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.settle();
        assertTrue(host.current().getClass().getSimpleName(), host.current() instanceof com.belmelia.comunidade.activities.MainActivity);
        // One toast for each closed capture: the denied one and the refused one.
        assertEquals("[É preciso GPS para gerar um mor'aqui., É preciso GPS para gerar um mor'aqui.]", Taps.toasts(host).toString());
    }
}
