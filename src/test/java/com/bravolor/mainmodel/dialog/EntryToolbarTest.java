/*
 * Robolectric tests of the entry toolbar and the entry dialogs. ToolbarItems builds the toolbar's
 * item order and shown items from AppSettings; ToolbarManagerDialog edits them; NoteEditDialog,
 * BookmarkDialog and HistoryDialog change the note, folders and view history of an entry. start
 * builds a fresh activity, keeps its database helper and reloads ToolbarItems, so toolbarIds reads
 * items that reflect the current settings. show attaches a dialog fragment under the tag "test"
 * and idles the looper so its dialog exists before it is returned; confirm presses the positive
 * button of the latest alert.
 */
package com.bravolor.mainmodel.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.dialog.adapter.DragAdapter;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryRecord;
import com.bravolor.mainmodel.helper.ToolbarItem;
import com.bravolor.mainmodel.helper.ToolbarItemAdapter;
import com.bravolor.mainmodel.helper.ToolbarItems;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EntryToolbarTest {

    private MainActivity activity;
    private DatabaseHelper db;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = DatabaseHelper.getInstance(activity, null);
        // Items are reloaded from the settings of this test's activity before toolbarIds reads
        // them.
        ToolbarItems.reload(activity);
    }

    private Dialog show(DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), "test");
        idle();
        return fragment.getDialog();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<Integer> toolbarIds() {
        List<Integer> ids = new ArrayList<>();
        for (ToolbarItem item : ToolbarItems.getItems(activity)) ids.add(item.itemId);
        return ids;
    }

    @Test
    public void toolbarShowsTheShownItemsInTheirSavedOrder() {
        // With default settings the shown items are 1 to 5 and 15, in that order.
        assertEquals(List.of(1, 2, 3, 4, 5, 15), toolbarIds());

        // Moving 15 to position 0, hiding 1 and showing 12, then reloading, puts 15 first, drops 1
        // and places 12 at the end.
        AppSettings.setToolbarItemOrder(activity, 15, 0);
        AppSettings.setToolbarItemState(activity, 1, false);
        AppSettings.setToolbarItemState(activity, 12, true);
        ToolbarItems.reload(activity);
        assertEquals(List.of(15, 2, 3, 4, 5, 12), toolbarIds());

        List<ToolbarItem> clicked = new ArrayList<>();
        // A bare RecyclerView is set as the content view so the adapter lays out real rows; the
        // first row is item 15, labelled "Settings".
        RecyclerView toolbar = new RecyclerView(activity);
        toolbar.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        toolbar.setAdapter(new ToolbarItemAdapter(activity, new ToolbarItemAdapter.ItemListener() {
            public void onItemClick(ToolbarItem item, View view) { clicked.add(item); }
            public void onItemMenuClick(ToolbarItem item) { }
            public void onItemLongClick(ToolbarItem item) { }
        }, ToolbarItems.getItems(activity)));
        activity.setContentView(toolbar);
        idle();
        View first = toolbar.getChildAt(0);
        assertEquals("Settings", ((TextView) first.findViewById(Id.text_view)).getText().toString());
        // The click on the image view reaches onItemClick with item 15.
        first.findViewById(Id.image_view).performClick();
        assertEquals(15, clicked.get(0).itemId);
    }

    @Test
    public void toolbarManagerSavesOrderAndShownItemsAndResets() {
        Dialog dialog = show(ToolbarManagerDialog.newInstance());
        DragListView list = dialog.findViewById(Id.drag_list_view);
        DragAdapter adapter = (DragAdapter) list.getAdapter();
        // The drag list starts with item 1; unchecking its box hides it, and moving position 3 to
        // 0 puts item 4 in front.
        assertEquals(1, adapter.getItemList().get(0).id);
        list.getRecyclerView().getChildAt(0).findViewById(Id.checkbox).performClick();
        adapter.changeItemPosition(3, 0);
        // button2 saves both the order and the hidden item, giving 4, 2, 3, 5, 15 with item 1
        // hidden.
        click(dialog, Id.button2);
        assertEquals(List.of(4, 2, 3, 5, 15), toolbarIds());
        assertFalse(AppSettings.isToolbarItemState(activity, 1));

        // button3 on a new manager dialog, confirmed, brings back the default items and order.
        click(show(ToolbarManagerDialog.newInstance()), Id.button3);
        confirm();
        assertEquals(List.of(1, 2, 3, 4, 5, 15), toolbarIds());
    }

    @Test
    public void noteDialogAddsChangesAndDeletesTheNote() {
        List<String> events = new ArrayList<>();
        NoteEditDialog.ChangeListener listener = new NoteEditDialog.ChangeListener() {
            public void onNoteUpdated(HistoryRecord note) { events.add("updated"); }
            public void onNoteRemoved(HistoryRecord note) { events.add("removed"); }
            public void onNoteAdded(HistoryRecord note) { events.add("added"); }
        };
        NoteEditDialog fragment = NoteEditDialog.newInstance(2);
        fragment.setListener(listener);
        Dialog dialog = show(fragment);
        ((EditText) dialog.findViewById(Id.edit_text)).setText(" likes leaves ");
        click(dialog, Id.button2);
        assertEquals("likes leaves", db.getNote(2).getNote());
        assertEquals(0, db.getNote(2).getRank());
        assertTrue(db.loadItem(2, false, false).hasNote);

        fragment = NoteEditDialog.newInstance(2);
        fragment.setListener(listener);
        dialog = show(fragment);
        // Reopening for entry 2 fills the box with the stored note; choosing the bottom radio
        // button saves it with rank 1.
        assertEquals("likes leaves", ((EditText) dialog.findViewById(Id.edit_text)).getText().toString());
        ((EditText) dialog.findViewById(Id.edit_text)).setText("turns into a butterfly");
        click(dialog, Id.radio_button_on_bottom);
        click(dialog, Id.button2);
        assertEquals("turns into a butterfly", db.getNote(2).getNote());
        assertEquals(1, db.getNote(2).getRank());

        fragment = NoteEditDialog.newInstance(2);
        fragment.setListener(listener);
        // button3 followed by confirm deletes the note and clears the entry's mark; the listener
        // has seen add, update and remove, in that order.
        click(show(fragment), Id.button3);
        confirm();
        assertNull(db.getNote(2));
        assertFalse(db.loadItem(2, false, false).hasNote);
        assertEquals(List.of("added", "updated", "removed"), events);
    }

    @Test
    public void bookmarkDialogPutsTheEntryIntoANewFolder() {
        // ADD_ITEM mode for entry 5; button3 opens a prompt for a new folder name.
        Dialog dialog = show(BookmarkDialog.newInstance(new int[]{5}, BookmarkDialog.BookmarkMode.ADD_ITEM));
        click(dialog, Id.button3);
        AlertDialog folder = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) folder.findViewById(Id.bookmark_name)).setText("Farm");
        folder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // button2 saves the entry into the folder, which then counts one item; loading entry 5
        // with the last flag true gives just this folder as its sections.
        click(dialog, Id.button2);

        Bookmark farm = db.getBookmarks().get(0);
        assertEquals("Farm", farm.name);
        assertEquals(1, farm.itemCount);
        assertEquals(List.of(farm), db.loadItem(5, false, true).sections);
    }

    @Test
    public void historyDialogListsTheViewsOfTheEntry() {
        // AsyncTasks run inline on the calling thread, so the dialog's history is loaded before
        // its list is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Two views of entry 14 and one of entry 8; the dialog for 14 lists only its own 2, and
        // the second row is labelled "2. ".
        db.recordViewedItem(14);
        db.recordViewedItem(14);
        db.recordViewedItem(8);
        Dialog dialog = show(HistoryDialog.newInstance(14));
        RecyclerView list = dialog.findViewById(Id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2. ", ((TextView) list.getChildAt(1).findViewById(Id.n)).getText().toString());
    }
}
