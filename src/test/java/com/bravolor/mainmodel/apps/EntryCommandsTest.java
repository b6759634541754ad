/*
 * Runs each command of the entry page as a user would and checks what it leaves in the database,
 * the views, the clipboard, the speech engine and the started intents. Each test searches a word
 * through open, taps the first result, and reads the page that entry() finds under the tag "entry"
 * once its description has text. command reaches a command through its toolbar icon, or through
 * the options popup when the icon is not on the toolbar, and then idles. Item 14 is "house" and
 * item 15 is "household", as the next and previous test shows. Several tests close or reopen
 * entries in turn, so the page is always looked up again rather than kept.
 */
package com.bravolor.mainmodel.apps;

import static com.bravolor.mainmodel.Pages.rows;
import static com.bravolor.mainmodel.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableRes;
import app.resources.Id;

import dictionary.base.app.R;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.Pages;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryRecord;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.SearchPreferences;
import com.bravolor.mainmodel.helper.ToolbarItem;
import com.bravolor.mainmodel.helper.ToolbarItems;
import com.woxthebox.draglistview.DragListView;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Each command of the entry page, run from MainActivity: search, open the entry, use its toolbar. */
@RunWith(RobolectricTestRunner.class)
public class EntryCommandsTest {

    /**
     * The description of "house". Sharing, copying, speaking and restoring an edit are each
     * checked against it.
     */
    private static final String HOUSE = "Spanish: casa. A building where people live. Example: Their house has a red door.";

    private MainActivity activity;
    private DatabaseHelper db;

    /**
     * The search mode is set through a static setter, and here it is put back to AUTO after every
     * test, so each test begins in that mode whatever the one before it did.
     */
    @After
    public void automaticSources() {
        SearchPreferences.setMode(SearchPreferences.Mode.AUTO);
    }

    private void start() {
        activity = Pages.start();
        db = DatabaseHelper.getInstance(activity, null);
    }

    /** Searches the word and opens its first result, with the toolbar items asked for shown. */
    private ItemDescriptionFragment open(String word, int... shown) {
        // The activity is built only on the first call, so later opens in the same test reuse it
        // along with any state the test has set up.
        if (activity == null) start();
        // Each requested id is saved as shown in the settings, and the reload makes the toolbar
        // read them again. With no ids requested the toolbar is left as it is.
        for (int id : shown) AppSettings.setToolbarItemState(activity, id, true);
        if (shown.length > 0) ToolbarItems.reload(activity);
        RecyclerView list = Pages.search(activity, word);
        // Search results come in asynchronously, so the tap waits until the first row is a match
        // for the word. Tapping a row that is not yet bound, or an older result, would open the
        // wrong entry or fail.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && rows(list).get(0).contains(word));
        list.getChildAt(0).performClick();
        return entry();
    }

    /** The entry page shown, once its description is in. */
    private ItemDescriptionFragment entry() {
        Pages.idle();
        ItemDescriptionFragment page = (ItemDescriptionFragment) activity.getSupportFragmentManager().findFragmentByTag("entry");
        // The description fills in after the fragment is added, and every check reads it or the
        // page, so this wait keeps those checks from seeing an empty page. If the entry is not
        // shown, page is null and the wait fails.
        waitFor(() -> page.descriptionView.getText().length() > 0);
        return page;
    }

    private String description() {
        return entry().descriptionView.getText().toString();
    }

    /** Runs a command from the toolbar, or from the options popup when the toolbar lacks it. */
    private void command(int itemId, boolean longPress) {
        ItemDescriptionFragment page = entry();
        // indexOf relies on ToolbarItem equality by id. Minus one means the command is not on the
        // toolbar, so it is run from the options popup, which the button has to open first.
        int index = page.toolbarItems.indexOf(new ToolbarItem(itemId));
        if (index < 0) {
            page.optionsButton.performClick();
            page.optionsMenu.getMenu().performIdentifierAction(itemId, 0);
        } else {
            RecyclerView bar = page.toolbarRecycler;
            // RecyclerView binds only the items that fit. A 4000 pixel wide pass gives every
            // toolbar item a view holder, so findViewHolderForAdapterPosition does not return null
            // for an icon far down the list.
            bar.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            bar.layout(0, 0, 4000, 200);
            View icon = bar.findViewHolderForAdapterPosition(index).itemView.findViewById(Id.image_view);
            if (longPress) icon.performLongClick(); else icon.performClick();
        }
        // Commands often show a dialog fragment or swap the entry, and idling lets that happen
        // before the caller looks for it.
        Pages.idle();
    }

