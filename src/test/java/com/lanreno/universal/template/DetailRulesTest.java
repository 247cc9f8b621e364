/*
 * Checks two rules of ItemDetailActivity: the heading above an item's name, and the HTML that
 * loadHTMLIntoWebView hands to a WebView. The heading comes from the item's event and byline
 * fields. The default time zone is set to UTC before each test and restored after it, so the fixed
 * timestamps format to the same clock times on any machine. heading stores a fresh item, opens its
 * detail and returns the first text on the screen.
 */
package com.lanreno.universal.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.lanreno.universal.template.activities.detail.ItemDetailActivity;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DetailRulesTest extends AppTest {
    /**
     * Holds the default zone that utc saves and restoreZone puts back, so later tests keep the
     * machine's zone.
     */
    private TimeZone zone;
    /**
     * Gives each heading call its own id, event-1, event-2 and so on, so stored items never
     * overwrite each other.
     */
    private int events;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The heading above an item's name. */
    private String heading(String... fields) {
        String id = "event-" + ++events;
        store(id, "Event", 1, null, null, fields);
        ItemDetailActivity screen = open(ItemDetailActivity.class, new Intent(app, ItemDetailActivity.class).putExtra("server_id", id));
        return texts(screen.findViewById(android.R.id.content)).get(0);
    }

    /**
     * Unix seconds read in UTC. 1330947000 - 1330938000 = 9000, which is 2.5 hours from 9:00 to
     * 11:30. 14400 seconds, four hours, lead to 1 PM. 108000 seconds, 30 hours, lead to 3 PM the
     * next day.
     */
    private static final String MAR_05_9AM = "1330938000", MAR_05_1130AM = "1330947000", MAR_05_1PM = "1330952400", MAR_06_3PM = "1331046000";

    @Test
    public void eventsHeadWithTheirDateRangeAndOthersWithTheirByline() {
        // A range on one day repeats only the times, and keeps one AM when both ends are before
        // noon. Crossing noon shows both AM and PM, crossing days repeats the date, and with no
        // end date the start stands alone.
        assertEquals("Mar 05, 2012 9:00 - 11:30 AM", heading("Is Event", "text", "on", "Start Date", "datetime", MAR_05_9AM, "End Date", "datetime", MAR_05_1130AM));
        assertEquals("Mar 05, 2012 9:00 AM - 1:00 PM", heading("Is Event", "text", "on", "Start Date", "datetime", MAR_05_9AM, "End Date", "datetime", MAR_05_1PM));
        assertEquals("Mar 05, 2012 9:00 AM - Mar 06, 2012 3:00 PM", heading("Is Event", "text", "on", "Start Date", "datetime", MAR_05_9AM, "End Date", "datetime", MAR_06_3PM));
        assertEquals("Mar 05, 2012 9:00 AM", heading("Is Event", "text", "on", "Start Date", "datetime", MAR_05_9AM));
        // A notable event is headed by its byline instead of its date.
        assertEquals("a notable event shows its byline", "By the herd", heading("Is Event", "text", "on", "Notable", "text", "on", "Start Date", "datetime", MAR_05_9AM, "Byline", "text", "By the herd"));
        assertEquals("no byline, no heading: the name comes first", "Event", heading("Is Event", "text", "off", "Start Date", "datetime", MAR_05_9AM));
    }

    private static String page(String html) {
        WebView web = new WebView(org.robolectric.RuntimeEnvironment.getApplication());
        ItemDetailActivity.loadHTMLIntoWebView(html, web);
        // Reads back the HTML the WebView shadow recorded from loadDataWithBaseURL, which is the
        // rewritten page.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void youTubeEmbedsBecomeThumbnailLinksInsideThePage() {
        String link = "<a href=\"http://www.youtube.com/watch?v=%s\"><img src=\"http://i.ytimg.com/vi/%s/0.jpg\" /><br/> Tap to view the video.</a>";
        // The embed, object and iframe forms each become a watch link with a thumbnail for their
        // video id, and the markup around them stays in place. A tag split over two lines is not
        // rewritten.
        assertTrue(page("<embed src=\"http://www.youtube.com/v/e1\" type=\"x\"></embed>").contains(String.format(link, "e1", "e1")));
        assertTrue(page("<object data=\"http://www.youtube.com/v/o2\"><param name=\"m\"/></object>").contains(String.format(link, "o2", "o2")));
        assertTrue(page("<p>a</p><iframe src=\"http://www.youtube.com/embed/i3\"></iframe><p>b</p>").contains("<p>a</p>" + String.format(link, "i3", "i3") + "<p>b</p>"));
        assertTrue("a tag over several lines stays", page("<iframe src=\"http://www.youtube.com/embed/i4\">\n</iframe>").contains("<iframe"));

        // A stored fontSize of 2 shows up as the font-size-2 class on the body, next to phone and
        // light.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("fontSize", 2).commit();
        assertTrue(page("<p>x</p>").contains("<body class='phone light font-size-2'><p>x</p></body>"));
    }
}
