package com.belmelia.comunidade.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.MainActivity;
import com.belmelia.comunidade.activities.settings.ConfigActivity;
import com.belmelia.comunidade.activities.settings.StartupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the registration form, its consent text and its rules, and a later change of the settings. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * chooseEntity picks the municipality and then the parish, and returns the activity left in
     * front, which is the registration form.
     */
    private Activity form() {
        host.launch(StartupActivity.class);
        host.settle();
        return host.chooseEntity("Município de Exemplo", "Junta de Freguesia de Exemplo");
    }

    @Test
    public void registrationThenSettingsChange() {
        Activity grid = host.register("ana@example.pt");
        assertTrue(grid instanceof MainActivity);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        // After registering, the default shared preferences keep the chosen entity's short name
        // under key_customer and "s" under key_assentimento.
        assertEquals("JFE", prefs.getString("key_customer", ""));
        assertEquals("s", prefs.getString("key_assentimento", ""));
        assertEquals("Ana Silva", host.server.user("JFE", "ana@example.pt").fields.get("username"));
        // the first registration sends no appreg
        assertEquals(0, host.server.registrations.size());

        // the settings tile is dropped from the odd-sized grid: the drawer has it
        host.tap(R.id.open_drawer);
        // Screens.tapRow scrolls the side menu to the row showing this text and clicks the nearest
        // view in it, walking up to the row, that has a click listener.
        Screens.tapRow((RecyclerView) grid.findViewById(R.id.sidemenu_list), "Definições");
        Activity settings = host.settle();
        assertTrue(settings instanceof ConfigActivity);
        assertEquals("Configuração", ((TextView) settings.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("ana@example.pt", ((TextView) settings.findViewById(R.id.dfEmail)).getText().toString());
        // The edit fills in a new name, taps both boxes and submits. The server then holds the new
        // name, and one registration record that carries it.
        host.type(R.id.dfNome, "Ana Maria Silva");
        host.tap(R.id.cbAssentimento);
        host.tap(R.id.cbNotificacao);
        host.tap(R.id.submit_button);
        assertTrue(host.settle() instanceof MainActivity);
        assertEquals("Ana Maria Silva", host.server.user("JFE", "ana@example.pt").fields.get("username"));
        // Only the edit sends a registration record, so the count goes from zero after the first
        // registration to one here.
        assertEquals(1, host.server.registrations.size());
        assertTrue(host.server.registrations.get(0).contains("Ana Maria Silva"));
    }

    @Test
    public void consentTextLoadsOnTheFirstRun() {
        form();
        host.tap(R.id.txtLinkPriv);
        host.settle();
        // ShadowDialog.getLatestDialog gives the last dialog the app created, which must be
        // showing the consent heading and its text.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(Host.texts(d.getWindow().getDecorView()).toString().contains("Consentimento Informado"));
        assertTrue(Host.texts(d.getWindow().getDecorView()).toString().contains("apenas para responder aos seus pedidos"));
        // another entity chosen from the form: its own consent text
        d.dismiss();
        Activity form = host.current();
        host.tap(R.id.changeHierarchy);
        Activity choice = host.settle();
        host.chooseEntity("Município de Exemplo", "Junta de Freguesia do Outeiro");
        // Robolectric does not hand an activity result back on its own, so the chooser's intent,
        // result code and result intent are passed to the form by hand, letting it switch to the
        // second parish.
        shadowOf(form).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        host.settle();
        host.tap(R.id.txtLinkPriv);
        host.settle();
        // The consent dialog opened again names the second parish, so the text was loaded afresh
        // for the new entity.
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Junta de Freguesia do Outeiro"));
    }

    /** §1.3: the first failing rule wins, in the form's order; nothing is sent until all pass. */
    @Test
    public void validationOrder() {
        form();
        // Each row gives email, phone, name, birth date and first extra field, then the expected
        // message. Each row makes one more field valid than the row before, so the next rule in
        // the form's order is the one that fails.
        String[][] steps = {
                {"", "", "", "", "", ""},
                {"ana@", "", "", "", "", "email_invalid"},
                {"ana@example.pt", "", "", "", "", "tele_mandatory"},
                {"ana@example.pt", "12345", "", "", "", "tele_invalid"},
                {"ana@example.pt", "912345678", "", "", "", "name_mandatory"},
                {"ana@example.pt", "912345678", "Ana", "31-xx", "", "date_invalid"},
                {"ana@example.pt", "912345678", "Ana", "01-02-1990", "", "Rua" + host.app.getString(R.string.is_mandatory)},
                {"ana@example.pt", "912345678", "Ana", "01-02-1990", "Rua Direita", "accept_privacy_mandatory"},
        };
        // The first row's expectation, for the all-empty form, is set after the array is built.
        steps[0][5] = "email_mandatory";
        for (String[] s : steps) {
            host.type(R.id.dfEmail, s[0]);
            host.type(R.id.dfphone, s[1]);
            host.type(R.id.dfNome, s[2]);
            host.type(R.id.dfDatan, s[3]);
            host.type(R.id.dfField1, s[4]);
            host.tap(R.id.submit_button);
            // A row starting with "Rua" already holds the literal text, the field's label followed
            // by the is_mandatory string. Any other row holds a string resource name, resolved
            // through getIdentifier in the app's package: "tele_invalid" gives the text of
            // R.string.tele_invalid.
            String expected = s[5].startsWith("Rua") ? s[5]
                    : host.app.getString(host.app.getResources().getIdentifier(s[5], "string", host.app.getPackageName()));
            assertEquals(expected, Screens.toast());
        }
        // With every field valid and consent now ticked, the notification box is the only rule
        // left, and its message is expected.
        host.tap(R.id.cbAssentimento);
        host.tap(R.id.submit_button);
        assertEquals(host.app.getString(R.string.accept_comunication_mandatory), Screens.toast());
        host.settle();
        // The call log holds configinfo alone, so no registration went to the server while a rule
        // still failed.
        assertEquals("[configinfo]", host.server.calls.toString());
    }
}
