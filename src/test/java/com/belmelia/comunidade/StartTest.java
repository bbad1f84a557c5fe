package com.belmelia.comunidade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.belmelia.comunidade.activities.settings.ConfigActivity;
import com.belmelia.comunidade.activities.settings.StartupActivity;
import com.belmelia.comunidade.application.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
    public void launcherOpensTheEntityRegistrationForm() {
        host.launch(StartupActivity.class);
        // the stand-in's hierarchy holds two entities: the user chooses one
        assertTrue(host.settle() instanceof com.belmelia.comunidade.activities.settings.HierarchyActivity);
        Activity form = host.chooseEntity("Município de Exemplo", "Junta de Freguesia de Exemplo");

        // App.onCreate ran through and its lifecycle observer sees the app; the Firebase id task failed (no Play services
        // here) while the screen settled, and its listener left the stored id alone
        assertTrue(App.isAppVisible());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(host.app).getString("key_firebaseid", ""));

        assertTrue(form instanceof ConfigActivity);
        // the stand-in's configinfo: field1 shown as "Rua" and mandatory, militante not used, socio used and optional
        assertEquals("Rua*", ((TextView) form.findViewById(R.id.lblField1)).getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.lblNumMilitante).getVisibility());
        assertEquals("Número de eleitor", ((TextView) form.findViewById(R.id.lblNumSocio)).getText().toString());
        assertEquals("[configinfo]", host.server.calls.toString());
    }
}
