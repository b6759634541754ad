/*
 * Drives the search settings, word generator and edit dialogs inside a live MainActivity, and
 * checks their effects through DatabaseHelper queries and SearchPreferences state. Every test
 * first runs start, which resets the static filter store and mode. Dialogs are opened with show
 * and pressed with click. Both helpers idle the main looper, so fragment transactions and click
 * handlers finish before the next assertion reads the result. Search results are compared as
 * ordered title lists, so each assertion checks sort order as well as membership.
 */
package com.bravolor.mainmodel.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.resources.Id;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.SearchPreferences;
import com.bravolor.mainmodel.helper.SearchPreferences.Filter;
import com.bravolor.mainmodel.helper.SearchPreferences.FilterType;
import com.bravolor.mainmodel.helper.SearchPreferences.HistoryStore.MatchMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchDialogsTest {

    /**
     * Rebuilt for each test by start, so no dialog or fragment survives from an earlier test.
     */
    private MainActivity activity;
    private DatabaseHelper db;

    @Before
    public void start() {
        // SearchPreferences keeps its filters and mode in static fields.
        // searchRulesFollowCriterionAndSources assigns its own list straight to
        // HistoryStore.filters, and the other tests save filters through the dialog, so without
        // this reset that state would carry into later tests.
        SearchPreferences.HistoryStore.filters = null;
        SearchPreferences.clearFilters();
        SearchPreferences.setMode(SearchPreferences.Mode.AUTO);
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show dialogs straight away.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = DatabaseHelper.getInstance(activity, null);
    }

    /**
     * Shows the dialog under the tag "dialog", which editDialogAddsEditsRestoresAndDeletes later
     * looks up. Idling the looper runs the pending commit, so getDialog() is non-null when this
     * returns.
     */
    private <T extends DialogFragment> T show(T dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Looks the id up in the dialog's own window, so the id must belong to the dialog layout and
     * not to the activity. Idling afterwards lets any work the click posted finish.
     */
    private static void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the items in their returned order, so a list comparison also checks how the search
     * sorts.
     */
    private static List<String> titles(List<RecordItem> items) {
        List<String> titles = new ArrayList<>();
        for (RecordItem item : items) titles.add(item.title);
        return titles;
    }

    @Test
    public void searchSettingsSaveResetAndCancel() {
        // Item 14 is made a favourite before the dialog opens. With the favourite filter turned
        // on, the END_WITH search for "SE" is then left with only "house", even though "cheese"
        // and "horse" also match the suffix in searchRulesFollowCriterionAndSources.
        db.toggleFavorite(14, true);
        SearchSettingsDialog dialog = show(SearchSettingsDialog.newInstance());
        click(dialog, Id.end_with_radio_button);
        click(dialog, Id.favorite_layout);
        // Pressing button2 stores the dialog's choices, since the criterion reads END_WITH right
        // afterwards.
        click(dialog, Id.button2);
        assertEquals(MatchMode.END_WITH, criterion());
        assertEquals(List.of("house"), titles(db.searchItems("SE", 0, null, false)));

        dialog = show(SearchSettingsDialog.newInstance());
        // A reopened dialog reads back the saved favourite filter and shows its checkbox ticked.
        assertTrue(((CheckBox) dialog.getDialog().findViewById(Id.favorite_checkbox)).isChecked());
        click(dialog, Id.start_with_radio_button);
        // The criterion is still END_WITH after choosing start-with and pressing button3, so
        // button3 closes the dialog without saving.
        click(dialog, Id.button3);
        assertEquals(MatchMode.END_WITH, criterion());
        // Pressing button1 on a fresh dialog empties the whole stored filter list.
        click(show(SearchSettingsDialog.newInstance()), Id.button1);
        assertTrue(SearchPreferences.HistoryStore.getFilters(activity).isEmpty());
    }

    /**
     * Finds the stored criterion through equals against a newly built MatchCriterion, not by its
     * position in the list. If no criterion is stored, indexOf returns -1 and get throws.
     */
    private MatchMode criterion() {
        List<Filter> filters = SearchPreferences.HistoryStore.getFilters(activity);
        return ((SearchPreferences.MatchCriterion) filters.get(filters.indexOf(new SearchPreferences.MatchCriterion()))).mode;
    }

    @Test
    public void searchRulesFollowCriterionAndSources() {
        List<Filter> filters = new ArrayList<>();
        // The list is assigned directly, so each later add changes the very next search without
        // any save step.
        SearchPreferences.HistoryStore.filters = filters;
        // With no filters, "ho" matches titles that start with it, returned in alphabetical order.
        assertEquals(List.of("horse", "horsefly", "house", "household", "housekeeper"), titles(db.searchItems("ho", 0, null, false)));
        // An END_WITH criterion turns "se" into a suffix match, which gives cheese, horse and
        // house.
        filters.add(new SearchPreferences.MatchCriterion(MatchMode.END_WITH));
        assertEquals(List.of("cheese", "horse", "house"), titles(db.searchItems("se", 0, null, false)));
        SearchPreferences.ListFilter home = new SearchPreferences.ListFilter(FilterType.CATEGORY);
        home.ids = List.of(3);
        filters.add(home);
        db.recordViewedItem(12);
        filters.add(new SearchPreferences.HistoryFilter());
        // The category filter for id 3 and the history filter, with item 12 viewed, are applied
        // together with the suffix rule and leave only cheese and house.
        assertEquals(List.of("cheese", "house"), titles(db.searchItems("se", 0, null, false)));
    }

    @Test
    public void wordChoiceTakesFromTheChosenSource() {
        // Items 1, 5 and 8 become favourites. Every pick asserted below comes from this set.
        for (int id : new int[]{1, 5, 8}) db.toggleFavorite(id, true);
        AppSettings.setLastDescriptionSource(activity, 3);
        // Pressing button2 in the generator dialog switches the search mode to MANUAL, as the next
        // line checks.
        click(show(WordGeneratorDialog.newInstance(1, WordGeneratorDialog.ActionType.TYPE_NEXT)), Id.button2);
        assertEquals(SearchPreferences.Mode.MANUAL, SearchPreferences.mode);
        // From item 1, TYPE_NEXT gives 5 and TYPE_PREVIOUS gives 8. From item 5, TYPE_NEXT gives
        // -1. A random pick from item 1 never returns 1 itself, so it can only be 5 or 8.
        assertEquals(5, SearchPreferences.pickItem(activity, 1, WordGeneratorDialog.ActionType.TYPE_NEXT));
        assertEquals(8, SearchPreferences.pickItem(activity, 1, WordGeneratorDialog.ActionType.TYPE_PREVIOUS));
        assertEquals(-1, SearchPreferences.pickItem(activity, 5, WordGeneratorDialog.ActionType.TYPE_NEXT));
        int random = SearchPreferences.pickItem(activity, 1, WordGeneratorDialog.ActionType.TYPE_RANDOM);
        assertTrue(random == 5 || random == 8);

        SearchPreferences.setMode(SearchPreferences.Mode.AUTO);
        // The row is written with raw SQL, so bookmark 7 holds only item 22. With bookmark source
        // 7, a random pick can therefore only return 22.
        db.getWritableDatabase().execSQL("INSERT INTO bookmark_items (bi_b_id, bi_i_id) VALUES (7, 22)");
        AppSettings.setLastDescriptionSource(activity, 5);
        AppSettings.setLastBookmarkSource(activity, 7);
        assertEquals(22, SearchPreferences.pickItem(activity, 1, WordGeneratorDialog.ActionType.TYPE_RANDOM));
    }

    @Test
    public void editDialogAddsEditsRestoresAndDeletes() {
        // Records listener callbacks in the order they fire, so the final assertion checks their
        // order too.
        final List<String> calls = new ArrayList<>();
        EditDialog.ItemChangeListener listener = new EditDialog.ItemChangeListener() {
            public void onItemEdited(RecordItem item) { calls.add("edited"); }
            public void onItemDeleted(int key) { calls.add("deleted"); }
            public void onItemRestored(RecordItem item) { calls.add("restored"); }
            public void onItemUpdated(RecordItem item) { calls.add("updated"); }
        };
        // Id -1 with ActionType.ADD creates a new word. The saved entry is then found by prefix
        // and carries the custom flag.
        EditDialog add = show(EditDialog.newInstance(-1, "zebra", 0, EditDialog.ActionType.ADD));
        ((EditText) add.getDialog().findViewById(Id.edit_description)).setText("A striped animal.");
        click(add, Id.button2);
        RecordItem zebra = db.searchItems("zeb", 0, null, false).get(0);
        assertTrue(zebra.custom);

        EditDialog edit = show(EditDialog.newInstance(1, null, -1, EditDialog.ActionType.UPDATE));
        edit.setChangeListener(listener);
        EditText description = edit.getDialog().findViewById(Id.edit_description);
        description.setText("A pet.");
        // The selection runs from 5 back to 2, so its start is after its end. In "A pet." that
        // range still covers "pet", and the bold button wraps it to give "A <b>pet</b>.".
        description.setSelection(5, 2);
        click(edit, Id.bold);
        click(edit, Id.button2);
        assertEquals("A <b>pet</b>.", new String(db.loadItem(1, false, false).content, StandardCharsets.UTF_8));
        assertEquals(0, db.loadItem(1, false, false).language);
        EditDialog language = show(EditDialog.newInstance(1, null, -1, EditDialog.ActionType.UPDATE));
        click(language, Id.language_layout);
        // The language chooser opens in a separate window. The newest view held by the window
        // manager is searched for its ListView, and position 1 is clicked, which saves language 1.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        list(windows.get(windows.size() - 1)).performItemClick(null, 1, 1);
        click(language, Id.button2);
        assertEquals(1, db.loadItem(1, false, false).language);

        // "edited" was logged when the listened-to dialog saved. Here button1 plus confirmation
        // clears the edited flag and logs "restored". Then button3 on the custom zebra entry
        // deletes it and logs "deleted".
        confirm(EditDialog.newInstance(1, null, -1, EditDialog.ActionType.UPDATE), listener, Id.button1);
        assertFalse(db.loadItem(1, false, false).edited);
        confirm(EditDialog.newInstance(zebra.id, null, -1, EditDialog.ActionType.UPDATE), listener, Id.button3);
        assertNull(db.loadItem(zebra.id, false, false));
        assertEquals(List.of("edited", "restored", "deleted"), calls);
        // Opening an update dialog for the deleted id leaves no fragment under the "dialog" tag.
        show(EditDialog.newInstance(zebra.id, null, -1, EditDialog.ActionType.UPDATE));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /**
     * Depth-first search that returns the first ListView found. A leaf that is neither a ListView
     * nor a ViewGroup fails the loop condition at once and gives null.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /**
     * The click on the edit dialog opens a confirmation AlertDialog. Pressing the positive button
     * of the most recently created dialog accepts it, and idling lets the change and its callback
     * run.
     */
    private void confirm(EditDialog dialog, EditDialog.ItemChangeListener listener, int button) {
        show(dialog).setChangeListener(listener);
        click(dialog, button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addingAWordThatExistsOffersItsEntry() {
        // A one-element array lets the anonymous listener record the id it is offered.
        final int[] offered = {0};
        EditDialog add = EditDialog.newInstance(-1, "House", 0, EditDialog.ActionType.ADD);
        add.setSaveListener(new EditDialog.ItemSaveListener() {
            public void onItemAdded(RecordItem item) { }
            public void onItemUpdated(RecordItem item) { offered[0] = item.id; }
        });
        show(add);
        ((EditText) add.getDialog().findViewById(Id.edit_description)).setText("x");
        click(add, Id.button2);
        // Adding "House" calls onItemUpdated with the existing entry 14 instead of adding a new
        // word, so the title match here ignores case.
        assertEquals(14, offered[0]);
    }
}
