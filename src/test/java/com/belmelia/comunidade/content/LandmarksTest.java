/*
 * Opens Turismo from the grid after registration and checks the landmarks loaded into
 * App.getLandmarkData. It then follows them through the map's detail fragment, the mosaic tiles
 * and the detail screen with its narration button. openTourism is the setup both tests share.
 * Graphics run natively, and ShadowMediaPlayer gets a media info provider so that narration files
 * can be prepared.
 */
package com.belmelia.comunidade.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelia.comunidade.Host;
import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.landmark.LandmarkDetailActivity;
import com.belmelia.comunidade.activities.landmark.LandmarksMapActivity;
import com.belmelia.comunidade.activities.landmark.MosaicoActivity;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.fragments.LandmarksDetailFragment;
import com.belmelia.comunidade.services.LandmarkData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Tourism: the landmarks of the module's classes, their tiles and a landmark's detail with its narration. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandmarksTest {
    private Host host;

    @Before
    public void start() throws Exception {
        // MediaInfo(1000, 0) sets a 1000 ms duration and no preparation delay for every data
        // source.
        host = new Host();
        // the device's decoder: any narration file plays for a second
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stop() {
        host.stop();
    }

    private Activity openTourism() {
        // Registers, taps the Turismo tile and requires the map screen.
        host.register("ana@example.org");
        Activity map = ContentTest.tapTile(host, "Turismo");
        assertTrue(map instanceof LandmarksMapActivity);
        return map;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.txtTitle)).getText().toString();
    }

    private static int iconOf(Activity a) {
        // The resource id the narration button's drawable was made from, which tells the on icon
        // from the off icon.
        return shadowOf(((ImageView) a.findViewById(R.id.btnLocucao)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tourismLoadsTheModulesLandmarksAndLeadsToTheirTilesAndDetail() {
        Activity map = openTourism();
        // the module's classes 1 and 2 (its locales), not class 3
        assertTrue(host.server.calls.contains("loadlocais"));
        // Two landmarks load in order, the church first, and its narration has file id 614.
        assertEquals(2, App.getLandmarkData().size());
        LandmarkData church = App.getLandmarkData().get(0);
        assertEquals("Igreja Matriz", church.getTitle());
        assertEquals("614", church.getLocucao().getId());
        assertEquals("Jardim do Coreto", App.getLandmarkData().get(1).getTitle());
        // until a marker is chosen the detail fragment only offers the list
        assertEquals(View.GONE, map.findViewById(R.id.landmark_entry).getVisibility());

        // what a tap on the church's marker does (onMarkerClick): the detail fragment shows it, a tap opens its detail
        LandmarksDetailFragment det = (LandmarksDetailFragment) map.getFragmentManager().findFragmentById(R.id.mapentry);
        // Fills the fragment with the church. The entry, hidden until now, then shows its title,
        // synopsis and list link, and a tap on it opens the detail.
        det.setLandmark(church);
        assertEquals("[Igreja Matriz, A igreja mais antiga da freguesia., Ver lista]", ContentTest.shown(map.findViewById(R.id.mapentry)).toString());
        map.findViewById(R.id.landmark_entry).performClick();
        Activity detail = host.settle();
        assertTrue(detail instanceof LandmarkDetailActivity);
        assertEquals("Igreja Matriz", title(detail));
        // Back, then settle, so that the map is the current screen again.
        detail.onBackPressed();
        host.settle();

        // The mosaic button opens MosaicoActivity titled Turismo, with one tile per landmark.
        map.findViewById(R.id.btnMosaico).performClick();
        Activity tiles = host.settle();
        assertTrue(tiles instanceof MosaicoActivity);
        assertEquals("Turismo", title(tiles));
        assertEquals(2, ((android.widget.ListView) tiles.findViewById(R.id.list)).getAdapter().getCount());
        // Tile 1 is the garden, which has no narration.
        ContentTest.row(tiles, R.id.list, 1).findViewById(R.id.square).performClick();
        detail = host.settle();
        assertEquals("Jardim do Coreto", title(detail));
        // no narration: no button
        assertEquals(View.GONE, detail.findViewById(R.id.btnLocucao).getVisibility());
        detail.onBackPressed();
        host.settle();

        ContentTest.row(tiles, R.id.list, 0).findViewById(R.id.square).performClick();
        detail = host.settle();
        assertEquals("Igreja Matriz", title(detail));
        assertEquals("A igreja mais antiga da freguesia.", ((TextView) detail.findViewById(R.id.txtsinopse)).getText().toString());
        // the narration downloaded when the screen opened: the button plays it, and stops it
        detail.findViewById(R.id.btnLocucao).performClick();
        // The first tap plays the narration and shows the on icon; the second tap stops it and
        // shows the off icon.
        assertEquals(R.drawable.ic_sound_on, iconOf(detail));
        detail.findViewById(R.id.btnLocucao).performClick();
        assertEquals(R.drawable.ic_sound_off, iconOf(detail));
    }

    @Test
    public void narrationNotYetDownloadedAsksToTryAgain() {
        Activity map = openTourism();
        map.findViewById(R.id.btnMosaico).performClick();
        Activity tiles = host.settle();
        // the server out of reach as the detail opens: its narration can't be fetched
        host.server.stop();
        ContentTest.row(tiles, R.id.list, 0).findViewById(R.id.square).performClick();
        Activity detail = host.settle();
        detail.findViewById(R.id.btnLocucao).performClick();
        assertEquals(detail.getString(R.string.audio_not_ready_try_again), ContentTest.latestToast());
    }
}
