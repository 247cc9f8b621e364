/*
 * Shows a section heading for the item list as a bold 16 sp text view. Its background and text
 * colors come from optional named color resources, and it falls back to white and dark gray when
 * those resources do not exist.
 */
package com.lanreno.universal.template.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

public class ItemRowHeading extends TextView {
	/**
	 * Package-visible copy of the heading text given to the constructor.
	 */
	String name;

	public ItemRowHeading(Context context, String name) {
		super(context);

		// Set background colors
		int backgroundColor = context.getResources().getIdentifier("ItemRowHeading_background", "color", context.getPackageName());
		if(backgroundColor > 0) {
			backgroundColor = context.getResources().getColor(backgroundColor);
		} else {
			backgroundColor = Color.WHITE;
		}

		// Default text colors
		int textColor = context.getResources().getIdentifier("ItemRowHeading_text", "color", context.getPackageName());
		if(textColor > 0) {
			textColor = context.getResources().getColor(textColor);
		} else {
			textColor = 0xFF333333;
		}

		// Set variables
		this.name = name;
		setText(name);
		setTextColor(textColor);
		setTextSize(16.0f);
		setTypeface(Typeface.DEFAULT_BOLD);
		setBackgroundColor(backgroundColor);
		// Uses the same 10 dp padding on every side as ItemRow, so heading text lines up with the
		// row labels.
		int padding = (int)(10.0f * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
	}
}
