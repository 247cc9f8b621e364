/*
 * Renders one list row, for an item or for a plain label, as a RelativeLayout that builds its
 * child views on demand and removes them when a later configuration no longer needs them, so one
 * instance can be reused for different items. The constructor resolves each color from an optional
 * named color resource, with a built-in fallback. configureWithLabel or configureWithItem then
 * builds the pressed and normal backgrounds and lays out the label, date, image, bookmark badge
 * and subheading with sibling rules. onDraw adds a right-pointing accessory chevron and an
 * optional bottom divider.
 */
package com.lanreno.universal.template.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanreno.universal.template.data.Synchronizer;
import com.lanreno.universal.template.models.Field;
import com.lanreno.universal.template.models.Item;

import java.util.Date;

public class ItemRow extends RelativeLayout {
	/**
	 * Fixed child view IDs let RelativeLayout rules point at sibling views; they only need to be
	 * distinct within one row.
	 */
	private static int DATE_ID = 1;
	private static int IMAGE_ID = 2;
	private static int LABEL_ID = 3;
	private static int SUBHEADING_ID = 4;
	private static int BOOKMARK_IMAGE_ID = 5;

	private ImageView imageView;
	private Drawable image;
	private TextView labelView;
	private TextView dateView;
	private TextView subheadingView;

	private ImageView bookmarkImage;

	private Field field;
	private Item item;

	/**
	 * Read only in onDraw.
	 */
	private boolean showBottomBorder = false;
	/**
	 * Stroke paint for the chevron; configureWithItem recolors it for notable items.
	 */
	private Paint accessoryPaint;
	private Paint dividerPaint;
	private int accessoryColor;
	private int backgroundColor;
	private int notableAccessoryColor;
	private int highlightedBackgroundColor;
	private int notableBackgroundColor;
	private int dateTextColor;
	private int subheadingTextColor;
	private int textColor;
	private int notableColor;

	private String label;
	private String dateLabel;
	private String subheadingLabel;

	/**
	 * Ten density-independent pixels converted to device pixels once, here in the constructor.
	 */
	private int padding;

	private Shape backgroundShape;

