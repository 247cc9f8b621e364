/*
 * Drives the block list screen, MapListActivity, and checks its tabs, rows and ad image, and what
 * each one opens. The static helpers are shared by the tests. rows reads every adapter row into a
 * string, with headings written as "# " plus their text. tap clicks a row through a view the
 * adapter builds. ad reaches the ad image as the list parent's child at index 1. Each test builds
 * a screen with openBlock, switches tabs, then calls idle before reading rows. One test drives
 * ItemListAdapter directly to lay out a reused row.
 */
package com.lanreno.universal.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.lanreno.universal.template.activities.MapListActivity;
import com.lanreno.universal.template.activities.detail.ItemDetailActivity;
import com.lanreno.universal.template.data.objects.Block;
import com.lanreno.universal.template.models.Item;
import com.lanreno.universal.template.views.ItemListAdapter;
import com.lanreno.universal.template.views.ItemRowHeading;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BlockListTest extends SyncedTest {

    /**
     * Turns the whole list into one string so a single toString() checks both content and order.
     * Any row that is not an Item is cast to ItemRowHeading, so any other row type fails the cast.
     * Each row is also checked to be enabled exactly when it is an Item, so heading rows cannot be
     * tapped.
     */
    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            rows.add(row instanceof Item ? ((Item) row).getName() : "# " + ((ItemRowHeading) row).getText());
            assertEquals("only item rows open", row instanceof Item, adapter.isEnabled(i));
        }
        return rows;
    }

    /**
     * Passes a freshly built row view and uses the position as both position and id, so the
     * item-click listener the screen installed runs as it would after a real tap.
     */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The ad sits below the list. */
    static ImageView ad(ListView list) {
        // Reads the ad only by its index 1 in the list's parent, so a layout that reorders those
        // children breaks every ad check.
        return (ImageView) ((ViewGroup) list.getParent()).getChildAt(1);
    }

    @Test
    public void blockListsItemsThenHeadedSubcategoriesInOneTabPerCategory() {
        // block(1) opens with the title Cows and one tab per category, Cows then Events.
        MapListActivity screen = openBlock(block(1));
        assertEquals("Cows", screen.getTitle());
        ActionBar bar = screen.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals("Cows", bar.getTabAt(0).getText());
        assertEquals("Events", bar.getTabAt(1).getText());

        ListView list = views(screen.getWindow().getDecorView(), ListView.class).get(0);
        // The Cows tab lists Daisy and Buttercup, then a Calves heading over its item Clover.
        assertEquals("empty subcategories get no heading", "[Daisy, Buttercup, # Calves, Clover]", rows(list).toString());

        // Row 0, Daisy, starts the item detail keyed by its server id. Row 1, Buttercup, instead
        // sends its website to a chooser.
        tap(list, 0);
        Intent detail = nextStarted();
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("item-daisy", detail.getStringExtra("server_id"));
        tap(list, 1);
        assertEquals("Should Open Website", "http://buttercup.example/", nextChosen().getDataString());

        // Selecting tab 1 swaps the contents of the same ListView. idle lets the switch finish
        // before the rows are read again.
        bar.selectTab(bar.getTabAt(1));
        idle();
        assertEquals("reverse order", "[Grand Parade, Moo Festival]", rows(list).toString());

        // In this block the ad is linked to an item, so a click starts that item's detail instead
        // of a website. Compare the single-category block below, whose ad opens an address.
        ad(list).performClick();
        assertEquals("the ad opens its item", "item-dairy", nextStarted().getStringExtra("server_id"));
    }

    @Test
    public void aCategoryNotYetStoredGetsNoTabAndTheNextTabShowsItsOwnCategory() {
        // The middle of the three category ids is not in the store. It gets no tab, and tab 1 must
        // still show cat-events rather than the category at index 1 of the array.
        Block block = new Block();
        block.list_style = "list";
        block.categories = new String[] { "cat-cows", "cat-unknown", "cat-events" };
        MapListActivity screen = openBlock(block);
        ActionBar bar = screen.getSupportActionBar();
        assertEquals(2, bar.getTabCount());
        bar.selectTab(bar.getTabAt(1));
        idle();
        assertEquals("[Grand Parade, Moo Festival]", rows(views(screen.getWindow().getDecorView(), ListView.class).get(0)).toString());
    }

    @Test
    public void aReusedRowKeepsTheSubheadingBetweenTheImageAndTheDate() {
        ItemListAdapter adapter = new ItemListAdapter();
        // store takes fields as name, type, value triples. Row 0 has only a subheading. Row 1 adds
        // an event flag, a start date and a table image.
        adapter.addItem(store("plain", "Plain", 1, null, null, "Table Subheading", "text", "Below"));
        adapter.addItem(store("full", "Full", 2, null, null, "Table Subheading", "text", "Between", "Is Event", "text", "on",
                "Start Date", "datetime", "1371808800", "Table Image", "url", "http://cowparade.e.contenthost.example/images/daisy-small.png"));
        // Row 0's view is passed as convertView for row 1, so the reused row must add the image
        // and date around the subheading it already holds.
        ViewGroup row = (ViewGroup) adapter.getView(1, adapter.getView(0, null, new ListView(app)), new ListView(app));
        // The width is fixed at 480 pixels and the height is left free, then the row is laid out
        // so getLeft and getRight are real positions. Ids 2 and 1 are the image and date views the
        // assertions name.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        View subheading = withText(row, "Between");
        assertTrue("right of the image", subheading.getLeft() >= row.findViewById(2).getRight());
        assertTrue("left of the date", subheading.getRight() <= row.findViewById(1).getLeft());
    }

    @Test
    public void singleCategoryBlockHasNoTabsAndItsAdOpensItsAddress() {
        // block(2) has one category, so the action bar is not put in tab mode and the list shows
        // only that category's events.
        MapListActivity screen = openBlock(block(2));
        assertFalse(screen.getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS);
        ListView list = views(screen.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals("[Grand Parade, Moo Festival]", rows(list).toString());
        // This ad is linked to an address, so a click goes to a chooser for that website.
        assertTrue("the ad image arrived", ad(list).getDrawable() != null);
        ad(list).performClick();
        assertEquals("http://dairy.example/", nextChosen().getDataString());
    }
}
