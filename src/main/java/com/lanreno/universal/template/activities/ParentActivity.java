/*
 * Launcher activity and shared base for the app's screens. When the running instance is exactly
 * ParentActivity, it shows a launch image with the action bar hidden, reads the app configuration
 * from Synchronizer, and replaces itself with the screen the configured style selects. The static
 * appConfig is cleared in onCreate and filled by setupApp. setupApp runs on each resume and again
 * whenever the "app.config.loaded" broadcast arrives, so a configuration that is not ready yet is
 * picked up later. Menu and lifecycle events are also passed to the static hooks in
 * ParentActivityBehaviors, which read appConfig to build the tab buttons.
 */
package com.lanreno.universal.template.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanreno.universal.template.R;
import com.lanreno.universal.template.data.DBHelper;
import com.lanreno.universal.template.data.Synchronizer;
import com.lanreno.universal.template.data.SynchronizerService;
import com.lanreno.universal.template.data.objects.AppConfig;
import com.lanreno.universal.template.data.objects.Block;
import com.lanreno.universal.template.models.Category;
import com.lanreno.universal.template.models.CategoryDao;
import com.lanreno.universal.template.models.Item;
import com.nullwire.trace.ExceptionHandler;

import de.greenrobot.dao.query.Query;

import java.util.List;

public class ParentActivity extends SherlockActivity
{
    /**
     * Shared by every instance and read by ParentActivityBehaviors.onCreateOptionsMenu. Null means
     * no configuration has been applied yet, and setupApp only acts while it is null.
     */
    static AppConfig appConfig = null;

    IntentFilter configFilter;
    IntentFilter dataFilter;

    /**
     * Reruns setupApp when the configuration arrives. It is registered in onResume and
     * unregistered in onPause, and only for the exact launcher class.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setupApp();
        }

    };


    /**
     * Looks up categories by one fixed server id and logs the name of every item under each match.
     * Its only output is the log.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Start testing database
            CategoryDao categories = DBHelper.getCategoryDao(ParentActivity.this);

            Query<Category> query = categories.queryBuilder().where(CategoryDao.Properties.Server_id.eq("502c2a391330740200000077")).build();

            List<Category> foundCategories = query.list();

            for (Category cat : foundCategories)
            {
                for (Item item : cat.getItems())
                {
                    Log.e("ParentActivity", "---- Item: " + item.getName());
                }
            }
            // End testing database

        }

    };

    // ---------------------------------
    // Menu Delegates
    // ---------------------------------

    @Override
    public void startActivity(Intent i)
    {
        ParentActivityBehaviors.startActivity(i);
        // The shared hook runs before the activity is actually started.
        super.startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        ParentActivityBehaviors.onCreateOptionsMenu(menu, this, this.getSupportActionBar());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Short-circuit: the superclass only sees the item when the shared handler returns false,
        // which it does for everything except the home button.
        return ParentActivityBehaviors.onOptionsItemSelected(item, this, this.getSupportActionBar())
                || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        ParentActivityBehaviors.onMenuItemSelected(featureId, item);
        return super.onMenuItemSelected(featureId, item);
    }

    // ---------------------------------
    // Android Lifecycle Delegates
    // ---------------------------------

    private void setupApp()
    {
        // Once a configuration has been applied, later resumes and broadcasts leave the current
        // screen alone until onCreate clears it again.
        if (appConfig == null)
        {
            appConfig = Synchronizer.getSynchronizer(this).getAppConfig();
            // A null config leaves the launch screen up, and the configReceiver broadcast will
            // call this method again.
            if (appConfig != null)
            {
                // pick the next activity based on the configured app style.
                if ("tabs".equals(appConfig.style))
                {
                    // pick which block to load based on config
                    Block b = null;
                    // With two or more blocks the second one opens first, so three blocks open
                    // blocks[1]; with one block that block opens. With no blocks nothing is
                    // launched and the launcher stays open.
                    if (appConfig.blocks.length > 1)
                        b = appConfig.blocks[1];
                    else if (appConfig.blocks.length > 0)
                        b = appConfig.blocks[0];

                    if (b != null)
                    {
                        // Recorded before launching so the tab menu highlights this block and a
                        // tap on it does not relaunch it.
                        ParentActivityBehaviors.lastLoadedTab = b.title;
                        ParentActivityBehaviors.launchBlock(b, this);
                        // Finishing removes the launcher from the back stack, so back from the
                        // next screen does not return to the loading image.
                        this.finish();
                    }
                }
                else if ("homescreen".equals(appConfig.style))
                {
                    Intent i = new Intent(this, HomescreenAppIconActivity.class);
                    this.startActivity(i);                   
                    this.finish();
                }
                else if ("blocks".equals(appConfig.style))
                {
                    Intent i = new Intent(this, HomescreenActivity.class);
                    this.startActivity(i);
                    this.finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ExceptionHandler.register(this, "http://crash.example/");

        // Exact class test: subclasses skip the launch layout, the action-bar hiding and the
        // config receiver.
        if (this.getClass().equals(ParentActivity.class))
        {
            // set view to the launcher loading screen contentview
            setContentView(R.layout.root_launch);

            // grab the view that was defined above and assign its background,
            // so the user sees it while we pick a next activity.
            View v = findViewById(R.id.Root_Launch_View);
            if (v != null)
                v.setBackgroundResource(this.getResources().getIdentifier("launch", "drawable", getPackageName()));
        }
        // Every screen using this base is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ParentActivityBehaviors.onCreate(this, this.getSupportActionBar());
        // Cleared after the hooks run so each newly created instance reads the configuration again
        // in setupApp.
        appConfig = null;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        ActionBar ab = this.getSupportActionBar();
        // Shown first so subclasses get a visible bar; only the launcher itself hides it again.
        ab.show();

        if (this.getClass().equals(ParentActivity.class))
            ab.hide();

		// Requested on every start, for subclasses too, so synchronization is started whichever
		// screen is shown.
		startService(new Intent(getBaseContext(), SynchronizerService.class));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        ActionBar ab = this.getSupportActionBar();
        ab.show();

        if (this.getClass().equals(ParentActivity.class))
        {
            ab.hide();
            configFilter = new IntentFilter();
            configFilter.addAction("app.config.loaded");
            // Registered before setupApp runs so a broadcast arriving meanwhile still reaches the
            // receiver. It is paired with the unregister in onPause under the same class test.
            this.registerReceiver(configReceiver, configFilter);
            setupApp();
        }

        // at the end, delegate some stuff to the behaviors.
        ParentActivityBehaviors.onResume(this, this.getSupportActionBar());
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (this.getClass().equals(ParentActivity.class))
        {
            // Must match the registration in onResume, because unregistering a receiver that was
            // never registered throws; both use the same class test.
            unregisterReceiver(configReceiver);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        ParentActivityBehaviors.onStop(this, this.getSupportActionBar());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ParentActivityBehaviors.onDestroy(this, this.getSupportActionBar());
    }
}
