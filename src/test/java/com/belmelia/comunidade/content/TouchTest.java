/*
 * Starts the photo zoom screen and four TouchImageView screens directly by intent, with native
 * graphics. It drives them with made-up touch events, then reads the zoom level, the zoomed
 * rectangle, scroll positions and the pager's page. The field time carries event timestamps from
 * one touch call to the next within a gesture, and doubleTap and drag each reset it. drag then
 * idles the main looper and draws frames so that scrolling settles before the assertions run.
 */
package com.belmelia.comunidade.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelia.comunidade.R;
import com.belmelia.comunidade.activities.ZoomActivity;
import com.belmelia.comunidade.application.App;
import com.belmelia.comunidade.touch.ExtendedViewPager;
import com.belmelia.comunidade.touch.SingleTouchImageViewActivity;
import com.belmelia.comunidade.touch.SwitchImageExampleActivity;
import com.belmelia.comunidade.touch.SwitchScaleTypeExampleActivity;
import com.belmelia.comunidade.touch.TouchImageView;
import com.belmelia.comunidade.touch.ViewPagerExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.time.Duration;

/** The photo zoom and the four TouchImageView screens, each started by intent as the app (or nothing) starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchTest {
    /**
     * Timestamp for the next event, in uptime milliseconds, set at the start of each gesture.
     */
    private long time;

    private static <T extends Activity> T open(Class<T> cls) {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so that views get sizes. Idling the main looper then runs work posted during
        // startup.
        T a = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** One finger (or two, side by side) pressed, moved and lifted: events at the given times. */
    private void touch(View v, int action, float x, float y) {
        // Down time and event time are both set to the current time, with meta state 0.
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A double tap at the view's centre, as GestureDetector times it. */
    private void doubleTap(View v) {
        time = SystemClock.uptimeMillis();
        // The gaps are 50 ms per press and 100 ms between taps. The second down therefore falls
        // within ViewConfiguration's double-tap timeout after the first up.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        time += 50;
        touch(v, MotionEvent.ACTION_UP, x, y);
        time += 100;
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        time += 50;
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** A slow drag across the view, from right to left by dx. */
    private void drag(View v, float dx) {
        // Starts 1000 ms past the current uptime, so these events come after those of a double tap
        // begun at the same uptime, which end 250 ms in.
        time = SystemClock.uptimeMillis() + 1000;
        float x = v.getWidth() * 0.8f, y = v.getHeight() / 2f;
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves 100 ms apart, each a tenth of dx further on. For dx 100 the finger goes from
        // 0.8 of the width to 100 px left of it in 10 px steps; a negative dx moves it rightward.
        for (int i = 1; i <= 10; i++) {
            time += 100;
            touch(v, MotionEvent.ACTION_MOVE, x - dx * i / 10, y);
        }
        touch(v, MotionEvent.ACTION_UP, x - dx, y);
        // Two seconds of idling let flings and the pager's settle animation run out, and two
        // frames then let drawn scrolls advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        frame(v);
        frame(v);
    }

    /** The host draws a frame (scrolling views move on as they are drawn). */
    private static void frame(View v) {
        View root = v.getRootView();
        // Drawing the root into a fresh bitmap of its size runs each view's computeScroll, which
        // steps scroll animations.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void zoomShowsTheSavedPhotoUntilBack() throws Exception {
        // as DetailActivity.zoomClick does with a request's downloaded photo
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/612.png");
        photo.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/files/612.png").toPath(), photo.toPath());
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        App.save(bitmap, photo.getPath());

        ZoomActivity zoom = open(ZoomActivity.class);
        TouchImageView viewer = zoom.findViewById(R.id.fotoviewer);
        assertSame(bitmap, ((BitmapDrawable) viewer.getDrawable()).getBitmap());
        doubleTap(viewer);
        // A double tap zooms the viewer in.
        assertTrue(viewer.isZoomed());

        // Back finishes the screen and clears App.getBitmap() to null.
        zoom.onBackPressed();
        assertTrue(zoom.isFinishing());
        assertNull(App.getBitmap());
    }

    @Test
    public void singleImageReadsOutZoomAndPosition() {
        SingleTouchImageViewActivity a = open(SingleTouchImageViewActivity.class);
        TouchImageView img = a.findViewById(R.id.img);
        doubleTap(img);
        // The first double tap zooms to 2.0, and the screen prints the zoom and the zoomed state.
        assertEquals("getCurrentZoom(): 2.0 isZoomed(): true", ((TextView) a.findViewById(R.id.current_zoom)).getText().toString());
        // zoomed twice at the centre: the middle half of the image's width shows (the view is taller than wide)
        RectF rect = img.getZoomedRect();
        // The rectangle is in fractions of the image. At zoom 2, centred, the width is 1/2, so
        // left is 0.25 and right is 0.75; top and bottom depend on the view's shape and are read
        // from the rectangle itself.
        assertEquals(0.5f, rect.centerY(), 0.001f);
        assertEquals(0.5f, rect.width(), 0.001f);
        DecimalFormat df = new DecimalFormat("#.##");
        assertEquals("left: 0.25 top: " + df.format(rect.top) + "\nright: 0.75 bottom: " + df.format(rect.bottom),
                ((TextView) a.findViewById(R.id.zoomed_rect)).getText().toString());
        // A dx of -100 moves the finger 100 px to the right, and the printed scroll position must
        // leave the centre 0.5, 0.5.
        drag(img, -100);
        String moved = ((TextView) a.findViewById(R.id.scroll_position)).getText().toString();
        assertFalse(moved, moved.equals("x: 0.5 y: 0.5"));
        // The second double tap returns to zoom 1.0.
        doubleTap(img);
        assertEquals("getCurrentZoom(): 1.0 isZoomed(): false", ((TextView) a.findViewById(R.id.current_zoom)).getText().toString());
    }

    @Test
    public void switchImageShowsTheNextImageOnEachTap() {
        SwitchImageExampleActivity a = open(SwitchImageExampleActivity.class);
        ImageView img = a.findViewById(R.id.img);
        // Each tap swaps between the two drawables, so two taps bring back the first.
        assertEquals(R.drawable.atento, shadowOf(img.getDrawable()).getCreatedFromResId());
        img.performClick();
        assertEquals(R.drawable.atentologo, shadowOf(img.getDrawable()).getCreatedFromResId());
        img.performClick();
        assertEquals(R.drawable.atento, shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchScaleTypeCyclesTheScaleTypes() {
        SwitchScaleTypeExampleActivity a = open(SwitchScaleTypeExampleActivity.class);
        TouchImageView img = a.findViewById(R.id.img);
        // One tap sets CENTER_CROP and toasts its name; four more taps reach CENTER.
        img.performClick();
        assertEquals(ImageView.ScaleType.CENTER_CROP, img.getScaleType());
        assertEquals("Tipo de escala: CENTER_CROP", ContentTest.latestToast());
        // cropped to fill the view: no more than the view's share of the image shows
        assertTrue(img.getZoomedRect().width() < 1 || img.getZoomedRect().height() < 1);
        for (int i = 0; i < 4; i++) img.performClick();
        assertEquals(ImageView.ScaleType.CENTER, img.getScaleType());
    }

    @Test
    public void pagerTurnsPagesUnlessTheImageIsZoomed() {
        ViewPagerExampleActivity a = open(ViewPagerExampleActivity.class);
        ExtendedViewPager pager = a.findViewById(R.id.view_pager);
        // Five pages. A drag of 70% of the width turns to page 1, and the pager is then scrolled
        // by exactly one width.
        assertEquals(5, pager.getAdapter().getCount());
        drag(pager, pager.getWidth() * 0.7f);
        assertEquals(1, pager.getCurrentItem());

        // a zoomed image takes the drag for itself until its edge
        assertEquals(pager.getWidth(), pager.getScrollX());
        TouchImageView page = null;
        // The page on screen is the child whose left edge equals scrollX; if none matches, page
        // stays null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = (TouchImageView) pager.getChildAt(i);
        }
        doubleTap(page);
        assertTrue(page.isZoomed());
        // On the zoomed page a 60 px drag pans the image so its scroll position x passes 0.5, and
        // the pager stays on page 1.
        drag(pager, 60);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(page.getScrollPosition().x > 0.5f);
    }
}
