package com.belmelia.comunidade.status;

import static com.belmelia.comunidade.process.Screen.tap;
import static com.belmelia.comunidade.status.Follow.page;
import static com.belmelia.comunidade.status.Follow.rows;
import static com.belmelia.comunidade.status.Follow.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.status2.StatusDetailActivity;
import com.belmelia.comunidade.activities.status2.StatusMainActivity;
import com.belmelia.comunidade.fragments.StatusChartFragment;
import com.belmelia.comunidade.fragments.StatusDetailFragment;
import com.belmelia.comunidade.fragments.StatusHistFragment;
import com.belmelia.comunidade.fragments.StatusListFragment;
import com.belmelia.comunidade.fragments.StatusMapFragment;
import com.belmelia.comunidade.notification.NotificationService;
import com.belmelia.comunidade.process.Screen;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import standin.RequestMethods;

/** Following the requests filed through the app: each job from the app's start, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class StatusTest {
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
    public void myRequestsInTheListTheMapAndTheChart() throws Exception {
        host.register("ana@example.org");
        Follow.fileReceipt(host, "4711");
        Follow.fileHole(host, "Passeio partido", 38.7071, -9.1355);
        List<RequestMethods.StoredRequest> stored = Follow.send(host, 2);
        RequestMethods.StoredRequest receipt = stored.get(1), hole = stored.get(2);
        // Moving the receipt to state "2" gives two states on screen: the receipt shows as Em
        // análise while the pothole stays Recebido.
        Follow.status(host.server).changeState("JFE", receipt.rid, "2", "Estamos a ver o seu pedido.");

        tap(host, "Os meus pedidos");
        assertTrue(host.describe(), host.current() instanceof StatusMainActivity);
        View list = page(host, StatusListFragment.class).getView();
        // Each row is its visible texts joined with "|": id, type, creation stamp in the app's
        // minute format, and state.
        assertEquals(List.of(receipt.rid + "|Segunda via de recibo|" + date(receipt.created) + "|Em análise",
                hole.rid + "|Buraco na via|" + date(hole.created) + "|Recebido"), rows(list));
        // The state label's background is the opaque colour of its state, amber for Em análise and
        // blue for Recebido. These are the colours the chart slices show below without the alpha
        // byte.
        assertEquals(0xFFF9A825, background(list, 0));
        assertEquals(0xFF1565C0, background(list, 1));

        // the map needs drawing to show its markers: it opens on the requests that have a position
        View map = page(host, StatusMapFragment.class).getView();
        assertTrue(shown(map, R.id.mapview));
        assertFalse(shown(map, R.id.no_results_message));

        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(2).select();
        host.settle();
        PieChart chart = page(host, StatusChartFragment.class).getView().findViewById(R.id.piechart);
        assertEquals("[Em análise 1 #F9A825, Recebido 1 #1565C0]", slices(chart));

        ((RecyclerView) list.findViewById(R.id.list)).getChildAt(1).performClick();
        host.settle();
        assertTrue(host.current() instanceof StatusDetailActivity);
        assertEquals(hole.rid, host.current().getIntent().getStringExtra("rid"));
    }

    @Test
    public void theFilterKeepsTheCheckedStatesAndCancelRestoresThem() throws Exception {
        host.register("ana@example.org");
        Follow.fileReceipt(host, "4711");
        Follow.send(host, 1);
        // with the server down the screen says so and closes
        host.server.stop();
        tap(host, "Os meus pedidos");
        assertTrue(host.launched.get(host.launched.size() - 1).get().isFinishing());
        assertEquals(host.app.getString(R.string.unable_comunicate_with_server), Screen.toast());
        host.server.listen();
        tap(host, "Os meus pedidos");
        host.current().findViewById(R.id.filter_chart_button).performClick();
        host.settle();
        assertTrue(host.describe(), host.describe().endsWith("dialog:\n  Estados a mostrar\n  Selecionar todos\n  Recebido"
                + "\n  Em análise\n  Aprovado\n  Rejeitado\n  OK\n  Cancelar"));
        Follow.check("Recebido");
        assertFalse(Follow.checked("Selecionar todos"));
        tap(host, "OK");
        assertEquals(Set.of("2", "3", "4"), Follow.status(host.server).checked.get("JFE/ana@example.org"));
        View list = page(host, StatusListFragment.class).getView();
        // The only request is in the Recebido state, which is filtered out, so the list shows its
        // empty message.
        assertTrue(shown(list, R.id.no_results_message));
        assertEquals("Não tem pedidos nestes estados.", Follow.text(list, R.id.txtNoResultsMsg));

        host.current().findViewById(R.id.filter_chart_button).performClick();
        host.settle();
        // Cancel throws away the "check all" step: on reopening, Recebido is still unchecked and
        // Aprovado still checked.
        Follow.check("Selecionar todos");
        assertTrue(Follow.checked("Recebido"));
        tap(host, "Cancelar");
        host.current().findViewById(R.id.filter_chart_button).performClick();
        host.settle();
        assertFalse(Follow.checked("Recebido"));
        assertTrue(Follow.checked("Aprovado"));
        Follow.check("Selecionar todos");
        tap(host, "OK");
        assertEquals(1, rows(page(host, StatusListFragment.class).getView()).size());
        assertEquals(4, Follow.status(host.server).checked.get("JFE/ana@example.org").size());

        // with no state checked, the screen says so when it opens
        host.current().findViewById(R.id.filter_chart_button).performClick();
        host.settle();
        Follow.check("Selecionar todos");
        tap(host, "OK");
        assertEquals(Set.of(), Follow.status(host.server).checked.get("JFE/ana@example.org"));
        host.current().finish();
        host.settle();
        tap(host, "Os meus pedidos");
        assertTrue(host.describe(), host.describe().endsWith("dialog:\n  Não há estados para filtrar.\n  OK"));
    }

    @Test
    public void theDetailTheHistoryAndANewComment() throws Exception {
        host.register("ana@example.org");
        Follow.fileHole(host, "Passeio partido", 38.7071, -9.1355);
        RequestMethods.StoredRequest hole = Follow.send(host, 1).get(1);
        Follow.status(host.server).changeState("JFE", hole.rid, "3", "Reparação marcada.");

        tap(host, "Os meus pedidos");
        ((RecyclerView) host.current().findViewById(R.id.list)).getChildAt(0).performClick();
        Activity detail = host.settle();
        assertTrue(detail instanceof StatusDetailActivity);
        View page = page(host, StatusDetailFragment.class).getView();
        // The detail fields, joined with "|", give title, id, date, type and state, which is
        // Aprovado after the move to "3".
        assertEquals("Pedido:|" + hole.rid + "|" + date(hole.created) + "|Buraco na via|Aprovado",
                String.join("|", Follow.text(page, R.id.txtRegTitle), Follow.text(page, R.id.txtregtxt),
                        Follow.text(page, R.id.txtdata), Follow.text(page, R.id.txttype), Follow.text(page, R.id.txtstate)));
        assertTrue(rows(page).toString(), rows(page).get(1).contains("Passeio partido"));
        assertArrayEquals(Files.readAllBytes(Screen.PHOTO.toPath()), hole.photos.get(0));
        ImageView photo = page.findViewById(R.id.list).findViewById(R.id.img_photo_1);
        assertTrue(shown(page.findViewById(R.id.list), R.id.img_photo_1));
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() > 0);

        ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(1).select();
        host.settle();
        View hist = page(host, StatusHistFragment.class).getView();
        assertEquals(List.of("Novo estado:|Aprovado|Reparação marcada.|" + date(Follow.status(host.server).history(hole).get(1).creation),
                "Novo estado:|Recebido|O pedido foi registado.|" + date(hole.created)), rows(hist));
        hist.findViewById(R.id.fabAddComment).performClick();
        host.settle();
        TextView edit = ShadowDialog.getLatestDialog().findViewById(R.id.edtText);
        edit.setText("Obrigado!");
        // The app stamps the comment as it sends it, so the minute is read just before the tap,
        // and either that minute or the one after is accepted.
        SimpleDateFormat minute = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String before = minute.format(new Date());
        tap(host, "Enviar");
        assertEquals("Obrigado!", Follow.status(host.server).history(hole).get(2).description);
        // stamped by the app as it sends: the minute of the tap, or the next one when the tap runs across it
        String comment = rows(hist).get(0);
        assertTrue(comment, List.of("Obrigado!|" + before, "Obrigado!|" + minute.format(new Date())).contains(comment));

        // the entity's push about the request (target "comment") opens its history
        detail.finish();
        host.settle();
        // The "gcm.n" keys carry the notification's title and body. The other keys are the app's
        // data: the entity, the request by numeric and visible id, its label, and the target
        // "comment".
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Junta informa");
        push.putString("gcm.n.body", "Há uma nova mensagem no seu pedido.");
        push.putString("customer_shortname", "JFE");
        push.putString("nottype", "request");
        push.putString("labeltype", "pedidos");
        push.putString("target", "comment");
        // The numeric id keeps only the digits of the visible id, so "ab12" would give "12".
        push.putString("requestid", hole.rid.replaceAll("\\D", ""));
        push.putString("visibleid", hole.rid);
        push.putString("labelid", hole.module);
        Robolectric.setupService(NotificationService.class).onMessageReceived(new RemoteMessage(push));
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is a PendingIntent. Robolectric's shadow gives back
        // the intent it wraps, which is launched as a tap on the notification would launch it.
        host.launch(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
        Activity opened = host.settle();
        assertTrue(opened instanceof StatusDetailActivity);
        // The "comment" target opens the pager on page 1, the history, with the new comment on
        // top.
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.fragment)).getCurrentItem());
        assertEquals("Obrigado!|" + date(Follow.status(host.server).history(hole).get(2).creation),
                rows(page(host, StatusHistFragment.class).getView()).get(0));
    }

    @Test
    public void aLongHistoryShowsEachEntrysOwnStateAsItScrolls() throws Exception {
        host.register("ana@example.org");
        Follow.fileHole(host, "Passeio partido", 38.7071, -9.1355);
        RequestMethods.StoredRequest hole = Follow.send(host, 1).get(1);
        // the first entry comes with no note of a new state; the later ones move the request to and fro
        Follow.status(host.server).history(hole).get(0).auxtext = "";
        for (int i = 0; i < 30; i++) Follow.status(host.server).changeState("JFE", hole.rid, i % 2 == 0 ? "2" : "3", "Nota " + i + ".");

        tap(host, "Os meus pedidos");
        ((RecyclerView) host.current().findViewById(R.id.list)).getChildAt(0).performClick();
        ((TabLayout) host.settle().findViewById(R.id.tab_layout)).getTabAt(1).select();
        host.settle();
        View hist = page(host, StatusHistFragment.class).getView();
        // Sixty scrolls of 100 pixels reach the bottom while rows are recycled, and the last row
        // must be the oldest entry showing only its text and date.
        for (int i = 0; i < 60; i++) ((RecyclerView) hist.findViewById(R.id.list)).scrollBy(0, 100);
        List<String> rows = rows(hist);
        assertEquals(rows.toString(), "O pedido foi registado.|" + date(hole.created), rows.get(rows.size() - 1));
    }

    /** The app's date of a stand-in time stamp. */
    static String date(String created) throws Exception {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(created));
    }

    static int background(View list, int row) {
        // The state label of that child row is expected to have a ColorDrawable background, whose
        // ARGB colour is returned.
        View state = ((RecyclerView) list.findViewById(R.id.list)).getChildAt(row).findViewById(R.id.txtstate);
        return ((ColorDrawable) state.getBackground()).getColor();
    }

    /** Each slice of the chart: its label, its value and its colour. */
    static String slices(PieChart chart) {
        PieDataSet set = chart.getData().getDataSet();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            // The value is cast to int and the colour masked to its low 24 bits and printed as six
            // hex digits, so a count of 1.0 in 0xFF1565C0 prints "1 #1565C0".
            out.add(set.getEntryForIndex(i).getLabel() + " " + (int) set.getEntryForIndex(i).getValue()
                    + String.format(" #%06X", set.getColor(i) & 0xFFFFFF));
        }
        return out.toString();
    }
}
