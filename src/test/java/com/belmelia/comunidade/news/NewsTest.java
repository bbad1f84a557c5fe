/*
 * Robolectric tests of the news tiles, item screens, notifications and interest filtering, each
 * driven through a Host that owns the app and its server. The helpers in Screens tap rows, read
 * the WebView's HTML and hand results back between activities. Most tests register a user first.
 * The no-interest-areas test stops the default host and builds another over a copied data folder
 * whose areas list is empty. Dates are compared in the form the screens print them, converted from
 * UTC into the default zone by shown().
 */
package com.belmelia.comunidade.news;

import static com.belmelia.comunidade.news.Screens.notification;
import static com.belmelia.comunidade.news.Screens.page;
import static com.belmelia.comunidade.news.Screens.returnResult;
import static com.belmelia.comunidade.news.Screens.tap;
import static com.belmelia.comunidade.news.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.ChooseInterestsActivity;
import com.belmelia.comunidade.activities.event.EventActivity;
import com.belmelia.comunidade.activities.highlights.HighlightActivity;
import com.belmelia.comunidade.activities.news.NewActivity;
import com.belmelia.comunidade.activities.news.NewsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every test starts from a host without a registered user, because one test must replace the host
 * before registering.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Holds the copied data folder for the no-interest-areas test; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    private List<String> texts() {
        return Host.texts(host.current().getWindow().getDecorView());
    }

    private int rows() {
        return ((RecyclerView) host.current().findViewById(R.id.list)).getAdapter().getItemCount();
    }

    /** A date of the stand-in's data (UTC) as the item screens show it. */
    static String shown(String utc) throws Exception {
        // Parses the given time as UTC and formats it in the default zone with two spaces between
        // date and time. Under UTC+1, for example, "2024-06-03 09:30" becomes "03/06/2024  10:30".
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.getDefault()).format(in.parse(utc));
    }

    @Test
    public void eachNewsTileListsTheItemsOfItsModuleAndType() {
        host.register("ana@example.org");
        // Each entry holds a tile title, the title of one item it must list, and its expected row
        // count.
        String[][] tiles = {{"Notícias", "Limpeza das praias", "4"}, {"Vídeos", "Vídeo da procissão", "1"},
                {"Formação", "Curso de compostagem", "1"}, {"Seleções", "Seleção de juniores", "1"},
                {"KPT", "KPT do mês", "1"}, {"Destaques", "Praia acessível", "2"}};
        for (String[] t : tiles) {
            tapRow(host, R.id.list, t[0]);
            assertTrue(host.current() instanceof NewsActivity);
            // on a busy machine the list may come after the screen looked settled
            for (int i = 0; i < 3 && !texts().contains(t[1]); i++) host.settle();
            // The list must show the tile's own title and the expected item; the message passes
            // host.describe() so a failure shows the screen.
            assertTrue(host.describe(), texts().contains(t[0]) && texts().contains(t[1]));
            // The message is the tile title, so a failure names the tile whose row count was
            // wrong.
            assertEquals(t[0], Integer.parseInt(t[2]), rows());
            host.current().onBackPressed();
            host.settle();
        }

        // with the server gone, a page not fetched before (so not kept) says the list has nothing, instead of loading for ever
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putInt("key_pagelen", 3).commit();
        // Stopping the server after the tiles were visited leaves only data fetched before
        // available.
        host.server.stop();
        tapRow(host, R.id.list, "Notícias");
        assertEquals(View.GONE, host.current().findViewById(R.id.loadingPanel).getVisibility());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.no_results_message).getVisibility());
    }

    @Test
    public void newsItemFromARowShowsItsTextImageDirectionsAndShare() throws Exception {
        host.register("ana@example.org");
        tapRow(host, R.id.list, "Notícias");
        tapRow(host, R.id.list, "Limpeza das praias");

        // Kept so later finds stay on the item screen even though the taps below send intents out
        // of the app.
        Activity item = host.current();
        assertTrue(item instanceof NewActivity);
        // As with page(), the '#' in this text survives only if the HTML was loaded
        // base64-encoded.
        assertTrue(page(host).contains("<p>Encontro às 9h no #3 do passeio: 100% reciclado.</p>"));
        assertTrue(texts().containsAll(List.of("Limpeza das praias", shown("2024-06-03 09:30"), "Junte-se à limpeza de sábado.")));
        assertNotNull(((ImageView) item.findViewById(R.id.imgicon)).getDrawable());

        host.tap(R.id.imgGps);
        host.settle();
        // host.outside records intents that leave the app; the GPS button sends a navigation URI
        // built from the item's coordinates.
        assertEquals("google.navigation:q=38.7071,-9.1355", host.outside.get(host.outside.size() - 1).getDataString());
        item.findViewById(R.id.navigation_share).performClick();
        host.settle();
        // The outer intent wraps the real share intent in EXTRA_INTENT, as a chooser does.
        Intent share = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the server's base URL, the display path and this item's id 501.
        assertEquals(host.server.baseUrl() + "/display?id=501", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notificationsOpenTheItemOfTheirType() throws Exception {
        host.register("ana@example.org");
        // Label 104 with type "comunica" routes to the news item screen; this item shows no GPS
        // button.
        host.launch(notification(host, "104", "comunica", "502"));
        host.settle();
        assertTrue(host.current() instanceof NewActivity);
        assertTrue(page(host).contains("Três noites de música."));
        assertTrue(texts().containsAll(List.of("Festival de verão", shown("2024-05-20 18:00"))));
        assertEquals(View.GONE, host.current().findViewById(R.id.imgGps).getVisibility());

        // Type "agenda" under label 114 routes to the event screen instead.
        host.launch(notification(host, "114", "agenda", "533"));
        host.settle();
        assertTrue(host.current() instanceof EventActivity);
        assertTrue(texts().containsAll(List.of("Dia da árvore", shown("2026-03-21 10:00"))));

        host.launch(notification(host, "116", "destaque", "521"));
        host.settle();
        assertTrue(host.current() instanceof HighlightActivity);
        assertTrue(texts().containsAll(List.of("Biblioteca renovada", "Reabre na segunda.")));
    }

    /** Unchecks the areas with those titles on the interests screen opened from the list, saves, and hands back. */
    private void uncheck(String... areas) {
        // The list screen is kept so the chooser's result can be handed back to it, which updates
        // its rows.
        Activity list = host.current();
        tap(host, "Áreas de Interesse");
        Activity choose = host.current();
        assertTrue(choose instanceof ChooseInterestsActivity);
        // Each tapped area row toggles that area off.
        for (String a : areas) tapRow(host, R.id.list, a);
        host.tap(R.id.btnSave);
        host.settle();
        // Saving must close the chooser before its result is handed back.
        assertTrue(choose.isFinishing());
        returnResult(host, choose, list);
    }

    @Test
    public void theListIsTheFirstPageOfTheItemsOfTheChosenAreas() {
        host.register("ana@example.org");
        // With a page length of 3, only three of the four news items show (the tile count above is
        // 4).
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putInt("key_pagelen", 3).commit();
        tapRow(host, R.id.list, "Notícias");
        assertEquals(3, rows());
        assertTrue(texts().containsAll(List.of("Limpeza das praias", "Festival de verão", "Torneio de futsal")));

        uncheck("Ambiente", "Desporto");
        // Only Cultura stays checked, and the server's record of the user now stores "2" as its
        // interests.
        assertEquals("2", host.server.user("JFE", "ana@example.org").interests);
        assertEquals(1, rows());
        assertTrue(texts().contains("Festival de verão"));

        uncheck("Cultura");
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.no_results_message).getVisibility());
        // With no area left, the message replaces the list rather than showing an empty one.
        assertEquals(View.GONE, host.current().findViewById(R.id.list).getVisibility());
    }

    @Test
    public void withNoInterestAreasTheListSaysSoAndCloses() throws Exception {
        // The default host is stopped first so the new host over the edited copy is the only one
        // running.
        host.stop();
        Host.copyData(tmp.getRoot());
        // An empty areas element leaves the app with no interest areas at all.
        Files.write(tmp.getRoot().toPath().resolve("JFE/surveys.xml"), "<data><areas/></data>".getBytes(StandardCharsets.UTF_8));
        host = new Host(tmp.getRoot());

        host.register("ana@example.org");
        tapRow(host, R.id.list, "Notícias");
        // Read from the launched list rather than current(), because the news screen has already
        // finished itself.
        Activity news = host.launched.get(host.launched.size() - 1).get();
        assertTrue(host.describe(), news instanceof NewsActivity && news.isFinishing());
        // The latest toast must carry the app's could-not-communicate text.
        assertNotNull(Screens.find(ShadowToast.getLatestToast().getView(),
                news.getString(R.string.unable_to_comunicate_with_server_try_later)));
    }
}
