/*
 * Checks the list pages of MainActivity, where page 2 is history, page 3 favourites, page 5
 * bookmark folders and page 8 notes: their rows, sorting, deleting one row, deleting a selection,
 * clearing, and how they follow changes made on the search and entry pages. A fresh activity and
 * the DatabaseHelper instance are set up before each test. Pages are reached through page, which
 * selects and idles. Lists are read only once loaded and laid out, and dialogs are confirmed
 * through their positive button, so each step sees the result of the one before. Items 1, 5 and 8
 * are cat, horse and bread, as the favourite checks show.
 */
package com.bravolor.mainmodel.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableRes;
import app.resources.Id;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.Pages;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryRecord;
import com.bravolor.mainmodel.helper.RecordItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {

    private MainActivity activity;
    private DatabaseHelper db;

    @Before
    public void start() {
        activity = Pages.start();
        db = DatabaseHelper.getInstance(activity, null);
    }

    private Fragment page(int id) {
        // Idling runs the page switch so that the fragment tagged "page_" plus the id is attached
        // and has its view before it is looked up.
        activity.onPageSelected(id);
        Pages.idle();
        return activity.getSupportFragmentManager().findFragmentByTag("page_" + id);
    }

    /** The page's list once loaded: its rows' entry titles. */
    private List<String> titles(int page, int listId) {
        View view = page(page).getView();
        // A list id of 0 means the page's root view is itself the list.
        RecyclerView list = listId == 0 ? (RecyclerView) view : view.findViewById(listId);
        Pages.waitFor(() -> list.getAdapter() != null);
        // Called for its layout, so rows exist; titles are read from the children only, that is,
        // the rows the layout made.
        Pages.rows(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(Id.dict_item_title)).getText().toString());
        return titles;
    }

    private View row(int page, int listId, int index) {
        // Loads and lays out the list first so the child asked for exists. The list is then found
        // again from a fresh lookup of the page.
        titles(page, listId);
        View view = page(page).getView();
        return (listId == 0 ? (RecyclerView) view : (RecyclerView) view.findViewById(listId)).getChildAt(index);
    }

    private void menu(int id) {
        // The idle first lets the toolbar menu match the page just selected. The idle after lets
        // the action run, including any dialog it shows.
        Pages.idle();
        activity.<Toolbar>findViewById(Id.toolbar).getMenu().performIdentifierAction(id, 0);
        Pages.idle();
    }

    /** Clicks an item of the selection mode's menu. */
    private void modeMenu(int id) {
        // The selection mode's items are held by an ActionMenuView child of the mode bar, so each
        // such child is searched and the id is run on it.
        ActionBarContextView bar = activity.findViewById(androidx.appcompat.R.id.action_mode_bar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ActionMenuView) ((ActionMenuView) bar.getChildAt(i)).getMenu().performIdentifierAction(id, 0);
        Pages.idle();
    }

    /** Picks each menu item while the list, longer than the page, shows rows, and scrolls before the reload brings its rows. */
    private void scrollOnReload(RecyclerView list, int... ids) {
        for (int id : ids) {
            // Each step waits until some rows are bound but fewer than the adapter holds, meaning
            // the list is longer than the page. It then picks the item and scrolls at once, before
            // the reload has brought its rows. Nothing is asserted; the test fails only if this
            // throws.
            Pages.waitFor(() -> list.getChildCount() > 0 && list.getChildCount() < list.getAdapter().getItemCount());
            activity.<Toolbar>findViewById(Id.toolbar).getMenu().performIdentifierAction(id, 0);
            list.scrollBy(0, 1000);
        }
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pages.idle();
    }

    private void favouriteOnSearchPage(int itemId) {
        ((SearchFragment) page(1)).onFavoriteToggled(db.loadItem(itemId, false, false));
    }

    /** Adds a word of the user's, which has no category; returns its id. */
    private int addWord(String title) {
        RecordItem word = new RecordItem(0, title, RecordItem.TYPE_NONE, 0);
        word.content = "A striped animal.".getBytes(StandardCharsets.UTF_8);
        db.addItem(word);
        // addItem assigns the id that is returned here.
        return word.id;
    }

    private Fragment shown(String tag) {
        Pages.idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void favouritesFollowTheSearchPageSortDeleteAndClear() {
        favouriteOnSearchPage(8);
        assertEquals(List.of("bread"), titles(3, Id.recycler_view));
        // Rows show the newest favourite first: after 8, then 1, then 5, the list reads horse,
        // cat, bread.
        favouriteOnSearchPage(1);
        favouriteOnSearchPage(5);
        assertEquals(List.of("horse", "cat", "bread"), titles(3, Id.recycler_view));

        // Sorting reloads the list, so the wait is for all three rows to be back before their
        // order is checked.
        menu(Id.menu_favorite_sort_by_name_asc);
        Pages.waitFor(() -> titles(3, Id.recycler_view).size() == 3);
        assertEquals(List.of("bread", "cat", "horse"), titles(3, Id.recycler_view));

        // Row 1 is cat after the name sort. Deleting it leaves bread and horse, and ids 5 and 8 in
        // the database.
        row(3, Id.recycler_view, 1).findViewById(Id.delete_favorite_layout).performClick();
        confirm();
        assertEquals(List.of("bread", "horse"), titles(3, Id.recycler_view));
        assertEquals(List.of(5, 8), db.getFavoriteItems(-1, 0));

        row(3, Id.recycler_view, 0).performClick();
        assertNotNull(shown("entry"));
        activity.closeEntry();

        menu(Id.menu_favorite_clear_items);
        confirm();
        assertEquals(List.of(), titles(3, Id.recycler_view));
        assertEquals(0, db.getFavoriteCount());
        // Clearing is expected to empty the list and the favourite count, and to set horse's own
        // count back to zero.
        assertEquals(0, db.loadItem(5, false, false).count);

        // Forty favourites make the list longer than the page, which scrollOnReload needs.
        for (int id = 1; id <= 40; id++) db.toggleFavorite(id, true);
        menu(Id.menu_favorite_renew);
        scrollOnReload(page(3).getView().findViewById(Id.recycler_view), Id.menu_favorite_sort_by_name_desc);
    }

    @Test
    public void favouritesSelectionActsOnTheSelectedEntries() {
        favouriteOnSearchPage(8);
        favouriteOnSearchPage(5);
        favouriteOnSearchPage(1);
        row(3, Id.recycler_view, 0).performLongClick();
        // The long press on row 0 starts selection, and the checkbox adds row 2, so cat and bread
        // are selected. Each mode action is expected to show its dialog, and delete then leaves
        // only horse, item 5.
        row(3, Id.recycler_view, 2).findViewById(Id.item_checkbox_layout).performClick();
        modeMenu(Id.action_mode_export);
        assertNotNull(shown("export_dialog"));
        modeMenu(Id.action_mode_tts);
        assertNotNull(shown("tts_dialog"));
        modeMenu(Id.action_mode_bookmark);
        assertNotNull(shown("bookmark_dialog"));
        modeMenu(Id.action_mode_delete);
        confirm();
        assertEquals(List.of("horse"), titles(3, Id.recycler_view));
        assertEquals(List.of(5), db.getFavoriteItems(-1, 0));

        menu(Id.menu_favorite_tts);
        assertNotNull(shown("tts_dialog"));
        menu(Id.menu_favorite_quiz);
        assertNotNull(shown("set_manager"));
    }

    @Test
    public void historyRecordsViewsOnceTurnedOnAndClears() {
        // Turning recording on is expected to hide the status block, and views are recorded only
        // after that.
        page(2).getView().<SwitchCompat>findViewById(Id.status_layout_switch).setChecked(true);
        assertEquals(View.GONE, page(2).getView().findViewById(Id.status_layout).getVisibility());
        for (int id : new int[]{5, 8, 5}) {
            activity.openItem(id, 1);
            Pages.idle();
            activity.closeEntry();
        }
        // Viewing horse, bread and horse again keeps one row per entry, newest first, and horse's
        // view count reads 2.
        assertEquals(List.of("horse", "bread"), titles(2, Id.list_history_list));
        assertEquals("2", ((TextView) row(2, Id.list_history_list, 0).findViewById(Id.dict_item_view)).getText().toString());

        menu(Id.menu_history_sort_by_name_asc);
        Pages.waitFor(() -> titles(2, Id.list_history_list).size() == 2);
        assertEquals(List.of("bread", "horse"), titles(2, Id.list_history_list));

        row(2, Id.list_history_list, 0).findViewById(Id.delete_favorite_layout).performClick();
        confirm();
        assertEquals(List.of("horse"), titles(2, Id.list_history_list));

        row(2, Id.list_history_list, 0).performLongClick();
        // A mode action on the selected horse row is expected to make it a favourite, and the
        // favourites page shows it.
        modeMenu(Id.action_mode_favorite);
        assertEquals(List.of(5), db.getFavoriteItems(-1, 0));
        assertEquals(List.of("horse"), titles(3, Id.recycler_view));

        page(2);
        menu(Id.menu_history_training);
        assertNotNull(shown("set_manager"));
        // Dates are stored as seconds, so 7200 puts this view of cat two hours back. Clearing the
        // last hour is then expected to remove horse, viewed just now, and keep cat.
        long twoHoursAgo = System.currentTimeMillis() / 1000 - 7200;
        db.getWritableDatabase().execSQL("INSERT INTO history (hi_i_id, hi_created_date, hi_updated_date) VALUES (1, ?, ?)", new Object[]{twoHoursAgo, twoHoursAgo});
        menu(Id.menu_history_clear_items_hour);
        confirm();
        Pages.waitFor(() -> titles(2, Id.list_history_list).equals(List.of("cat")));
        assertEquals(1, db.getHistoryCount(-1));

        activity.openItem(addWord("zebra"), 1);
        Pages.idle();
        activity.closeEntry();
        assertEquals(List.of("zebra", "cat"), titles(2, Id.list_history_list));
        assertEquals(View.GONE, row(2, Id.list_history_list, 0).findViewById(Id.dict_item_category_layout).getVisibility());

        // Every items_info entry gets a history row dated at second 1, which makes the list long
        // enough for scrollOnReload.
        db.getWritableDatabase().execSQL("INSERT INTO history (hi_i_id, hi_created_date, hi_updated_date) SELECT ii_i_id, 1, 1 FROM items_info");
        menu(Id.menu_history_renew);
        scrollOnReload(page(2).getView().findViewById(Id.list_history_list), Id.menu_history_sort_by_name_desc, Id.menu_history_renew);
    }

    @Test
    public void notesFollowTheEntryPageOpenAndDelete() {
        assertEquals(List.of(), titles(8, Id.recycler_view));
        activity.openItem(14, 1);
        HistoryRecord note = new HistoryRecord();
        note.setItemId(14);
        note.setNote("my room");
        db.addNote(note);
        ((ItemDescriptionFragment) shown("entry")).onNoteAdded(note);
        activity.closeEntry();
        assertEquals(List.of("house"), titles(8, Id.recycler_view));

        row(8, Id.recycler_view, 0).performClick();
        assertNotNull(shown("entry"));
        activity.closeEntry();

        row(8, Id.recycler_view, 0).findViewById(Id.delete_note_layout).performClick();
        confirm();
        assertEquals(List.of(), titles(8, Id.recycler_view));
        assertNull(db.getNote(14));

        note = new HistoryRecord();
        // The note is for a word of the user, whose row is expected to have no category block.
        note.setItemId(addWord("zebra"));
        note.setNote("stripes");
        db.addNote(note);
        activity.openItem(note.getItemId(), 1);
        ((ItemDescriptionFragment) shown("entry")).onNoteAdded(note);
        activity.closeEntry();
        assertEquals(List.of("zebra"), titles(8, Id.recycler_view));
        assertEquals(View.GONE, row(8, Id.recycler_view, 0).findViewById(Id.dict_item_category_layout).getVisibility());
    }

    @Test
    public void notesSelectionDeletesTheSelectedNotesAndTheEmptyListSaysSo() {
        for (int itemId : new int[]{14, 5}) {
            HistoryRecord note = new HistoryRecord();
            note.setItemId(itemId);
            note.setNote("note " + itemId);
            db.addNote(note);
        }
        row(8, Id.recycler_view, 0).performLongClick();
        // Row 0 starts selection by a long press and row 1 is added by its checkbox, so the mode
        // title is the count, 2.
        row(8, Id.recycler_view, 1).findViewById(Id.item_checkbox_layout).performClick();
        assertEquals("2", activity.<ActionBarContextView>findViewById(androidx.appcompat.R.id.action_mode_bar).getTitle().toString());
        modeMenu(Id.action_mode_delete);
        confirm();
        assertEquals(List.of(), titles(8, Id.recycler_view));
        assertEquals(List.of(), db.getNotes());
        // With every note gone, the page's text is the empty message alone.
        assertEquals("No notes yet", Pages.texts(page(8).getView()).trim());
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        return texts;
    }

    @Test
    public void bookmarkFoldersAddRenameAndOpenTheirEntries() {
        ListView folders = (ListView) page(5).getView();
        menu(Id.menu_bookmark_add);
        ShadowDialog.getLatestDialog().<EditText>findViewById(Id.bookmark_name).setText("Trip");
        confirm();
        // Each folder shows its name and its number of entries.
        assertEquals(List.of("Trip (0)"), texts(folders));

        db.addBookmarkItem(db.getBookmarks().get(0).id, 14);
        // The count is read again only when the page is shown again, so the test leaves page 5 and
        // comes back before checking it.
        page(1);
        page(5);
        assertEquals(List.of("Trip (1)"), texts(folders));
        longPressFolder(0);
        ShadowDialog.getLatestDialog().<EditText>findViewById(Id.bookmark_name).setText("Travel");
        confirm();
        assertEquals(List.of("Travel (1)"), texts(folders));

        folders.performItemClick(null, 0, 0);
        // Tapping a folder lists its entries in a dialog, and tapping an entry there opens it.
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("house", entries.getAdapter().getItem(0));
        entries.performItemClick(null, 0, 0);
        assertNotNull(shown("entry"));

        RecyclerView results = Pages.search(activity, "house");
        Pages.waitFor(() -> Pages.rows(results).get(0).contains("house"));
        // Removing the folder is expected to reach every view of house: the folder list, its saved
        // sections, the open entry's sections and its search row's bookmark icon.
        longPressFolder(1);
        confirm();
        assertEquals(List.of(), texts(folders));
        assertTrue(db.loadItem(14, false, true).sections.isEmpty());
        assertEquals(List.of(), ((ItemDescriptionFragment) shown("entry")).item.sections);
        Pages.rows(results);
        ImageView mark = results.getChildAt(0).findViewById(Id.dict_item_bookmark);
        assertEquals(DrawableRes.ic_bookmark_outline_grey600_36dp_alpha30, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    /** Long-presses the folder and picks update (0) or remove (1). */
    private void longPressFolder(int action) {
        // The listener is called directly for position 0, so this acts on the first folder only.
        ListView folders = (ListView) page(5).getView();
        folders.getOnItemLongClickListener().onItemLongClick(folders, null, 0, 0);
        Pages.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
        Pages.idle();
    }
}
