package com.belmelia.comunidade.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belmelia.comunidade.activities.MainActivity;
import com.belmelia.comunidade.activities.settings.HierarchyActivity;
import com.belmelia.comunidade.activities.settings.InactivoActivity;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.services.ServiceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the first run and the main screen rest on: appConfigured, getIntentMain, getNext. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    private SharedPreferences prefs;

    @Before
    public void configured() {
        prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        prefs.edit().putString("key_assentimento", "s").putString("key_email", "ana@example.pt").commit();
        PreferencesUtil.setCustomer(App.getAppContext(), "JFE");
        PreferencesUtil.saveHierarchyJson(App.getAppContext(),
                "{\"hierarchies\":[{\"name\":\"Exemplo\",\"sigla\":\"JFE\",\"domain\":\"http://127.0.0.1/service\"}]}");
        customer("s", "s", "n");
    }

    private static void customer(String active, String valid, String canceled) {
        Globals.saveApplication("<data><customer><short>JFE</short><state tag=\"useractive\">" + active
                + "</state><state tag=\"uservalid\">" + valid + "</state><state tag=\"usercanceled\">" + canceled
                + "</state></customer><labels/></data>");
    }

    @Test
    public void appConfiguredNeedsConsentEmailCustomerItsDocumentAndNoCancel() {
        assertTrue(Utils.appConfigured());
        customer("s", "s", "s");
        assertFalse(Utils.appConfigured());
        customer("s", "s", "n");
        prefs.edit().putString("key_email", " ").commit();
        assertFalse(Utils.appConfigured());
        prefs.edit().putString("key_email", "ana@example.pt").putString("key_assentimento", "").commit();
        assertFalse(Utils.appConfigured());
        prefs.edit().putString("key_assentimento", "s").commit();
        Globals.saveApplication("<data><customer><short>OUTRA</short></customer></data>");
        assertFalse(Utils.appConfigured());
    }

    @Test
    public void intentMainGoesToGridInactiveOrEntityChoice() {
        assertEquals(MainActivity.class.getName(), main().getComponent().getClassName());

        customer("s", "n", "n");
        Intent inactive = main();
        assertEquals(InactivoActivity.class.getName(), inactive.getComponent().getClassName());
        assertTrue(inactive.getBooleanExtra("activo", false));
        assertFalse(inactive.getBooleanExtra("validado", true));

        PreferencesUtil.setCustomer(App.getAppContext(), "OUTRA");
        assertEquals(HierarchyActivity.class.getName(), main().getComponent().getClassName());
    }

    private static Intent main() {
        return Utils.getIntentToStart(App.getAppContext(), null, false);
    }

    @Test
    public void nextScreenByModuleType() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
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
            assertEquals(row[0], "com.belmelia.comunidade." + row[1], next.getComponent().getClassName());
            assertEquals(row[0], row[2], next.getStringExtra("tipo"));
        }
        assertTrue(Utils.getNext(act, 0, service("settings")).getBooleanExtra("pressed", false));
        assertNull(Utils.getNext(act, 1, service("labels")));
        assertNull(Utils.getNext(act, 0, service("mapa")));
    }

    private static ServiceData service(String type) {
        return new ServiceData(com.belmelia.comunidade.connect.ProcessXml.getDocumentFromXmlString(
                "<label><id>1</id><title>T</title><type>" + type + "</type><link>http://127.0.0.1/</link></label>").getDocumentElement());
    }
}
