/*
 * Runs each request job end to end through the real activities under Robolectric. The jobs are
 * choosing a type and consenting, filling each kind of form row, and adding photos from camera and
 * gallery. They also cover taking the position from GPS or the map, keeping the scroll across a
 * stop, failing when the card's photo is missing, sending saved requests from DataService, and
 * opening an approved card. Screen supplies the taps, typing and database reads. Host holds the
 * app, the activities it launched, the intents sent outside and the server, and is rebuilt for
 * every test. Results are checked both in the app's database and in what the server stored.
 */
package com.belmelia.comunidade.process;

import static com.belmelia.comunidade.process.Screen.row;
import static com.belmelia.comunidade.process.Screen.rows;
import static com.belmelia.comunidade.process.Screen.tap;
import static com.belmelia.comunidade.process.Screen.toast;
import static com.belmelia.comunidade.process.Screen.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.process.ProcessActivity;
import com.belmelia.comunidade.activities.process.ProcessesActivity;
import com.belmelia.comunidade.activities.process.CardActivity;
import com.belmelia.comunidade.activities.process.ProcessMapActivity;
import com.belmelia.comunidade.service.DataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.RequestMethods;

/** The request jobs, each from the app's start as a user runs it (a tall screen shows every row of a form). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class RequestsTest {
    /**
     * Replaced inside openTheCardWithoutItsPhoto, so stop() always stops the latest Host.
     */
    private Host host;
    /**
     * Holds a copy of the server's data for the tests that delete a file from it; JUnit removes
     * the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void chooseATypeConsentAndFileTheForm() throws Exception {
        host.register("ana@example.org");
        tap(host, "Balcão");
        assertTrue(host.current() instanceof ProcessesActivity);
        // describe() lists the group's two types one under the other, each indented by two spaces.
        assertTrue(host.describe(), host.describe().contains("Atestado de residência\n  Segunda via de recibo"));

        tap(host, "Atestado de residência");
        // Opening the type first asks for consent in a dialog offering Não and Sim.
        assertTrue(host.describe(), host.describe().contains("dialog:\n  Não\n  Sim"));
        tap(host, "Sim");
        Activity form = host.current();
        assertTrue(form instanceof ProcessActivity);
        assertEquals("S", Screen.requests(host.server).consents.get("JFE/ana@example.org/701"));

        // V title, S name, N NIF, T notes, D date, H time, O vertical radios, M horizontal checks, P title
        type(form, 1, "Ana Silva");
        type(form, 2, "123456789");
        type(form, 3, "Para a escola");
        // The date row opens a picker dialog. updateDate takes a zero-based month, so (2024, 4, 3)
        // is 3 May and the description reads 03-05-2024.
        row(form, 4).findViewById(R.id.txt_text).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 4, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(form, 5).findViewById(R.id.txt_text).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour and minute 9 and 5 come out zero-padded as 09:05.
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the pickers' callbacks reach the rows before the radio and checks are tapped.
        host.settle();
        // One radio answer, then two checks; the description joins the checks with a comma and a
        // space.
        tap(host, "Escola");
        tap(host, "Fatura");
        tap(host, "Recibo");
        tap(host, "Enviar");

        assertEquals(host.app.getString(R.string.data_saved_trying_to_sent_server), toast());
        assertTrue(form.isFinishing());
        // The row has no rid, no sent date and no latitude: the request is saved but not yet sent.
        assertEquals("[701|Atestado de residência|Ana Silva|null|null|null]",
                rows("select type, stype, title, rid, sentdate, latitude from requests").toString());
        assertEquals("Nome: Ana Silva\nNIF: 123456789\nObservações: Para a escola\nData de entrada: 03-05-2024\n"
                + "Hora preferida: 09:05\nFinalidade: Escola\nDocumentos entregues: Fatura, Recibo",
                rows("select description from requests").get(0));

        // started without its form, the screen closes with the error: Android then runs onDestroy, not onStart
        org.robolectric.android.controller.ActivityController<ProcessActivity> bare = Robolectric.buildActivity(ProcessActivity.class).create();
        // Built with no intent extras, the activity finishes inside onCreate. The test then
        // destroys it directly and reads the error toast.
        assertTrue(bare.get().isFinishing());
        bare.destroy();
        assertEquals(host.app.getString(R.string.error_found_call_entity), toast());
    }
    /**
     * Native graphics gives decoded bitmaps and thumbnails real pixels, so sameAs below compares
     * actual images.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosFromCameraAndGalleryAndTheGpsPosition() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Screen.Gallery.class, "media");
        host.register("ana@example.org");
        tap(host, "Pedidos");
        tap(host, "Buraco na via");
        Activity form = host.current();
        type(form, 0, "Buraco grande");
        type(form, 1, "Na Rua Direita, junto ao n.º 12");
        tap(host, "Enviar");
        // With no position yet, the form refuses to send and asks the user to wait for the
        // location.
        assertEquals(host.app.getString(R.string.Pls_wait_incident_location), toast());

        // A GPS position arrives, then the camera is answered with a copy of PHOTO.
        Screen.fix(host, 38.7071, -9.1355);
        File shot = Screen.camera(host, form, 4);
        // the row's thumbnail is the photo, decoded and cut to 85 x 85
        ImageView thumb = row(form, 4).findViewById(R.id.img_photo_1);
        assertTrue(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(shot.getPath()), 85, 85)
                .sameAs(((BitmapDrawable) thumb.getDrawable()).getBitmap()));
        // a picture the media store has no readable file for leaves the slot empty
        for (String none : new String[] {"/no/such/picture.jpg", null}) {
            // Two failing answers, a path with no file and a null _data. Each is delivered as the
            // gallery's result, and slot 2's remove button stays hidden.
            Screen.Gallery.picture = none;
            row(form, 4).findViewById(R.id.img_gallery_2).performClick();
            host.settle();
            // host.outside keeps the intents the app sent outside; its last entry is the pick
            // request that was just sent.
            shadowOf(form).receiveResult(host.outside.remove(host.outside.size() - 1), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/8")));
            host.settle();
            assertEquals(View.GONE, row(form, 4).findViewById(R.id.img_remove_2).getVisibility());
        }
        // the gallery answers with a picture of its media store
        row(form, 4).findViewById(R.id.img_gallery_2).performClick();
        host.settle();
        Intent gallery = host.outside.remove(host.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Only now does the provider hand back a readable file.
        Screen.Gallery.picture = Screen.PHOTO.getAbsolutePath();
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        host.settle();
        // With slot 2 filled, its remove button shows and slot 3's camera button appears for the
        // next photo.
        assertEquals(View.VISIBLE, row(form, 4).findViewById(R.id.img_remove_2).getVisibility());
        assertEquals(View.VISIBLE, row(form, 4).findViewById(R.id.img_camera_3).getVisibility());
        tap(host, "Enviar");

        assertEquals(host.app.getString(R.string.data_saved_trying_to_sent_server), toast());
        assertEquals("[Buraco grande|38.7071|-9.1355]", rows("select title, latitude, longitude from requests").toString());
        List<String> files = rows("select filepath from requestfiles");
        // The camera photo stays at its own path. The gallery picture is copied into the cache's
        // images folder with identical bytes.
        assertEquals(shot.getAbsolutePath(), files.get(0));
        assertTrue(files.get(1).startsWith(host.app.getCacheDir() + "/images/"));
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(new File(files.get(1)).toPath()));
    }

    @Test
    public void aPointPickedOnTheMapReplacesTheGpsFix() {
        host.register("ana@example.org");
        tap(host, "Pedidos");
        tap(host, "Buraco na via");
        Activity form = host.current();
        Screen.fix(host, 38.7071, -9.1355);
        ImageView status = form.findViewById(R.id.location_status);
        // Once the GPS position has arrived, the status icon shows the active state.
        assertEquals(R.drawable.ic_location_active, shadowOf(status.getDrawable()).getCreatedFromResId());

        status.performClick();
        host.settle();
        Activity map = host.current();
        assertTrue(map instanceof ProcessMapActivity);
        // The map screen gets the form's current position in the currentLocation extra.
        assertEquals(38.7071, ((Location) map.getIntent().getParcelableExtra("currentLocation")).getLatitude(), 0);
        tap(host, "Guardar"); // no marker before the map has loaded: nothing to save yet
        assertFalse(map.isFinishing());
        tap(host, "Cancelar");
        // Cancelar finishes the map with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());

        // the map never gets ready here: its answer for a tapped point, as saveConfig builds it
        Location point = new Location("gps");
        point.setLatitude(38.7100);
        point.setLongitude(-9.1400);
        // A result flagged isLocationFromMap switches the status icon to the map state.
        shadowOf(form).receiveResult(map.getIntent(), Activity.RESULT_OK,
                new Intent().putExtra("isLocationFromMap", true).putExtra("currentLocation", point));
        assertEquals(R.drawable.ic_location_from_map, shadowOf(status.getDrawable()).getCreatedFromResId());
        // A later GPS position does not override the picked point: the row holds 38.71 and -9.14,
        // not 38.5 and -9.0.
        Screen.fix(host, 38.5, -9.0);
        // Only the second row is typed, so the stored title is the type's own name.
        type(form, 1, "Passeio partido");
        tap(host, "Enviar");
        assertEquals("[Buraco na via|38.71|-9.14]", rows("select title, latitude, longitude from requests").toString());
    }

    /**
     * A short 480dp screen puts the photo row below the fold, so the list has to scroll.
     */
    @Test
    @Config(qualifiers = "w400dp-h480dp")
    public void backFromTheCameraTheFormIsWhereTheUserLeftIt() {
        host.register("ana@example.org");
        tap(host, "Pedidos");
        tap(host, "Buraco na via");
        RecyclerView list = host.current().findViewById(R.id.process_recycler_view);
        list.scrollToPosition(4); // the photo row, at the end
        host.settle();
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        // Scrolling to the last row moves the first visible position past 0.
        assertTrue(first > 0);
        // the camera's screen covers the form: it stops, and starts again on return
        host.launched.get(host.launched.size() - 1).pause().stop().restart().resume();
        host.settle();
        // The list keeps its first visible position through pause, stop, restart and resume.
        assertEquals(first, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void aFormPhotoThatNeverArrivesEndsInAnErrorTheUserCanClose() throws Exception {
        openTheCardWithoutItsPhoto("ana@example.org"); // no card yet: the form waits for its photo
        String error = host.app.getString(R.string.error_found_call_entity);
        // runUntil keeps the app running until the error text shows in describe().
        host.runUntil(() -> host.describe().contains(error));
        tap(host, "Confirmar");
        // Confirmar dismisses the error dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theCardsEditWaitsForThePhotoAndEndsInAnErrorTheUserCanClose() throws Exception {
        openTheCardWithoutItsPhoto("rui@example.org");
        Activity card = host.launched.get(host.launched.size() - 1).get();
        // Screen.find climbs from the text to the view holding a click listener, so performClick
        // runs the Editar handler on the card's own window.
        Screen.find(card.getWindow().getDecorView(), "Editar").performClick();
        String error = host.app.getString(R.string.error_found_call_entity);
        host.runUntil(() -> host.describe().contains(error));
        tap(host, "Confirmar");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** With the stand-in not holding the card form's photo (791), the user opens the card's request type. */
    private void openTheCardWithoutItsPhoto(String email) throws Exception {
        // The running host is stopped before its data is copied. The new Host then starts on the
        // copy, which has 791.jpg removed.
        host.stop();
        Host.copyData(tmp.getRoot());
        Files.delete(tmp.getRoot().toPath().resolve("files/791.jpg"));
        host = new Host(tmp.getRoot());
        host.register(email);
        tap(host, "Cartão");
        tap(host, "Cartão de munícipe");
    }

    @Test
    public void savedRequestsGoOutInTheBackgroundOncePerRequest() throws Exception {
        host.register("ana@example.org");
        tap(host, "Balcão");
        tap(host, "Segunda via de recibo");
        type(host.current(), 0, "4711");
        tap(host, "Enviar");

        // the main screen started the service: the host creates it; a second activity starts it again
        Intent start = shadowOf(host.app).getNextStartedService();
        assertEquals(DataService.class.getName(), start.getComponent().getClassName());
        // With the server down, the service's first pass cannot send.
        host.server.stop();
        // Two start commands reach one service instance, and still only one polling thread may
        // run.
        ServiceController<DataService> service = Robolectric.buildService(DataService.class, start).create().startCommand(0, 1).startCommand(0, 2);
        waitFor(() -> Screen.pollers() == 1, 2000);
        assertEquals(1, Screen.pollers());
        waitFor(() -> false, 7000); // one pass while the stand-in is down
        // After the failed pass the request is still unsent: no rid, no sent date.
        assertEquals("[null|null]", rows("select rid, sentdate from requests").toString());

        // listen() brings the server back; the next wait allows up to three minutes for the retry.
        host.server.listen();
        waitFor(() -> host.called("createrequest") > 0, 180000);
        waitFor(() -> false, 7000); // and one more pass
        // Exactly one createrequest call even after a further pass: a request already sent is not
        // sent again.
        assertEquals(1, host.called("createrequest"));
        RequestMethods.StoredRequest stored = Screen.requests(host.server).requests("JFE").get(1);
        // The sent row now carries the rid the server gave it.
        assertEquals("[" + stored.rid + "]", rows("select rid from requests where sentdate > 0").toString());
        assertEquals("702|ana@example.org|Segunda via de recibo|Número do recibo: 4711|1|102",
                String.join("|", stored.type, stored.email, stored.title, stored.description, stored.state, stored.module));

        service.destroy();
        // Destroying the service must end its polling thread within ten seconds.
        waitFor(() -> Screen.pollers() == 0, 10000);
        assertEquals(0, Screen.pollers());
    }

    /** Runs the main looper as Host.settle does until the condition holds or the time is up. */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Each turn advances the main looper's clock by 100 ms, then sleeps 50 ms of real time so
        // background threads can run. The condition is tested before each turn, so one already
        // true returns at once; one never true, like () -> false, just spends the whole time.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void theCardIsFetchedAndHandedToThePdfViewAndItsEditPathOpensTheForm() throws Exception {
        host.register("rui@example.org"); // the stand-in's seed: his card request was approved
        tap(host, "Cartão");
        tap(host, "Cartão de munícipe");
        Activity card = host.launched.get(host.launched.size() - 1).get();
        assertTrue(card instanceof CardActivity);
        // The card screen is told which PDF to show through the pdfid extra.
        assertEquals("790", card.getIntent().getStringExtra("pdfid"));
        // The fetched PDF is saved as cartao.pdf in the app's files folder, byte for byte the same
        // as the server's 790.pdf.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/790.pdf").toPath()),
                Files.readAllBytes(new File(host.app.getFilesDir(), "cartao.pdf").toPath()));
        // PDFView's native library can't load on this JVM: its onError closes the card with the error
        assertEquals(host.app.getString(R.string.error_found_call_entity), toast());
        assertTrue(card.isFinishing());

        // Editar is still on the finishing card's window. It opens the form with photo slot 1
        // already filled, which shows as a visible remove button.
        Screen.find(card.getWindow().getDecorView(), "Editar").performClick();
        host.settle();
        Activity form = host.current();
        assertTrue(form instanceof ProcessActivity);
        assertEquals(View.VISIBLE, row(form, 1).findViewById(R.id.img_remove_1).getVisibility());
    }
}
