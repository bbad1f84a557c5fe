/*
 * Drives the app through Host and Screen to check the rules behind the request forms. Refusing
 * consent records "N" and keeps the form closed. The form's checks stop at the first empty or
 * blank required field. Cancelling asks first and stores nothing. A card request is stored with
 * its photo, shown as pending, and sent by DataService with the photo's bytes. Each test builds a
 * fresh Host in start and stops it in stop, so no rows or server state carry from one test to the
 * next.
 */
package com.belmelia.comunidade.process;

import static com.belmelia.comunidade.process.Screen.rows;
import static com.belmelia.comunidade.process.Screen.tap;
import static com.belmelia.comunidade.process.Screen.toast;
import static com.belmelia.comunidade.process.Screen.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.process.ProcessActivity;
import com.belmelia.comunidade.activities.process.ProcessesActivity;
import com.belmelia.comunidade.service.DataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.nio.file.Files;

import standin.RequestMethods;

/** The rules the request jobs rest on: consent, the form's checks, cancelling, a pending card, what is stored and sent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class RequestRulesTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aRefusedConsentKeepsTheFormClosedAndTheChecksNameTheMissingField() throws Exception {
        host.register("ana@example.org");
        tap(host, "Balcão");
        tap(host, "Atestado de residência");
        // Refusing the consent dialog leaves the list screen in front and records the refusal
        // under the key of the user and type.
        tap(host, "Não");
        assertTrue(host.current() instanceof ProcessesActivity);
        assertEquals("N", Screen.requests(host.server).consents.get("JFE/ana@example.org/701"));
        tap(host, "Atestado de residência");
        tap(host, "Sim");
        Activity form = host.current();

        tap(host, "Enviar");
        assertEquals("O campo Nome é obrigatório.", toast());
        type(form, 1, "Ana Silva");
        // Two spaces count as empty: the next check still names NIF, so blank text fails the same
        // way as no text.
        type(form, 2, "  ");
        tap(host, "Enviar");
        assertEquals("O campo NIF é obrigatório.", toast());
        type(form, 2, "123456789");
        tap(host, "Enviar");
        assertEquals("O campo Data de entrada é obrigatório.", toast());

        // Cancelling asks first. Answering Não keeps the form open; only Sim after the back press
        // finishes it.
        tap(host, "Cancelar");
        assertTrue(host.describe(), host.describe().contains("Tem a certeza de que quer cancelar a introdução de dados"));
        tap(host, "Não");
        assertTrue(!form.isFinishing());
        form.onBackPressed();
        tap(host, "Sim");
        assertTrue(form.isFinishing());
        // A cancelled form leaves no row in requests.
        assertEquals("[]", rows("select id from requests").toString());

        // consent given once is not asked again
        tap(host, "Atestado de residência");
        assertTrue(host.current() instanceof ProcessActivity);
    }

    @Test
    public void aNewCardRequestCarriesItsPhotoIsPendingAndIsSentWithIt() throws Exception {
        host.register("ana@example.org");
        tap(host, "Cartão");
        tap(host, "Cartão de munícipe");
        Activity form = host.current();
        assertTrue(form instanceof ProcessActivity);
        type(form, 0, "Ana Silva");
        tap(host, "Enviar");
        // Submitting saves one requestfiles row: the card form's photo as 791.jpeg in the cache's
        // images folder.
        String photo = host.app.getCacheDir() + "/images/791.jpeg";
        assertEquals("[" + photo + "]", rows("select filepath from requestfiles").toString());

        tap(host, "Cartão de munícipe");
        assertTrue(host.describe(), host.describe().contains("Cartão de munícipe em estado de processamento."));
        // The pending card shows a dialog, and its confirmation button closes it before the
        // service is run.
        tap(host, host.app.getString(R.string.confirmation));

        Intent start = shadowOf(host.app).getNextStartedService();
        // Robolectric records started services instead of running them, so the test builds
        // DataService from the recorded intent and starts it once.
        ServiceController<DataService> service = Robolectric.buildService(DataService.class, start).create().startCommand(0, 1);
        // the stand-in has stored the request once its call counts; a bound for a busy machine
        for (int i = 0; i < 3600 && host.called("createrequest") == 0; i++) Thread.sleep(50);
        service.destroy();
        // After destroy, up to ten seconds (200 turns of 50 ms) let the service's threads end
        // before the server's copy is read.
        for (int i = 0; i < 200 && Screen.pollers() > 0; i++) Thread.sleep(50);
        RequestMethods.StoredRequest stored = Screen.requests(host.server).requests("JFE").get(1);
        assertEquals("Ana Silva|Nome: Ana Silva|0.0|103", String.join("|", stored.title, stored.description, stored.lat, stored.module));
        // The stored data names the photo field f7212 with a file0 entry. The first stored photo
        // has exactly PHOTO's bytes.
        assertTrue(stored.data, stored.data.contains("<title>Fotografia:</title><tag>f7212</tag><values><file0>"));
        assertArrayEquals(Files.readAllBytes(Screen.PHOTO.toPath()), stored.photos.get(0));
    }
}
