/*
 * Tests the first-run choice of an entity from the hierarchy the Host's server returns.
 * StartupActivity opens HierarchyActivity, whose spinners pick a municipality and then one of its
 * entities, and only a complete pick reaches ConfigActivity. Each wrong step is checked by the
 * toast it shows while the choice screen stays. hierarchy() rebuilds the Host over a copy of its
 * data with hierarchy.json replaced, so tests can run against an empty hierarchy or against a
 * second municipality that has no domain.
 */
package com.belmelia.comunidade.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.settings.ConfigActivity;
import com.belmelia.comunidade.activities.settings.HierarchyActivity;
import com.belmelia.comunidade.activities.settings.StartupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 2: with two entities in the hierarchy the first run asks for one through cascading spinners. */
@RunWith(RobolectricTestRunner.class)
public class EntityChoiceTest {
    /**
     * Reassigned by hierarchy() to a Host built over the temporary folder.
     */
    private Host host;
    /**
     * Holds the copied data for hierarchy(); JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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

        // Submitting with nothing picked fails on the server check first.
        host.tap(R.id.submit_button);
        assertEquals(host.app.getString(R.string.invalid_server), Screens.toast());

        // the municipality gives the server; its second spinner lists the entities
        host.chooseEntity("Município de Exemplo");
        // With only the municipality picked the server is known, so the missing entity is what is
        // refused.
        assertEquals(host.app.getString(R.string.invalid_customer), Screens.toast());
        assertTrue(host.current() instanceof HierarchyActivity);
        // an entity picked and put back to the placeholder is no choice
        host.chooseEntity("Junta de Freguesia de Exemplo", "Selecione uma opção");
        assertEquals(host.app.getString(R.string.invalid_customer), Screens.toast());
        assertTrue(host.current() instanceof HierarchyActivity);

        // A real entity opens its form, with the entity named on the hierarchy link.
        Activity form = host.chooseEntity("Junta de Freguesia do Outeiro");
        assertTrue(form instanceof ConfigActivity);
        assertEquals("Junta de Freguesia do Outeiro", ((TextView) form.findViewById(R.id.changeHierarchy)).getText().toString());
        // the rules of that entity: no phone field
        assertEquals(View.GONE, form.findViewById(R.id.dfphone).getVisibility());
        // The link back to the choice stays visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.changeHierarchy).getVisibility());
    }

    /** The stand-in answering with another hierarchy. */
    private void hierarchy(String json) throws Exception {
        // The old Host is stopped before its data is copied. The new Host reads the folder only
        // after hierarchy.json is overwritten, so it starts with the replacement.
        host.stop();
        Host.copyData(tmp.getRoot());
        Files.write(tmp.getRoot().toPath().resolve("hierarchy.json"), json.getBytes(StandardCharsets.UTF_8));
        host = new Host(tmp.getRoot());
    }

    @Test
    public void noEntityInTheHierarchySaysSoAndCloses() throws Exception {
        // An empty list of hierarchies leaves nothing to choose.
        hierarchy("{\"hierarchies\":[]}");
        Activity start = host.launch(StartupActivity.class);
        host.settle();
        // Startup gives up and finishes, with the error toast.
        assertTrue(start.isFinishing());
        assertEquals(host.app.getString(R.string.error_found_call_entity), Screens.toast());
    }

    @Test
    public void anotherMunicipalityKeepsNothingOfTheFirst() throws Exception {
        // Two municipalities: the first has a domain and one entity, the second has neither.
        hierarchy("{\"hierarchies\":[{\"name\":\"Município de Exemplo\",\"label\":\"Município\",\"domain\":\"${service}\","
                + "\"descendants_label\":\"Entidade\",\"descendants\":[{\"name\":\"Junta de Freguesia do Outeiro\","
                + "\"label\":\"Entidade\",\"sigla\":\"JFO\"}]},{\"name\":\"Município Vizinho\",\"label\":\"Município\"}]}");
        host.launch(StartupActivity.class);
        assertTrue(host.settle() instanceof HierarchyActivity);
        // the municipality, its entity, then (first spinner again) the other municipality, which has no server
        for (int[] pick : new int[][] {{1, 1}, {3, 1}, {1, 2}}) {
            ((Spinner) ((ViewGroup) host.current().findViewById(R.id.hierarchy_section)).getChildAt(pick[0])).setSelection(pick[1], false);
            // Each pick is settled before the next, so the dependent spinner is rebuilt. pick[0]
            // is the view's index within hierarchy_section and pick[1] the spinner position;
            // setSelection is told not to animate.
            host.settle();
        }
        host.tap(R.id.submit_button);
        host.settle();
        // The entity picked under the first municipality is not carried over: the second
        // municipality has no domain, so the submit fails on the server check.
        assertEquals(host.app.getString(R.string.invalid_server), Screens.toast());
        assertTrue(host.current() instanceof HierarchyActivity);
    }
}
