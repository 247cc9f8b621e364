/*
 * Checks the tab-style action bar on a block screen. The test opens the parent screen and runs the
 * services it started, then opens the screen that came next, the Cows block. It checks that the
 * first three action items show their images and that only the open block has the highlight
 * background. Tapping the open block starts nothing, tapping the first tab starts a map screen
 * titled "Map", and pressing home finishes the screen.
 */
package com.lanreno.universal.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ImageView;

import com.lanreno.universal.template.activities.MapListActivity;
import com.lanreno.universal.template.activities.ParentActivity;

import org.junit.Test;

public class ActionBarTest extends AppTest {

    @Test
    public void tabsStyleShowsEachBlockAsAnImageTabThatOpensItAndHomeCloses() throws Exception {
        // Opening the parent screen starts services and, once they have run, the first block's
        // screen; runServices supplies the services' part.
        open(ParentActivity.class, new Intent(app, ParentActivity.class));
        runServices();
        MapListActivity cows = open(MapListActivity.class, nextStarted());

        // Takes the first visible ActionMenuView in the window; its children are the action items
        // in order.
        ViewGroup actions = views(cows.getWindow().getDecorView(), ActionMenuView.class).get(0);
        assertEquals("Map, Cows, Events and Search", 4, actions.getChildCount());
        // Only the first three items are checked for an image and a background; the fourth, per
        // the assertion message, is Search.
        for (int i = 0; i < 3; i++) {
            ImageView tab = (ImageView) actions.getChildAt(i);
            assertNotNull("its image arrived", tab.getDrawable());
            if (i == 1) {
                // The background must be a ColorDrawable of exactly this value; any other drawable
                // type fails the cast.
                assertEquals("the open block is highlighted", 0xFF3949AB, ((ColorDrawable) tab.getBackground()).getColor());
            } else {
                assertNull(tab.getBackground());
            }
        }

        actions.getChildAt(1).performClick();
        // nextStarted returns null when no activity was started after the previous call.
        assertNull("the open block does not open again", nextStarted());
        actions.getChildAt(0).performClick();
        Intent map = nextStarted();
        assertEquals("Map", map.getStringExtra("title"));
        assertTrue(map.getBooleanExtra("do_map", false));

        // Sends the home item as if it were chosen from the menu; the screen should then be
        // finishing.
        shadowOf(cows).clickMenuItem(android.R.id.home);
        assertTrue(cows.isFinishing());
    }
}
