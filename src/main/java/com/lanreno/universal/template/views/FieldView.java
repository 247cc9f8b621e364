/*
 * Builds the on-screen block for one Field inside a RelativeLayout. It shows an optional bold name
 * label, then content chosen by the field's type string: one clickable row per related item, a
 * single row that opens a URL or starts an email, a WebView for HTML, or a rounded white text box
 * for anything else. Child ids count up from baseID*100, and each child is placed BELOW the id
 * just before it, so the views stack in the order they are added.
 */
package com.lanreno.universal.template.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanreno.universal.template.activities.detail.ItemDetailActivity;
import com.lanreno.universal.template.models.Field;
import com.lanreno.universal.template.models.Item;

import java.util.List;

public class FieldView extends RelativeLayout {
	
	private Field field;
	private TextView nameLabel;
	
	@SuppressLint("NewApi")
	public FieldView(Field f, Context context, int baseID, boolean noLabel) {
		super(context);
		field = f;
		
		setId(baseID);
		// Converts 10dp to pixels for the top padding; for example, a density of 2.0 gives 20px.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(0, padding, 0, 0);
		
		// Child ids start at baseID*100+1, so with baseID 3 the label is 301 and the next view is
		// 302; ids stay apart from other FieldViews only while each FieldView has fewer than 100
		// children.
		int lastViewID = baseID * 100;
		
		// getIdentifier returns 0 when the app defines no such color, so the value then falls back
		// to opaque grey.
		int nameColor = context.getResources().getIdentifier("FieldView_name", "color", context.getPackageName());
		if(nameColor > 0){
			nameColor = context.getResources().getColor(nameColor);
		} else {
			nameColor = 0xFF999999;
		}
		int valueColor = context.getResources().getIdentifier("FieldView_value", "color", context.getPackageName());
		if(valueColor > 0){
			valueColor = context.getResources().getColor(valueColor);
		} else {
			valueColor = 0xFF999999;
		}
		
		// Tracks whether the first content view still needs to pin itself to the top; this matters
		// only when no label sits above it.
		boolean first = true;
		
		if(!noLabel){
			/* Name Label of Field */
			nameLabel = new TextView(context);
			nameLabel.setTypeface(Typeface.DEFAULT_BOLD);
			nameLabel.setTextSize(16);
			nameLabel.setTextColor(nameColor);
			nameLabel.setId(++lastViewID);
			nameLabel.setText(field.getName());
			// Reassigns padding to 8dp; the default text branch reuses it, so that box gets 8dp
			// padding with a label and 10dp without.
			padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			nameLabel.setPadding(padding, 0, padding, padding);
			// addView gives the child RelativeLayout.LayoutParams, which the cast on the next line
			// needs; the same add-then-cast order appears in every branch below.
			addView(nameLabel);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)nameLabel.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		
		// getType must be non-null here, because equals is called on it.
		if(field.getType().equals("relationship")){
			List<Item> items = field.getRelated();
			// Each row's corners depend on its position: a lone row has all four rounded, the
			// first has its top two, the last has its bottom two, and middle rows have none plus a
			// bottom border. For example, three items give a top-rounded bordered row, a plain
			// bordered row, then a bottom-rounded row.
			for(int i = 0; i<items.size(); i++){
				Item item = items.get(i);
				final ItemRow ir;
				if(i == 0){
					if(i+1 == items.size()){
						/* Round Corner for Item */
						ir = new ItemRow(context, new RoundRectShape(new float[]{10f, 10f,10f, 10f,10f, 10f,10f, 10f}, null, null));
					} else {
						/* Round Top Corners for Item */
						ir = new ItemRow(context, new RoundRectShape(new float[]{10f, 10f,10f, 10f, 0f,0f,0f, 0f}, null, null));
						ir.setShouldShowBottomBorder(true);
					}
				} else {
					if(i+1 == items.size()){
						/* round the bottom corners */
						ir = new ItemRow(context, new RoundRectShape(new float[]{0f,0f, 0f,0f, 10f,10f, 10f,10f}, null, null));
					} else {
						ir = new ItemRow(context, null);
						ir.setShouldShowBottomBorder(true);
					}
				}
				
				ir.configureWithLabel(item.getName());
				// A click follows the same route as a list click: a website when the item asks for
				// one, otherwise the detail screen.
				ir.setOnClickListener(ItemMergeAdapter.getOnClickListener(item));
				ir.setId(++lastViewID);
				addView(ir);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ir.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				if(noLabel && first){
					first = false;
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				} else {
					// lastViewID was just incremented for this row, so lastViewID - 1 is the
					// previous row or, for the first row, the label.
					lp.addRule(RelativeLayout.BELOW, lastViewID - 1);
				}
				lp.height = LayoutParams.WRAP_CONTENT;
				lastViewID = ir.getId();
				ir.setLayoutParams(lp);
			}
		} else if(field.getType().equals("url") || field.getType().equals("email")){
			// The value is cast to String, so a non-String value throws ClassCastException.
			ItemRow ir = new ItemRow(context, new RoundRectShape(new float[]{10f, 10f,10f, 10f,10f, 10f,10f, 10f}, null, null));
			ir.configureWithLabel((String) field.value());
			// Copied into finals so the click listener below can capture them.
			final String type = field.getType();
			final String url = (String) field.value();
			ir.setId(++lastViewID);
			addView(ir);
			ir.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// A URL opens through ACTION_VIEW; an email address gets a mailto: prefix and
					// opens through ACTION_SENDTO, both behind a chooser.
					if(type.equals("url")){
						Uri uri = Uri.parse(url);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						getContext().startActivity(Intent.createChooser(i, "Send URL Using:"));
					} else {
						Uri uri = Uri.parse("mailto:"+url);
						Intent i = new Intent(Intent.ACTION_SENDTO, uri);
						getContext().startActivity(Intent.createChooser(i, "Send Email Using:"));
					}
				}
				
			});
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ir.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.height = LayoutParams.WRAP_CONTENT;
			if(noLabel && first){
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				lp.addRule(RelativeLayout.BELOW, lastViewID - 1);
			}
			lastViewID = ir.getId();
		} else if(field.getType().equals("html")){
			// The WebView is added before its id and layout rules are set, so the cast below finds
			// the params that addView supplied.
			WebView wv = new WebView(context);
			addView(wv);
			ItemDetailActivity.loadHTMLIntoWebView((String)field.value(), wv);
			wv.setId(++lastViewID);
			// Clears the default background, then sets a rounded white drawable so the HTML sits
			// in the same card shape as the other branches.
			wv.setBackgroundColor(0x00000000);
			ShapeDrawable background = new ShapeDrawable(new RoundRectShape(new float[]{10f, 10f,10f, 10f,10f, 10f,10f, 10f}, null, null));
			background.getPaint().setColor(0xFFFFFFFF);
			wv.setBackgroundDrawable(background);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)wv.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.height = LayoutParams.WRAP_CONTENT;
			if(noLabel && first){
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				lp.addRule(RelativeLayout.BELOW, lastViewID - 1);
			}
			lastViewID = wv.getId();
		} else {
			TextView tv = new TextView(getContext());
			tv.setText((String) field.value());
			tv.setTextSize(16f);
			tv.setTextColor(valueColor);
			tv.setId(++lastViewID);
			tv.setPadding(padding, padding, padding, padding);
			ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(new float[]{10f, 10f,10f, 10f,10f, 10f,10f, 10f}, null, null));
			sd.getPaint().setColor(0xFFFFFFFF);
			tv.setBackgroundDrawable(sd);
			addView(tv);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			if(noLabel && first){
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				lp.addRule(RelativeLayout.BELOW, lastViewID - 1);
			}
			lastViewID = tv.getId();
		}
	}
	

	
}
