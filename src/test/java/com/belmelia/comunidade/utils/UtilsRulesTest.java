/*
 * Runs under Robolectric and checks the app's startup and navigation rules along with several
 * parsing, drawing and pooling helpers. Before each test, configured() builds one consistent
 * state: consent and email in the default preferences, customer code JFE, a hierarchy whose sigla
 * is JFE, and a saved application document for an active, valid, uncanceled JFE customer. Each
 * test then changes one piece of that state and checks that the result changes with it.
 * Preferences and Globals are global, so within a test every change stays in force until the test
 * undoes it.
 */
package com.belmelia.comunidade.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.MainActivity;
import com.belmelia.comunidade.activities.settings.HierarchyActivity;
import com.belmelia.comunidade.activities.settings.InactivoActivity;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.connect.ProcessXml;
import com.belmelia.comunidade.globals.Config;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.pools.HbExecutionThread;
import com.belmelia.comunidade.pools.HbTask;
import com.belmelia.comunidade.pools.HbThreadPool;
import com.belmelia.comunidade.services.ProcessData;
import com.belmelia.comunidade.services.ProcessDataFields;
import com.belmelia.comunidade.services.ServiceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The rules the first run and the main screen rest on: appConfigured, getIntentMain, getNext. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    /**
     * Default shared preferences of the application context, edited by the tests to break or
     * restore single conditions.
     */
    private SharedPreferences prefs;

    @Before
    public void configured() {
        prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        // commit writes synchronously, so these values are in place before the test body calls
        // Utils.
        prefs.edit().putString("key_assentimento", "s").putString("key_email", "ana@example.pt").commit();
        // JFE matches both the sigla in the hierarchy JSON and the short element of the saved
        // document; setting a code that matches neither is how the entity-choice case is reached.
        PreferencesUtil.setCustomer(App.getAppContext(), "JFE");
        PreferencesUtil.saveHierarchyJson(App.getAppContext(),
                "{\"hierarchies\":[{\"name\":\"Exemplo\",\"sigla\":\"JFE\",\"domain\":\"http://127.0.0.1/service\"}]}");
        // Baseline states: active "s", valid "s", canceled "n", the combination under which
        // appConfigured is true.
        customer("s", "s", "n");
    }

    private static void customer(String active, String valid, String canceled) {
        // The three states are inserted exactly as passed, each under its own tag attribute.
        Globals.saveApplication("<data><customer><short>JFE</short><state tag=\"useractive\">" + active
                + "</state><state tag=\"uservalid\">" + valid + "</state><state tag=\"usercanceled\">" + canceled
                + "</state></customer><labels/></data>");
    }

    @Test
    public void appConfiguredNeedsConsentEmailCustomerItsDocumentAndNoCancel() {
        assertTrue(Utils.appConfigured());
        // Each block breaks one condition and restores it before breaking the next, so each false
        // result has a single cause.
        customer("s", "s", "s");
        assertFalse(Utils.appConfigured());
        customer("s", "s", "n");
        // An email of a single space counts as missing.
        prefs.edit().putString("key_email", " ").commit();
        assertFalse(Utils.appConfigured());
        prefs.edit().putString("key_email", "ana@example.pt").putString("key_assentimento", "").commit();
        assertFalse(Utils.appConfigured());
        prefs.edit().putString("key_assentimento", "s").commit();
        // A document for another customer, with no state tags at all.
        Globals.saveApplication("<data><customer><short>OUTRA</short></customer></data>");
        assertFalse(Utils.appConfigured());
    }

    @Test
    public void intentMainGoesToGridInactiveOrEntityChoice() {
        assertEquals(MainActivity.class.getName(), main().getComponent().getClassName());

        // A customer who is active but not validated.
        customer("s", "n", "n");
        Intent inactive = main();
        assertEquals(InactivoActivity.class.getName(), inactive.getComponent().getClassName());
        // Each default is the opposite of the expected value, so these pass only if the extra is
        // really set.
        assertTrue(inactive.getBooleanExtra("activo", false));
        assertFalse(inactive.getBooleanExtra("validado", true));

        // OUTRA matches no hierarchy entry.
        PreferencesUtil.setCustomer(App.getAppContext(), "OUTRA");
        assertEquals(HierarchyActivity.class.getName(), main().getComponent().getClassName());
    }

    private static Intent main() {
        return Utils.getIntentToStart(App.getAppContext(), null, false);
    }

    @Test
    public void nextScreenByModuleType() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row holds a module type, the expected class name relative to the app package, and
        // the expected "tipo" extra; every news type except comunica carries a one-letter tipo.
        String[][] table = {
                {"labels", "activities.labels.AreasActivity", null},
                {"guichet", "activities.process.ProcessesActivity", null},
                {"cartao", "activities.process.ProcessesActivity", null},
                {"pedidos", "activities.process.ProcessesActivity", null},
                {"comunica", "activities.news.NewsActivity", null},
                {"videos", "activities.news.NewsActivity", "V"},
                {"formacao", "activities.news.NewsActivity", "F"},
                {"selecoes", "activities.news.NewsActivity", "S"},
                {"kpt", "activities.news.NewsActivity", "K"},
                {"destaques", "activities.news.NewsActivity", "D"},
                {"listaicon", "activities.ListsActivity", null},
                {"listasimples", "activities.ListsActivity", null},
                {"settings", "activities.settings.ConfigActivity", null},
                {"jogos", "activities.contest.ContestActivity", null},
                {"agenda", "activities.event.EventsActivity", null},
                {"turismo", "activities.landmark.LandmarksMapActivity", null},
                {"documentos", "activities.DocumentActivity", null},
                {"status", "activities.status2.StatusMainActivity", null},
        };
        for (String[] row : table) {
            Intent next = Utils.getNext(act, 0, service(row[0]));
            // The row's type is the assertion message, so a failure names the type that broke.
            assertEquals(row[0], "com.belmelia.comunidade." + row[1], next.getComponent().getClassName());
            assertEquals(row[0], row[2], next.getStringExtra("tipo"));
        }
        // Only the settings case is checked for the pressed extra.
        assertTrue(Utils.getNext(act, 0, service("settings")).getBooleanExtra("pressed", false));
        // With 1 instead of 0 as the second argument, labels gives null rather than AreasActivity.
        assertNull(Utils.getNext(act, 1, service("labels")));
        // A type absent from the table gives null.
        assertNull(Utils.getNext(act, 0, service("mapa")));
    }

    private static ServiceData service(String type) {
        // A minimal label element in which only the type varies.
        return new ServiceData(com.belmelia.comunidade.connect.ProcessXml.getDocumentFromXmlString(
                "<label><id>1</id><title>T</title><type>" + type + "</type><link>http://127.0.0.1/</link></label>").getDocumentElement());
    }

    @Test
    public void eachRequestOfAListKeepsItsOwnTagsAndFile() throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // The first request has a file and an empty field, and the second has neither, so leaked
        // state would show up in the second.
        parser.setInput(new StringReader("<requests><request><id>1</id><file><name>a</name><id>9</id><mime>image/png</mime>"
                + "<extension>png</extension></file><title>A</title><field/></request><request><id>2</id><title>B</title></request></requests>"));
        List<ProcessData> list = XmlParserUtils.getInstance().processParsingProcessData(parser);
        assertEquals(1, list.get(0).getImageFiles().size());
        assertEquals("A", list.get(0).getTitle());
        assertEquals(Long.valueOf(2), list.get(1).getId());
        assertEquals("B", list.get(1).getTitle());
        // The second request's image list is null, not an empty list left over from the first.
        assertNull(list.get(1).getImageFiles());
    }

    @Test
    public void colorsDrawablesAndSettingsGiveTheirOwnValueOrTheDefault() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // A null colour string yields the given default.
        assertEquals(Color.RED, ColorUtils.getColor(null, Color.RED));
        TextView label = new TextView(act);
        ColorUtils.setLabelColorDeep(label, new ServiceData(ProcessXml.getDocumentFromXmlString(
                "<label><id>1</id><color>#FF0000</color><labelcolor>#00FF00</labelcolor></label>").getDocumentElement()), "x");
        // The text takes labelcolor (green), not color (red).
        assertEquals(Color.GREEN, label.getCurrentTextColor());
        // The bounds width equals the last size argument, 20, converted from dp to pixels.
        assertEquals(Utils.dpsToPixel(act, 20), Utils.getDrawable(act, null, R.drawable.choose, 10, 20).getBounds().width());
        assertNull(Utils.getDrawable(act, "drawable.nosuchimage"));
        // Two parses with the same arguments give equal bounds.
        assertEquals(DrawableUtils.parse(act, "choose", R.drawable.choose, 40, 30).getBounds(),
                DrawableUtils.parse(act, "choose", R.drawable.choose, 40, 30).getBounds());
        // A config element of type F that has no value yields null.
        assertNull(new Config("m", ProcessXml.getDocumentFromXmlString("<config type=\"F\" key=\"k\"/>").getDocumentElement()).getStringValue());
        // Passes only if setting index 2 on a fresh object does not throw.
        new ProcessDataFields().setValueWithIndex(2, "x");
    }

    @Test
    public void aFailingTaskFreesItsSlotAndAnyModeReachesTheListener() throws Exception {
        // A single thread, so the second task can run only if the first task's failure frees that
        // thread.
        HbThreadPool pool = new HbThreadPool(1);
        // Two counts: one from the second task and one from the listener.
        CountDownLatch ran = new CountDownLatch(2);
        pool.addTask(task(null), 0);
        pool.addTask(task(ran), 0);
        // The listener counts down only when called with ok false, so this needs DataComm to
        // report a failure for these arguments.
        DataComm.getServerData((mode, ok, message) -> { if (!ok) ran.countDown(); }, "other", "JFE", "s");
        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }

    /** A pool task that counts down and finishes, or throws when given no latch. */
    private static HbTask task(CountDownLatch ran) {
        return new HbTask() {
            public boolean execute(HbExecutionThread thread) {
                // Throws before finish is called, as a failing download would.
                if (ran == null) throw new IllegalStateException("download failed");
                ran.countDown();
                thread.finish();
                return true;
            }
            public boolean finish() { return true; }
        };
    }
}
