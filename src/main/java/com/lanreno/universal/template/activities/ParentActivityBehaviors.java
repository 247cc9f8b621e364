/*
 * Static hooks and shared navigation state for the app's activity base classes, which call them
 * from their menu and lifecycle methods. onResume records the activity and tab last shown in
 * lastLoadedTab and lastLoadedActivity. onCreateOptionsMenu reads those fields together with
 * ParentActivity.appConfig to build one action-bar button per configured block plus a search
 * button, and highlights the current tab. Tapping a tab button goes through launchBlock, which
 * opens MapListActivity for that block. The startActivity, onCreate, onStop, onDestroy and
 * onMenuItemSelected hooks have empty bodies.
 */
package com.lanreno.universal.template.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanreno.universal.template.data.Synchronizer;
import com.lanreno.universal.template.data.objects.Block;

public class ParentActivityBehaviors
{
    /**
     * Title of the tab last opened. It is set by onResume for MapListActivity and by
     * ParentActivity before its first launch.
     */
    public static String lastLoadedTab = null;
    /**
     * Fully qualified class name of the activity most recently resumed.
     */
    public static String lastLoadedActivity = null;

    public static void startActivity(Intent i)
    {
    }

    public static void onCreate(final Activity activity, ActionBar ab)
    {
    }

    public static void onResume(final Activity activity, ActionBar ab)
    {
        lastLoadedActivity = activity.getClass().getName();
        // Only for MapListActivity screens is the title kept as the tab key, which is matched
        // against block titles.
        if (activity.getClass().getName().equals(MapListActivity.class.getName()))
        {
            // a child of tabs, check title.
            lastLoadedTab = (String) activity.getTitle();
        }

        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // For this one package the home icon stays visible but is neither clickable nor shown as
        // up.
        if (activity.getPackageName().equals("com.example.tabapp"))
        {
            // show the icon but disable clicking it for this package
            ab.setHomeButtonEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
        }
    }

    public static void onStop(Activity activity, ActionBar ab)
    {
    }

    public static void onDestroy(Activity activity, ActionBar ab)
    {
    }

    public static void onCreateOptionsMenu(Menu menu, Activity activity, ActionBar ab)
    {
        // if this is a tabs-based config, show the tabs.
        if (ParentActivity.appConfig != null && "tabs".equals(ParentActivity.appConfig.style))
        {
            // Blocks are added in array order, so the tab buttons follow the configured order.
            for (final Block block : ParentActivity.appConfig.blocks)
            {
                MenuItem item = menu.add(block.title);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                Resources r = activity.getResources();
                final ImageView iv = new ImageView(activity);

                // The image is only applied inside the callback; until it runs, the button has no
                // image.
                Synchronizer.getSynchronizer(activity).doFetch(block.image_portrait, activity, new Synchronizer.Fetcher()
                {
                    @Override
                    public void exec(Drawable d)
                    {
                        if (d != null)
                        {
                            iv.setImageDrawable(d);
                            float abHeight = ab.getHeight();
                            // The threshold is 50 dp converted to pixels. At density 2, a 192 px
                            // bar exceeds 100 and is treated as 96, while an 80 px bar is used as
                            // is.
                            if (abHeight > ((int) (50 * activity.getResources().getDisplayMetrics().density)))
                            {
                                // assume this is a short actionbar (where it's the same size as the action
                                // button)
                                abHeight /= 2.0;
                            }
                            if (d.getIntrinsicHeight() < abHeight)
                            {
                                // Centres a short image vertically: with a 96 px bar and a 60 px
                                // drawable, (96 - 60) / 2 = 18 px goes above and below. Drawables
                                // as tall as the bar or taller get no padding.
                                int diff = (int) ((abHeight - d.getIntrinsicHeight()) / 2.0);
                                iv.setPadding(0, diff, 0, diff);
                            }
                        }
                    }
                });

                if (block.title.equals(lastLoadedTab))
                {
                    int highlightColor = r.getIdentifier("ParentActivity_tab_highlight", "color",
                            activity.getPackageName());
                    // getIdentifier returns 0 when the colour is not defined, so the highlight is
                    // optional for each app.
                    if (highlightColor > 0)
                    {
                        highlightColor = r.getColor(highlightColor);
                        iv.setBackgroundColor(highlightColor);
                    }
                }

                iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Log.e("PAB",
                                "Loading " + block.title + " except maybe it equals " + lastLoadedTab + " or maybe "
                                        + lastLoadedActivity + " == " + MapListActivity.class.getName());

                        // The block is launched unless it is already the current tab and the last
                        // resumed activity was MapListActivity.
                        if (!block.title.equals(lastLoadedTab)
                                || !(lastLoadedActivity == MapListActivity.class.getName()))
                        {
                            launchBlock(block, activity);
                        }
                    }
                });

                item.setActionView(iv);

            }
        }

        // add search last
        MenuItem search = menu.add("Search");
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        Resources r = activity.getResources();
        final ImageView iv = new ImageView(activity);
        iv.setImageDrawable(r.getDrawable(r.getIdentifier("nav_search", "drawable", activity.getPackageName())));
        // 10 dp of padding in pixels on every side, for example 15 px at density 1.5.
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        iv.setPadding(padding, padding, padding, padding);

        int searchColor = r.getIdentifier("ParentActivity_search", "color", activity.getPackageName());
        if (searchColor > 0)
        {
            searchColor = r.getColor(searchColor);
            iv.setBackgroundColor(searchColor);
        }
        search.setActionView(iv);
        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Hands off to the platform search flow of the current activity.
                activity.onSearchRequested();
            }
        });
    }

    public static boolean onOptionsItemSelected(MenuItem item, Activity activity, ActionBar ab)
    {
        switch (item.getItemId())
        {
        // The home button closes the current screen rather than navigating to a parent; returning
        // true stops further handling.
        case android.R.id.home:
            activity.finish();
            return true;
        default:
            // Returning false lets the calling activity fall back to its superclass handler.
            return false;
        }
    }

    public static void onMenuItemSelected(int featureId, MenuItem item)
    {
    }

    public static void launchBlock(Block block, Activity activity)
    {
        // The block's title, categories and ad fields travel as extras for MapListActivity.
        Intent i = new Intent(activity, MapListActivity.class);
        i.putExtra("title", block.title);
        i.putExtra("categories", block.categories);
        i.putExtra("ad", block.ad);
        i.putExtra("ad_item", block.ad_item);
        i.putExtra("ad_url", block.ad_url);

        // block.list_style must be non-null here. do_map is set only for "map"; for any other
        // style the extra is absent.
        if (block.list_style.equals("map"))
        {
            i.putExtra("do_map", true);
        }

        activity.startActivity(i);
    }
}
