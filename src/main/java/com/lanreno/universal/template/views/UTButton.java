/*
 * Builds an Android button that switches its label, text colour and rounded background according
 * to a selected flag. The constructor looks up optional colour resources in the app package by
 * name, falling back to fixed values when a name is absent. It also prebuilds two state-list
 * backgrounds, each with a pressed look and a normal look. Both text setters and setSelected
 * re-apply the current flag, so the label, colour and background follow the latest flag and texts.
 * An optional drawable named at construction is drawn before either label.
 */
package com.lanreno.universal.template.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.Button;

public class UTButton extends Button {
	/**
	 * Kept here because the setSelected override below records the flag in this field; selected()
	 * reads it back.
	 */
	private boolean selected = false;
	private String selectedText;
	private String unselectedText;
	/**
	 * Null when no name was given or no drawable resource matched it; setSelected then shows plain
	 * text.
	 */
	private Drawable bookmarkImage;
	/**
	 * Each colour field first holds the resource id from getIdentifier and is then overwritten
	 * with the resolved colour or a fallback ARGB value.
	 */
	private int borderColor;
	private int highlightedBorderColor;
	private int selectedBorderColor;
	private int backgroundColor;
	private int highlightedBackgroundColor;
	private int selectedBackgroundColor;
	private int textColor;
	private int highlightedTextColor;
	private int selectedTextColor;
	private int textShadowColor;
	private int highlightedTextShadowColor;
	private int selectedTextShadowColor;
	/**
	 * Built once in the constructor and swapped in by setSelected, so changing a colour field
	 * later does not change these backgrounds.
	 */
	private StateListDrawable unselectedBackground;
	private StateListDrawable selectedBackground;

