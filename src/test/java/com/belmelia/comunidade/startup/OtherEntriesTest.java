/*
 * Robolectric tests of two less-travelled ways into the app. The first is a tap gesture on the
 * startup form that reveals a file-explorer button and turns on a test-identifier preference. The
 * second is FatherActivity launched directly after a registration. A fresh Host is built before
 * each test and stopped after it, so no app state passes from one test to the next. Each action is
 * followed by settle so that started activities and posted work finish before the assertions read
 * the screen.
 */
package com.belmelia.comunidade.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.FatherActivity;
import com.belmelia.comunidade.activities.settings.StartupActivity;
import com.belmelia.comunidade.fileexplorer.FileExplorerActivity;
import com.belmelia.comunidade.utils.PreferencesUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10-11: the form's hidden parts, and FatherActivity started by intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherEntriesTest {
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
    public void hiddenTestIdentifierAndFileExplorer() {
        host.launch(StartupActivity.class);
        host.settle();
        Activity form = host.chooseEntity("Município de Exemplo", "Junta de Freguesia de Exemplo");
        // Six taps on the version text are the gesture under test, and the next assertion checks
        // that they make the explorer button visible.
        for (int i = 0; i < 6; i++) host.tap(R.id.txtVersao);
        assertEquals(View.VISIBLE, form.findViewById(R.id.btnShowExplorer).getVisibility());
        host.tap(R.id.btnShowExplorer);
        Activity files = host.settle();
        assertTrue(files instanceof FileExplorerActivity);
        // Host.texts gathers every text under the explorer's window, and a "shared_prefs/" entry
        // among them shows that it lists that folder.
        assertTrue(Host.texts(files.getWindow().getDecorView()).contains("shared_prefs/"));
        files.finish();

        // Ten taps on the consent box must switch the test-identifier preference on, as the next
        // assertion reads it.
        for (int i = 0; i < 10; i++) host.tap(R.id.cbAssentimento);
        assertTrue(PreferencesUtil.getTestIdentifier(host.app));
        // Either the activity in front after settling is a StartupActivity, or two StartupActivity
        // instances were launched in all, so both ways the form can come back are accepted.
        assertTrue(host.settle() instanceof StartupActivity || host.launched.stream()
                .filter(c -> c.get() instanceof StartupActivity).count() == 2);
    }

    @Test
    public void fatherActivityStartedByIntentShowsTheGrid() {
        // the Outeiro entity, whose labels carry both icons (grid and drawer)
        host.launch(StartupActivity.class);
        host.settle();
        host.chooseEntity("Município de Exemplo", "Junta de Freguesia do Outeiro");
        host.type(R.id.dfEmail, "ana@example.pt");
        host.type(R.id.dfNome, "Ana Silva");
        host.tap(R.id.cbAssentimento);
        host.tap(R.id.cbNotificacao);
        host.tap(R.id.submit_button);
        host.settle();
        // FatherActivity is started straight by intent, after the registration above has stored
        // the chosen entity.
        Activity father = host.launch(FatherActivity.class);
        host.settle();
        RecyclerView list = (RecyclerView) father.findViewById(R.id.list);
        // Screens.rows scrolls each position into view and takes its last non-empty text, so only
        // the profile row and the entity's areas row are expected.
        assertEquals(Arrays.asList("Perfil", "Áreas do Outeiro"), Screens.rows(list));
        Toolbar bar = father.findViewById(R.id.toolbar);
        // The drawer toggle's arrow colour must stay readable against the toolbar, as
        // Host.readable judges it.
        assertTrue(Host.readable(((DrawerArrowDrawable) bar.getNavigationIcon()).getColor(), bar));
    }
}
