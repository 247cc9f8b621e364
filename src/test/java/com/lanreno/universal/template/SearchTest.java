/*
 * Checks search over the sample content, which SyncedTest syncs before each test. A typed query
 * lists the matching items, and a tapped row starts that item's screen. A chosen suggestion starts
 * the item directly, and an empty query lists all eight items. The action bar's search icon
 * reaches onSearchRequested.
 */
package com.lanreno.universal.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanreno.universal.template.activities.HomescreenActivity;
import com.lanreno.universal.template.activities.SearchableActivity;

import java.util.List;

import org.junit.Test;

public class SearchTest extends SyncedTest {

    private ListView search(String query) {
        // ACTION_SEARCH with the text under SearchManager.QUERY is the form in which Android hands
        // a typed query to a searchable activity.
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(app, SearchableActivity.class).putExtra(SearchManager.QUERY, query);
        return open(SearchableActivity.class, intent).getListView();
    }

    @Test
    public void searchListsItemsWhoseNameOrAnyFieldMatchesAndOpensOne() {
        ListView results = search("market");
        // Daisy matches only through a field other than her name, and Market Square matches
        // through both name and address, yet it must appear only once.
        assertEquals("Daisy by her summary, the square by its name and address, once", "[Daisy, Market Square]", texts(results).toString());
        // Taps the second row, Market Square, at position 1 with id 1.
        results.performItemClick(results.getChildAt(1), 1, 1);
        assertEquals("item-square", nextStarted().getStringExtra("server_id"));
    }

    @Test
    public void aChosenSuggestionOpensItsItem() {
        // A suggestion arrives as ACTION_VIEW whose data URI is the item's server id.
        open(SearchableActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("item-square")).setClass(app, SearchableActivity.class));
        assertEquals("item-square", nextStarted().getStringExtra("server_id"));
    }

    @Test
    public void emptySearchListsEveryItem() {
        assertEquals(8, search("").getAdapter().getCount());
    }

    /** Records what the action bar's Search asks for; the search dialog itself is the system's. */
    public static class SearchWatcher extends HomescreenActivity {
        /**
         * Set in place of opening the system dialog; returning true reports the search as started.
         */
        boolean searched;

        @Override
        public boolean onSearchRequested() {
            searched = true;
            return true;
        }
    }

    @Test
    public void actionBarSearchAsksForTheSearch() throws Exception {
        writeConfig("{\"style\": \"blocks\", \"blocks\": []}");
        SearchWatcher screen = open(SearchWatcher.class, new Intent());
        List<ImageView> actions = views(screen.getWindow().getDecorView(), ImageView.class);
        // The test expects the search icon to be the last ImageView in the window, and checks its
        // drawable before clicking it.
        ImageView search = actions.get(actions.size() - 1);
        assertEquals(R.drawable.nav_search, shadowOf(search.getDrawable()).getCreatedFromResId());
        search.performClick();
        assertTrue(screen.searched);
    }
}