    private Dialog dialog(String tag) {
        // This fails with a NullPointerException if no dialog fragment has that tag, so it is
        // called only after the command that shows it.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Pages.idle();
    }

    private String sharedText() {
        // Sharing goes through a chooser, so the text is found in the intent wrapped in
        // EXTRA_INTENT. This takes the next started activity off the queue, so each share is read
        // only once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A fresh speech engine, which knows English only. */
    private void startSpeech() {
        // Shutting down the page's engine makes the next speech command create a new instance,
        // which picks up the single en-US language registered here. Anything in another language
        // is therefore reported as unsupported until a test adds it.
        entry().ttsEngine.shutdown();
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("en-US"));
    }

    private static TextToSpeech readySpeech() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The listener is called by hand because the engine is not started here by itself. The
        // idle lets the speech that was waiting for this callback run, so getLastSpokenText holds
        // it afterwards.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Pages.idle();
        return tts;
    }

    @Test
    public void favouriteIsStoredAndTheSearchRowFollows() {
        open("house");
        // Command 1 is confirmed in a dialog, and then item 14 is expected to have a count of one,
        // a filled heart on the page, and a red heart on its search row once the entry is closed.
        command(1, false);
        Pages.confirm();
        assertEquals(1, db.loadItem(14, false, false).count);
        assertEquals(DrawableRes.ic_heart_24dp, entry().starHelper.iconRes);
        entry().closeButton.performClick();
        Pages.idle();
        RecyclerView list = activity.findViewById(Id.page_search_recycler_view);
        ImageView heart = list.getChildAt(0).findViewById(Id.dict_item_favorite);
        assertEquals(DrawableRes.ic_heart_grey600_36dp_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bookmarkPutsTheEntryIntoANewFolder() {
        open("house");
        command(2, false);
        Dialog dialog = dialog("bookmark_dialog");
        // Button 3 of the bookmark dialog opens a second dialog that names a new folder, and
        // button 2 then saves. The sections of house are expected to equal the full folder list,
        // since the one new folder is the only folder, while cat, never put in it, keeps the
        // outline icon.
        click(dialog, Id.button3);
        AlertDialog folder = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) folder.findViewById(Id.bookmark_name)).setText("Home sweet home");
        folder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pages.idle();
        click(dialog, Id.button2);
        assertEquals(db.getBookmarks(), db.loadItem(14, false, true).sections);
        assertEquals(DrawableRes.ic_bookmark_24dp, entry().tagHelper.iconRes);
        assertEquals(DrawableRes.ic_bookmark_outline_24dp, open("cat").tagHelper.iconRes);

        open("house");
        command(2, false);
        dialog = dialog("bookmark_dialog");
        ((ListView) dialog.findViewById(Id.list_view)).setItemChecked(0, false);
        click(dialog, Id.button2);
        assertTrue(db.loadItem(14, false, true).sections.isEmpty());
        assertEquals(DrawableRes.ic_bookmark_outline_24dp, entry().tagHelper.iconRes);
    }

    @Test
    public void noteIsAddedChangedMovedAndDeleted() {
        ItemDescriptionFragment page = open("house");
        command(3, false);
        Dialog dialog = dialog("note_manager");
        ((EditText) dialog.findViewById(Id.edit_text)).setText("red door");
        click(dialog, Id.button2);
        assertEquals(View.VISIBLE, page.noteTopLayout.getVisibility());
        assertEquals("red door", page.noteTopText.getText().toString());

        command(3, false);
        dialog = dialog("note_manager");
        ((EditText) dialog.findViewById(Id.edit_text)).setText("blue door");
        // Saving a changed note with the bottom option moves it: the top block is hidden and the
        // new text is shown in the bottom one.
        click(dialog, Id.radio_button_on_bottom);
        click(dialog, Id.button2);
        assertEquals(View.GONE, page.noteTopLayout.getVisibility());
        assertEquals("blue door", page.noteBottomText.getText().toString());

        // A long press on the shown note opens the same manager. Button 3 there, once confirmed,
        // deletes the note from the page and from the database.
        page.noteBottomLayout.performLongClick();
        Pages.idle();
        click(dialog("note_manager"), Id.button3);
        Pages.confirm();
        assertEquals(View.GONE, page.noteBottomLayout.getVisibility());
        assertNull(db.getNote(14));
    }

    @Test
    public void shareAndCopyTheEntry() {
        open("house", 16);
        command(4, false);
        // The shared text is the title, then the category "Home" (the one the category chip later
        // searches), then a blank line and the description.
        assertEquals("house\nHome\n\n" + HOUSE, sharedText());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        command(16, false);
        assertEquals("house\nHome\n\n" + HOUSE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A long press on the copy icon offers what copy takes. Picking choice 0 makes later
        // copies hold just the title, as the last assertion shows.
        command(16, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        command(16, false);
        assertEquals("house", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void speaksTheTitleAndTheDescriptionOrSaysTheLanguageIsMissing() {
        open("house", 7);
        startSpeech();
        // Command 5 is expected to speak the title in English. Command 7 speaks the description,
        // which the test expects to be read as Spanish, so it first gets the not-supported message
        // and speaks only after es-ES is added.
        command(5, false);
        assertEquals("house", shadowOf(readySpeech()).getLastSpokenText());
        command(7, false);
        assertTrue(Pages.texts(activity.getWindow().getDecorView()).contains("Text to speech is not supported for Spanish."));
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("es-ES"));
        command(7, false);
        assertEquals(HOUSE, shadowOf(readySpeech()).getLastSpokenText());
    }

    @Test
    public void nextPreviousAndRandomOpenTheChosenEntry() {
        open("house", 6, 8, 9);
        command(8, false);
        // Next and previous load the new entry asynchronously, so each wait is for the id to leave
        // the one shown before. From house (14), next gives household and previous comes back to
        // house.
        waitFor(() -> entry().item.id != 14);
        assertEquals("household", entry().item.title);
        command(9, false);
        waitFor(() -> entry().item.id != 15);
        assertEquals("house", entry().item.title);

        // Item 1 is made a favourite. The long press opens the random word settings, and the taps
        // on the all and favourite options, then button 2, are expected to narrow the pool so the
        // random command lands on cat, item 1.
        db.toggleFavorite(1, true);
        command(6, true);
        Dialog dialog = dialog("word_generator_manager");
        click(dialog, Id.all_layout);
        click(dialog, Id.favorite_layout);
        click(dialog, Id.button2);
        command(6, false);
        waitFor(() -> entry().item.id != 14);
        assertEquals("cat", entry().item.title);
    }

    @Test
    public void editSavesRestoresAndDeletesAWordOfTheUser() {
        start();
        RecordItem zebra = new RecordItem(0, "zebra", RecordItem.TYPE_NONE, 0);
        zebra.content = "A striped animal.".getBytes(StandardCharsets.UTF_8);
        // addItem gives zebra an id, which the note loop and the later checks read back.
        db.addItem(zebra);
        for (int itemId : new int[]{14, zebra.id}) {
            HistoryRecord note = new HistoryRecord();
            note.setItemId(itemId);
            note.setNote("a note");
            db.addNote(note);
        }
        // Opening page 8 once creates the notes page so its list can be kept. Going back to page 1
        // lets that list be checked later as edits happen.
        activity.onPageSelected(8);
        RecyclerView notes = activity.getSupportFragmentManager().findFragmentByTag("page_8").getView().findViewById(Id.recycler_view);
        activity.onPageSelected(1);

        open("house");
        command(10, false);
        Dialog dialog = dialog("show_edit_manager");
        ((EditText) dialog.findViewById(Id.edit_description)).setText("A home.");
        click(dialog, Id.button2);
        assertEquals("A home.", description());
        rows(notes);
        for (int i = 0; i < 2; i++) {
            View row = notes.getChildAt(i);
            boolean house = Pages.texts(row).contains("house");
            // After the edit, only the row for house is expected to show the edited marker; zebra
            // has a note but no edit.
            assertEquals(house ? View.VISIBLE : View.GONE, row.findViewById(Id.dict_item_edited).getVisibility());
        }
        command(10, false);
        // Button 1 restores the description after a confirm, and the edited markers go away. For
        // zebra, a word of the user, button 3 deletes it after a confirm, which is expected to
        // close the entry and drop its note row, leaving one.
        click(dialog("show_edit_manager"), Id.button1);
        Pages.confirm();
        assertEquals(HOUSE, description());
        rows(notes);
        assertEquals(View.GONE, notes.getChildAt(0).findViewById(Id.dict_item_edited).getVisibility());
        assertEquals(View.GONE, notes.getChildAt(1).findViewById(Id.dict_item_edited).getVisibility());

        open("zebra");
        command(10, false);
        click(dialog("show_edit_manager"), Id.button3);
        Pages.confirm();
        assertNull(db.loadItem(zebra.id, false, false));
        assertFalse(activity.isEntryOpen());
        assertEquals(1, notes.getAdapter().getItemCount());
    }

    @Test
    public void fontSizeChangesAndIsKept() {
        float size = open("house").descriptionView.getTextSize();
        command(12, false);
        // Two presses of 12 and one of 13 are expected to leave the text size exactly one above
        // where it started. The same size is expected again after the entry is closed and opened
        // anew.
        command(12, false);
        command(13, false);
        assertEquals(size + 1, entry().descriptionView.getTextSize(), 0.01);
        entry().closeButton.performClick();
        assertEquals(size + 1, open("house").descriptionView.getTextSize(), 0.01);
    }

    @Test
    public void historyListsTheViewsAndCustomizeHidesAnItem() {
        start();
        // A recorded view of house gives the history dialog at least one row to wait for.
        db.recordViewedItem(14);
        open("house");
        command(14, false);
        RecyclerView views = dialog("history_manager").findViewById(Id.recycler_view);
        waitFor(() -> views.getAdapter() != null && views.getAdapter().getItemCount() > 0);

        command(15, false);
        Dialog dialog = dialog("description_toolbar_manager");
        DragListView list = dialog.findViewById(Id.drag_list_view);
        // Unticking the first row of the customize list and saving is expected to take item 1 off
        // the toolbar, with the adapter count following the shortened list.
        list.getRecyclerView().getChildAt(0).findViewById(Id.checkbox).performClick();
        click(dialog, Id.button2);
        assertFalse(entry().toolbarItems.contains(new ToolbarItem(1)));
        assertEquals(entry().toolbarItems.size(), entry().toolbarRecycler.getAdapter().getItemCount());
    }

    @Test
    public void linksOpenTheLinkedEntryOrTheBrowser() {
        start();
        // The description of item 15 is replaced with two anchors. Their spans come in text order,
        // so links[0] is the one to the entry for house and links[1] is the external one.
        db.editItem(new RecordItem(15), "People of a <a href=\"house\">house</a>; <a href=\"http://example.com\">more</a>.");
        Spannable text = (Spannable) open("household").descriptionView.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[1].onClick(entry().descriptionView);
        assertEquals("http://example.com", shadowOf(activity).getNextStartedActivity().getDataString());
        links[0].onClick(entry().descriptionView);
        waitFor(() -> entry().item.id == 14);
        // Back is expected to return from the linked entry to household and show its description
        // again.
        activity.onBackPressed();
        waitFor(() -> entry().item.id == 15 && entry().descriptionView.isShown());
    }

    /** Opens the entry and selects the word in its description; the selection's action mode offers its actions. */
    private ActionMode select(String entry, String word) {
        ItemDescriptionFragment page = open(entry);
        Spannable text = (Spannable) page.descriptionView.getText();
        // indexOf finds the first match in the description. The words asked for are expected to be
        // in it, since minus one would make the selection invalid.
        int start = text.toString().indexOf(word);
        Selection.setSelection(text, start, start + word.length());
        // The action mode is started directly with the page's selection callback, so its menu
        // items can be run by id.
        return page.descriptionView.startActionMode(page.selectionCallback);
    }

    @Test
    public void selectionIsSpokenSearchedAddedAndShared() {
        ActionMode mode = select("horsefly", "large");
        startSpeech();
        // The first language action is expected to speak the selection in English, the only
        // language the new engine knows.
        mode.getMenu().performIdentifierAction(R.id.textview_selection_tts_lang_1, 0);
        assertEquals("large", shadowOf(readySpeech()).getLastSpokenText());
        mode.finish();

        mode = select("horsefly", "horses");
        mode.getMenu().performIdentifierAction(R.id.textview_selection_search, 0);
        waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);
        ((ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        waitFor(() -> entry().item.id == 5);
        mode.finish();

        mode = select("horsefly", "river");
        mode.getMenu().performIdentifierAction(R.id.textview_selection_add, 0);
        Pages.idle();
        Dialog dialog = dialog("show_add_manager");
        ((EditText) dialog.findViewById(Id.edit_description)).setText("Spanish: río.");
        // Adding the selected word, with a description entered in the add dialog, is expected to
        // open a new entry titled river.
        click(dialog, Id.button2);
        waitFor(() -> "river".equals(entry().item.title));
        mode.finish();

        select("horsefly", "horses").getMenu().performIdentifierAction(R.id.textview_selection_share, 0);
        assertEquals("horses", sharedText());
    }

    @Test
    public void resizeCollapsesAndTheCategoryChipSearchesTheCategory() {
        ItemDescriptionFragment page = open("house");
        // Each press of the resize button toggles the description between open and closed. Tapping
        // the category chip closes the entry and is expected to show the "Home" category as the
        // title.
        page.resizeButton.performClick();
        assertTrue(activity.isDescriptionOpen());
        page.resizeButton.performClick();
        assertFalse(activity.isDescriptionOpen());
        page.categoryLayout.performClick();
        Pages.idle();
        assertFalse(activity.isEntryOpen());
        assertEquals("Home", activity.getTitle().toString());
    }
}
