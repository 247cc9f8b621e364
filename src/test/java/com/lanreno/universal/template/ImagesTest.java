/*
 * Exercises Synchronizer's image fetch. A first request downloads and calls back later, and a
 * repeat answers at once from the cache. A failed download calls back with null, and two
 * overlapping requests for one URL both get the image. fetch gathers every Drawable passed to the
 * callback in a list, so a test can see whether the callback has run yet and with what. Each
 * download's broadcast receiver must be gone once it has called back.
 */
package com.lanreno.universal.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lanreno.universal.template.data.Synchronizer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ImagesTest extends AppTest {
    private static final String DAISY = "http://cowparade.e.contenthost.example/images/daisy.png";

    private List<Drawable> fetch(String url) {
        final List<Drawable> given = new ArrayList<Drawable>();
        Synchronizer.getSynchronizer(app).doFetch(url, app, new Synchronizer.Fetcher() {
            public void exec(Drawable d) {
                given.add(d);
            }
        });
        return given;
    }

    @Test
    public void fetchDownloadsAndCallsBackThenAnswersAtOnceFromTheCache() {
        List<Drawable> first = fetch(DAISY);
        assertTrue("not before the download is announced", first.isEmpty());
        idle();
        assertEquals(120, first.get(0).getIntrinsicWidth());
        // The receiver listens for the action app.data.download- plus the URL, and none may remain
        // registered after the callback.
        assertFalse("its receiver let go", shadowOf(app).hasReceiverForIntent(new Intent("app.data.download-" + DAISY)));

        List<Drawable> again = fetch(DAISY);
        assertNotNull("answered at once", again.get(0));

        List<Drawable> missing = fetch("http://cowparade.e.contenthost.example/images/missing.png");
        idle();
        assertNull("a failed download still calls back", missing.get(0));

        final List<Runnable> downloads = new ArrayList<Runnable>();
        // Holding the AsyncTask work in a list queues both fetches before either download runs, so
        // the second request meets an unfinished first one.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        String shared = "http://cowparade.e.contenthost.example/images/block-cows.png";
        List<Drawable> one = fetch(shared);
        List<Drawable> other = fetch(shared);
        for (Runnable download : downloads) {
            download.run();
        }
        idle();
        assertNotNull("two fetches of one image both get it", one.get(0));
        assertNotNull(other.get(0));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("app.data.download-" + shared)));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void denseScreensGetTheDoubleSizeImage() throws Exception {
        fetch(DAISY);
        idle();
        assertTrue(app.getFileStreamPath(URLEncoder.encode("http://cowparade.e.contenthost.example/images/daisy@2x.png", "UTF-8")).exists());
        assertEquals("the 2x image", 240, ((BitmapDrawable) fetch(DAISY).get(0)).getBitmap().getWidth());
    }
}
