package com.belmelia.comunidade.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.DocumentActivity;
import com.belmelia.comunidade.activities.ListsActivity;
import com.belmelia.comunidade.notification.NotificationService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Information lists and documents, reached from the main grid (and a document from a notification). */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Taps the main grid's tile with that title; returns the screen the app settles on. */
    static Activity tapTile(Host host, String title) {
        // A RecyclerView binds holders only for positions that are laid out. Each position is
        // therefore scrolled to, measured and laid out at 720×1280 before its holder is looked up.
        // A holder that is still null is skipped, and an AssertionError names the title if no tile
        // shows it.
        RecyclerView grid = host.current().findViewById(R.id.list);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 720, 1280);
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(i);
            if (h != null && Host.texts(h.itemView).contains(title)) {
                h.itemView.findViewById(R.id.btn_item_main).performClick();
                return host.settle();
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** The row at that position of a ListView, as its adapter makes it. */
    static View row(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // Passing no convertView makes a fresh row. measure(0, 0) uses UNSPECIFIED both ways,
        // which sizes the row so it can be read without being attached.
        View row = list.getAdapter().getView(position, null, list);
        row.measure(0, 0);
        return row;
    }

    /** The texts of a view tree, hidden views left out (it needn't be attached). */
    static List<String> shown(View v) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so the method returns before its
        // children. Empty TextViews add nothing. Texts come depth first, in child order.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    static String latestToast() {
        // The texts of the most recent toast's view, joined by single spaces.
        return String.join(" ", shown(ShadowToast.getLatestToast().getView()));
    }

    /** What the app last asked another app to do. */
    Intent lastOutside() {
        // Settles first so that an intent sent by the tap just made is recorded before the last
        // one is read.
        host.settle();
        return host.outside.get(host.outside.size() - 1);
    }

    @Test
    public void informationListShowsTheLiveEntriesOfItsModuleWithTheirParts() {
        // Registers, then opens the information list through its tile.
        host.register("ana@example.org");
        Activity lists = tapTile(host, "Contactos");
        assertTrue(lists instanceof ListsActivity);
        ListView list = lists.findViewById(R.id.list);
        // the dead entry (Posto dos Correios) is left out
        assertEquals(2, list.getAdapter().getCount());
        TextView entry = list.getChildAt(0).findViewById(R.id.txttitulo);
        // The entry title's text colour must pass Host.readable against the view it sits in.
        assertTrue(Host.readable(entry.getCurrentTextColor(), entry));

        // The first entry's full row shows its title, description, address, web address, e-mail,
        // two phone numbers and map link, and its image area is visible.
        View full = row(lists, R.id.list, 0);
        assertEquals("[Sede da Junta, Atendimento de segunda a sexta., Largo da Igreja, 1, http://127.0.0.1/freguesia,"
                + " geral@freguesia.example, 210-000-001, 210000002, Ver no mapa]", shown(full).toString());
        assertEquals(View.VISIBLE, full.findViewById(R.id.layoutImage).getVisibility());
        // A tap on the phone dials the first number with its dashes dropped: "210-000-001" becomes
        // "tel:210000001".
        full.findViewById(R.id.txtphone).performClick();
        assertEquals(Intent.ACTION_DIAL, lastOutside().getAction());
        assertEquals("tel:210000001", host.outside.get(host.outside.size() - 1).getDataString());
        full.findViewById(R.id.txtgps).performClick();
        // The map link is a directions URL whose daddr is the entry's latitude and longitude.
        assertEquals("http://maps.google.com/maps?daddr=38.7223,-9.1393", lastOutside().getDataString());
        // the entry's image (downloaded with the customer document) opens through the FileProvider
        full.findViewById(R.id.listImage).performClick();
        Intent view = lastOutside();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The image opens as a content URI under the FileProvider's images path, named by file id
        // and extension (600.png), with type image/png.
        assertEquals("content://com.belmelia.comunidade.fpaikido.fileprovider/images/600.png", view.getDataString());
        assertEquals("image/png", view.getType());

        // blank description, no address, web or e-mail, latitude 0: only the title and the phone
        View bare = row(lists, R.id.list, 1);
        assertEquals("[Centro de Saúde, 217000000]", shown(bare).toString());
        assertEquals(View.GONE, bare.findViewById(R.id.layoutGps).getVisibility());

        // Back to the grid and into the Serviços tile, whose first row shows only a title, a
        // description and a web address.
        lists.onBackPressed();
        Activity simple = tapTile(host, "Serviços");
        assertEquals("[Biblioteca, Empréstimo de livros., http://127.0.0.1/biblioteca]", shown(row(simple, R.id.list, 0)).toString());
    }

    @Test
    public void documentsShowTheDescriptsAndOpenTheChosenFile() {
        host.register("ana@example.org");
        Activity docs = tapTile(host, "Documentos");
        assertTrue(docs instanceof DocumentActivity);
        // Opening the screen asks the server for the descripts.
        assertTrue(host.server.calls.contains("loaddescripts"));
        RecyclerView strip = docs.findViewById(R.id.toolbarareas);
        // The strip holds one item per descript, here two, and the first one, Atas, is shown at
        // start.
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals("Atas", ((TextView) docs.findViewById(R.id.txttitulo)).getText().toString());
        // the files of the first descript, grouped by detail: the detail title heads each group
        assertEquals("[2023, Ata de janeiro]", shown(row(docs, R.id.lvDocuments, 0)).toString());
        assertEquals("[Ata de fevereiro]", shown(row(docs, R.id.lvDocuments, 1)).toString());
        assertEquals("[2024, Ata de março]", shown(row(docs, R.id.lvDocuments, 2)).toString());

        // A tap on the file in row 1 opens 622.pdf through the FileProvider as application/pdf.
        row(docs, R.id.lvDocuments, 1).findViewById(R.id.txtdoc).performClick();
        Intent open = lastOutside();
        assertEquals("content://com.belmelia.comunidade.fpaikido.fileprovider/images/622.pdf", open.getDataString());
        assertEquals("application/pdf", open.getType());

        // A tap on the second descript's image in the strip switches the title and the file list
        // to Regulamentos.
        RecyclerView.ViewHolder second = strip.findViewHolderForAdapterPosition(1);
        second.itemView.findViewById(R.id.imageview).performClick();
        host.settle();
        assertEquals("Regulamentos", ((TextView) docs.findViewById(R.id.txttitulo)).getText().toString());
        assertEquals("[Em vigor, Regulamento do cemitério]", shown(row(docs, R.id.lvDocuments, 0)).toString());
    }

    @Test
    public void aDocumentNotificationOpensTheNamedFile() {
        host.register("ana@example.org");
        // the documents were seen before, so their files are on the device (the screen opens the named file at once)
        tapTile(host, "Documentos");
        // Finishes the documents screen so that the notification opens a new one.
        host.current().finish();
        // The gcm.n keys make this a notification message for RemoteMessage. The other keys give
        // the customer, the type "documento", the label, the descript, the detail and file 623.
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Nova ata");
        message.putString("gcm.n.body", "Foi publicada a ata de março");
        message.putString("customer_shortname", "JFE");
        message.putString("nottype", "documento");
        message.putString("labelid", "117");
        message.putString("descriptsid", "1");
        message.putString("descriptsdetailsid", "12");
        message.putString("fileid", "623");
        // setupService creates the service, and onMessageReceived posts the notification that is
        // read below.
        Robolectric.setupService(NotificationService.class).onMessageReceived(new RemoteMessage(message));

        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Launches the intent saved in the notification's content PendingIntent, as a tap on the
        // notification would.
        host.launch(shadowOf(n.contentIntent).getSavedIntent());
        Activity docs = host.settle();
        assertTrue(docs instanceof DocumentActivity);
        assertEquals("Atas", ((TextView) docs.findViewById(R.id.txttitulo)).getText().toString());
        // The screen opens on descript 1 (Atas) and at once hands file 623 to another app.
        assertEquals("content://com.belmelia.comunidade.fpaikido.fileprovider/images/623.pdf", lastOutside().getDataString());
    }

    @Test
    public void documentsCloseWhenThereAreNoneOrTheServerCannotBeReached() throws Exception {
        // an entity that has published no documents yet
        File data = Files.createTempDirectory("standin").toFile();
        // The Host's own server is stopped, and a second StandInServer serves a copy of the stub
        // data without the documents descripts file. The config server preference then points at
        // that second server.
        copy(new File("stubs/server/data"), data);
        new File(data, "JFE/descripts-DOCUMENTS.xml").delete();
        host.stop();
        StandInServer empty = new StandInServer(data);
        empty.listen();
        android.preference.PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("key_configserver", empty.configUrl()).commit();
        try {
            host.register("ana@example.org");
            tapTile(host, "Documentos");
            // The screen finishes itself at once, so the last launched activity is read instead of
            // the one settle would report.
            Activity docs = launchedLast();
            assertTrue(docs instanceof DocumentActivity && docs.isFinishing());
            assertEquals(docs.getString(R.string.info_soon_ready), latestToast());

            // no reply kept from an earlier visit (the user cleared the app's cache) and the server out of reach
            for (File f : new File(host.app.getCacheDir(), "cachedir").listFiles()) f.delete();
            empty.stop();
            tapTile(host, "Documentos");
            Activity offline = launchedLast();
            // A second DocumentActivity, not the first, finishes and shows the connection-failure
            // toast.
            assertTrue(offline != docs && offline.isFinishing());
            assertEquals("Não foi possível comunicar com o servidor", latestToast());
        } finally {
            // Stops the second server even when an assertion fails before the stop inside the try.
            empty.stop();
        }
    }

    private Activity launchedLast() {
        // The last entry of host.launched, read through get().
        return host.launched.get(host.launched.size() - 1).get();
    }

    private static void copy(File from, File to) throws Exception {
        // Copies recursively: each directory is created, then filled. Files.copy into the fresh
        // temporary directory meets no existing targets.
        for (File f : from.listFiles()) {
            File t = new File(to, f.getName());
            if (f.isDirectory()) {
                t.mkdirs();
                copy(f, t);
            } else {
                Files.copy(f.toPath(), t.toPath());
            }
        }
    }
}
