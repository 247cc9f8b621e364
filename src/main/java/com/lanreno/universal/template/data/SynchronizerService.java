/*
 * An IntentService that prepares local data on each request and then refreshes config and
 * categories from the Synchronizer. onHandleIntent first runs a one-time bookmark migration
 * guarded by a preference flag. Once per app versionCode, it extracts the bundled cache zip asset
 * into the app's data directory. If config has never loaded, it copies the string entries of the
 * first extracted shared-preferences XML into this app's preferences, then broadcasts
 * "app.data.loaded" and "app.config.loaded". Last, for config and data separately, it runs the
 * matching Synchronizer task when none is in progress and the last load is over ten minutes old;
 * otherwise it broadcasts the matching loaded action at once.
 */
package com.lanreno.universal.template.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;

import com.lanreno.universal.template.models.Item;
import com.lanreno.universal.template.models.ItemDao;

import de.greenrobot.dao.query.Query;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SynchronizerService extends IntentService implements Observer {
	/**
	 * Static, so every instance shares it, and it is reassigned by each constructor call.
	 * onHandleIntent reads load timestamps from it and builds its tasks from it.
	 */
	private static Synchronizer synchronizer;
	/**
	 * Reset per onHandleIntent run and then incremented once for each server task started, so it
	 * ends at 0, 1 or 2.
	 */
	private int numberOfRequests;
	
	public SynchronizerService() {
		// IntentService uses this name for its worker thread.
		super("UT Data Synchronizer");
		Log.e("Synchronizer", "Starting!");
		synchronizer = Synchronizer.getSynchronizer(getBaseContext());
	}

	/**
	 * Required by Observer. The body is empty, so registering for UnZipper changes nothing.
	 */
	@Override
	public void update(Observable observable, Object data) {
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// IOException and NameNotFoundException from the setup steps are caught and logged below,
		// and the freshness checks after this block still run.
		try {
			SharedPreferences appPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			// Runs once per install: the flag is set after the loop even when no bookmarked item
			// was found.
			if (!appPrefs.getBoolean("app.migrated-bookmarks", false)) {
				Log.e(getClass().getName(), "Looking for bookmarked items");
				ItemDao items = DBHelper.getItemDao(this);
				Query<Item> query = items.queryBuilder().where(ItemDao.Properties.Bookmarked.eq(true)).build();
				List<Item> foundItems = query.list();
				if (foundItems.size() > 0) {
					for (Item item : foundItems) {
						// The column is cleared and saved first, so bookmark(true, ...) starts
						// from an unbookmarked row.
						item.setBookmarked(false);
						items.update(item);
						item.bookmark(true, this);
						Log.e(getClass().getName(), "Migrated bookmarked item: " + item.getName());
					}
				}
				SharedPreferences.Editor prefsEditor = appPrefs.edit();
				prefsEditor.putBoolean("app.migrated-bookmarks", true);
				prefsEditor.commit();
			}
			// Check if we have accessed the assets before - if not, write them to file
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			// Keyed by versionCode, so extraction repeats after each app update. For example,
			// versionCode 12 checks app.unzipped.cache-12 and opens cache-12.zip.
			if (!appPrefs.getBoolean("app.unzipped.cache-" + pinfo.versionCode, false)) {
				// Extract the zip file 
				File filesDir = getBaseContext().getFilesDir();
				// The parent of filesDir is the app's data directory, and the later read of
				// shared_prefs looks in this same directory.
				File parentFile = filesDir.getParentFile();
				String unzipLocation = parentFile.getAbsolutePath();
				UnZipper unzipper = new UnZipper(getAssets().open("cache-"+ pinfo.versionCode + ".zip"), unzipLocation);
				
				unzipper.addObserver(this);
				// Runs synchronously. unzip logs its errors instead of throwing, so the flow below
				// continues even if extraction stopped partway.
				unzipper.unzip();
				
				// Update the shared preferences with that info
				appPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
				// Preferences are imported only while the stored config-load time is still 0,
				// meaning config has never loaded.
				if (Long.parseLong(synchronizer.getDataLoadingParameter("app.config.loaded", "0")) == 0) {
					File[] files = new File(unzipLocation + "/shared_prefs").listFiles();
					for (File f: files) {
						if (f.getName().contains(".xml")) {
							FileInputStream prefsIn = new FileInputStream(f);
							try {
								XmlPullParser parser = Xml.newPullParser();
								parser.setInput(prefsIn, "UTF-8");
								SharedPreferences.Editor prefsEditor = appPrefs.edit();
								// The first next() moves to the root element, and only a root
								// named map is read.
								parser.next();
								String name = parser.getName();
								if (name.equals("map"))
									while (parser.next() != XmlPullParser.END_TAG) {
										int eventType = parser.getEventType();
										if (eventType == XmlPullParser.START_TAG) {
											name = parser.getName();
											if (name.equals("string")) {
												name = parser.getAttributeValue(null, "name");
												if (parser.next() == XmlPullParser.TEXT) {
													String text = parser.getText();
													prefsEditor.putString(name, text);
												}
											}
											parser.next();
										} 
									}
								// Committed even when the root was not map, in which case nothing
								// was put.
								prefsEditor.commit();
								appPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
								// Stops after the first .xml file, whether its parse succeeded or
								// failed.
								break;
							} catch (XmlPullParserException e) {
								e.printStackTrace();
								break;
							} finally {
								prefsIn.close();
							}
						}
					}
				}
				SharedPreferences.Editor prefsEditor = appPrefs.edit();
				// Set whatever the outcome of extraction and import, so this version's asset is
				// not processed again.
				prefsEditor.putBoolean("app.unzipped.cache-" + pinfo.versionCode, true);
				prefsEditor.commit();
				
				// Broadcast that the data was loaded
				Intent dataIntent = new Intent();
				dataIntent.setAction("app.data.loaded");
				sendBroadcast(dataIntent);
				Intent configIntent = new Intent();
				configIntent.setAction("app.config.loaded");
				sendBroadcast(configIntent);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		numberOfRequests = 0;
		// Ten minutes in seconds, since timestamps are compared as currentTimeMillis()/1000. For
		// example, a last load at 1000 s is stale from 1601 s.
		int delay = 10*60;
		long lastLoaded = Long.parseLong(synchronizer.getDataLoadingParameter("app.config.loaded", "0"));		
		// If config was loaded more than 10 minutes ago, go to the server
		if (!Synchronizer.isLoadingConfig() && System.currentTimeMillis()/1000 - lastLoaded > delay) {
			// The in-progress flag is set before the task runs, so another request arriving
			// meanwhile skips the task and broadcasts instead.
			Synchronizer.setIsLoadingConfig();
			numberOfRequests++;
			// Calling run() on the Thread executes the task on this worker thread, not a new one,
			// so the data check below waits for the config task to finish.
			new Thread(synchronizer.new ReadAppConfigTask()).run();
		} else {
			// Not going to the server for config, so report it as loaded
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("app.config.loaded");
			sendBroadcast(broadcastIntent);			
		}		
		
		// Same check for data, with its own timestamp and its own in-progress flag.
		lastLoaded = Long.parseLong(synchronizer.getDataLoadingParameter("app.data.loaded", "0"));
		if (!Synchronizer.isLoadingData() && System.currentTimeMillis()/1000 - lastLoaded > delay) {
			Synchronizer.setIsLoadingData();
			numberOfRequests++;
			new Thread(synchronizer.new ReadCategoriesTask()).run();
		} else {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("app.data.loaded");
			sendBroadcast(broadcastIntent);
		}
	}
	
    /**
     * Extracts a zip stream into a directory. It is an Observable, but none of its methods notify
     * observers.
     */
    private class UnZipper extends Observable { 
        private static final String TAG = "UnZip"; 
        private InputStream mIS; 
        private String mDestinationPath; 

        public UnZipper(InputStream is, String destinationPath) { 
            this.mIS = is; 
            this.mDestinationPath = destinationPath; 
        } 

        /**
         * Extracts every entry of the stream into the destination path; errors are logged.
         */
        public void unzip() { 
            Log.d(TAG, "unzipping  to " + mDestinationPath);
            ZipInputStream zis = new ZipInputStream(this.mIS);
            try  { 
                ZipEntry ze;
                while ((ze = zis.getNextEntry()) != null) { 
                    unzipEntry(zis, ze, this.mDestinationPath);
                } 
            } catch (Exception e) { 
                Log.e(TAG, "Error while extracting file ", e); 
            } finally {
                // Closes the asset stream under it too.
                IOUtils.closeQuietly(zis);
            }
        } 

        /**
         * A directory entry only creates its directory. A file entry gets any missing parent
         * directories, then the bytes of the current entry are copied into it.
         */
        private void unzipEntry(ZipInputStream zis, ZipEntry ze, String outputDir) throws IOException {
            if(ze.isDirectory()) {
                createDir(new File(outputDir, ze.getName()));
                return;
            }

            File outFile = new File(outputDir, ze.getName());
            if(!outFile.getParentFile().exists()){
                createDir(outFile.getParentFile());
            }

			Log.v(TAG, "Extracting: " + ze);
			// The buffered wrapper is left open because closing it would close zis and end the
			// loop over entries. closeEntry instead moves the stream to the next entry boundary.
			BufferedInputStream inputStream = new BufferedInputStream(zis);
			BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
			try {
				IOUtils.copy(inputStream, outputStream);
			} finally {
				outputStream.close();
				zis.closeEntry();
			}
        } 

        /**
         * Returns at once if the directory exists. A mkdirs failure becomes a RuntimeException,
         * which unzip's catch logs and which ends extraction.
         */
        private void createDir(File dir) { 
            if(dir.exists()) { 
                return; 
            } 
            Log.v(TAG, "Creating dir " + dir.getName()); 
            if(!dir.mkdirs()) { 
                throw new RuntimeException("Can not create dir " + dir); 
            } 
        } 
    }
}
