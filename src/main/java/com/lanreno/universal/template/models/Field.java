/*
 * Entity for one named, typed value attached to an item, with custom logic for ordering and for
 * turning the stored string into a typed object. compareTo orders fields by order, then by name.
 * value() dispatches on type. A relationship value is parsed as a JSON array of item IDs and each
 * item is looked up. A datetime value is read as epoch seconds shifted by the device's time-zone
 * offset. Latitude and Longitude parse as doubles, and any other type returns the raw string.
 */
package com.lanreno.universal.template.models;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Entity mapped to table FIELD.
 */
public class Field implements Comparable<Field> {

    private Long id;
    private String name;
    private Integer order;
    private String relationshipIDs;
	private String server_id;
    private String type;
    private String value;
    private String itemID;

    public Field() {
    }

    public Field(Long id) {
        this.id = id;
    }

    public Field(Long id, String name, Integer order, String relationshipIDs, String server_id, String type, String value, String itemID) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.relationshipIDs = relationshipIDs;
        this.server_id = server_id;
        this.type = type;
        this.value = value;
        this.itemID = itemID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getRelationshipIDs() {
        return relationshipIDs;
    }

    public void setRelationshipIDs(String relationshipIDs) {
        this.relationshipIDs = relationshipIDs;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    //KEEP METHODS - put your custom methods here
	public int compareTo(Field another) {
		// Sorts ascending by order, a missing one counting as 0, and equal orders, including two
		// nulls, fall back to name.
		boolean sameOrder = order == null ? another.getOrder() == null : order.equals(another.getOrder());
		// For example, order null against order 2 gives 0 - 2 = -2, so the field without an order
		// sorts first.
		return (sameOrder ? name.compareTo(another.getName()) : (order == null ? 0 : order)
				- (another.getOrder() == null ? 0 : another.getOrder()));
	}

	public List<Item> getRelated() {
		ArrayList<Item> relatedItems = new ArrayList<Item>();
		try {
			Gson g = new Gson();
			// value must be a JSON array of strings, such as ["a","b"]. Malformed JSON is logged
			// and yields an empty list, and a null value parses to null and also yields an empty
			// list.
			String[] items = g.fromJson(value, String[].class);
			if (items != null)
				for (String s : items) {
					// IDs for which no item is found are skipped, so the list can be shorter than
					// the array.
					Item i = Item.getItemByID(s, null);
					if (i!=null)
						relatedItems.add(i);
				}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return relatedItems;
	}
	
	public Object value() {
		Object related;
		// Type matches are case-sensitive, so "latitude" falls through to the raw string branch.
		if (type.equals("relationship")) {
			related = getRelated();
		} else if (type.equals("datetime")) {
			// Seconds become milliseconds, so "3600" becomes 3,600,000. A non-numeric value throws
			// NumberFormatException.
			long time = Long.parseLong(value)*1000;
			Calendar now = Calendar.getInstance();
		    TimeZone tz = now.getTimeZone();
		    // The device zone's offset at that instant, daylight saving included, is subtracted.
		    // In a UTC+2 zone, 3,600,000 ms becomes -3,600,000 ms, so the Date shows in local time
		    // the clock reading the stored seconds give in UTC.
		    long deviceOffset = tz.getOffset(time);
		    long actualTime = time-deviceOffset;
			related = new Date(actualTime);
		} else if (type.equals("Latitude") || type.equals("Longitude")) {
			// Parsed with Double.parseDouble, so a non-numeric value throws NumberFormatException.
			related = Double.valueOf(Double.parseDouble(value));
		} else {
			related = value;
		}
		return related;
	}
	// KEEP METHODS END

}
