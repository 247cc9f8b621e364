/*
 * Builds a detail screen for one item, looked up through the "server_id" extra of the launching
 * intent. An item whose "Is Location" flag is "on" gets a map centred on its point. Any other item
 * gets a scrolling RelativeLayout. That layout stacks a heading, name, subheading, feature image,
 * summary, sidebar, content, extra fields and a bookmark button, and each view is anchored below
 * the one recorded in lastViewID. Colours and the background come from resources looked up by
 * name, with hard-coded fallbacks. Static helpers wrap HTML in a page that uses the app's assets
 * and a font-size class, and swap YouTube embeds for linked thumbnails before loading it into a
 * WebView.
 */
package com.lanreno.universal.template.activities.detail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanreno.universal.template.activities.ParentMapActivity;
import com.lanreno.universal.template.data.DBHelper;
import com.lanreno.universal.template.data.Synchronizer;
import com.lanreno.universal.template.models.Field;
import com.lanreno.universal.template.models.Item;
import com.lanreno.universal.template.views.FieldView;
import com.lanreno.universal.template.views.UTButton;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.readystatesoftware.maps.TapControlledMapView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemDetailActivity extends ParentMapActivity {
	/**
	 * Fixed view ids for the RelativeLayout's BELOW rules; extra fields and the bookmark button
	 * take ids counting up from whatever lastViewID holds when they are added.
	 */
	private static int EXTRA_HEADING_ID = 1,
						NAME_ID = 2,
						SUBHEADING_ID = 3,
						FEATURE_IMAGE_ID = 4,
						SUMMARY_ID = 5,
						SIDEBAR_ID = 6,
						CONTENT_ID = 7;
	
	private ImageView featureImage;

	/**
	 * Set only when a "background" drawable resource exists; otherwise backgroundColor is used
	 * instead.
	 */
	private Drawable background;

	private int backgroundColor;

	private int titleColor;

	private int extraHeadingColor;

	private int subheadingColor;

	private RelativeLayout rl;

	private FieldView content;

	private ScrollView sv;
	
	private FieldView summary;

	private FieldView sidebar;
	
	/**
	 * Holds the views for the item's extra fields in the order they are stacked.
	 */
	private ArrayList<FieldView> fields;

	private TextView name;

	private TextView extraHeading;

	private TextView subheading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String server_id = intent.getStringExtra("server_id");
		// The id comes straight from the intent, and item is dereferenced at once, so the caller
		// must pass an id that resolves to an item.
		final Item item = Item.getItemByID(server_id,this);
		String flag = (String) item.get("Notable");
		boolean isNotable = (flag!=null && flag.equals("on"));
		flag = (String) item.get("Is Location");
		// Only the exact string "on" enables map mode; a null or any other value falls through to
		// the text layout.
		if (flag!=null && flag.equals("on"))
		{
			// Initialize map
			this.setTitle(item.getName());
			// The map key is found by resource name at runtime, so the app must define a string
			// resource called map_api_key.
			TapControlledMapView mapView = new TapControlledMapView(this,getResources().getString(getResources().getIdentifier("map_api_key", "string", getPackageName())));
			this.setContentView(mapView);
			mapView.setBuiltInZoomControls(true);
			mapView.setClickable(true);
			Drawable drawable = null;
	    	// getIdentifier returns 0 when no "marker" drawable exists, leaving drawable null for
	    	// the overlay.
	    	int marker = getResources().getIdentifier("marker", "drawable", getPackageName());
	    	if (marker>0)
	    		drawable = getResources().getDrawable(marker);
			MapListOverlay itemOverlay = new MapListOverlay(drawable,mapView);
			
			// putItemOnMap adds the item to the overlay and returns its point, which then becomes
			// the centre the map animates to.
			GeoPoint itemPoint = putItemOnMap(item,item,itemOverlay);
			
			List<Overlay> mapOverlays = mapView.getOverlays();
			mapOverlays.add(itemOverlay);
			mapView.getController().animateTo(itemPoint);
			// The Google Maps v1 API takes spans in microdegrees, so 1500 gives about 0.0015
			// degrees of latitude and longitude.
			mapView.getController().zoomToSpan(1500,1500);

			
		}
		else
		{
		
		int i=0;
		Resources res = this.getResources();
		String package_name = this.getPackageName();
		
		{
			// A drawable named "background" takes priority; only when it is absent is the
			// ItemDetail_background colour, or the 0xffe1e1e1 fallback, used.
			i = res.getIdentifier("background", "drawable", package_name);
			if (i>0)
				background = res.getDrawable(i);
			else
			{
				i = res.getIdentifier("ItemDetail_background", "color", package_name);
				if (i>0) backgroundColor = res.getColor(i);
				else backgroundColor = 0xffe1e1e1;
			}
		}		
		{
			i = res.getIdentifier("ItemDetail_title", "color", package_name);
			if (i>0) titleColor = res.getColor(i);
			else titleColor = 0xff333333;	
		}
		{
			i = res.getIdentifier("ItemDetail_extra_heading", "color", package_name);
			if (i>0) extraHeadingColor = res.getColor(i);
			else extraHeadingColor = 0xffca5d0e;	
		}
		{
			i = res.getIdentifier("ItemDetail_subheading", "color", package_name);
			if (i>0) subheadingColor = res.getColor(i);
			else subheadingColor = 0xff666666;	
		}
		// The ScrollView holds one RelativeLayout child, so every later view goes into rl rather
		// than sv.
		sv = new ScrollView(this);
		this.setContentView(sv);
		if (background!=null)
			sv.setBackgroundDrawable(background);
		else
			sv.setBackgroundColor(backgroundColor);
		
		rl = new RelativeLayout(this);
		sv.addView(rl);
		
		// Padding is scaled from dp to pixels; at density 1.5 this gives 15 px. The same value
		// later sets the feature image's top gap and half the button's top margin.
		int padding = (int) (10*(getResources().getDisplayMetrics().density));
		rl.setPadding(padding, padding, padding, padding);
		
		// Tracks the id of the lowest view placed so far; each optional view is placed BELOW it
		// and then becomes the new anchor.
		int lastViewID = 0;
		{
			// Sets up a header about the creation date/author
			Date start_date = (Date) item.get("Start Date");
			flag = (String) item.get("Is Event");
			
			// A byline is shown instead of dates when the item is notable, is not an event, or has
			// no start date; with no Byline value, no extra heading is created.
			if (isNotable || flag==null || !flag.equals("on") || start_date==null) {
				String author = (String) item.get("Byline");
				if (author!=null) {
					extraHeading = new TextView(this);
					rl.addView(extraHeading);
					extraHeading.setText(author);
					extraHeading.setTextSize(17);
					extraHeading.setTextColor(extraHeadingColor);
				}
			} else {
				// Builds the event date line. A time of exactly 12:00 am counts as "no time given"
				// and is left out throughout.
				StringBuilder str = new StringBuilder();
				str.append(DateFormat.format("MMM dd, yyyy", start_date));
				Date end_date = (Date) item.get("End Date");
				if (end_date!=null) {
					String end_date_str = (String) DateFormat.format("MMM dd, yyyy", end_date);
					// The branch is chosen by comparing the formatted dates. Same date and same
					// am/pm, for example 9:00 am to 11:30 am, yields "Mar 05, 2012 9:00 - 11:30
					// AM" with one shared suffix.
					if (str.toString().equals(end_date_str)) {
						if (DateFormat.format("aa", start_date).equals(DateFormat.format("aa", end_date))) {
							// Start time is printed without its am/pm here because the single
							// suffix appended further down covers both times.
							if (DateFormat.format("h:mm", start_date).equals("12:00") && DateFormat.format("aa", start_date).equals("am")) {
								// Don't show anything
							} else
								str.append(" "+DateFormat.format("h:mm", start_date));
							// The dash is written only when neither time is midnight, that is,
							// when both times appear.
							if ((DateFormat.format("h:mm", start_date).equals("12:00") && DateFormat.format("aa", start_date).equals("am")) || (DateFormat.format("h:mm", end_date).equals("12:00") && DateFormat.format("aa", end_date).equals("am"))) {
								// Only separate when both times are shown
							} else {
								str.append(" - ");
							}
							if (DateFormat.format("h:mm", end_date).equals("12:00") && DateFormat.format("aa", end_date).equals("am")) {
								// Show nothing
							} else {
								str.append(DateFormat.format("h:mm", end_date));
							}
							// The shared AM/PM suffix is skipped only when both times are
							// midnight, since then no times are shown.
							if (DateFormat.format("h:mm", start_date).equals("12:00") && DateFormat.format("aa", start_date).equals("am") && DateFormat.format("h:mm", end_date).equals("12:00") && DateFormat.format("aa", end_date).equals("am")) {
								// Show nothing
							} else {
								str.append(" "+((String)DateFormat.format("AA", start_date)).toUpperCase());
							}
						} else {
							// Same date but different halves of the day, so each time carries its
							// own uppercased AM/PM, for example "Mar 05, 2012 9:00 AM - 2:00 PM".
							if (DateFormat.format("h:mm", start_date).equals("12:00") && DateFormat.format("aa", start_date).equals("am")) {
								// Don't show anything
							} else
								str.append(" "+((String)DateFormat.format("h:mm AA", start_date)).toUpperCase());
							if (DateFormat.format("h:mm", end_date).equals("12:00") && DateFormat.format("aa", end_date).equals("am")) {
								// Show nothing
							} else {
								str.append(" - "+((String)DateFormat.format("h:mm AA", end_date)).toUpperCase());
							}
						}
					}  else  {
						// Different dates: each date is written in full, each with its time unless
						// midnight. Start 12:00 am Mar 05 and end 6:00 pm Mar 07 gives "Mar 05,
						// 2012 - Mar 07, 2012 6:00 PM".
						if (DateFormat.format("h:mm", start_date).equals("12:00") && DateFormat.format("aa", start_date).equals("am")) {
							// Don't show anything
						} else
							str.append(" "+((String)DateFormat.format("h:mm AA", start_date)).toUpperCase());
						str.append(" - "+DateFormat.format("MMM dd, yyyy", end_date));
						if (DateFormat.format("h:mm", end_date).equals("12:00") && DateFormat.format("aa", end_date).equals("am")) {
							// Show nothing
						} else {
							str.append(" "+((String)DateFormat.format("h:mm AA", end_date)).toUpperCase());
						}
					}
				} else {
					// No end date: only the start date, plus its time when it is not midnight.
					if (DateFormat.format("h:mm", start_date).equals("12:00") && DateFormat.format("aa", start_date).equals("am")) {
						// Don't show anything
					} else
						str.append(" "+DateFormat.format("h:mm AA", start_date));
				}
				
				extraHeading = new TextView(this);
				rl.addView(extraHeading);
				extraHeading.setText(str.toString());
				extraHeading.setTextSize(17);
				extraHeading.setTextColor(extraHeadingColor);
			}
			
			// Either branch above may have left extraHeading null, so the layout rules are added
			// only when a heading exists.
			if (extraHeading!=null)
			{
				extraHeading.setId(EXTRA_HEADING_ID);
				// The view must already be added to rl here, because the parent assigns
				// RelativeLayout.LayoutParams on addView and getLayoutParams would otherwise
				// return null.
				LayoutParams lp = (LayoutParams) extraHeading.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				extraHeading.setLayoutParams(lp);
				extraHeading.setPadding(0, 0, 0, (int)(3*(getResources().getDisplayMetrics().density)));
			}
		}
		{
			
			name = new TextView(this);
			rl.addView(name);
			name.setText(item.getName());
			name.setTextColor(titleColor);
			name.setTextSize(24);
			name.setId(NAME_ID);
			LayoutParams lp = (LayoutParams) name.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The name is always shown; it sits under the extra heading when there is one, and at
			// the top of the layout otherwise.
			if (extraHeading!=null)
				lp.addRule(RelativeLayout.BELOW, EXTRA_HEADING_ID);
			else
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			name.setLayoutParams(lp);
			lastViewID = NAME_ID;
			name.setPadding(0, 0, 0, (int)(3*(getResources().getDisplayMetrics().density)));
		}
		{
			String subheadingText = (String) item.get("Subheading");
			// Address is the fallback when Subheading is absent; with neither, no subheading view
			// exists and lastViewID stays NAME_ID.
			if (subheadingText==null)
				subheadingText = (String) item.get("Address");
			if (subheadingText!=null) {
				subheading = new TextView(this);
				rl.addView(subheading);
				subheading.setText(subheadingText);
				subheading.setTextColor(subheadingColor);
				subheading.setTextSize(17);
			}
			// From here on, each view is placed below lastViewID, so skipping an optional view
			// moves the next one up rather than leaving a gap.
			if (subheading!=null) {
				subheading.setId(SUBHEADING_ID);
				LayoutParams lp = (LayoutParams) subheading.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.BELOW, NAME_ID);
				subheading.setLayoutParams(lp);
				subheading.setPadding(0, 0, 0, (int)(3*(getResources().getDisplayMetrics().density)));
				lastViewID = SUBHEADING_ID;
			}
		}
		
		Synchronizer synchronizer = Synchronizer.getSynchronizer(this);

		// Handle the feature image
		String feature_image_id = (String) item.get("Feature Image");
		if (feature_image_id != null) {
			// The image id is resolved through the Synchronizer; if no drawable comes back, the
			// image is skipped and the anchor is unchanged.
			Drawable feature_image = synchronizer.getDrawable(feature_image_id);
			if (feature_image!=null) {
				{
					featureImage = new ImageView(this);
					rl.addView(featureImage);
					featureImage.setImageDrawable(feature_image);
					featureImage.setId(FEATURE_IMAGE_ID);
					LayoutParams lp = (LayoutParams) featureImage.getLayoutParams();
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					// The anchor is read before lastViewID is moved to this image, so the image
					// sits below the previous view.
					lp.addRule(RelativeLayout.BELOW, lastViewID);
					lastViewID = FEATURE_IMAGE_ID;
					featureImage.setLayoutParams(lp);
					featureImage.setPadding(0, padding, 0, 0);
				}
			}
		}

		// Add the summary
		if ((String)item.get("Summary")!=null) {
			// The summary check uses the item's value, but the FieldView is built from the raw
			// Field object of the same name.
			summary = new FieldView(item.getRawField("Summary"), this, SUMMARY_ID, true);
			rl.addView(summary);
			summary.setId(SUMMARY_ID);
			LayoutParams lp = (LayoutParams) summary.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			lp.addRule(RelativeLayout.BELOW, lastViewID);
			lastViewID = SUMMARY_ID;
			summary.setLayoutParams(lp);
			
		}

		// Add the sidebar
		if ((String)item.get("Sidebar")!=null) {
			sidebar = new FieldView(item.getRawField("Sidebar"), this, SIDEBAR_ID, true);
			rl.addView(sidebar);
			sidebar.setId(SIDEBAR_ID);
			LayoutParams lp = (LayoutParams) sidebar.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			lp.addRule(RelativeLayout.BELOW, lastViewID);
			lastViewID = SIDEBAR_ID;
			sidebar.setLayoutParams(lp);
		}
		

		// Handle the content
		if ((String)item.get("Content")!=null) {
			content = new FieldView(item.getRawField("Content"), this, CONTENT_ID, true);
			rl.addView(content);
			content.setId(CONTENT_ID);
			LayoutParams lp = (LayoutParams) content.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			lp.addRule(RelativeLayout.BELOW, lastViewID);
			lastViewID = CONTENT_ID;
			content.setLayoutParams(lp);
			
		}
		
		fields = new ArrayList<FieldView>();
		// Add any other fields
		for(Field f : item.getExtraFields()) {
			// Each extra field is offered lastViewID+1 as its id, and the next view anchors to
			// whatever id the FieldView reports afterwards.
			FieldView fv = new FieldView(f, this, lastViewID+1, false);
			rl.addView(fv);
			fields.add(fv);
			LayoutParams lp = (LayoutParams) fv.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			lp.addRule(RelativeLayout.BELOW, lastViewID);
			lastViewID = fv.getId();
			fv.setLayoutParams(lp);
		}
		
		// Add bookmark button
		final String bookmark_text = item.bookmark_button_text();
		final String bookmarked_text = item.bookmarked_button_text();
		if (bookmark_text != null) {
			// The button id continues the numbering from the last stacked view, so its BELOW rule
			// still points at that view.
			final UTButton bookmarked_button = new UTButton(this, "bookmarked_button");
			bookmarked_button.setId(lastViewID+1);
			bookmarked_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The handler flips the visual state first and then passes the new state to
					// the item, so the stored bookmark follows what the button shows.
					UTButton b = (UTButton) v;
					b.setSelected(!b.selected());
					item.bookmark(b.selected(),ItemDetailActivity.this);
					// Writes the changed item back through its DAO so the bookmark change is
					// persisted along with the item.
					DBHelper.getItemDao(ItemDetailActivity.this).update(item);
				}
			});
			bookmarked_button.setUnselectedText(bookmark_text);
			
			if (bookmarked_text != null)
				bookmarked_button.setSelectedText(bookmarked_text);
			
			// The initial state mirrors the stored bookmark, so reopening the screen shows the
			// selected text for a bookmarked item.
			if (item.isBookmarked(this))
				bookmarked_button.setSelected(true);
			
			rl.addView(bookmarked_button);
			LayoutParams lp = (LayoutParams) bookmarked_button.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.BELOW, lastViewID);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			// The extra top margin is twice the padding, separating the button from the content
			// above.
			lp.topMargin = padding * 2;
			lastViewID = bookmarked_button.getId();
			bookmarked_button.setLayoutParams(lp);
		}
	}
	}

	/**
	 * Replaces each YouTube object element whose data URL starts with the /v/ path by a link to
	 * the watch page wrapping the video's thumbnail; non-matching markup is copied unchanged by
	 * appendTail.
	 */
	private static String fixYoutubeObject(String data)
	{
		// The id is everything up to the closing quote. Without DOTALL, "." stops at line breaks,
		// so an element whose content spans lines before its closing tag is left as is.
		Pattern p = Pattern.compile("<object\\b[^>]*data=\"http://www.youtube.com/v/([^\"]*)\\b[^>]*>.*?</object>");
		Matcher m = p.matcher(data);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String youtube_id = m.group(1);
			m.appendReplacement(sb,"<a href=\"http://www.youtube.com/watch?v="+youtube_id+"\"><img src=\"http://i.ytimg.com/vi/"+youtube_id+"/0.jpg\" /><br/> Tap to view the video.</a>");
		}
		m.appendTail(sb);
		return sb.toString();
	}
	private static String fixYoutubeEmbed(String data)
	{
		Pattern p = Pattern.compile("<embed\\b[^>]*src=\"http://www.youtube.com/v/([^\"]*)\\b[^>]*>.*?</embed>");
		Matcher m = p.matcher(data);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String youtube_id = m.group(1);
			m.appendReplacement(sb,"<a href=\"http://www.youtube.com/watch?v="+youtube_id+"\"><img src=\"http://i.ytimg.com/vi/"+youtube_id+"/0.jpg\" /><br/> Tap to view the video.</a>");
		}
		m.appendTail(sb);
		return sb.toString();
	}
	private static String fixYoutubeIframe(String data)
	{
		Pattern p = Pattern.compile("<iframe\\b[^>]*src=\"http://www.youtube.com/embed/([^\"]*)\\b[^>]*>.*?</iframe>");
		Matcher m = p.matcher(data);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String youtube_id = m.group(1);
			m.appendReplacement(sb,"<a href=\"http://www.youtube.com/watch?v="+youtube_id+"\"><img src=\"http://i.ytimg.com/vi/"+youtube_id+"/0.jpg\" /><br/> Tap to view the video.</a>");
		}
		m.appendTail(sb);
		return sb.toString();
	}
	
	/**
	 * Runs the embed, then object, then iframe replacements in sequence; each one sees the output
	 * of the one before.
	 */
	private static String fixYoutube(String data)
	{
		return fixYoutubeIframe(fixYoutubeObject(fixYoutubeEmbed(data)));
	}
	
	public static void loadHTMLIntoWebView(String html, WebView web)
	{
    	Context c = web.getContext();
    	SharedPreferences shared = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
    	// A missing preference gives font size 0, so the body carries the class "font-size-0" for
    	// the stylesheet to style.
    	int font_size = shared.getInt("fontSize", 0);
    	
		html = "<html>"+
		"<head>" +
			"<style>@import url('base.css'); </style>" +
			"<script src='jquery.min.js'></script>" +
			"<script src='script.js'></script>" +
		"</head>" +
			"<body class='phone light font-size-"+font_size+"'>"+

			fixYoutube(html)+
		
			"</body>"+
		"</html>";
		// The asset base URL lets the relative base.css, jquery.min.js and script.js references
		// resolve from the app's assets folder.
		web.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
	}
}
