/*
 * Checks how DatabaseHelper picks the items that feed a training set from each source: favourites,
 * view history, bookmarks, categories and other items of the same language. It also checks how Set
 * trims its item list to its count. A single test builds its own favourites, views and bookmark
 * folders in order, so each assertion depends on the rows written before it.
 */
package com.bravolor.mainmodel.helper.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.RecordItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRulesTest {

    private final DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), null);

    @Test
    public void setsTakeTheirSourceCountAndOrder() {
        for (int id : new int[]{1, 5, 8}) db.toggleFavorite(id, true);
        // Favourites 1, 5 and 8 were added in that order. Arguments 2 and 2 return the last two in
        // reverse order, while 0 and 1 return all three.
        assertEquals(List.of(8, 5), db.getFavoriteItems(2, 2));
        assertEquals(new HashSet<>(List.of(1, 5, 8)), new HashSet<>(db.getFavoriteItems(0, 1)));
        assertEquals(3, db.getFavoriteCount());

        for (int id : new int[]{14, 2, 14}) db.recordViewedItem(id);
        // The views 14, 2, 14 give two distinct items, with 14 first. A count from one minute
        // after the current time in seconds is 0.
        assertEquals(List.of(14, 2), db.getHistoryItems(10, -1, 2));
        assertEquals(2, db.getHistoryCount(-1));
        assertEquals(0, db.getHistoryCount((int) (System.currentTimeMillis() / 1000) + 60));

        int trip = (int) db.insertBookmark(new Bookmark()), food = (int) db.insertBookmark(new Bookmark());
        db.addBookmarkItem(trip, 14);
        db.addBookmarkItem(trip, 2);
        db.addBookmarkItem(food, 5);
        // An empty folder list returns the items of every folder, newest first. Naming trip keeps
        // only its items, and null with 1 returns 5.
        assertEquals(List.of(5, 2, 14), db.getBookmarkItems(List.of(), 0, 2));
        assertEquals(List.of(2, 14), db.getBookmarkItems(List.of(trip), 0, 2));
        assertEquals(List.of(5), db.getBookmarkItems(null, 1, 2));

        assertEquals(new HashSet<>(List.of(29, 30, 31, 32)), new HashSet<>(db.getCategoryItems(10, 1, List.of(2))));
        assertEquals(24, db.getCategoryItems(100, 0, null).size());
        assertEquals(3, db.getCategoryItems(3, 2, null).size());
        List<RecordItem> others = db.getOtherItems(25, 3);
        assertEquals(3, others.size());
        // Each of the three other items differs from item 25 and has language 1.
        for (RecordItem other : others) assertFalse(other.id == 25 || other.language != 1);

        Set created = new Set();
        created.setItems(List.of(3, 1, 2));
        created.setCount(2);
        // With count 2, the list 3, 1, 2 is cut to its first two entries, keeping their order.
        assertEquals(List.of(3, 1), created.getItems());
    }
}
