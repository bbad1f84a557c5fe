/*
 * A single long Robolectric test drives the older status screens (chart, list, map, detail and
 * zoom), each launched by an intent that carries the status service entry from DataList. It first
 * registers and sends one pothole request, then leaves a receipt request on the device, so the
 * screens have two requests in different states. It then walks the no-network failures, the
 * chart's state filter, the list, and the detail with its photo, history and comment. After that
 * come the map, a map fragment removed before its reply arrives, and the global statistics
 * document. The tall-screen qualifier lets the rows read through getChildAt be laid out.
 */
package com.belmelia.comunidade.status;

import static com.belmelia.comunidade.process.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.process.Screen;
import com.belmelia.comunidade.activities.DocumentActivity;
import com.belmelia.comunidade.activities.ZoomActivity;
import com.belmelia.comunidade.activities.status.DetailActivity;
import com.belmelia.comunidade.activities.status.LogActivity;
import com.belmelia.comunidade.activities.status.MapActivity;
import com.belmelia.comunidade.activities.status.StatusActivity;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.fragments.MapFragment;
import com.belmelia.comunidade.listadapters.HorizontalListView;
import com.belmelia.comunidade.services.ServiceData;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.RequestMethods;

/** The older status screens, which nothing in the app starts now, opened by intent with the status label. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class OlderScreensTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theChartItsFilterTheListTheMapTheStatisticsAndTheDetail() throws Exception {
        host.register("ana@example.org");
        Follow.fileHole(host, "Passeio partido", 38.7071, -9.1355);
        RequestMethods.StoredRequest hole = Follow.send(host, 1).get(1);
        // a second request stays on the device, not sent
        Follow.fileReceipt(host, "4711");
        ServiceData status = null;
        // DataList.get(null) lists the app's service entries. The last one of type "status" is
        // kept, and each older screen receives it as the "servicedata" extra.
        for (ServiceData s : DataList.get(null)) if ("status".equals(s.getType())) status = s;
        // with no network the request list can't come (the states still do): the map and the list say so and close
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network info the app finds no connection. The earlier value is kept so it
        // can be put back once both screens have failed.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (Class<? extends Activity> older : List.of(MapActivity.class, LogActivity.class)) {
            Activity a = host.launch(new Intent(host.app, older).putExtra("servicedata", status));
            // The list screen is taken through its filter dialog, waited for, opened and closed
            // with Fechar, before the test expects it to be finishing with the server-error toast.
            if (older == LogActivity.class) {
                host.runUntil(() -> a.findViewById(R.id.filter_chart_button).isShown());
                a.findViewById(R.id.filter_chart_button).performClick();
                tap(host, "Fechar");
            }
            host.settle();
            assertTrue(a.isFinishing());
            assertEquals(host.app.getString(R.string.unable_comunicate_with_server), Screen.toast());
        }
        shadowOf(cm).setActiveNetworkInfo(net);
        host.launch(new Intent(host.app, StatusActivity.class).putExtra("servicedata", status));
        Activity chart = host.settle();
        PieChart pie = chart.findViewById(R.id.piechart);
        // The chart has two slices of one request each: Sem Estado in white and Recebido in blue.
        assertEquals("[Sem Estado 1 #FFFFFF, Recebido 1 #1565C0]", StatusTest.slices(pie));

        chart.findViewById(R.id.filter_chart_button).performClick();
        host.settle();
        // host.describe ends with the dialog's texts in order: the four states, then the close
        // button.
        assertTrue(host.describe(), host.describe().endsWith("dialog:\n  Recebido\n  Em análise\n  Aprovado\n  Rejeitado\n  Fechar"));
        Follow.check("Recebido");
        tap(host, "Fechar");
        // Unchecking Recebido drops its slice. The second round ticks it again, so the later steps
        // see both states.
        assertEquals("[Sem Estado 1 #FFFFFF]", StatusTest.slices(pie));
        chart.findViewById(R.id.filter_chart_button).performClick();
        host.settle();
        Follow.check("Recebido");
        tap(host, "Fechar");

        chart.findViewById(R.id.open_list_button).performClick();
        Activity log = host.settle();
        assertTrue(log instanceof LogActivity);
        ListView list = log.findViewById(R.id.list);
        // Row 0 is the unsent receipt, whose first two texts both show its type. Row 1 is the
        // pothole: id, type twice, creation stamp cut to its first 16 characters (date and time to
        // the minute), and state.
        assertEquals(List.of("Segunda via de recibo", "Segunda via de recibo"), Host.texts(list.getChildAt(0)).subList(0, 2));
        assertEquals(List.of(hole.rid, "Buraco na via", "Buraco na via", hole.created.substring(0, 16), "Recebido"),
                Host.texts(list.getChildAt(1)));
        // Position 1 is the pothole row, so the click opens its detail.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity detail = host.settle();
        assertTrue(detail instanceof DetailActivity);
        assertTrue(host.describe(), host.describe().contains("Id\n  " + hole.rid + "\n  Tipo\n  Buraco na via\n  Assunto:\n"
                + "  Descrição:\n  Passeio partido"));
        // the photo sent with the request, fetched by its file id; a tap zooms it
        detail.findViewById(R.id.btnimagens).performClick();
        host.settle();
        HorizontalListView images = detail.findViewById(R.id.listimg);
        ImageView photo = images.getChildAt(0).findViewById(R.id.photoviewer);
        // The photo arrives after the screen opens, so the app is run until the image view has a
        // drawable before the bitmap is checked.
        host.runUntil(() -> photo.getDrawable() != null);
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() > 0);
        images.performItemClick(images.getChildAt(0), 0, 0);
        assertTrue(host.settle() instanceof ZoomActivity);
        host.current().finish();
        host.settle();
        detail.findViewById(R.id.btnhistorico).performClick();
        host.settle();
        assertTrue(host.describe(), host.describe().contains("Histórico do Registo"));
        // The first history row gives the letter S, the stamp to the minute, the state, the
        // registration note and the author.
        assertEquals(List.of("S", hole.created.substring(0, 16), "Recebido", "O pedido foi registado.", "Serviços da Junta"),
                Host.texts(((ListView) detail.findViewById(R.id.listhistory)).getChildAt(0)));

        detail.findViewById(R.id.btncomment).performClick();
        host.settle();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editTextDialogUserInput)).setText("Obrigado!");
        tap(host, "OK");
        assertEquals("Obrigado!", Follow.status(host.server).history(hole).get(1).description);
        List<String> top = Host.texts(((ListView) detail.findViewById(R.id.listhistory)).getChildAt(0));
        assertEquals(List.of("C", "Obrigado!", "ana@example.org"), List.of(top.get(0), top.get(3), top.get(4)));

        detail.finish();
        log.finish();
        host.settle();
        chart.findViewById(R.id.open_map_button).performClick();
        // Google Maps never calls onMapReady here: the screen opens on the requests with a position
        assertTrue(host.settle() instanceof MapActivity);
        host.current().finish();
        host.settle();
        // nothing hosts the older map fragment: on the chart screen (its states, its servicedata) it asks for the list
        int asked = host.called("listrequests");
        // The platform fragment manager adds the map fragment to the chart activity, and on its
        // own it asks once for the request list.
        chart.getFragmentManager().beginTransaction().add(new MapFragment(), "map").commit();
        host.settle();
        assertEquals(asked + 1, host.called("listrequests"));
        assertFalse(chart.isFinishing());
        // with nothing to place (Recebido unchecked), the user leaves before the list comes back (the stand-in held
        // meanwhile): its reply finds no screen to fill
        chart.findViewById(R.id.filter_chart_button).performClick();
        host.settle();
        Follow.check("Recebido");
        tap(host, "Fechar");
        MapFragment left = new MapFragment();
        synchronized (host.server) {
            chart.getFragmentManager().beginTransaction().add(left, "left").commitNow();
            host.runUntil(() -> Thread.getAllStackTraces().values().stream().anyMatch(s -> List.of(s).toString().contains("DataComm")));
            chart.getFragmentManager().beginTransaction().remove(left).commitNow();
        }
        host.settle();
        // Both fragments made one call each, and the chart stays open after the late reply.
        assertEquals(asked + 2, host.called("listrequests"));
        assertFalse(chart.isFinishing());

        // The chart's "Estatísticas Globais" text opens a DocumentActivity for the GLOBSTAT
        // descript, with its headings.
        tap(host, "Estatísticas Globais");
        assertTrue(host.current() instanceof DocumentActivity);
        assertEquals("GLOBSTAT", host.current().getIntent().getStringExtra("descid"));
        assertTrue(host.describe(), host.describe().contains("Estatísticas\n  Pedidos\n  Pedidos por estado"));
    }
}
