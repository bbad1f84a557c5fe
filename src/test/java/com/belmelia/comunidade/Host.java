package com.belmelia.comunidade;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.belmelia.comunidade.data.DBHelper;
import com.belmelia.comunidade.service.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * Plays the Android host's part under Robolectric: it starts the stand-in server and points the app's configuration
 * server preference at it, grants the permissions a user grants, launches each activity the app starts, and lets the
 * main looper (with its clock) and the app's worker threads run until the screen settles.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    public final List<ActivityController<? extends Activity>> launched = new ArrayList<>();
    public final List<Intent> outside = new ArrayList<>();

    public Host() throws IOException {
        this(new File("stubs/server/data"));
    }

    /** The same, with the stand-in answering from another data folder (e.g. a copy of stubs/server/data with a change). */
    public Host(File data) throws IOException {
        freshProcess();
        server = new StandInServer(data);
        server.listen();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_configserver", server.configUrl()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Copies stubs/server/data into the folder to, for a test that changes the copy. */
    public static void copyData(File to) throws IOException {
        Path from = new File("stubs/server/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (!Files.isDirectory(p)) {
                    Files.createDirectories(to.toPath().resolve(from.relativize(p)).getParent());
                    Files.copy(p, to.toPath().resolve(from.relativize(p)));
                }
            }
        }
    }

    /**
     * Each test is a new install in a new data directory, but Robolectric keeps the class loader, and with it statics
     * that a device's new process would start without: the database helper, the image loader's finished downloads (it
     * would not fetch the files again into the new cache), FileProvider's roots of the first data directory it served,
     * and the process lifecycle's count of started activities (a new process has none, and the app not yet visible).
     */
    private static void freshProcess() {
        try {
            DBHelper.closedb();
            ImageLoader.tasks.clear();
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            LifecycleOwner process = ProcessLifecycleOwner.get();
            for (String counter : new String[] {"mStartedCounter", "mResumedCounter"}) {
                Field f = ProcessLifecycleOwner.class.getDeclaredField(counter);
                f.setAccessible(true);
                f.setInt(process, 0);
            }
            for (String sent : new String[] {"mPauseSent", "mStopSent"}) {
                Field f = ProcessLifecycleOwner.class.getDeclaredField(sent);
                f.setAccessible(true);
                f.setBoolean(process, true);
            }
            if (process.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                ((LifecycleRegistry) process.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop();
    }

    public Activity launch(Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent).setup();
        launched.add(c);
        return c.get();
    }

    public Activity launch(Class<? extends Activity> cls) {
        return launch(new Intent(app, cls));
    }

    /** Types into the view with that id of the activity in front. */
    public void type(int id, String text) {
        ((TextView) current().findViewById(id)).setText(text);
    }

    /** Taps the view with that id of the activity in front. */
    public void tap(int id) {
        current().findViewById(id).performClick();
    }

    /**
     * A user's first run: the launcher, the registration form of the stand-in's entity filled in with its mandatory
     * fields and both consents, and the save; returns the screen the app settles on.
     */
    public Activity register(String email) {
        launch(com.belmelia.comunidade.activities.settings.StartupActivity.class);
        settle();
        if (current() instanceof com.belmelia.comunidade.activities.settings.HierarchyActivity) {
            chooseEntity("Município de Exemplo", "Junta de Freguesia de Exemplo");
        }
        type(R.id.dfEmail, email);
        type(R.id.dfNome, "Ana Silva");
        type(R.id.dfphone, "912345678");
        type(R.id.dfField1, "Rua Direita");
        tap(R.id.cbAssentimento);
        tap(R.id.cbNotificacao);
        tap(R.id.submit_button);
        return settle();
    }

    /**
     * On the entity choice (HierarchyActivity): picks the named option in each spinner in turn, as a user does, then
     * taps the submit button; returns the screen the app settles on.
     */
    public Activity chooseEntity(String... names) {
        for (String name : names) {
            android.view.ViewGroup section = current().findViewById(R.id.hierarchy_section);
            android.widget.Spinner spinner = null;
            for (int i = 0; i < section.getChildCount(); i++) {
                if (section.getChildAt(i) instanceof android.widget.Spinner) spinner = (android.widget.Spinner) section.getChildAt(i);
            }
            for (int i = 0; i < spinner.getCount(); i++) {
                Object item = spinner.getItemAtPosition(i);
                if (item instanceof com.belmelia.comunidade.layouts.HierarchyString
                        && name.equals(((com.belmelia.comunidade.layouts.HierarchyString) item).getName())) {
                    spinner.setSelection(i, false);
                }
            }
            settle();
        }
        tap(R.id.submit_button);
        return settle();
    }

    /** The activity in front: the last one launched that is not finishing. */
    public Activity current() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            if (!launched.get(i).get().isFinishing()) return launched.get(i).get();
        }
        return null;
    }

    /**
     * Runs the main looper in 100 ms steps of its clock, with the worker threads running in real time, launching each
     * activity the app starts, until no worker thread runs and nothing changes on screen for 5 s of the clock (or 60 s
     * have passed).
     */
    public Activity settle() {
        String last = null;
        int stable = 0;
        for (int i = 0; i < 600 && (stable < 50 || workers()); i++) {
            // a worker that ends during this step may have posted to the looper after it ran: the step doesn't count
            boolean quiet = !workers();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            // Robolectric hands the started intents back newest first: launch them in the order the app started them
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, next);
            for (Intent next : started) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(next);
                } else {
                    outside.add(next);
                }
                stable = 0;
            }
            String now = describe();
            stable = quiet && now.equals(last) ? stable + 1 : 0;
            last = now;
        }
        return current();
    }

    /**
     * Like settle, but stops as soon as the condition holds (checked every 100 ms of the main looper's clock; at most
     * 60 s), for screens that change on their own, such as the splash.
     */
    public Activity runUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(next);
                } else {
                    outside.add(next);
                }
            }
        }
        return current();
    }

    /**
     * Whether the app still works in the background: one of its plain worker threads (DataComm and the like start
     * unnamed ones) is alive, or a pool thread (AsyncTask, image loading) is running the app's code.
     */
    private static boolean workers() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread() || !t.getKey().isAlive()) continue;
            if (t.getKey().getName().matches("Thread-\\d+")) return true;
            if (t.getKey().getState() != Thread.State.RUNNABLE) continue;
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith("com.belmelia.comunidade.")) return true;
            }
        }
        return false;
    }

    /**
     * How many times the app called that method of the entity's server, counted under the stand-in's lock: it records
     * a call and makes its answer under that lock, so a call counts once what it stores is there.
     */
    public int called(String method) {
        synchronized (server) {
            return Collections.frequency(server.calls, method);
        }
    }

    /** The class name of the activity in front and its visible texts. */
    public String describe() {
        Activity a = current();
        if (a == null) return "(no activity)";
        StringBuilder b = new StringBuilder(a.getClass().getName());
        for (String t : texts(a.getWindow().getDecorView())) b.append("\n  ").append(t);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            b.append("\n dialog:");
            for (String t : texts(d.getWindow().getDecorView())) b.append("\n  ").append(t);
        }
        return b.toString();
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Whether a text or icon of that colour stands clearly apart from the colour drawn behind the view (the nearest
     * plain background of the view or of one around it): a contrast of 3:1 at least, as large text needs.
     */
    public static boolean readable(int colour, View on) {
        for (Object v = on; v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getBackground() instanceof ColorDrawable) {
                double a = Color.luminance(colour) + 0.05, b = Color.luminance(((ColorDrawable) ((View) v).getBackground()).getColor()) + 0.05;
                return Math.max(a, b) / Math.min(a, b) >= 3;
            }
        }
        throw new AssertionError("nothing drawn behind " + on);
    }

    /** Draws the screen of the activity in front (needs @GraphicsMode(NATIVE)). */
    public void png(File out) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (FileOutputStream s = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
