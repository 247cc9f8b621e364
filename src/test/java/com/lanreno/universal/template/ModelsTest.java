/*
 * Unit-checks model rules against the store. It covers the sort order of items, categories, fields
 * and config blocks, and how a Field turns its stored string into a value by type. It also checks
 * how an Item finds its fields and lists the extra ones, and how bookmark button texts are
 * inherited through categories. The item helper builds an Item with only name, order, start date
 * and sortable name set, and reuses the name as the server id.
 */
package com.lanreno.universal.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanreno.universal.template.data.DBHelper;
import com.lanreno.universal.template.data.objects.AppConfig;
import com.lanreno.universal.template.data.objects.Block;
import com.lanreno.universal.template.models.Category;
import com.lanreno.universal.template.models.CategoryItem;
import com.lanreno.universal.template.models.Field;
import com.lanreno.universal.template.models.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class ModelsTest extends AppTest {

    private static Item item(String name, Integer order, Integer startDate, String sortableName) {
        return new Item(null, null, null, null, null, false, null, false, name, null, order, name, sortableName, startDate, null);
    }

    @Test
    public void itemsSortByOrderThenStartDateThenSortableNameOrName() {
        // compareTo returns the difference at the first key that differs, with a null order
        // counted as 0. A(null) against B(4) gives 0 - 4 = -4, and against B(-3) gives 0 - (-3) =
        // 3. With equal orders the start dates decide: 5 - 0 = 5.
        assertTrue(item("A", 1, null, null).compareTo(item("B", 2, null, null)) < 0);
        assertEquals("a missing order counts as 0", -4, item("A", null, null, null).compareTo(item("B", 4, null, null)));
        assertEquals(3, item("A", null, null, null).compareTo(item("B", -3, null, null)));
        assertEquals("then the start date, a missing one as 0", 5, item("A", 1, 5, null).compareTo(item("B", 1, null, null)));
        // The sortable name is used when present, otherwise the name, so Beta against Zed's
        // sortable Alpha is positive. Equal sortable names fall back to the plain names, and any
        // item compared with null gives 1.
        assertTrue("a plain name against a sortable name", item("Beta", 1, null, null).compareTo(item("Zed", 1, null, "Alpha")) > 0);
        assertTrue("equal sortable names fall back to the names", item("B", 1, null, "S").compareTo(item("A", 1, null, "S")) > 0);
        assertEquals(1, item("A", 1, null, null).compareTo(null));
    }

    @Test
    public void categoriesFieldsAndBlocksSortByOrderThenName() {
        List<Category> categories = new ArrayList<Category>(Arrays.asList(
                new Category(null, null, null, null, null, null, "B", 2, null, false, "b", null, null),
                new Category(null, null, null, null, null, null, "C", 1, null, false, "c", null, null),
                new Category(null, null, null, null, null, null, "A", 1, null, false, "a", null, null),
                new Category(null, null, null, null, null, null, "D", null, null, false, "d", null, null)));
        // The orders are D null → 0, A 1, C 1 and B 2. The tie at 1 is broken by name, putting A
        // before C.
        java.util.Collections.sort(categories);
        assertEquals("a missing order counts as 0", "D A C B", categories.get(0).getName() + " " + categories.get(1).getName() + " " + categories.get(2).getName() + " " + categories.get(3).getName());

        List<Field> fields = new ArrayList<Field>(Arrays.asList(new Field(null, "Z", 2, null, "1", "text", "", "i"), new Field(null, "Y", 1, null, "2", "text", "", "i"), new Field(null, "X", 2, null, "3", "text", "", "i"), new Field(null, "W", null, null, "4", "text", "", "i")));
        java.util.Collections.sort(fields);
        // Fields follow the same rule: W null → 0, then Y at 1, then X and Z at 2 ordered by name.
        assertEquals("W Y X Z", fields.get(0).getName() + " " + fields.get(1).getName() + " " + fields.get(2).getName() + " " + fields.get(3).getName());

        AppConfig config = new AppConfig();
        config.blocks = new Block[3];
        for (int i = 0; i < 3; i++) {
            config.blocks[i] = new Block();
            config.blocks[i].title = "" + i;
            config.blocks[i].order = new int[] { 3, 1, 1 }[i];
        }
        // The orders 3, 1, 1 put titles 1 and 2 first, in array order, and 0 last. The check on
        // config.blocks[0] shows the array itself is not reordered.
        List<Block> sorted = config.getBlocks();
        assertEquals("ties keep their place", "1 2 0", sorted.get(0).title + " " + sorted.get(1).title + " " + sorted.get(2).title);
        assertEquals("the array is left as it is", "0", config.blocks[0].title);
    }

    @Test
    public void fieldValueDependsOnItsType() {
        store("item-a", "A", 1, null, null);
        // A relationship value is a JSON array of server ids resolved against stored items. item-a
        // is found and item-none is dropped, leaving one entry.
        assertEquals("unknown ids are skipped", "A", ((Item) ((List<?>) new Field(null, "R", 1, null, "r", "relationship", "[\"item-a\", \"item-none\"]", "x").value()).get(0)).getName());
        assertEquals(1, ((List<?>) new Field(null, "R", 1, null, "r", "relationship", "[\"item-a\", \"item-none\"]", "x").value()).size());
        assertTrue("malformed JSON gives no items", ((List<?>) new Field(null, "R", 1, null, "r", "relationship", "[not json", "x").value()).isEmpty());

        // Under GMT+1, 3600 seconds less the one-hour offset gives Date(0). The finally block
        // restores the zone even when the assertion fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+1"));
        try {
            assertEquals("seconds, less the device's offset", new Date(0), new Field(null, "D", 1, null, "d", "datetime", "3600", "x").value());
        } finally {
            TimeZone.setDefault(zone);
        }
        // A Latitude field parses to a Double, while the same string under type text stays a
        // String.
        assertEquals(42.5, new Field(null, "L", 1, null, "l", "Latitude", "42.5", "x").value());
        assertEquals("42.5", new Field(null, "L", 1, null, "l", "text", "42.5", "x").value());
    }

    @Test
    public void itemGetsItsFieldsAndListsTheExtraOnesInOrder() {
        // Summary is an html field, and "start date" and "start Date" differ only in the case of
        // one letter.
        Item item = store("item-b", "B", 1, null, null, "Material", "text", "Bronze", "Summary", "html", "<p/>", "start date", "text", "hidden",
                "start Date", "text", "kept", "Artist", "text", "Ann");
        assertEquals("Bronze", item.get("Material"));
        assertNull("a missing field", item.get("Colour"));
        List<String> extra = new ArrayList<String>();
        for (Field field : item.getExtraFields()) {
            extra.add(field.getName());
        }
        // Summary and the lower-case "start date" are left out. "start Date" with a capital D is
        // kept, and the kept fields appear in the order they were stored.
        assertEquals("[Material, start Date, Artist]", extra.toString());
    }

    @Test
    public void bookmarkTextsFallBackThroughCategoriesAndTheirParents() {
        // The parent carries the texts Keep and Kept. The child has an empty bookmark text, no
        // bookmarked text, and cat-parent as its parent id.
        Category parent = new Category(null, null, null, null, "Keep", "Kept", "Parent", 1, null, false, "cat-parent", null, null);
        Category child = new Category(null, null, null, null, "", null, "Child", 1, "cat-parent", false, "cat-child", null, null);
        DBHelper.getCategoryDao(app).insert(parent);
        DBHelper.getCategoryDao(app).insert(child);
        Item own = store("item-own", "Own", 1, null, null);
        own.setBookmark_button_text("Mine");
        Item linked = store("item-linked", "Linked", 1, null, null);
        Item alone = store("item-alone", "Alone", 1, null, null);
        // own and linked are linked to the child category; alone has no category.
        for (Item item : new Item[] { own, linked }) {
            CategoryItem link = new CategoryItem();
            link.setCategory(child);
            link.setItem(item);
            DBHelper.getCategoryItemDao(app).insert(link);
        }
        // own uses its own bookmark text. Its bookmarked text comes from the parent, because the
        // child has none. alone finds no text anywhere and gets null.
        assertEquals("Mine", own.bookmark_button_text());
        assertEquals("Kept", own.bookmarked_button_text());
        assertEquals("an empty text counts as none, so the parent's is used", "Keep", linked.bookmark_button_text());
        assertNull(alone.bookmark_button_text());
    }
}
