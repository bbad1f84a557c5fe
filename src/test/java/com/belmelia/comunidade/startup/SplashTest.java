package com.belmelia.comunidade.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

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

/** Job 1: the launcher of a registered user plays the splash images, then opens the grid. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Host host;
    private Activity splash;

    @Before
    public void registeredUserStartsTheApp() throws Exception {
        host = new Host();
        host.register("ana@example.pt");
        host.server.calls.clear();
        splash = host.launch(StartupActivity.class);
        // the splash starts once the customer document, areas, splash image and descripts are in
        host.runUntil(() -> splash.findViewById(R.id.btnConfig).getVisibility() == View.VISIBLE);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void splashPausesOnATapThenOpensTheGrid() {
        assertTrue(host.server.calls.containsAll(java.util.Arrays.asList(
                "customerinfo", "loadareas", "customersplash", "loaddescripts", "loadquizes")));
        // the entity's splash plays 5 s, then the PUBENTRY descript's image (2 s, with a link)
        splash.findViewById(R.id.startuplayout).performClick();
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // paused: the image stays up while the popup shows
        host.settle();
        assertTrue(host.current() instanceof StartupActivity);

        splash.findViewById(R.id.startuplayout).performClick();
        Activity next = host.runUntil(() -> !(host.current() instanceof StartupActivity));
        assertTrue(next instanceof MainActivity);
        assertTrue(!popup.isShowing());
    }

    @Test
    public void settingsButtonOpensTheForm() {
        host.tap(R.id.btnConfig);
        Activity form = host.settle();
        assertTrue(form instanceof ConfigActivity);
        assertEquals("Configuração", ((TextView) form.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(splash.isFinishing());
    }

}
