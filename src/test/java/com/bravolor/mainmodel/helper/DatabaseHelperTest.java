/*
 * Exercises DatabaseHelper queries on the seeded data: prefix search by title, browsing by
 * category, loading an entry, favourites, view history, notes and bookmark folders. Each assertion
 * relies on fixed seed content: 40 items, four top-level categories, item 14 titled "house", and
 * no bookmark folders at the start.
 */
package com.bravolor.mainmodel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper db;

    @Before
    public void open() {
        // Every test takes the helper from getInstance and checks values against the seeded rows.
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), null);
    }

    private static List<String> titles(List<RecordItem> items) {
        List<String> titles = new ArrayList<>();
        for (RecordItem item : items) titles.add(item.title);
        return titles;
    }

    @Test
    public void searchesTitlesByPrefixIgnoringCaseAndAccents() {
        // The capitalised query "Cat" still matches the lowercase titles, in alphabetical order.
        assertEquals(List.of("cat", "caterpillar", "cattle"), titles(db.searchItems("Cat", 0, null, false)));
        // The query finds "pájaro" whether it is typed with or without the accent.
        assertEquals(List.of("pájaro"), titles(db.searchItems("paja", 0, null, false)));
        assertEquals(List.of("pájaro"), titles(db.searchItems("pája", 0, null, false)));
        assertTrue(db.searchItems("zzz", 0, null, false).isEmpty());
        // An empty query at offset PAGE_SIZE returns nothing.
        assertTrue(db.searchItems("", DatabaseHelper.PAGE_SIZE, null, false).isEmpty());
        assertEquals(40, db.loadAllItems().size());
    }

    @Test
    public void categoryModeListsCategoriesThenSearchesInside() {
        // With the default category, an empty query lists the categories themselves as
        // TYPE_SECONDARY items. Searching inside one of them returns as many items as its
        // itemCount.
        List<RecordItem> top = db.searchItems("", 0, CategoryItem.getDefault(), false);
        assertEquals(List.of("Animals", "Food", "Home", "Travel"), titles(top));
        CategoryItem animals = (CategoryItem) top.get(0);
        assertEquals(RecordItem.TYPE_SECONDARY, animals.type);
        List<RecordItem> inside = db.searchItems("", 0, animals, false);
        assertEquals(animals.itemCount, inside.size());
        assertEquals(List.of("cat", "caterpillar", "cattle"), titles(db.searchItems("ca", 0, animals, false)));
        assertEquals("Animals", inside.get(0).category.title);
    }

    @Test
    public void entryCarriesItsDescriptionAndLanguage() {
        RecordItem house = db.findItemByTitle("HOUSE", true, true);
        assertEquals(14, house.id);
        assertEquals(0, house.language);
        // The content is UTF-8 bytes and has to be decoded before it is compared as text.
        assertTrue(new String(house.content, StandardCharsets.UTF_8).startsWith("Spanish:"));
        assertEquals(1, db.findItemByTitle("gato", false, false).language);
        assertNull(db.loadItem(999, false, false));
    }

    @Test
    public void favouriteTogglesAndIsStored() {
        // With false the call flips the state: the first call adds, and count becomes 1. With true
        // on an item that is already a favourite it returns FAVORITE_NONE and leaves the item as
        // it is, which is why the next false call removes it.
        assertEquals(DatabaseHelper.FAVORITE_ADDED, db.toggleFavorite(1, false));
        assertEquals(1, db.searchItems("cat", 0, null, false).get(0).count);
        assertEquals(DatabaseHelper.FAVORITE_NONE, db.toggleFavorite(1, true));
        assertEquals(DatabaseHelper.FAVORITE_REMOVED, db.toggleFavorite(1, false));
        assertEquals(0, db.loadItem(1, false, false).count);
    }

    @Test
    public void viewsAreRecordedInHistory() {
        db.recordViewedItem(5);
        db.recordViewedItem(5);
        // Viewing item 5 twice stores two history rows, so repeat views are not merged.
        assertEquals(2, db.getHistory(5).size());
        assertTrue(db.getHistory(6).isEmpty());
    }

    @Test
    public void noteIsAddedChangedAndRemoved() {
        HistoryRecord note = new HistoryRecord();
        note.setItemId(8);
        note.setNote("fresh");
        note.setRank(1);
        // The note's hasNote flag on the item follows its add and remove. A second remove of the
        // same id returns false.
        assertTrue(db.addNote(note));
        assertTrue(db.loadItem(8, false, false).hasNote);
        note.setNote("stale");
        assertTrue(db.updateNote(note));
        assertEquals("stale", db.getNote(8).getNote());
        assertEquals(1, db.getNote(8).getRank());
        assertTrue(db.removeNote(note.getId()));
        assertNull(db.getNote(8));
        assertFalse(db.loadItem(8, false, false).hasNote);
        assertFalse(db.removeNote(note.getId()));
    }

    @Test
    public void bookmarkFolderIsCreatedAndRenamed() {
        Bookmark folder = new Bookmark();
        folder.name = "Verbs";
        folder.color = 7;
        // insertBookmark returns the new row id as a long, which is cast to fill the folder's id
        // before the update.
        folder.id = (int) db.insertBookmark(folder);
        folder.name = "Nouns";
        assertEquals(1, db.updateBookmark(folder));
        List<Bookmark> folders = db.getBookmarks();
        // The folder created here is the only one returned, and it starts with no items.
        assertEquals(1, folders.size());
        assertEquals("Nouns", folders.get(0).name);
        assertEquals(0, folders.get(0).itemCount);
    }
}
