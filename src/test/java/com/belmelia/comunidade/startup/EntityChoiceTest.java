package com.belmelia.comunidade.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.settings.ConfigActivity;
import com.belmelia.comunidade.activities.settings.HierarchyActivity;
import com.belmelia.comunidade.activities.settings.StartupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: with two entities in the hierarchy the first run asks for one through cascading spinners. */
@RunWith(RobolectricTestRunner.class)
public class EntityChoiceTest {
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
    public void choiceLeadsToTheChosenEntitysForm() {
        host.launch(StartupActivity.class);
        Activity choice = host.settle();
        assertTrue(choice instanceof HierarchyActivity);

        host.tap(R.id.submit_button);
        assertEquals(host.app.getString(R.string.invalid_server), Screens.toast());

        // the municipality gives the server; its second spinner lists the entities
        host.chooseEntity("Município de Exemplo");
        assertEquals(host.app.getString(R.string.invalid_customer), Screens.toast());
        assertTrue(host.current() instanceof HierarchyActivity);

        Activity form = host.chooseEntity("Junta de Freguesia do Outeiro");
        assertTrue(form instanceof ConfigActivity);
        assertEquals("Junta de Freguesia do Outeiro", ((TextView) form.findViewById(R.id.changeHierarchy)).getText().toString());
        // the rules of that entity: no phone field
        assertEquals(View.GONE, form.findViewById(R.id.dfphone).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.changeHierarchy).getVisibility());
    }
}
