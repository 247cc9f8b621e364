/*
 * Checks what ParentActivity does at launch: it shows the launch image with the action bar hidden
 * and starts SynchronizerService. While no config exists it waits; once one arrives it starts the
 * home screen that the config's style names, and finishes. Each style case starts from
 * newProcess() with its own config, and a config with no block leaves the launcher open. A last
 * test checks that the crash reporter set up at launch writes uncaught traces into the app's
 * files.
 */
package com.lanreno.universal.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanreno.universal.template.activities.HomescreenActivity;
import com.lanreno.universal.template.activities.HomescreenAppIconActivity;
import com.lanreno.universal.template.activities.MapListActivity;
import com.lanreno.universal.template.activities.ParentActivity;
import com.lanreno.universal.template.data.SynchronizerService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class StartTest extends AppTest {

    private ParentActivity launch() {
        return open(ParentActivity.class, new Intent(app, ParentActivity.class));
    }

    @Test
    public void launcherShowsLoadingScreenSyncsAndOpensTheConfiguredBlock() throws Exception {
        ParentActivity launcher = launch();
        assertEquals(R.drawable.launch, shadowOf(launcher.findViewById(R.id.Root_Launch_View).getBackground()).getCreatedFromResId());
        assertFalse(launcher.getSupportActionBar().isShowing());
        // peekNextStartedService reads the queued service without removing it.
        assertEquals(SynchronizerService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        assertNull("no config yet, so the loading screen stays", nextStarted());

        runServices();
        Intent next = nextStarted();
        assertEquals(MapListActivity.class.getName(), next.getComponent().getClassName());
        // Per the message, the sample config has the tabs style, and its second block, titled
        // Cows, is the one opened.
        assertEquals("the second block opens in the tabs style", "Cows", next.getStringExtra("title"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void eachStyleRoutesToItsHomeScreen() throws Exception {
        String block = "{\"title\": \"%s\", \"list_style\": \"list\", \"categories\": [], \"image_portrait\": \"http://cowparade.e.contenthost.example/images/block-cows.png\"}";
        // Each row holds a style, a config block and the class name of the screen that style
        // should start.
        String[][] cases = {
                { "tabs", String.format(block, "Only"), MapListActivity.class.getName() },
                { "homescreen", String.format(block, "A"), HomescreenAppIconActivity.class.getName() },
                { "blocks", String.format(block, "A"), HomescreenActivity.class.getName() },
        };
        for (String[] c : cases) {
            newProcess();
            writeConfig("{\"style\": \"" + c[0] + "\", \"blocks\": [" + c[1] + "]}");
            ParentActivity launcher = launch();
            Intent next = nextStarted();
            // The style is the failure message, so a failing row names itself.
            assertEquals(c[0], c[2], next.getComponent().getClassName());
            assertTrue(launcher.isFinishing());
            // Only the tabs case checks the title extra, since in that style the block itself is
            // opened.
            if (c[0].equals("tabs")) {
                assertEquals("a single block opens in the tabs style", "Only", next.getStringExtra("title"));
            }
        }

        newProcess();
        writeConfig("{\"style\": \"tabs\", \"blocks\": []}");
        assertFalse("with no block the launcher stays", launch().isFinishing());
    }

    @Test
    public void crashReporterKeepsTheTraceInTheAppsFiles() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Cleared so that the handler present after launch() is one installed during it, with no
        // older handler to hand on to. The finally block restores the JVM-wide default for the
        // tests that follow.
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            launch();
            // Called directly rather than by throwing, so the test thread survives to read the
            // file.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("cow tipped"));
            // Only files ending in .stacktrace count, and exactly one is expected.
            File[] traces = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
            assertEquals(1, traces.length);
            assertTrue(new String(Files.readAllBytes(traces[0].toPath())).contains("cow tipped"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
