/*
 * Checks that a sync stores the served sample content and announces it, and that later syncs keep
 * a ten-minute gap and take only changed items. Before the class runs, a temporary folder is
 * served through serve(). Before each test the sample files and Daisy's image are copied into it
 * afresh, so one test's edits to items.json never reach the next. ContentServer returns only items
 * whose updated value is greater than the request's since, and the edits in the second test rely
 * on that.
 */
package com.lanreno.universal.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanreno.universal.template.data.DBHelper;
import com.lanreno.universal.template.models.Category;
import com.lanreno.universal.template.models.Item;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SyncTest extends AppTest {
    /**
     * Shared by all tests of the class: it is served once and refilled before each test.
     */
    private static File content;

    @BeforeClass
    public static void changeableContent() throws Exception {
        content = Files.createTempDirectory("content").toFile();
        serve(content.getPath());
    }

    @Before
    public void freshContent() throws Exception {
        for (String name : new String[] { "app.json", "categories.json", "items.json" }) {
            // REPLACE_EXISTING is needed from the second test on; without it Files.copy throws
            // FileAlreadyExistsException.
            Files.copy(new File("stubs/content", name).toPath(), new File(content, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.createDirectories(new File(content, "images").toPath());
        Files.copy(new File("stubs/content/images/daisy.png").toPath(), new File(content, "images/daisy.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Keeps list order, so the assertions below also check the order of items.
     */
    private static List<String> names(List<Item> items) {
        List<String> names = new ArrayList<String>();
        for (Item item : items) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void syncStoresConfigCategoriesItemsLinksAndImagesThenTellsTheScreens() throws Exception {
        final List<String> heard = new ArrayList<String>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        };
        // One receiver is registered under two filters and records each action it hears; the test
        // checks only that both arrive, not their order.
        app.registerReceiver(receiver, new IntentFilter("app.config.loaded"));
        app.registerReceiver(receiver, new IntentFilter("app.data.loaded"));

        sync();

        assertTrue(heard.contains("app.config.loaded") && heard.contains("app.data.loaded"));
        assertEquals("tabs", com.lanreno.universal.template.data.Synchronizer.getSynchronizer(app).getAppConfig().style);
        assertEquals(5, DBHelper.getCategoryDao(app).count());
        Category cows = Category.getCategoryByID("cat-cows", app);
        assertEquals("[Daisy, Buttercup]", names(cows.getImmediateItems()).toString());
        // Unlike getImmediateItems above, getItems takes in Clover from the calves subcategory.
        // Bluebell, deleted in the served data, must not be stored at all.
        assertEquals("with the calves, and without the deleted Bluebell", "[Clover, Daisy, Buttercup]", names(cows.getItems()).toString());
        assertNull(Item.getItemByID("item-bluebell", app));
        assertEquals("Painted in sky blue", Item.getItemByID("item-daisy", app).get("Subheading"));
        // Images are stored in the app's files under their full URL, URL-encoded as UTF-8.
        assertTrue(app.getFileStreamPath(URLEncoder.encode("http://cowparade.e.contenthost.example/images/daisy.png", "UTF-8")).exists());
    }

    @Test
    public void laterSyncTakesOnlyChangedItemsAndNoneWithinTenMinutes() throws Exception {
        sync();
        String items = new String(Files.readAllBytes(new File(content, "items.json").toPath()));
        // Daisy is renamed and Buttercup marked deleted, both with updated set to 1400000000, and
        // Clover moves from calves to events the same way. Grand Parade is renamed but keeps its
        // old updated value.
        items = items.replace("\"name\": \"Daisy\", \"sortableName\": \"Daisy\", \"order\": 1, \"updated\": 1355000100", "\"name\": \"Daisy May\", \"sortableName\": \"Daisy May\", \"order\": 1, \"updated\": 1400000000")
                .replace("\"name\": \"Buttercup\", \"order\": 2, \"updated\": 1355000100, \"deleted\": 0", "\"name\": \"Buttercup\", \"order\": 2, \"updated\": 1400000000, \"deleted\": 1")
                .replace("\"name\": \"Clover\", \"order\": 1, \"updated\": 1355000100, \"deleted\": 0,\n   \"categories\": [{\"_id\": \"cat-calves\"}]", "\"name\": \"Clover\", \"order\": 1, \"updated\": 1400000000, \"deleted\": 0,\n   \"categories\": [{\"_id\": \"cat-events\"}]")
                .replace("\"name\": \"Grand Parade\"", "\"name\": \"Unchanged Parade\"");
        Files.write(new File(content, "items.json").toPath(), items.getBytes());

        newProcess();
        sync();
        // The sync right after the first leaves Daisy unchanged; per the message, the last load is
        // under ten minutes old.
        assertEquals("the last load is under 10 minutes old", "Daisy", Item.getItemByID("item-daisy", app).getName());

        // Back-dates both last-load times. If the next request's since is 1355000100, the server's
        // strict comparison returns the three edited items (1400000000 > 1355000100). Grand Parade
        // is left out because 1355000100 is not greater, so its rename never arrives.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("app.config.loaded", "1355000100").putString("app.data.loaded", "1355000100").commit();
        newProcess();
        sync();
        assertEquals("Daisy May", Item.getItemByID("item-daisy", app).getName());
        assertNull(Item.getItemByID("item-buttercup", app));
        // Buttercup is deleted and Clover has moved, leaving only Daisy May.
        assertEquals("[Daisy May]", names(Category.getCategoryByID("cat-cows", app).getItems()).toString());
        assertEquals("[Clover, Moo Festival, Grand Parade]", names(Category.getCategoryByID("cat-events", app).getItems()).toString());
    }
}