	/**
	 * backgroundShape may be null, in which case backgrounds are plain ColorDrawables; when it is
	 * set, each background state draws this same shape in its own color.
	 */
	public ItemRow(Context context, Shape backgroundShape) {
		super(context);

		// Cache shape info
		this.backgroundShape = backgroundShape;

		// Set background colors
		backgroundColor = context.getResources().getIdentifier("ItemRow_background", "color", context.getPackageName());
		// getIdentifier returns 0 when the app package has no color resource of that name, so a
		// positive value means the app overrides the default, and it is then replaced by the
		// resolved ARGB color.
		if(backgroundColor > 0) {
			backgroundColor = context.getResources().getColor(backgroundColor);
		} else {
			backgroundColor = Color.WHITE;
		}

		// Notable accessory color
		notableAccessoryColor = context.getResources().getIdentifier("ItemRow_notable_accessory", "color", context.getPackageName());
		// There is no fallback here, so a missing resource leaves 0, and configureWithItem then
		// keeps the plain accessory color. Opaque colors are negative, so only 0 means none.
		if(notableAccessoryColor > 0) {
			notableAccessoryColor = context.getResources().getColor(notableAccessoryColor);
		}

		// Highlighted background color
		highlightedBackgroundColor = context.getResources().getIdentifier("ItemRow_highlighted_background", "color", context.getPackageName());
		if(highlightedBackgroundColor > 0) {
			highlightedBackgroundColor = context.getResources().getColor(highlightedBackgroundColor);
		} else {
			highlightedBackgroundColor = 0xFFD6D6D6;
		}

		// Notable background color
		notableBackgroundColor = context.getResources().getIdentifier("ItemRow_notable_background", "color", context.getPackageName());
		if(notableBackgroundColor > 0) {
			notableBackgroundColor = context.getResources().getColor(notableBackgroundColor);
		} else {
			notableBackgroundColor = 0xFFD6D6D6;
		}

		// Default text colors
		textColor = context.getResources().getIdentifier("ItemRow_text", "color", context.getPackageName());
		if(textColor > 0) {
			textColor = context.getResources().getColor(textColor);
		} else {
			textColor = 0xFF666666;
		}

		// Notable text colors
		notableColor = context.getResources().getIdentifier("ItemRow_notable_text", "color", context.getPackageName());
		if(notableColor > 0) {
			notableColor = context.getResources().getColor(notableColor);
		} else {
			notableColor = 0xFF666666;
		}

		// Subheading text colors
		subheadingTextColor = context.getResources().getIdentifier("ItemRow_subheading_text", "color", context.getPackageName());
		if(subheadingTextColor > 0) {
			subheadingTextColor = context.getResources().getColor(subheadingTextColor);
		} else {
			subheadingTextColor = 0xFF4F4F4F;
		}

		// Date text colors
		dateTextColor = context.getResources().getIdentifier("ItemRow_date_text", "color", context.getPackageName());
		if(dateTextColor > 0) {
			dateTextColor = context.getResources().getColor(dateTextColor);
		} else {
			dateTextColor = 0xFF666666;
		}

		// Config accessory color
		accessoryColor = context.getResources().getIdentifier("ItemRow_accessory", "color", context.getPackageName());
		if(accessoryColor > 0) {
			accessoryColor = context.getResources().getColor(accessoryColor);
		} else {
			accessoryColor = 0xFF333333;
		}
		accessoryPaint = new Paint();
		accessoryPaint.setColor(accessoryColor);
		accessoryPaint.setStyle(Paint.Style.STROKE);
		accessoryPaint.setStrokeWidth(2);
		accessoryPaint.setStrokeCap(Paint.Cap.ROUND);

		// Config divider color
		int dividerColor = context.getResources().getIdentifier("ItemRow_divider", "color", context.getPackageName());
		if(dividerColor > 0) {
			dividerColor = context.getResources().getColor(dividerColor);
		} else {
			// Without its own resource the divider reuses the resolved accessory color rather than
			// a fixed gray.
			dividerColor = accessoryColor;
		}
		dividerPaint = new Paint();
		dividerPaint.setColor(dividerColor);
		dividerPaint.setStyle(Paint.Style.STROKE);
		dividerPaint.setStrokeWidth(1);
		dividerPaint.setStrokeCap(Paint.Cap.ROUND);

		// Config metrics
		padding = (int)(10.0f * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Takes effect on the next draw, since this setter does not invalidate the view.
	 */
	public void setShouldShowBottomBorder(boolean shouldShowBottomBorder) {
		this.showBottomBorder = shouldShowBottomBorder;
	}

	/**
	 * Plain-label mode drops the date, image, subheading and bookmark views an earlier item may
	 * have added, and lets the label fill the row.
	 */
	public void configureWithLabel(String label) {
		// StateListDrawable picks the first entry whose state set matches, and the empty set
		// matches every state, so the pressed entry must be added first or the highlight would
		// never show.
		StateListDrawable sld = new StateListDrawable();
		Drawable background;

		// Each state needs its own drawable instance because each carries its own paint color.
		if(backgroundShape != null) {
			background = new ShapeDrawable(backgroundShape);
			((ShapeDrawable)background).getPaint().setColor(highlightedBackgroundColor);
		} else {
			background = new ColorDrawable(highlightedBackgroundColor);
		}
		sld.addState(new int[] { android.R.attr.state_pressed }, background);

		Drawable normalBackground;
		if(backgroundShape != null) {
			normalBackground = new ShapeDrawable(backgroundShape);
			((ShapeDrawable)normalBackground).getPaint().setColor(backgroundColor);
		} else {
			normalBackground = new ColorDrawable(backgroundColor);
		}
		sld.addState(new int[0], normalBackground);
		setBackgroundDrawable(sld);

		this.label = label;

		// Remove elements I don't need.
		if(dateView != null) {
			removeView(dateView);
			dateView = null;
		}
		if(imageView != null) {
			removeView(imageView);
			imageView = null;
		}
		if(subheadingView != null) {
			removeView(subheadingView);
			subheadingView = null;
		}
		if(bookmarkImage != null) {
			removeView(bookmarkImage);
			bookmarkImage = null;
		}

		// Now configure my elements
		if(labelView == null) {
			labelView = new TextView(getContext());
			labelView.setId(LABEL_ID);

			labelView.setTextSize(16.0f);
			labelView.setTextColor(textColor);
			addView(labelView);
		}
		labelView.setText(label);
		// The label was added without explicit params, so the RelativeLayout supplies
		// RelativeLayout params and the cast holds; the four parent rules stretch the label over
		// the whole row.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)labelView.getLayoutParams();
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(ALIGN_PARENT_TOP);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		labelView.setLayoutParams(lp);

		// The fixed 35 px right padding keeps the text clear of the chevron that onDraw paints
		// between 30 and 22 px from the right edge.
		labelView.setPadding(padding, padding, 35, padding);
	}

	/**
	 * A null item only clears the stored item and leaves the current views and background as they
	 * are. Each optional view is created when the item needs it and is removed and nulled
	 * otherwise, and later steps test those fields, so the order date, image, bookmark, label,
	 * subheading must be kept.
	 */
	public void configureWithItem(Item item) {
		this.item = item;
		if(item != null) {
			// Check for notable
			boolean isNotable = false;
			// The item is notable only when its Notable value is exactly the string on.
			String field = (String)item.get("Notable");
			if(field != null) {
				if(field.equals("on")) {
					isNotable = true;
					if(notableAccessoryColor != 0) {
						accessoryPaint.setColor(notableAccessoryColor);
					} else {
						accessoryPaint.setColor(accessoryColor);
					}
				}
			}

			// Configure the background
			StateListDrawable sld = new StateListDrawable();
			Drawable background;
			if(backgroundShape != null) {
				background = new ShapeDrawable(backgroundShape);
				((ShapeDrawable)background).getPaint().setColor(highlightedBackgroundColor);
			} else {
				background = new ColorDrawable(highlightedBackgroundColor);
			}
			sld.addState(new int[] { android.R.attr.state_pressed }, background);

			Drawable normalBackground;
			if(backgroundShape != null) {
				normalBackground = new ShapeDrawable(backgroundShape);
				((ShapeDrawable)normalBackground).getPaint().setColor((isNotable)?notableBackgroundColor:backgroundColor);
			} else {
				// Only the normal state uses the notable background; the pressed state shows the
				// same highlight for every item.
				normalBackground = new ColorDrawable((isNotable)?notableBackgroundColor:backgroundColor);
			}
			sld.addState(new int[0], normalBackground);
			setBackgroundDrawable(sld);

			// Get date
			Date date = (Date)item.get("Start Date");

			String isEventValue = (String)item.get("Is Event");
			// The date column appears only for a non-notable event item that has a start date, so
			// notable events show no date.
			if((!isNotable) && (isEventValue != null) && isEventValue.equals("on") && (date != null)) {
				if(dateView == null) {
					dateView = new TextView(getContext());
					dateView.setId(DATE_ID);
					dateView.setTextSize(16.0f);
					dateView.setGravity(Gravity.RIGHT);
					addView(dateView);
				}
				if(isNotable) {
					dateView.setTextColor(notableColor);
				} else {
					dateView.setTextColor(dateTextColor);
				}
				String dateLabel;
				// A start that formats as 12:00 am, which is midnight, is treated as a date
				// without a time, so only the day is shown. Otherwise the time follows on a second
				// line; for example, a 14:30 start gives the day line and then 2:30 PM.
				if(DateFormat.format("h:mm aa", date).equals("12:00 am")) {
					dateLabel = (String)DateFormat.format("MM/dd/yy", date);
				} else {
					dateLabel = DateFormat.format("MM/dd/yy", date) + "\n" + ((String)DateFormat.format("h:mm AA", date)).toUpperCase();
				}
				dateView.setText(dateLabel);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)dateView.getLayoutParams();
				lp.addRule(ALIGN_PARENT_RIGHT);
				lp.addRule(CENTER_VERTICAL);
				dateView.setLayoutParams(lp);
				// The 35 px right padding reserves the chevron's area, as it does for the label.
				dateView.setPadding(0, padding, 35, padding);
			} else {
				if(dateView != null) {
					removeView(dateView);
					dateView = null;
				}
			}

			// Get imageview
			String listImageURL = (String)item.get("Table Image");
			// The image is looked up through the Synchronizer by the Table Image string.
			Synchronizer s = Synchronizer.getSynchronizer(getContext());

			if(listImageURL != null) {
				Drawable image = s.getDrawable(listImageURL);
				if(imageView == null) {
					imageView = new ImageView(getContext());
					imageView.setId(IMAGE_ID);

					addView(imageView);
				}
				imageView.setImageDrawable(image);
				// The measured size set here is read below for the margin and later for placing
				// the bookmark badge over the image.
				imageView.measure(imageView.getWidth(), imageView.getHeight());
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
				lp.addRule(ALIGN_PARENT_LEFT);
				lp.addRule(CENTER_VERTICAL);

				if(imageView != null) {
					// Images with a measured height under 100 px get a 10 px left margin; taller
					// ones sit flush with the left edge.
					if(imageView.getMeasuredHeight() < 100) {
						lp.leftMargin = 10;
					}
				}

				imageView.setLayoutParams(lp);
				imageView.setPadding(0, 0, 0, 0);
			} else {
				if(imageView != null) {
					removeView(imageView);
					imageView = null;
				}
			}

			// Add a bookmark, if needed
			Resources r = getResources();
			// The badge view is built once from the bookmarked drawable and then reused; only its
			// rules and margins are reset.
			if(item.isBookmarked(getContext())) {
				if(bookmarkImage == null) {
					Drawable image = r.getDrawable(
						r.getIdentifier(
							"bookmarked",
							"drawable",
							getContext().getPackageName()));
					bookmarkImage = new ImageView(getContext());
					bookmarkImage.setImageDrawable(image);
					bookmarkImage.setId(BOOKMARK_IMAGE_ID);
					bookmarkImage.measure(bookmarkImage.getWidth(), bookmarkImage.getHeight());
					addView(bookmarkImage);
				}

				if(imageView != null) {
					RelativeLayout.LayoutParams lp =
						(RelativeLayout.LayoutParams)bookmarkImage.getLayoutParams();

					// With an image, the badge is aligned to the image's top-left corner and then
					// shifted so it sits 5 px inside the bottom-right corner; for example, an 80
					// by 60 image and a 20 by 20 badge give a left margin of 55 and a top margin
					// of 35.
					lp.addRule(ALIGN_TOP, imageView.getId());
					lp.addRule(ALIGN_LEFT, imageView.getId());
					// A reused row may still centre the badge as it did without an image.
					lp.addRule(CENTER_VERTICAL, 0);
					lp.leftMargin = imageView.getMeasuredWidth() - bookmarkImage.getMeasuredWidth() - 5;
					lp.topMargin = imageView.getMeasuredHeight() - bookmarkImage.getMeasuredHeight() - 5;

					bookmarkImage.setLayoutParams(lp);
				} else {
					RelativeLayout.LayoutParams lp =
						(RelativeLayout.LayoutParams)bookmarkImage.getLayoutParams();

					// Without an image the badge stands at the left edge as the row's leading
					// element.
					lp.addRule(ALIGN_PARENT_LEFT);
					lp.addRule(CENTER_VERTICAL);
					lp.leftMargin = 5;
					// The rule centres the badge, as a new row's height is still 0 here.
					lp.topMargin = 0;
					bookmarkImage.setLayoutParams(lp);
				}
			} else {
				if(bookmarkImage != null) {
					removeView(bookmarkImage);
					bookmarkImage = null;
				}
			}

			// Configure my main label
			String subheadingLabel = (String)item.get("Table Subheading");
			if(labelView == null) {
				labelView = new TextView(getContext());
				labelView.setId(LABEL_ID);

				labelView.setTextSize(16.0f);
				addView(labelView);
			}

			if(isNotable) {
				labelView.setTextColor(notableColor);
			} else {
				labelView.setTextColor(textColor);
			}

			labelView.setText(item.getName());
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)labelView.getLayoutParams();
			// addRule with 0 clears a rule, so each branch removes the opposing left-side rule
			// that a reused row may still carry. The label starts after the image, else after the
			// badge, else at the parent's left edge.
			if(imageView != null) {
				lp.addRule(RIGHT_OF, imageView.getId());
				lp.addRule(ALIGN_PARENT_LEFT, 0);
			} else if(bookmarkImage != null) {
				lp.addRule(RIGHT_OF, bookmarkImage.getId());
				lp.addRule(ALIGN_PARENT_LEFT, 0);
			} else {
				lp.addRule(RIGHT_OF, 0);
				lp.addRule(ALIGN_PARENT_LEFT);
			}
	
			// The right side follows the same pattern: it stops at the date column when there is
			// one, and otherwise stretches to the parent's right edge.
			if(dateView == null) {
				lp.addRule(ALIGN_PARENT_RIGHT);
				lp.addRule(LEFT_OF, 0);
			} else {
				lp.addRule(ALIGN_PARENT_RIGHT, 0);
				lp.addRule(LEFT_OF, dateView.getId());
			}
			// Without a subheading the label is centered in regular type. With one, the label is
			// bold and pinned to the top with no bottom padding, and the subheading below supplies
			// the lower padding.
			if((subheadingLabel == null) || ("".equals(subheadingLabel))) {
				labelView.setTypeface(Typeface.DEFAULT);
				lp.addRule(ALIGN_PARENT_TOP, 0);
				lp.addRule(CENTER_VERTICAL);
				// The 35 px right padding is used only when the label reaches the right edge, to
				// clear the chevron; beside the date column the normal padding is enough, since
				// the date view reserves that space.
				labelView.setPadding(padding, padding, (dateView == null)?35:padding, padding);
			} else {
				labelView.setTypeface(Typeface.DEFAULT_BOLD);
				lp.addRule(ALIGN_PARENT_TOP);
				lp.addRule(CENTER_VERTICAL, 0);
				labelView.setPadding(padding, padding, (dateView == null)?35:padding, 0);
			}

			labelView.setLayoutParams(lp);

			// Fill the table subheading.
			if((subheadingLabel != null) && (!"".equals(subheadingLabel))) {
				if(subheadingView == null) {
					subheadingView = new TextView(getContext());
					subheadingView.setId(SUBHEADING_ID);
					subheadingView.setTextSize(16.0f);
					addView(subheadingView);
				}
				if(isNotable) {
					subheadingView.setTextColor(notableColor);
				} else {
					subheadingView.setTextColor(subheadingTextColor);
				}
				subheadingView.setText(subheadingLabel);
				lp = (RelativeLayout.LayoutParams)subheadingView.getLayoutParams();
				// The subheading lines up under the label, but its left rule follows only the
				// image, so with just a badge it starts at the parent's edge.
				lp.addRule(BELOW, labelView.getId());
				// As for the label, a reused row's rule that is not wanted now is cleared, since a
				// parent-edge rule overrides the sibling rule on the same side.
				if(imageView == null) {
					lp.addRule(ALIGN_PARENT_LEFT);
					lp.addRule(RIGHT_OF, 0);
				} else {
					lp.addRule(RIGHT_OF, imageView.getId());
					lp.addRule(ALIGN_PARENT_LEFT, 0);
				}
				if(dateView == null) {
					lp.addRule(ALIGN_PARENT_RIGHT);
					lp.addRule(LEFT_OF, 0);
				} else {
					lp.addRule(LEFT_OF, dateView.getId());
					lp.addRule(ALIGN_PARENT_RIGHT, 0);
				}
				subheadingView.setLayoutParams(lp);
				subheadingView.setPadding(padding, 0, padding, padding);
			} else {
				if(subheadingView != null) {
					this.removeView(subheadingView);
					subheadingView = null;
				}
			}
		}
	}

	/**
	 * A ViewGroup skips onDraw unless it has a background or has cleared willNotDraw, so the
	 * chevron and border appear only once a configure method has set the background.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The chevron is two strokes from 30 px inside the right edge to a point 22 px inside it
		// at mid-height; for example, a 400 by 60 row draws from (370,22) and from (370,38) to
		// (378,30).
		int leftEdge = getWidth() - 30;
		int middle = Math.round(getHeight() / 2);
		canvas.drawLine(leftEdge, middle - 8, leftEdge + 8, middle, accessoryPaint);
		canvas.drawLine(leftEdge, middle + 8, leftEdge + 8, middle, accessoryPaint);

		if(showBottomBorder) {
			// The divider runs along the last pixel row, so the 1 px stroke stays inside the
			// view's bounds.
			canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, dividerPaint);
		}
	}
}
