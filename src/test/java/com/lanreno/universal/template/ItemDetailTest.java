/*
 * Opens ItemDetailActivity by server id and checks the screen's texts in order, the feature image
 * and HTML views, and what the field rows open. It also checks the location map and the bookmark
 * button. row finds a field row from the text it shows and returns that text view's parent, which
 * is the view clicked. Bookmark state is checked in the bookmarks preferences and in the list rows
 * of block 1.
 */
package com.lanreno.universal.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.maps.MapView;
import com.lanreno.universal.template.activities.detail.ItemDetailActivity;
import com.lanreno.universal.template.views.ItemRow;
import com.lanreno.universal.template.views.UTButton;

import java.util.List;

import org.junit.Test;

public class ItemDetailTest extends SyncedTest {

    private ItemDetailActivity detail(String serverId) {
        return open(ItemDetailActivity.class, new Intent(app, ItemDetailActivity.class).putExtra("server_id", serverId));
    }

    private static View row(Activity screen, String label) {
        return (View) withText(screen.getWindow().getDecorView(), label).getParent();
    }

    @Test
    public void detailShowsBylineNameSubheadingImageHtmlAndEachOtherField() {
        ItemDetailActivity screen = detail("item-daisy");
        // Byline, name, subheading and sponsor come first. Each extra field follows as a label
        // then its value, and the bookmark button's label comes last.
        assertEquals("[By Ann Painter, Daisy, Painted in sky blue, Sponsored by the Dairy Co-op, Location, Market Square, Artist Page, "
                + "http://painter.example/daisy, Email the Artist, ann@painter.example, Material, Fibreglass, Add to my herd]",
                texts(screen.findViewById(android.R.id.content)).toString());
        assertNotNull("the feature image", ((ImageView) screen.findViewById(4)).getDrawable());
        // Ids 3 and 4 are the subheading and the feature image, as the assertion messages use
        // them.
        assertTrue("the feature image starts below the subheading", screen.findViewById(4).getTop() >= screen.findViewById(3).getBottom());

        List<WebView> html = views(screen.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(html.get(0)).getLastLoadDataWithBaseURL().data.contains("<p>Daisy greets visitors at the market.</p>"));
        assertTrue("YouTube embeds become links", shadowOf(html.get(1)).getLastLoadDataWithBaseURL().data.contains(
                "<a href=\"http://www.youtube.com/watch?v=abc123\"><img src=\"http://i.ytimg.com/vi/abc123/0.jpg\" /><br/> Tap to view the video.</a>"));

        // A location value opens the related item. A website goes to a chooser as ACTION_VIEW, and
        // an email address goes to a chooser as ACTION_SENDTO with a mailto: address.
        row(screen, "Market Square").performClick();
        assertEquals("item-square", nextStarted().getStringExtra("server_id"));
        row(screen, "http://painter.example/daisy").performClick();
        Intent web = nextChosen();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://painter.example/daisy", web.getDataString());
        row(screen, "ann@painter.example").performClick();
        Intent mail = nextChosen();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ann@painter.example", mail.getDataString());
    }

    @Test
    public void locationOpensAsAMapCentredOnIt() {
        ItemDetailActivity screen = detail("item-square");
        assertEquals("Market Square", screen.getTitle());
        MapView map = views(screen.getWindow().getDecorView(), MapView.class).get(0);
        // A location item is centred on its own single marker, and each span is then 1500
        // microdegrees.
        assertEquals("[[map centred on 42360100,-71058900], [marker at 42360100,-71058900] Market Square - 1 Market Square]", texts(map).toString());
        assertEquals(1500, map.getLatitudeSpan());
        assertEquals(1500, map.getLongitudeSpan());
    }

    /** The button's words are not drawn in the colour its background is filled with. */
    private static void assertTextReadable(UTButton button) {
        // Layer 1 of the background's current state is the fill. It is checked before and after
        // bookmarking, since both states must keep the text colour different from the fill colour.
        Drawable fill = ((LayerDrawable) button.getBackground().getCurrent()).getDrawable(1);
        assertNotEquals(((ShapeDrawable) fill).getPaint().getColor(), button.getCurrentTextColor());
    }

    @Test
    public void bookmarkButtonTogglesTheBookmarkAndListRowsShowTheBadge() {
        UTButton button = views(detail("item-daisy").getWindow().getDecorView(), UTButton.class).get(0);
        assertTextReadable(button);
        button.performClick();
        // After the click the label changes and the bookmarks preference under the item's server
        // id becomes true.
        assertEquals("In my herd", button.getText().toString());
        assertTextReadable(button);
        assertTrue(app.getSharedPreferences("bookmarks", Context.MODE_PRIVATE).getBoolean("item-daisy", false));

        // Block 1's first rows are Daisy and Buttercup. Only the bookmarked Daisy has a view with
        // id 5, drawn from R.drawable.bookmarked.
        ListView list = views(openBlock(block(1)).getWindow().getDecorView(), ListView.class).get(0);
        ItemRow daisy = (ItemRow) list.getChildAt(0), buttercup = (ItemRow) list.getChildAt(1);
        assertEquals(R.drawable.bookmarked, shadowOf(((ImageView) daisy.findViewById(5)).getDrawable()).getCreatedFromResId());
        assertEquals(null, buttercup.findViewById(5));

        // A second click removes the bookmark. The read below defaults to true, so passing shows
        // false was written rather than the key being absent.
        button.performClick();
        assertEquals("Add to my herd", button.getText().toString());
        assertFalse(app.getSharedPreferences("bookmarks", Context.MODE_PRIVATE).getBoolean("item-daisy", true));
        // item-dairy has no bookmark text of its own or from its categories, so its screen has no
        // Button at all.
        assertTrue("an item with no bookmark text anywhere has no button", views(detail("item-dairy").getWindow().getDecorView(), Button.class).isEmpty());
    }
}
