/*
 * Drives the agenda and highlights screens under Robolectric through a Host that, in start,
 * registers a user and runs the app against its own server. Each test opens a screen by tapping a
 * row or launching an activity, then reads the widgets that result. It changes the date filter or
 * interest spinner and checks how the list responds. Each test ends by stopping the server and
 * checking that an unfetched list shows its no-results message with the loading panel hidden,
 * rather than waiting for ever.
 */
package com.belmelia.comunidade.news;

import static com.belmelia.comunidade.news.Screens.page;
import static com.belmelia.comunidade.news.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.event.EventActivity;
import com.belmelia.comunidade.activities.event.EventsActivity;
import com.belmelia.comunidade.activities.highlights.HighlightActivity;
import com.belmelia.comunidade.activities.highlights.HighlightsActivity;
import com.belmelia.comunidade.connect.DataList;
import com.belmelia.comunidade.services.EventsEntry;
import com.belmelia.comunidade.services.ServiceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The events agenda and the highlights. */
@RunWith(RobolectricTestRunner.class)
public class EventsAndHighlightsTest {
    /**
     * Built anew in start and stopped in stop, so no screen or server state carries from one test
     * to the next.
     */
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        host.register("ana@example.org");
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Gathers every text of the front screen's window; the tests check it with contains and
     * containsAll, so the order of the texts is not relied on.
     */
    private List<String> texts() {
        return Host.texts(host.current().getWindow().getDecorView());
    }

    @Test
    public void agendaScrollsToTheNearestEventFiltersByDayAndOpensAnEvent() throws Exception {
        tapRow(host, R.id.list, "Agenda");
        assertTrue(host.current() instanceof EventsActivity);
        ListView list = host.current().findViewById(R.id.list);
        assertEquals(10, list.getCount());
        // Finds the index of the event whose date is closest to the current time; because the
        // comparison is strict, a tie keeps the earlier index.
        int nearest = 0;
        long now = System.currentTimeMillis();
        for (int i = 0; i < list.getCount(); i++) {
            long d = Math.abs(now - ((EventsEntry) list.getItemAtPosition(i)).getEventDate().getTime());
            if (d < Math.abs(now - ((EventsEntry) list.getItemAtPosition(nearest)).getEventDate().getTime())) nearest = i;
        }
        // The agenda is expected to open scrolled so that the nearest event sits third from the
        // top: nearest 5 gives first visible position 3. Requiring nearest to be at least 2 keeps
        // that position from being negative.
        assertTrue(nearest >= 2);
        assertEquals(nearest - 2, list.getFirstVisiblePosition());

        host.tap(R.id.datePicker);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March and the filter day is 15 March 2030,
        // the day of "Cinema ao ar livre" opened below.
        picker.updateDate(2030, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(2, list.getCount());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.cancel_date_filter).getVisibility());
        TextView day = host.current().findViewById(R.id.datePicker);
        // The chosen day's text colour must stay readable against what is behind it, as
        // Host.readable judges it.
        assertTrue(day.getText().toString(), Host.readable(day.getCurrentTextColor(), day));

        host.tap(R.id.cancel_date_filter);
        host.settle();
        assertEquals(10, list.getCount());
        // Clearing the filter brings back all ten events and restores the tap-to-filter prompt in
        // place of the date.
        assertEquals(host.current().getString(R.string.click_to_filter_by_date),
                ((TextView) host.current().findViewById(R.id.datePicker)).getText().toString());

        tapRow(host, R.id.list, "Cinema ao ar livre");
        assertTrue(host.current() instanceof EventActivity);
        assertTrue(texts().containsAll(List.of("Cinema ao ar livre", NewsTest.shown("2030-03-15 21:00"))));

        // with the server gone, a page not fetched before (so not kept) says the agenda has nothing, instead of loading for ever
        for (int i = 0; i < 2; i++) {
            // Two backs leave the event screen and then the agenda, returning to the menu row
            // tapped below.
            host.current().onBackPressed();
            host.settle();
        }
        // commit writes the preference synchronously, so the new page length is already in place
        // when the agenda is opened again.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putInt("key_pagelen", 3).commit();
        host.server.stop();
        tapRow(host, R.id.list, "Agenda");
        assertEquals(View.GONE, host.current().findViewById(R.id.loadingPanel).getVisibility());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.no_results_message).getVisibility());
    }

    @Test
    public void highlightsStartedWithTheirServiceListByTheChosenInterest() {
        // Picks the service entry with id 116; if several match, the last one wins.
        ServiceData destaques = null;
        for (ServiceData s : DataList.get(null)) if (s.getId() == 116) destaques = s;
        host.launch(new Intent(host.app, HighlightsActivity.class).putExtra("servicedata", destaques));
        host.settle();

        Spinner spinner = host.current().findViewById(R.id.spinner);
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) choices.add(spinner.getItemAtPosition(i).toString());
        // Position 0 is the empty choice, and under it both highlights are listed; the interest
        // names follow it.
        assertEquals(List.of("", "Ambiente", "Cultura", "Desporto"), choices);
        ListView list = host.current().findViewById(R.id.list);
        assertEquals(2, list.getCount());
        assertTrue(texts().containsAll(List.of("Praia acessível", "Biblioteca renovada")));
        // getChildAt needs rows that have already been laid out, so this also checks that the
        // first row was drawn with its icon.
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.imgicon)).getDrawable() != null);

        spinner.setSelection(1);
        host.settle();
        assertEquals(1, list.getCount());
        tapRow(host, R.id.list, "Praia acessível");
        assertTrue(host.current() instanceof HighlightActivity);
        assertTrue(texts().containsAll(List.of("Praia acessível", "Rampas novas na praia.")));
        // page() cuts non-base64 data at the first '#', which would drop the rest of this text.
        // The check can therefore pass only if the page was loaded base64-encoded, with its '#'
        // and '%' intact.
        assertTrue(page(host).contains("<p>Obra #2 concluída a 100%.</p>"));

        // with the server gone another choice says it has nothing, instead of loading for ever
        host.current().onBackPressed();
        host.settle();
        host.server.stop();
        // Position 2 ("Cultura") is a choice not fetched before, so with no server it must come
        // back empty.
        spinner.setSelection(2);
        host.settle();
        assertEquals(View.GONE, host.current().findViewById(R.id.loadingPanel).getVisibility());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.no_results_message).getVisibility());
    }
}