	/**
	 * The platform's small-button style supplies the base look before the padding, text size and
	 * typeface below are applied.
	 */
	public UTButton(Context context, String bookmarkImageName) {
		super(context, null, android.R.attr.buttonStyleSmall);

		Resources resources = context.getResources();
		
		if (bookmarkImageName != null) {
			// getIdentifier returns 0 when no resource of that name exists, which the check on the
			// next line rejects.
			int resId = resources.getIdentifier(bookmarkImageName, "drawable", context.getPackageName());
			if (resId>0) {
				bookmarkImage = resources.getDrawable(resId);
				// ImageSpan draws at the drawable's bounds, so the bounds are set to its intrinsic
				// size; without them the image would have empty bounds.
				if (bookmarkImage!=null)
					bookmarkImage.setBounds(0, 0, bookmarkImage.getIntrinsicWidth(), bookmarkImage.getIntrinsicHeight());
			}
		}
	
		// Converts 10 dp to whole pixels, for example density 2.0 gives 20 px, and density 1.5
		// gives 15 px after truncation.
		int padding = (int)(10*context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		// The single-argument setTextSize uses scaled-pixel units.
		setTextSize(16);
		setTypeface(Typeface.DEFAULT_BOLD);
		
		
		// UTButton_border
		borderColor = context.getResources().getIdentifier("UTButton_border", "color", context.getPackageName());
		// A positive id means a colour resource with this name exists in the app package; the same
		// pattern repeats for every colour below.
		if (borderColor>0) 
			borderColor = context.getResources().getColor(borderColor);
		else
			borderColor = 0xFFFF0000;
		
		// UTButton_highlighted_border
		highlightedBorderColor = context.getResources().getIdentifier("UTButton_highlighted_border", "color", context.getPackageName());
		if (highlightedBorderColor>0)
			highlightedBorderColor = context.getResources().getColor(highlightedBorderColor);
		else
			highlightedBorderColor = 0xFF00FF00;
		
		// UTButton_selected_border
		selectedBorderColor = context.getResources().getIdentifier("UTButton_selected_border", "color", context.getPackageName());
		if (selectedBorderColor>0)
			selectedBorderColor = context.getResources().getColor(selectedBorderColor);
		else
			selectedBorderColor = 0xFF0000FF;
		
		// UTButton_background
		backgroundColor = context.getResources().getIdentifier("UTButton_background", "color", context.getPackageName());
		if (backgroundColor>0)
			backgroundColor = context.getResources().getColor(backgroundColor);
		else
			backgroundColor = 0xFFFF0000;

		// UTButton_highlighted_background
		highlightedBackgroundColor = context.getResources().getIdentifier("UTButton_highlighted_background", "color", context.getPackageName());
		if (highlightedBackgroundColor>0)
			highlightedBackgroundColor = context.getResources().getColor(highlightedBackgroundColor);
		else
			highlightedBackgroundColor = 0xFF00FF00;
		
		// UTButton_selected_background
		selectedBackgroundColor = context.getResources().getIdentifier("UTButton_selected_background", "color", context.getPackageName());
		if (selectedBackgroundColor>0)
			selectedBackgroundColor = context.getResources().getColor(selectedBackgroundColor);
		else
			selectedBackgroundColor = 0xFF0000FF;
		
		// UTButton_text
		textColor = context.getResources().getIdentifier("UTButton_text", "color", context.getPackageName());
		if (textColor>0)
			textColor = context.getResources().getColor(textColor);
		else
			textColor = 0xFFFF0000;

		// UTButton_highlighted_text
		highlightedTextColor = context.getResources().getIdentifier("UTButton_highlighted_text", "color", context.getPackageName());
		if (highlightedTextColor>0)
			highlightedTextColor = context.getResources().getColor(highlightedTextColor);
		else
			highlightedTextColor = 0xFF00FF00;
		
		// UTButton_selected_text
		selectedTextColor = context.getResources().getIdentifier("UTButton_selected_text", "color", context.getPackageName());
		if (selectedTextColor>0)
			selectedTextColor = context.getResources().getColor(selectedTextColor);
		else
			selectedTextColor = 0xFF0000FF;
		
		// UTButton_text_shadow
		textShadowColor = context.getResources().getIdentifier("UTButton_text_shadow", "color", context.getPackageName());
		if (textShadowColor>0)
			textShadowColor = context.getResources().getColor(textShadowColor);
		else
			textShadowColor = 0xFFFF0000;

		// UTButton_highlighted_text_shadow
		highlightedTextShadowColor = context.getResources().getIdentifier("UTButton_highlighted_text_shadow", "color", context.getPackageName());
		if (highlightedTextShadowColor>0)
			highlightedTextShadowColor = context.getResources().getColor(highlightedTextShadowColor);
		else
			highlightedTextShadowColor = 0xFF00FF00;
		
		// UTButton_selected_text_shadow
		selectedTextShadowColor = context.getResources().getIdentifier("UTButton_selected_text_shadow", "color", context.getPackageName());
		if (selectedTextShadowColor>0)
			selectedTextShadowColor = context.getResources().getColor(selectedTextShadowColor);
		else
			selectedTextShadowColor = 0xFF0000FF;


		// Unselected button background
		unselectedBackground = new StateListDrawable();
		
		ShapeDrawable borderShape;
		Paint pnt;
		// Eight radii give the x and y radius of each of the four corners, all 10 px.
		borderShape = new ShapeDrawable(new RoundRectShape(new float[]{10, 10, 10, 10, 10, 10, 10, 10}, null, null));
		pnt = borderShape.getPaint();
		pnt.setColor(highlightedBorderColor);
		
		ShapeDrawable fillShape = new ShapeDrawable(new RoundRectShape(new float[]{10, 10, 10, 10, 10, 10, 10, 10}, null, null));
		pnt = fillShape.getPaint();
		pnt.setColor(highlightedBackgroundColor);
		
		// The fill layer is drawn over the border layer, in array order.
		LayerDrawable layers = new LayerDrawable(new Drawable[] {borderShape, fillShape});
		// StateListDrawable uses the first state set that matches, so the pressed entry must be
		// added before the empty catch-all set; the other order would never show the pressed look.
		unselectedBackground.addState(new int[] { android.R.attr.state_pressed }, layers);

		borderShape = new ShapeDrawable(new RoundRectShape(new float[]{10, 10, 10, 10, 10, 10, 10, 10}, null, null));
		pnt = borderShape.getPaint();
		pnt.setColor(borderColor);
		
		fillShape = new ShapeDrawable(new RoundRectShape(new float[]{10, 10, 10, 10, 10, 10, 10, 10}, null, null));
		pnt = fillShape.getPaint();
		pnt.setColor(backgroundColor);
		
		layers = new LayerDrawable(new Drawable[] {borderShape, fillShape});
		// Shrinks the fill by 1 px on each side so a 1 px outline of the border shape stays
		// visible around it.
		layers.setLayerInset(1, 1, 1, 1, 1);
		// An empty state set matches any state, making this the default for the unselected button.
		unselectedBackground.addState(new int[] { }, layers);

		// Selected button background
		selectedBackground = new StateListDrawable();

		// The pressed look of a selected button uses the same highlighted colours as an unselected
		// one.
		borderShape = new ShapeDrawable(new RoundRectShape(new float[]{10, 10, 10, 10, 10, 10, 10, 10}, null, null));
		pnt = borderShape.getPaint();
		pnt.setColor(highlightedBorderColor);
		
		fillShape = new ShapeDrawable(new RoundRectShape(new float[]{10, 10, 10, 10, 10, 10, 10, 10}, null, null));
		pnt = fillShape.getPaint();
		pnt.setColor(highlightedBackgroundColor);
		
		layers = new LayerDrawable(new Drawable[] {borderShape, fillShape});
		selectedBackground.addState(new int[] { android.R.attr.state_pressed }, layers);

		borderShape = new ShapeDrawable(new RoundRectShape(new float[]{10, 10, 10, 10, 10, 10, 10, 10}, null, null));
		pnt = borderShape.getPaint();
		pnt.setColor(selectedBorderColor);
		
		fillShape = new ShapeDrawable(new RoundRectShape(new float[]{10, 10, 10, 10, 10, 10, 10, 10}, null, null));
		pnt = fillShape.getPaint();
		pnt.setColor(selectedBackgroundColor);
		
		layers = new LayerDrawable(new Drawable[] {borderShape, fillShape});
		layers.setLayerInset(1, 1, 1, 1, 1);
		selectedBackground.addState(new int[] { }, layers);
	}
	
	/**
	 * Re-applies the current flag so a new label shows immediately when the button is unselected.
	 */
	public void setUnselectedText(String text) {
		unselectedText = text;
		setSelected(selected);
	}
	
	public void setSelectedText(String text) {
		selectedText = text;
		setSelected(selected);
	}
	
	/**
	 * A selected button with no selected text falls through to the unselected branch and shows the
	 * unselected text, colour and background. When both texts are null, nothing is changed.
	 */
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		if (this.selected && selectedText != null) {
			if (bookmarkImage != null) {
				// The two leading spaces are placeholders; the image span replaces the first, and
				// the second separates the image from the label.
				Spannable spanText = new SpannableString("  " + selectedText);
				// The span covers only index 0 to 1, for example "  Save" shows the image, one
				// space, then "Save". It aligns the image to the text baseline.
				spanText.setSpan(new ImageSpan(bookmarkImage, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				setText(spanText);
			} else
				setText(selectedText);
			setTextColor(selectedTextColor);
			setBackgroundDrawable(selectedBackground);
		}
		else if (unselectedText != null) {
			// Same image-plus-label layout as the selected branch, using the unselected text.
			if (bookmarkImage != null) {
				Spannable spanText = new SpannableString("  " + unselectedText);
				spanText.setSpan(new ImageSpan(bookmarkImage, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				setText(spanText);
			} else
				setText(unselectedText);
			// Uses the normal text colour.
			setTextColor(textColor);
			setBackgroundDrawable(unselectedBackground);
		}
	}
	
	/**
	 * Returns the flag stored by setSelected.
	 */
	public boolean selected() {
		return selected;
	}
}
