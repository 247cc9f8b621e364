/*
 * Opens blocks on MapListActivity, flips them to their map, and checks the centring, span, markers
 * and balloon. flipItem finds the flip action by the class name of its view. flipToMap clicks that
 * action, waits with idle and expects the ViewFlipper's child 1, a MapView, to be showing. texts
 * then renders the map's centre and each marker as strings.
 */
package com.lanreno.universal.template;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.lanreno.universal.template.activities.MapListActivity;
import com.lanreno.universal.template.data.objects.Block;

import java.util.List;

import org.junit.Test;

public class BlockMapTest extends SyncedTest {

    /** The Map/List item: the first action item with an icon rather than a view of the app's. */
    private static TextView flipItem(MapListActivity screen) {
        // Matches on the class-name suffix and returns the first such view found in the tree.
        for (TextView view : views(screen.getWindow().getDecorView(), TextView.class)) {
            if (view.getClass().getName().endsWith("ActionMenuItemView")) {
                return view;
            }
        }
        throw new AssertionError("no Map/List item");
    }

    private static MapView flipToMap(MapListActivity screen) {
        flipItem(screen).performClick();
        idle();
        ViewFlipper flipper = views(screen.getWindow().getDecorView(), ViewFlipper.class).get(0);
        // Child 1 is the map; child 0 is the list.
        assertEquals(1, flipper.getDisplayedChild());
        return (MapView) flipper.getCurrentView();
    }

    @Test
    public void mapItemFlipsToMarkersCentredOnThemAndABalloonOpensTheItem() {
        MapListActivity screen = openBlock(block(0));
        MapView map = flipToMap(screen);
        // The centre is the midpoint of the two markers in GeoPoint microdegrees: (42360100 +
        // 42370100) / 2 = 42365100 and (-71058900 + -71048900) / 2 = -71053900. Each span of 10000
        // is the distance between the markers.
        assertEquals("[[map centred on 42365100,-71053900], [marker at 42360100,-71058900] Market Square - 1 Market Square, "
                + "[marker at 42370100,-71048900] Riverside Park - River Road]", texts(map).toString());
        assertEquals(10000, map.getLatitudeSpan());
        assertEquals(10000, map.getLongitudeSpan());

        ItemizedOverlay<?> markers = (ItemizedOverlay<?>) map.getOverlays().get(0);
        // A tap on Riverside Park's point adds a balloon as the map's last child, and clicking the
        // balloon opens that item.
        markers.onTap(new GeoPoint(42370100, -71048900), map);
        View balloon = map.getChildAt(map.getChildCount() - 1);
        assertEquals("[Riverside Park, River Road]", texts(balloon).toString());
        balloon.performClick();
        assertEquals("item-park", nextStarted().getStringExtra("server_id"));

        // The same action flips back to the list, child 0.
        flipItem(screen).performClick();
        assertEquals(0, ((ViewFlipper) map.getParent()).getDisplayedChild());
    }

    @Test
    public void itemsAlsoStandAtTheLocationsTheyRelateTo() {
        // Items of the cows category get a marker at each location they relate to, so Clover
        // appears at both points. These markers have no subtitle, rendered as null.
        Block herd = new Block();
        herd.title = "Herd map";
        herd.list_style = "map";
        herd.categories = new String[] { "cat-cows" };
        MapView map = flipToMap(openBlock(herd));
        List<String> shown = texts(map);
        assertEquals("[[map centred on 42365100,-71053900], [marker at 42360100,-71058900] Clover - null, "
                + "[marker at 42370100,-71048900] Clover - null, [marker at 42360100,-71058900] Daisy - null]", shown.toString());
    }

    @Test
    public void categoriesNotYetStoredShowAnEmptyMap() {
        // Covers both one unknown category and two, and expects a map with no markers centred on
        // 0,0.
        for (String[] ids : new String[][] { { "cat-unknown" }, { "cat-unknown", "cat-other" } }) {
            Block block = new Block();
            block.list_style = "map";
            block.categories = ids;
            assertEquals("[[map centred on 0,0]]", texts(flipToMap(openBlock(block))).toString());
        }
    }
}
