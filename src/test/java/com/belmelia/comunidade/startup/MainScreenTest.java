/*
 * Tests the screens reached once a user is registered: the main grid of labels, the side drawer,
 * the areas sub-menu, and the interests chosen from the news screen. Every test starts from the
 * grid returned by host.register and opens screens by tapping rows through Screens. It reads the
 * result from the toast or from the activity left current after host.settle. Saved interests are
 * checked on both ends, in the server's user record and in PreferencesUtil.
 */
package com.belmelia.comunidade.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.ChooseInterestsActivity;
import com.belmelia.comunidade.activities.MainActivity;
import com.belmelia.comunidade.activities.labels.AreasActivity;
import com.belmelia.comunidade.activities.settings.ConfigActivity;
import com.belmelia.comunidade.globals.Globals;
import com.belmelia.comunidade.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Jobs 5-8: the grid, the side drawer, the areas sub-menu and the choice of interests. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Host host;
    /**
     * The grid screen that host.register leaves open; every test starts from it.
     */
    private Activity grid;

    @Before
    public void registered() throws Exception {
        host = new Host();
        grid = host.register("ana@example.pt");
    }

    @After
    public void stop() {
        host.stop();
    }

    private RecyclerView list(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    @Test
    public void gridShowsOneTilePerLabelAndBackTwiceLeaves() {
        List<String> tiles = Screens.rows(list(grid, R.id.list));
        // 21 live labels: an odd count drops the settings tile
        assertEquals(20, tiles.size());
        assertFalse(tiles.contains("Definições"));
        // The first three tiles, in order.
        assertEquals(Arrays.asList("Áreas", "Mor'aqui", "Balcão"), tiles.subList(0, 3));

        // The first back press only warns and keeps the grid; the second, with no other step
        // between, closes it.
        grid.onBackPressed();
        assertEquals(host.app.getString(R.string.exit_message_app), Screens.toast());
        assertFalse(grid.isFinishing());
        grid.onBackPressed();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void userNotYetValidIsRefused() throws Exception {
        File doc = new File(host.app.getFilesDir(), "unicorn.xml");
        // The stored application document is read from disk and saved back through Globals with
        // its uservalid state switched from s to n.
        Globals.saveApplication(new String(Files.readAllBytes(doc.toPath()), "UTF-8")
                .replace("<state tag=\"uservalid\">s</state>", "<state tag=\"uservalid\">n</state>"));
        // The tap is refused with a toast, and the grid stays current.
        Screens.tapRow(list(grid, R.id.list), "Áreas");
        host.settle();
        assertEquals(host.app.getString(R.string.email_device_not_active), Screens.toast());
        assertTrue(host.current() == grid);
    }

    @Test
    public void drawerOpensModulesAndMarksTheCurrentOne() {
        host.tap(R.id.open_drawer);
        // The drawer lists 21 modules, one more than the grid's 20 tiles.
        assertEquals(21, Screens.rows(list(grid, R.id.sidemenu_list)).size());
        Screens.tapRow(list(grid, R.id.sidemenu_list), "Áreas");
        Activity areas = host.settle();
        assertTrue(areas instanceof AreasActivity);

        RecyclerView side = list(areas, R.id.sidemenu_list);
        // The colour the drawer uses for the current module; Areas is row 0, so that row carries
        // it.
        int marked = ResourcesCompat.getColor(host.app.getResources(), R.color.sidemenu_item_selected_background, null);
        assertEquals(marked, ((ColorDrawable) side.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.nav_item_layout).getBackground()).getColor());
        // scrolled to its end, the rows reused from the marked one are no longer marked
        Screens.rows(side);
        // Marked rows use a ColorDrawable background, so no visible child having one shows that
        // the reused views were reset.
        for (int i = 0; i < side.getChildCount(); i++) assertFalse(side.getChildAt(i).getBackground() instanceof ColorDrawable);
        // another module from the drawer replaces this screen
        Screens.tapRow(side, "Balcão");
        host.settle();
        // Opening another module from the drawer finishes the current screen.
        assertTrue(areas.isFinishing());
        // the system destroys the replaced screen after the new one resumed: the new one stays current
        host.launched.stream().filter(c -> c.get() == areas).findFirst().get().destroy();
        assertEquals(host.current(), Globals.getCurrentActivity());
    }

    @Test
    public void areasListChildrenEachOpeningItsScreen() {
        Screens.tapRow(list(grid, R.id.list), "Áreas");
        Activity areas = host.settle();
        assertEquals("Áreas", ((TextView) areas.findViewById(R.id.txtTitle)).getText().toString());
        // The three children, in order.
        assertEquals(Arrays.asList("Avisos", "O meu perfil", "Mapa da freguesia"), Screens.rows(list(areas, R.id.list)));

        Screens.tapRow(list(areas, R.id.list), "Mapa da freguesia");
        // The map area is not active yet, so it only shows a toast with "mapa" appended.
        assertEquals(host.app.getString(R.string.not_yet_active) + "mapa", Screens.toast());
        Screens.tapRow(list(areas, R.id.list), "O meu perfil");
        assertTrue(host.settle() instanceof ConfigActivity);
    }

    @Test
    public void interestsAreSavedFromTheNews() {
        Screens.tapRow(list(grid, R.id.list), "Notícias");
        Activity news = host.settle();
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // The entry to interests is found by its content description, not by an id.
        news.getWindow().getDecorView().findViewsWithText(found, "Áreas de Interesse", android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Activity choose = host.settle();
        assertTrue(choose instanceof ChooseInterestsActivity);
        android.widget.ListView boxes = (android.widget.ListView) choose.findViewById(R.id.list);
        // Three areas are on offer.
        assertEquals(3, boxes.getAdapter().getCount());

        // every area starts ticked; untick "Cultura" (id 2) and save
        shadowOf(boxes).populateItems();
        boxes.getChildAt(1).findViewById(R.id.chkSelect).performClick();
        host.tap(R.id.btnSave);
        host.settle();
        // The ids left ticked, 1 and 3, are stored comma-joined, the same on the server and in
        // preferences.
        assertEquals("1,3", host.server.user("JFE", "ana@example.pt").interests);
        assertEquals("1,3", PreferencesUtil.getInterestsFiltered(host.app));
        // A successful save closes the choice screen.
        assertTrue(choose.isFinishing());
    }

    @Test
    public void interestsSaveFailureIsShown() {
        Screens.tapRow(list(grid, R.id.list), "Notícias");
        Activity news = host.settle();
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        news.getWindow().getDecorView().findViewsWithText(found, "Áreas de Interesse", android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Activity choose = host.settle();
        // Clearing the server's users makes the save fail.
        host.server.users.clear();
        host.tap(R.id.btnSave);
        host.settle();
        assertEquals(host.app.getString(R.string.unable_to_save_data_try_again), Screens.toast());
        // On failure the screen stays open, so the save can be tried again.
        assertFalse(choose.isFinishing());
    }
}
