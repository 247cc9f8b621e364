/*
 * Runs the app's first start with no network and checks what it moves and imports. An Item is
 * stored with the old bookmark column set before ParentActivity opens. After runServices, the
 * bookmark must sit in the bookmarks preferences under the item's server id and the column must be
 * cleared. The bundled cache must also be marked unzipped, the bundled config's loaded stamp
 * copied into the preferences, and the first screen started titled Cows.
 */
package com.lanreno.universal.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanreno.universal.template.activities.ParentActivity;
import com.lanreno.universal.template.data.DBHelper;
import com.lanreno.universal.template.models.Item;
import com.lanreno.universal.template.models.ItemDao;

import org.junit.BeforeClass;
import org.junit.Test;

public class FirstRunTest extends AppTest {

    /** The first run has no network. */
    @BeforeClass
    public static void noNetwork() {
        stopServing();
    }

    @Test
    public void firstRunMovesBookmarksAndStartsFromTheBundledContent() throws Exception {
        ItemDao items = DBHelper.getItemDao(app);
        // The true argument sets the old bookmark column, and item-old becomes the preference key.
        Item old = new Item(null, null, null, null, null, true, null, false, "Old Cow", null, 1, "item-old", null, null, null);
        items.insert(old);

        open(ParentActivity.class, new Intent(app, ParentActivity.class));
        // runServices lets the work started by opening the activity finish before anything is
        // checked.
        runServices();

        assertTrue(app.getSharedPreferences("bookmarks", Context.MODE_PRIVATE).getBoolean("item-old", false));
        // Reloads the row from the database so the cleared column is actually seen.
        items.refresh(old);
        assertFalse("the old column is cleared", old.getBookmarked());
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("app.unzipped.cache-1", false));
        assertEquals("imported from the bundled preferences", "1355000000", prefs.getString("app.config.loaded", null));
        assertEquals("the bundled config routes", "Cows", nextStarted().getStringExtra("title"));
    }
}
