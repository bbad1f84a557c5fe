/*
 * Plain JUnit tests, with no Robolectric runner, of two rules the status screens use: how Pie
 * groups states into counted, coloured slices, and how StatusHistoryAdapter turns stamps into
 * text.
 */
package com.belmelia.comunidade.status;

import static org.junit.Assert.assertEquals;

import com.belmelia.comunidade.listadapters.StatusHistoryAdapter;
import com.belmelia.comunidade.objects.Pie;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The rules the status screens rest on: the chart's counts per state and the dates they show. */
public class StatusRulesTest {

    @Test
    public void thePieCountsEachStateOnceInOrderWithItsFirstColourAndNoStateAsSemEstado() {
        Pie pie = new Pie();
        pie.add("Recebido", "#1565C0");
        pie.add("Aprovado", "#2E7D32");
        // A repeated state adds to its count but keeps the colour it came with first. A null state
        // becomes "Sem Estado" in lowercase white, whatever colour is passed.
        pie.add("Recebido", "#000000");
        pie.add(null, "#1565C0");
        List<String> slices = new ArrayList<>();
        for (Pie.Data d : pie.getEntries()) slices.add(d.getState() + " " + d.getCount() + " " + d.getColor());
        assertEquals(List.of("Recebido 2 #1565C0", "Aprovado 1 #2E7D32", "Sem Estado 1 #ffffff"), slices);
    }

    @Test
    public void serverTimeStampsShowToTheMinuteAndOtherTextStaysAsItIs() {
        StatusHistoryAdapter history = new StatusHistoryAdapter(new ArrayList<>());
        assertEquals("17-12-2026 09:05", history.setDateFormat("2026-12-17 09:05:59.999"));
        // A stamp without seconds and milliseconds is not in the server's form, so it comes back
        // unchanged.
        assertEquals("2026-12-17 09:05", history.setDateFormat("2026-12-17 09:05"));
    }
}
