package com.belmelia.comunidade.status;

import static com.belmelia.comunidade.process.Screen.tap;
import static com.belmelia.comunidade.status.Follow.page;
import static com.belmelia.comunidade.status.Follow.rows;
import static com.belmelia.comunidade.status.Follow.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.belmelia.comunidade.process.Screen.type;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.process.Screen;
import com.belmelia.comunidade.fragments.StatusDetailFragment;
import com.belmelia.comunidade.fragments.StatusHistFragment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Set;
import android.view.View;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.status2.StatusDetailActivity;
import com.belmelia.comunidade.activities.status2.StatusMainActivity;
import com.belmelia.comunidade.fragments.StatusChartFragment;
import com.belmelia.comunidade.fragments.StatusListFragment;
import com.belmelia.comunidade.fragments.StatusMapFragment;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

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
        Follow.send(host, 2);
        List<RequestMethods.StoredRequest> stored = com.belmelia.comunidade.process.Screen.requests(host.server).requests("JFE");
        RequestMethods.StoredRequest receipt = stored.get(1), hole = stored.get(2);
        Follow.status(host.server).changeState("JFE", receipt.rid, "2", "Estamos a ver o seu pedido.");

        tap(host, "Os meus pedidos");
        assertTrue(host.describe(), host.current() instanceof StatusMainActivity);
        View list = page(host, StatusListFragment.class).getView();
        assertEquals(List.of(receipt.rid + "|Segunda via de recibo|" + date(receipt.created) + "|Em análise",
                hole.rid + "|Buraco na via|" + date(hole.created) + "|Recebido"), rows(list));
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

        list.findViewById(R.id.list);
        ((androidx.recyclerview.widget.RecyclerView) list.findViewById(R.id.list)).getChildAt(1).performClick();
        host.settle();
        assertTrue(host.current() instanceof StatusDetailActivity);
        assertEquals(hole.rid, host.current().getIntent().getStringExtra("rid"));
    }

    @Test
    public void theFilterKeepsTheCheckedStatesAndCancelRestoresThem() throws Exception {
        host.register("ana@example.org");
        Follow.fileReceipt(host, "4711");
        Follow.send(host, 1);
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
        assertTrue(shown(list, R.id.no_results_message));
        assertEquals("Não tem pedidos nestes estados.", Follow.text(list, R.id.txtNoResultsMsg));

        host.current().findViewById(R.id.filter_chart_button).performClick();
        host.settle();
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
    }

    @Test
    public void theDetailTheHistoryAndANewComment() throws Exception {
        host.register("ana@example.org");
        tap(host, "Pedidos");
        tap(host, "Buraco na via");
        Activity form = host.current();
        Screen.fix(host, 38.7071, -9.1355);
        type(form, 1, "Passeio partido");
        tap(host, "Enviar");
        assertEquals(host.app.getString(R.string.data_saved_trying_to_sent_server), Screen.toast());
        host.current().finish();
        host.settle();
        Follow.send(host, 1);
        RequestMethods.StoredRequest hole = Screen.requests(host.server).requests("JFE").get(1);
        Follow.status(host.server).changeState("JFE", hole.rid, "3", "Reparação marcada.");

        tap(host, "Os meus pedidos");
        ((RecyclerView) host.current().findViewById(R.id.list)).getChildAt(0).performClick();
        Activity detail = host.settle();
        assertTrue(detail instanceof StatusDetailActivity);
        View page = page(host, StatusDetailFragment.class).getView();
        assertEquals("Pedido:|" + hole.rid + "|" + date(hole.created) + "|Buraco na via|Aprovado",
                String.join("|", Follow.text(page, R.id.txtRegTitle), Follow.text(page, R.id.txtregtxt),
                        Follow.text(page, R.id.txtdata), Follow.text(page, R.id.txttype), Follow.text(page, R.id.txtstate)));
        assertTrue(rows(page).toString(), rows(page).get(1).contains("Passeio partido"));

        ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(1).select();
        host.settle();
        View hist = page(host, StatusHistFragment.class).getView();
        assertEquals(List.of("Novo estado:|Aprovado|Reparação marcada.|" + date(Follow.status(host.server).history(hole).get(1).creation),
                "Novo estado:|Recebido|O pedido foi registado.|" + date(hole.created)), rows(hist));
        hist.findViewById(R.id.fabAddComment).performClick();
        host.settle();
        TextView edit = ShadowDialog.getLatestDialog().findViewById(R.id.edtText);
        edit.setText("Obrigado!");
        tap(host, "Enviar");
        assertEquals("Obrigado!", Follow.status(host.server).history(hole).get(2).description);
        assertEquals("Obrigado!|" + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()), rows(hist).get(0));
    }

    /** The app's date of a stand-in time stamp. */
    static String date(String created) throws Exception {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(created));
    }

    static int background(View list, int row) {
        View state = ((androidx.recyclerview.widget.RecyclerView) list.findViewById(R.id.list)).getChildAt(row).findViewById(R.id.txtstate);
        return ((ColorDrawable) state.getBackground()).getColor();
    }

    /** Each slice of the chart: its label, its value and its colour. */
    static String slices(PieChart chart) {
        PieDataSet set = chart.getData().getDataSet();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            out.add(set.getEntryForIndex(i).getLabel() + " " + (int) set.getEntryForIndex(i).getValue()
                    + String.format(" #%06X", set.getColor(i) & 0xFFFFFF));
        }
        return out.toString();
    }
}
