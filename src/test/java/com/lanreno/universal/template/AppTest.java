/*
 * Base class for the app's Robolectric tests: each test class gets a content server on port 80,
 * and each test gets a fresh process state. Before every test, newProcess closes the database of
 * any existing DBHelper session and clears that session. It then clears the Synchronizer singleton
 * and its loading flags, the config that ParentActivity holds, and the tabs and activities
 * ParentActivityBehaviors last loaded, runs background tasks at once and creates a new
 * Synchronizer. The helpers open screens, run started services, read started intents and search
 * view trees, and they reuse Launcher's service runner and text collector.
 */
package com.lanreno.universal.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanreno.universal.template.activities.MapListActivity;
import com.lanreno.universal.template.activities.ParentActivity;
import com.lanreno.universal.template.activities.ParentActivityBehaviors;
import com.lanreno.universal.template.data.DBHelper;
import com.lanreno.universal.template.data.Synchronizer;
import com.lanreno.universal.template.data.objects.Block;
import com.lanreno.universal.template.models.DaoSession;
import com.lanreno.universal.template.models.Item;

import contenthost.ContentServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What every test starts from: a new app whose process-wide state (the database session, the
 * synchronizer, the shared config) is cleared, as it is when Android starts the process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static ContentServer server;
    protected Application app;

    /** Serves a folder of content for a test class, as the content host does: the sample content unless a class says otherwise. */
    protected static void serve(String folder) throws IOException {
        // Stops any running server first, so the new one can take port 80.
        stopServing();
        server = ContentServer.start(new File(folder), 80);
    }

    @BeforeClass
    public static void serveSampleContent() throws IOException {
        serve("stubs/content");
    }

    @AfterClass
    public static void stopServing() {
        // The null check lets stopServing run twice, from serve and again after the class, without
        // failing.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The session field is read and written through reflection; the database is closed first
        // so the next test opens a new connection instead of reusing this one.
        Field session = DBHelper.class.getDeclaredField("session");
        session.setAccessible(true);
        if (session.get(null) != null) {
            ((DaoSession) session.get(null)).getDatabase().close();
        }
        session.set(null, null);
        // These static fields would otherwise carry one test's config and loading state into the
        // next, because Robolectric reuses the JVM between tests.
        setStatic(Synchronizer.class, "singleton", null);
        setStatic(Synchronizer.class, "isLoadingConfig", false);
        setStatic(Synchronizer.class, "isLoadingData", false);
        setStatic(ParentActivity.class, "appConfig", null);
        ParentActivityBehaviors.lastLoadedTab = null;
        ParentActivityBehaviors.lastLoadedActivity = null;
        // Background tasks run on the calling thread as soon as they are executed, so work such as
        // image fetches has finished before the next line of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Creates the synchronizer again now that its singleton is cleared, as a new process
        // would.
        Synchronizer.getSynchronizer(app);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the services started so far, as the system does. */
    protected void runServices() throws Exception {
        Launcher.runStartedServices(app);
    }

    /** Starts SynchronizerService as a screen does, and runs it. */
    protected void sync() throws Exception {
        app.startService(new Intent(app, com.lanreno.universal.template.data.SynchronizerService.class));
        runServices();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, then idle() runs anything
        // those steps posted to the main looper.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs only tasks already due on the main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static List<String> texts(View view) {
        return Launcher.texts(view);
    }

    /** Opens a block the way the home screens and tabs do. */
    protected MapListActivity openBlock(Block block) {
        // A bare Activity serves as the context to launch from, and nextStarted then picks up the
        // intent that launchBlock started.
        ParentActivityBehaviors.launchBlock(block, Robolectric.buildActivity(Activity.class).get());
        return open(MapListActivity.class, nextStarted());
    }

    protected Block block(int index) {
        // Reads straight from the synchronizer's loaded config, so the config must have been
        // loaded, and index must be inside the blocks array.
        return Synchronizer.getSynchronizer(app).getAppConfig().blocks[index];
    }

    /** The intent that a chooser started by the app offers. */
    protected Intent nextChosen() {
        Intent chooser = nextStarted();
        // Fails the test unless the next started activity is a chooser; the intent it offers is
        // returned.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // A root is collected only when it is visible, but its children are still searched, so a
        // visible child of a hidden group is returned too.
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    protected static View withText(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            // Needs an exact match of the whole text; the first match in depth-first order is
            // returned.
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("Nothing shows " + text);
    }

    /** Stores an item with fields given as name, type, value triples, in that order. */
    protected Item store(String serverId, String name, Integer order, Integer startDate, String sortableName, String... fields) {
        // The item's id starts null, so insert assigns one and writes it back into the item that
        // is returned.
        Item item = new Item(null, null, null, null, null, false, null, false, name, null, order, serverId, sortableName, startDate, null);
        DBHelper.getItemDao(app).insert(item);
        // Fields come in triples; for example ("a", "text", "x", "b", "text", "y") stores two
        // fields with index 0 and 3 and server ids serverId-0 and serverId-3. A count that is not
        // a multiple of three throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 3) {
            DBHelper.getFieldDao(app).insert(new com.lanreno.universal.template.models.Field(null, fields[i], i, null, serverId + "-" + i, fields[i + 1], fields[i + 2], serverId));
        }
        return item;
    }

    protected void writeConfig(String json) throws IOException {
        // FileWriter replaces any existing app.config.json in the app's files folder with the
        // given JSON.
        FileWriter out = new FileWriter(app.getFileStreamPath("app.config.json"));
        out.write(json);
        out.close();
    }
}
