package com.belmelia.comunidade.status;

import static com.belmelia.comunidade.process.Screen.tap;
import static com.belmelia.comunidade.process.Screen.type;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.process.Screen;
import com.belmelia.comunidade.service.DataService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.RequestMethods;
import standin.StandInServer;
import standin.StatusMethods;

/** What a user does to have requests to follow, and what the status screens show. */
class Follow {

    /** Files a "Segunda via de recibo" (no position) from the grid; the form closes on Enviar. */
    static void fileReceipt(Host host, String number) {
        tap(host, "Balcão");
        tap(host, "Segunda via de recibo");
        type(host.current(), 0, number);
        tap(host, "Enviar");
        host.current().finish();
        host.settle();
    }

    /** Files a "Buraco na via" at a GPS fix, with a camera photo (Screen.PHOTO). */
    static void fileHole(Host host, String text, double lat, double lon) throws IOException {
        tap(host, "Pedidos");
        tap(host, "Buraco na via");
        Activity form = host.current();
        Screen.fix(host, lat, lon);
        type(form, 1, text);
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        Screen.camera(host, form, 4);
        tap(host, "Enviar");
        host.current().finish();
        host.settle();
    }

    /**
     * Runs the app's sending service until the stand-in has answered that many createrequest calls, and returns the
     * entity's requests as the stand-in holds them then, read under the lock that it stores them under.
     */
    static List<RequestMethods.StoredRequest> send(Host host, int count) throws Exception {
        ServiceController<DataService> service = Robolectric.buildService(DataService.class).create().startCommand(0, 1);
        // a bound for a busy machine; a pass of the service starts every 6 s
        for (long end = System.currentTimeMillis() + 180000; host.called("createrequest") < count; ) {
            if (System.currentTimeMillis() > end) throw new AssertionError(host.called("createrequest") + " of " + count + " requests sent");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        service.destroy();
        synchronized (host.server) {
            return new ArrayList<>(Screen.requests(host.server).requests("JFE"));
        }
    }

    /** The stand-in's status methods. */
    static StatusMethods status(StandInServer server) throws Exception {
        Field f = StandInServer.class.getDeclaredField("methods");
        f.setAccessible(true);
        for (Object m : (List<?>) f.get(server)) if (m instanceof StatusMethods) return (StatusMethods) m;
        return null;
    }

    /** The fragment of that class on the activity in front. */
    static <T extends Fragment> T page(Host host, Class<T> cls) {
        for (Fragment f : ((AppCompatActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }

    /** The visible texts of each row of the RecyclerView "list" under that view, one string per row. */
    static List<String> rows(View root) {
        RecyclerView list = root.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(String.join("|", Host.texts(list.getChildAt(i))));
        return out;
    }

    /** Taps the box of the filter dialog with that text. */
    static void check(String text) {
        box(text).performClick();
    }

    static boolean checked(String text) {
        return box(text).isChecked();
    }

    private static android.widget.CheckBox box(String text) {
        View root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (View v : root.getTouchables()) {
            if (v instanceof android.widget.CheckBox && text.contentEquals(((TextView) v).getText())) return (android.widget.CheckBox) v;
        }
        throw new AssertionError("no box " + text);
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static ViewGroup group(View root, int id) {
        return root.findViewById(id);
    }
}
