/*
 * Keeps a local copy of an app's remote content: the app config, the categories, the items with
 * their fields and category links, and the images those items point to. Config and data are
 * fetched as JSON from an HTTP service addressed by the app's APP_SLUG string resource. The config
 * is written to a private file, and records are upserted through DAO classes matched on server
 * ids. Images are saved as private files named after their URL-encoded address and announced by a
 * broadcast per URL. A single shared instance holds the context, the loading flags and the image
 * queue, and completion of each load is announced by a broadcast.
 */
package com.lanreno.universal.template.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanreno.universal.template.data.objects.AppConfig;
import com.lanreno.universal.template.models.Category;
import com.lanreno.universal.template.models.CategoryDao;
import com.lanreno.universal.template.models.CategoryItem;
import com.lanreno.universal.template.models.CategoryItemDao;
import com.lanreno.universal.template.models.Field;
import com.lanreno.universal.template.models.FieldDao;
import com.lanreno.universal.template.models.Item;
import com.lanreno.universal.template.models.ItemDao;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import de.greenrobot.dao.query.Query;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class Synchronizer {

	/**
	 * Filled only by getAppConfig, which keeps the last good value when the cached file is missing
	 * or unparsable.
	 */
	private AppConfig appConfig;
	/**
	 * Raised by setIsLoadingConfig and lowered by ReadAppConfigTask once it ends, whether it saved
	 * the config or not.
	 */
	private static boolean isLoadingConfig = false;
	/**
	 * Raised by setIsLoadingData and lowered by ReadCategoriesTask on failure or by ReadItemsTask
	 * when it ends.
	 */
	private static boolean isLoadingData = false;
	/**
	 * Taken from the first caller of getSynchronizer and used for every resource, preference, file
	 * and broadcast call afterwards.
	 */
	private static Context context;
	private static Synchronizer singleton = null;
	/**
	 * Null while no item sync runs, so downloadDrawable starts downloads at once; while
	 * ReadItemsTask runs it is a list that collects downloads to run after the items are saved.
	 */
	private static ArrayList<Runnable> toDownload;

	public static boolean isLoadingConfig() {
		return isLoadingConfig;
	}

	/**
	 * Only raises the flag; the matching read task is what lowers it.
	 */
	public static void setIsLoadingConfig() {
		isLoadingConfig = true;
	}

	public static boolean isLoadingData() {
		return isLoadingData;
	}

	public static void setIsLoadingData() {
		Synchronizer.isLoadingData = true;
	}

	/**
	 * The first context passed in is kept for the singleton's lifetime; later calls return the
	 * same instance and their context is ignored.
	 */
	public static Synchronizer getSynchronizer(Context c) {
		if (singleton == null) {
			context = c;
			singleton = new Synchronizer();
		}
		return singleton;
	}

	/**
	 * Returns a lenient streaming reader over the live response body, or null on a non-200 status,
	 * a non-JSON content type or a network error. The HTTP client is left open because the caller
	 * reads the body afterwards, so the caller must close the reader.
	 */
	private JsonReader fetchReader(String url) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);

		JsonReader reader = null;
		try {

			HttpResponse response = httpclient.execute(httpget);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			Header contentType = response.getFirstHeader("Content-Type");

			// A content type such as "application/json; charset=utf-8" passes, since only the
			// substring "json" is checked.
			if (statusCode == 200 && contentType.getValue().contains("json")) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();

				reader = new JsonReader(new InputStreamReader(content, "UTF-8"));
				reader.setLenient(true);

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return reader;
	}

	/**
	 * Reads the whole JSON body into one string, or returns null on a non-200 status, a non-JSON
	 * type, an empty body or an I/O error.
	 */
	private String fetchJSON(String url) {
		StringBuilder builder = new StringBuilder();
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);

		try {

			HttpResponse response = httpclient.execute(httpget);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			Header contentType = response.getFirstHeader("Content-Type");

			if (statusCode == 200 && contentType.getValue().contains("json")) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();

				BufferedReader breader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				// Lines are joined without their line breaks, which JSON parsing tolerates since
				// breaks there are only whitespace.
				while ((line = breader.readLine()) != null) {
					builder.append(line);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closes the response's reader and connection whether or not it was read.
			httpclient.getConnectionManager().shutdown();
		}
		if (builder.length() > 0) {
			return builder.toString();
		}
		return null;
	}

	/**
	 * All loading parameters share one private preferences file named after the package.
	 */
	protected String getDataLoadingParameter(String param, String def) {
		SharedPreferences appPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		return appPrefs.getString(param, def);
	}

	/**
	 * commit() writes synchronously, so the value is on disk before the caller goes on.
	 */
	protected void writeDataLoadingParameter(String param, String value) {
		SharedPreferences appPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appPrefs.edit();
		prefsEditor.putString(param, value);
		prefsEditor.commit();
	}

	/**
	 * Parses the config that ReadAppConfigTask saved under the same file name.
	 */
	public AppConfig getAppConfig() {
		try {
			String appConfigString = null;
			String fileName = "app.config.json";

			File file = context.getFileStreamPath(fileName);
			if (file.exists()) {
				FileInputStream fin = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						fin));
				String line = "";
				StringBuilder sb = new StringBuilder();
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				if (sb.length() > 0) {
					appConfigString = sb.toString();
				}
				br.close();
			}

			// An empty file leaves appConfigString null, so the previously held config, or null,
			// is returned.
			if (appConfigString != null) {
				Gson g = new Gson();
				this.appConfig = g.fromJson(appConfigString, AppConfig.class);
			}

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return this.appConfig;
	}

	// Synchronized with the items sync, which fills, then takes the queue on another thread.
	public synchronized void downloadDrawable(String url) {

		// Outside an item sync the download starts at once on an AsyncTask; during one it waits in
		// the queue so images go after all records are stored.
		if (toDownload == null) {
			(new DownloadFileTask(url)).execute();
		} else {
			toDownload.add(new DownloadFileTask(url));
		}

	}

	/**
	 * Downloads the base image and a density variant, on the calling thread, but only from the two
	 * content hosts checked below; other URLs are ignored.
	 */
	public void downloadDrawableSync(String url) {
		try {
			URL u = new URL(url);
			if (u.getHost().contains("e.contenthost.example")
					|| u.getHost().contains("s3.amazonaws.com")) {

				this.fetchFile(url);

				// check if emulator
				if (Build.FINGERPRINT.contains("generic")) {
					// if the emulator, fetch every density regardless
					for (String modifier : new String[] { "@.75x", "@1.5x",
							"@2x" }) {
						int lastPeriodPos = url.lastIndexOf('.');
						if (modifier != null && lastPeriodPos > 0) {
							String output = url.substring(0, lastPeriodPos)
									+ modifier + url.substring(lastPeriodPos);
							this.fetchFile(output);
						}
					}
					return;
				}

				// On a default-density screen modifyURL returns the URL unchanged, so only the
				// base image is fetched.
				String modifiedURL = modifyURL(url);
				if (!modifiedURL.equals(url)) {

					// fetchFile returns false both when the variant is already cached and when it
					// could not be fetched.
					boolean gotFile = this.fetchFile(modifiedURL);

					DisplayMetrics dm = context.getResources()
							.getDisplayMetrics();
					if (!gotFile && dm.densityDpi > DisplayMetrics.DENSITY_DEFAULT) {
						// try the medium res image instead (2x as high/wide)
						modifiedURL = modifyURLWithModifier(url, "@2x");

						if (!modifiedURL.equals(url)) {
							this.fetchFile(modifiedURL);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String modifyURL(String url) {
		String modifier = null;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			modifier = "@.75x";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			modifier = "@1.5x";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			modifier = "@2x";
			break;
		case DisplayMetrics.DENSITY_DEFAULT:
		default:
			break;
		}
		return modifyURLWithModifier(url, modifier);
	}

	private String modifyURLWithModifier(String url, String modifier) {
		String output = url;

		int lastPeriodPos = output.lastIndexOf('.');
		if (modifier != null && lastPeriodPos > 0) {
			output = output.substring(0, lastPeriodPos) + modifier
					+ output.substring(lastPeriodPos);
		}

		return output;
	}

	public Drawable getDrawable(String url) {
		BitmapDrawable d = null;
		// File names are the URL-encoded full URLs, matching the names fetchFile writes.
		String fileName = modifyURL(url);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		try {
			fileName = URLEncoder.encode(fileName, "UTF-8");
			File file = context.getFileStreamPath(fileName);
			if (file.exists()) {
				d = (BitmapDrawable) BitmapDrawable.createFromPath(file
						.getAbsolutePath());
				d.setTargetDensity(dm);
			} else {
				// fall back to the 2x version on denser screens
				if (dm.densityDpi > DisplayMetrics.DENSITY_DEFAULT) {
					// try the larger 2x version
					fileName = URLEncoder.encode(modifyURLWithModifier(url,
							"@2x"), "UTF-8");
					file = context.getFileStreamPath(fileName);
					if (file.exists()) {
						d = (BitmapDrawable) BitmapDrawable.createFromPath(file
								.getAbsolutePath());
						// Scales the @2x bitmap's target by dpi squared over 320; at 240 dpi that
						// is 240 * 240 / 320 = 180.
						d.setTargetDensity(dm.densityDpi * dm.densityDpi
								/ DisplayMetrics.DENSITY_XHIGH);
					}
				}

				if (d == null) {
					// still no luck
					// back to the 1x version as last line of defense
					fileName = URLEncoder.encode(url, "UTF-8");
					file = context.getFileStreamPath(fileName);
					if (file.exists()) {
						d = (BitmapDrawable) BitmapDrawable.createFromPath(file
								.getAbsolutePath());
						// Same scaling for the base file over 160; at 240 dpi that is 240 * 240 /
						// 160 = 360.
						d.setTargetDensity(dm.densityDpi * dm.densityDpi
								/ DisplayMetrics.DENSITY_DEFAULT);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Downloads an image into a private file named after the URL-encoded URL and returns true only
	 * when it wrote a new file.
	 */
	private boolean fetchFile(String url) {
		try {
			String fileName = URLEncoder.encode(url, "UTF-8");
			File file = context.getFileStreamPath(fileName);
			// An existing file is never fetched again, so a cached image is not refreshed.
			if (!file.exists()) {
				HttpClient httpclient = new DefaultHttpClient();
				HttpHead httphead = new HttpHead(url);

				HttpResponse response = httpclient.execute(httphead);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				Header contentType = response.getFirstHeader("Content-Type");

				// A HEAD request checks the status and an "image/" content type before the body is
				// fetched over a second connection.
				if (statusCode == 200
						&& contentType.getValue().contains("image/")) {
					URL imageURL = new URL(url);
					URLConnection con = imageURL.openConnection();
					InputStream is = con.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					// The buffer starts at 50 bytes and grows as each byte is appended.
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;
					try {
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
					} finally {
						bis.close();
					}
					FileOutputStream fos = context.openFileOutput(fileName,
							Context.MODE_PRIVATE);
					try {
						fos.write(baf.toByteArray());
					} finally {
						fos.close();
					}

					return true;
				}

			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * EXAMPLE USAGE
	 * 
	 * String url = "my image url"; Context c = getApplicationContext();
	 * Fetcher fetcher = new Fetcher() {
	 * 
	 * @Override public void exec(Drawable d) { myImageView.setImage(d); }
	 * 
	 * }
	 * 
	 * @param url
	 *            - the URL of the image to fetch
	 * @param c
	 *            - the calling activity context
	 * @param fetcher
	 *            - the block to execute once the image is found
	 */
	public void doFetch(final String url, final Context c, final Fetcher fetcher) {
		// A cached image is handed to the fetcher at once on the calling thread; otherwise the
		// fetcher runs from a receiver once the download for this URL is broadcast.
		Drawable d = this.getDrawable(url);
		if (d != null) {
			fetcher.exec(d);
		} else {
			IntentFilter downloadFilter = new IntentFilter();
			// The action name carries the URL, so each receiver hears only downloads of its own
			// image.
			downloadFilter.addAction("app.data.download-" + url);

			BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
				private boolean received = false;

				@Override
				public void onReceive(Context context, Intent intent) {
					// Each receiver waits for one download, so it lets go of the caller once it has.
					// Another fetch of the same URL announces its own download to it too.
					if (received) {
						return;
					}
					received = true;
					c.unregisterReceiver(this);
					Drawable d = getDrawable(url);
					// If the download failed, getDrawable finds no file and the fetcher receives
					// null.
					fetcher.exec(d);
				}

			};
			// The receiver is registered before the download starts, so a download that finishes
			// quickly still reaches it.
			c.registerReceiver(downloadReceiver, downloadFilter);

			this.downloadDrawable(url);
		}
	}

	/**
	 * Callback that receives the image once it is available, or null if its download produced no
	 * file.
	 */
	public static interface Fetcher {
		public void exec(Drawable d);
	}

	/**
	 * Runs as an AsyncTask when started at once, or as a plain Runnable when taken from the queue
	 * by ReadItemsTask.
	 */
	protected class DownloadFileTask extends AsyncTask<Void, Void, Void>
			implements Runnable {

		private String url;

		public DownloadFileTask(String url) {
			this.url = url;
		}

		/**
		 * The broadcast is sent whether or not the download wrote a file, so waiting receivers are
		 * always released.
		 */
		@Override
		public void run() {
			downloadDrawableSync(this.url);

			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("app.data.download-" + url);
			context.sendBroadcast(broadcastIntent);
		}

		@Override
		protected Void doInBackground(Void... params) {
			this.run();
			return null;
		}

	}

	protected class ReadAppConfigTask implements Runnable {

		@Override
		public void run() {
			// getIdentifier returns 0 when there is no APP_SLUG string, and getString then throws.
			Resources r = context.getResources();
			int appSlugId = r.getIdentifier("APP_SLUG", "string",
					context.getPackageName());
			String appSlug = r.getString(appSlugId);

			// The body is only stored if fetchJSON got a 200 JSON response with content.
			String result = fetchJSON("http://" + appSlug
					+ ".e.contenthost.example/app/get/android-phone");
			if (result != null) {
				try {
					FileOutputStream fout = context.openFileOutput(
							"app.config.json", Context.MODE_PRIVATE);
					OutputStreamWriter osw = new OutputStreamWriter(fout);
					osw.write(result);
					osw.flush();
					osw.close();

					// The stored time is in whole seconds since the epoch.
					writeDataLoadingParameter("app.config.loaded",
							Long.toString(System.currentTimeMillis() / 1000));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The flag is lowered and the broadcast sent even when nothing was saved, so listeners
			// must reread the config to see if it changed.
			isLoadingConfig = false; // done now or it failed
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("app.config.loaded");
			context.sendBroadcast(broadcastIntent);
		}

	}

	/**
	 * First stage of the data load: upserts each category from the server, then runs ReadItemsTask
	 * on success or ends the load on failure.
	 */
	protected class ReadCategoriesTask implements Runnable {

		@Override
		public void run() {
			Resources r = context.getResources();
			int appSlugId = r.getIdentifier("APP_SLUG", "string",
					context.getPackageName());
			String appSlug = r.getString(appSlugId);

			JsonReader result = fetchReader("http://" + appSlug
					+ ".e.contenthost.example/categories/get");
			boolean succeeded = false;

			if (result != null) {

				CategoryDao categories = DBHelper.getCategoryDao(context);
				// Built once with a placeholder "0" and reused, with parameter 0 set to each row's
				// server id.
				Query<Category> query = categories.queryBuilder()
						.where(CategoryDao.Properties.Server_id.eq("0")).build();

				try {
					result.beginArray();

					while (result.hasNext()) {
						result.beginObject();

						Map<String, Object> map = new HashMap<String, Object>();
						String server_id = null;

						while (result.hasNext()) {
							String name = result.nextName();
							JsonToken token = result.peek();

							// Rows without an "_id" are parsed but not saved.
							if (name.equals("_id")) {
								server_id = result.nextString();
							} else if (name.equals("parentCategoryId")) {
								// parentCategoryId is kept as a Long, unlike other numbers.
								map.put(name, result.nextLong());
							} else if (token == JsonToken.NULL) {
								result.nextNull();
							} else if (token == JsonToken.BOOLEAN) {
								map.put(name, result.nextBoolean());
							} else if (token == JsonToken.NUMBER) {
								// Other numbers are read as ints; a fractional or too large value
								// throws, which fails the whole category sync.
								map.put(name, result.nextInt());
							} else {
								map.put(name, result.nextString());
							}
						}
						result.endObject();

						if (server_id != null) {
							Category cat;
							// The first match on server id is updated; with no match a new
							// category is inserted.
							query.setParameter(0, server_id);
							List<Category> foundCategories = query.list();
							if (foundCategories.isEmpty()) {
								cat = new Category();
								cat.setServer_id(server_id);
							} else {
								cat = foundCategories.get(0);
							}

							// Keys absent from the row leave the stored value as it was, so
							// partial rows update only what they carry.
							if (map.containsKey("ad")) {
								cat.setAd((String) map.get("ad"));
							}
							if (map.containsKey("ad_item")) {
								cat.setAd_item((String) map.get("ad_item"));
							}
							if (map.containsKey("ad_url")) {
								cat.setAd_url((String) map.get("ad_url"));
							}
							if (map.containsKey("bookmark_button_text")) {
								cat.setBookmark_button_text((String) map
										.get("bookmark_button_text"));
							}
							if (map.containsKey("bookmarked_button_text")) {
								cat.setBookmarked_button_text((String) map
										.get("bookmarked_button_text"));
							}
							if (map.containsKey("name")) {
								cat.setName((String) map.get("name"));
							}
							if (map.containsKey("order")) {
								cat.setOrder((Integer) map.get("order"));
							}
							if (map.containsKey("parent")) {
								cat.setParentID((String) map.get("parent"));
							}
							if (map.containsKey("reverseSortOrder")) {
								cat.setReverseSortOrder((Boolean) map
										.get("reverseSortOrder"));
							}
							if (map.containsKey("should_have_index")) {
								cat.setShould_have_index((Boolean) map
										.get("should_have_index"));
							}
							if (map.containsKey("slug")) {
								cat.setSlug((String) map.get("slug"));
							}

							if (foundCategories.isEmpty()) {
								categories.insert(cat);
							} else {
								categories.update(cat);
							}

						}
					}
					result.endArray();
					result.close();

					// Categories written before a failure stay in the database even though the
					// load is reported as failed.
					succeeded = true;
				} catch (Exception e) {
					e.printStackTrace();
					// The HTTP stream is let go on a failure too.
					IOUtils.closeQuietly(result);
				}

			}

			// On success the items stage runs on this thread, since run() is called rather than
			// start(), so categories exist before items link to them.
			if (!succeeded) {
				isLoadingData = false;

				// send the load notification
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("app.data.loaded");
				context.sendBroadcast(broadcastIntent);
			} else {
				// call the next process
				(new Thread(new ReadItemsTask())).run();
			}
		}

	}

	/**
	 * Second stage of the data load: fetches items changed since the last stored time, upserts
	 * their fields, the items and their category links, then runs the queued image downloads and
	 * announces the end.
	 */
	private class ReadItemsTask implements Runnable {

		@Override
		public void run() {
			Resources r = context.getResources();
			int appSlugId = r.getIdentifier("APP_SLUG", "string",
					context.getPackageName());
			String appSlug = r.getString(appSlugId);

			// The first sync passes "0" and so asks for every item.
			long lastLoaded = Long.parseLong(getDataLoadingParameter(
					"app.data.loaded", "0"));

			JsonReader result = fetchReader("http://" + appSlug
					+ ".e.contenthost.example/items/get/android_phone/" + lastLoaded);

			// From here until the queue is drained, downloadDrawable queues downloads instead of
			// starting them.
			synchronized (Synchronizer.this) {
				toDownload = new ArrayList<Runnable>();
			}

			if (result != null) {

				ItemDao items = DBHelper.getItemDao(context);
				FieldDao fields = DBHelper.getFieldDao(context);
				CategoryDao categories = DBHelper.getCategoryDao(context);
				CategoryItemDao categoryItems = DBHelper
						.getCategoryItemDao(context);

				String server_id = null;
				// All four queries use a "0" placeholder that is replaced per lookup through
				// parameter 0.
				Query<Item> query = items.queryBuilder()
						.where(ItemDao.Properties.Server_id.eq("0")).build();
				Query<Field> fieldQuery = fields.queryBuilder()
						.where(FieldDao.Properties.Server_id.eq("0")).build();
				Query<Category> categoryQuery = categories.queryBuilder()
						.where(CategoryDao.Properties.Server_id.eq("0"))
						.build();
				// Links are found by the item's local id, not its server id.
				Query<CategoryItem> categoryItemQuery = categoryItems
						.queryBuilder()
						.where(CategoryItemDao.Properties.ItemId.eq("0"))
						.build();

				try {
					result.beginArray();
					while (result.hasNext()) {
						// The item's own values, its fields keyed by field server id and its
						// category server ids are gathered before anything is saved.
						Map<String, Object> map = new HashMap<String, Object>();
						Map<String, Map<String, Object>> fieldData = new HashMap<String, Map<String, Object>>();
						List<String> categoryIds = new ArrayList<String>();
						server_id = null;
						result.beginObject();
						while (result.hasNext()) {
							String name = result.nextName();
							JsonToken token = result.peek();

							if (name.equals("_id")) {
								server_id = result.nextString();
							} else if (name.equals("fields")) {
								result.beginArray();
								while (result.hasNext()) {
									result.beginObject();
									HashMap<String, Object> m = new HashMap<String, Object>();
									String fieldServerID = null;
									while (result.hasNext()) {
										name = result.nextName();
										token = result.peek();

										if (name.equals("_id")) {
											fieldServerID = result.nextString();
										} else if (name
												.equals("parentCategoryId")) {
											m.put(name, result.nextLong());
										} else if (token == JsonToken.NULL) {
											result.nextNull();
										} else if (token == JsonToken.BOOLEAN) {
											m.put(name, result.nextBoolean());
										} else if (token == JsonToken.NUMBER) {
											m.put(name, result.nextInt());
										} else {
											m.put(name, result.nextString());
										}
									}

									// A field without "_id" is dropped; a repeated id keeps the
									// last one.
									if (fieldServerID != null) {
										fieldData.put(fieldServerID, m);
									}
									result.endObject();
								}
								result.endArray();
							} else if (name.equals("categories")) {
								result.beginArray();
								while (result.hasNext()) {
									result.beginObject();
									while (result.hasNext()) {
										name = result.nextName();
										if (name.equals("_id")) {
											categoryIds.add(result.nextString());
										} else {
											result.skipValue();
										}
									}

									result.endObject();
								}
								result.endArray();
							} else if (name.equals("updated")) {
								// "updated" is read as a double, so fractional timestamps are
								// kept.
								map.put(name, result.nextDouble());
							} else if (token == JsonToken.NULL) {
								result.nextNull();
							} else if (token == JsonToken.BOOLEAN) {
								map.put(name, result.nextBoolean());
							} else if (token == JsonToken.NUMBER) {
								map.put(name, result.nextInt());
							} else {
								map.put(name, result.nextString());
							}
						}
						result.endObject();

						// An item without "_id" is skipped along with its fields and categories.
						if (server_id != null) {
							// handle fields first
							if (fieldData.size() > 0) {
								for (String fieldServerID : fieldData.keySet()) {
									Map<String, Object> fieldObj = fieldData
											.get(fieldServerID);
									Field field;
									fieldQuery.setParameter(0, fieldServerID);
									List<Field> foundFields = fieldQuery.list();
									if (foundFields.isEmpty()) {
										field = new Field();
										field.setServer_id(fieldServerID);
									} else {
										field = foundFields.get(0);
									}
									if (fieldObj.containsKey("name")) {
										field.setName((String) fieldObj
												.get("name"));
									}
									if (fieldObj.containsKey("order")) {
										field.setOrder((Integer) fieldObj
												.get("order"));
									}
									if (fieldObj.containsKey("type")) {
										field.setType((String) fieldObj
												.get("type"));
									}
									if (fieldObj.containsKey("value")) {
										field.setValue((String) fieldObj
												.get("value"));
									}

									// Fields point at the item by its server id, so they can be
									// saved before the item.
									field.setItemID(server_id);

									if ("url".equals(field.getType())) {
										// queued until the items are saved
										downloadDrawable(field.getValue());
									}

									if (foundFields.isEmpty()) {
										fields.insert(field);
									} else {
										fields.update(field);
									}

								}

							}

							// Items are matched on server id; the first match is used.
							query.setParameter(0, server_id);
							List<Item> foundItems = query.list();

							// An item marked deleted with 1 is removed and not reinserted, though
							// its fields above were still saved.
							if (map.containsKey("deleted")
									&& (Integer) map.get("deleted") == 1) {
								if (!foundItems.isEmpty()) {
									Item item = foundItems.get(0);

									items.delete(item);
								}
							} else {
								Item item;
								if (foundItems.isEmpty()) {
									item = new Item();
									item.setServer_id(server_id);
								} else {
									item = foundItems.get(0);
								}

								if (map.containsKey("ad")) {
									item.setAd((String) map.get("ad"));
								}
								if (map.containsKey("ad_item")) {
									item.setAd_item((String) map.get("ad_item"));
								}
								if (map.containsKey("ad_url")) {
									item.setAd_url((String) map.get("ad_url"));
								}
								if (map.containsKey("bookmark_button_text")) {
									item.setBookmark_button_text((String) map
											.get("bookmark_button_text"));
								}
								if (map.containsKey("bookmarked_button_text")) {
									item.setBookmarked_button_text((String) map
											.get("bookmarked_button_text"));
								}
								if (map.containsKey("deleted")) {
									item.setDeleted((Integer) map.get("deleted") == 1);
								}
								if (map.containsKey("name")) {
									item.setName((String) map.get("name"));
								}
								if (map.containsKey("order")) {
									item.setOrder((Integer) map.get("order"));
								}
								if (map.containsKey("sortableName")) {
									item.setSortableName((String) map
											.get("sortableName"));
								}
								if (map.containsKey("startDate")) {
									item.setStartDate((Integer) map
											.get("startDate"));
								}
								if (map.containsKey("updated")) {
									item.setUpdated((Double) map.get("updated"));
								}
								
								Log.e(this.getClass().getName(), "saving "+item.getServer_id());

								// After insert the item has its local id, which the link cleanup
								// below needs.
								if (foundItems.isEmpty()) {
									items.insert(item);
								} else {
									items.update(item);
								}

								// handle the category items last

								// "clean house" of possible stragglers
								categoryItemQuery.setParameter(0, item.getId());
								// All links of the item are removed and rebuilt, so a category
								// dropped on the server is unlinked locally.
								List<CategoryItem> foundCategoryItems = categoryItemQuery
										.list();

								for (CategoryItem ci : foundCategoryItems) {
									categoryItems.delete(ci);
								}

								if (categoryIds.size() > 0) {
									for (String categoryServerID : categoryIds) {
										categoryQuery
												.setParameter(0,
														categoryServerID);
										List<Category> foundCategories = categoryQuery
												.list();
										// Category ids with no local category are skipped, so
										// categories must be loaded first.
										if (!foundCategories.isEmpty()) {
											Category cat = foundCategories.get(0);

											CategoryItem ci = new CategoryItem();
											ci.setCategory(cat);
											ci.setItem(item);

											categoryItems.insert(ci);
										}
									}
								}

							}
						}

					}
					result.endArray();
					result.close();

					// The time is only advanced after the whole array is stored; after a failure
					// the next sync asks again from the older time.
					writeDataLoadingParameter("app.data.loaded", Long
							.toString(System.currentTimeMillis() / 1000));
				} catch (Exception e) {
					e.printStackTrace();
					// The HTTP stream is let go on a failure too.
					IOUtils.closeQuietly(result);
				}

			}

			// The queue is taken before the downloads run, so a fetch meanwhile starts its own.
			ArrayList<Runnable> queued;
			synchronized (Synchronizer.this) {
				queued = toDownload;
				toDownload = null;
			}
			// Each queued download runs on this thread in turn, since run() is called, and
			// broadcasts its own URL when done.
			if (queued != null && queued.size() > 0) {
				for (Runnable download : queued) {
					(new Thread(download)).run();
				}

				queued.clear();
			}

			// The data-loaded broadcast is sent after the image downloads, whether or not the
			// items were saved.
			isLoadingData = false;

			// send the load notification
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("app.data.loaded");
			context.sendBroadcast(broadcastIntent);
		}

	}
}
