/*
 * Robolectric tests that drive the search page of MainActivity through its own controls and check
 * the outcome by the adapter's item count, the search box text and the database. The controls
 * covered are the settings dialog, keyboard strip, paste button, voice input, language popup,
 * add-word dialog and the selection action mode. openSearchPage runs before every test and fills
 * the fields that find, settings, act and mode read: the activity, its result list, the search box
 * and the database helper. Counts are never read straight after an action; they are polled with
 * waitFor until the adapter reaches the expected number. Each count and entry id is a fixed value
 * of the data the started activity searches.
 */
package com.bravolor.mainmodel.apps;

import static com.bravolor.mainmodel.Pages.idle;
import static com.bravolor.mainmodel.Pages.search;
import static com.bravolor.mainmodel.Pages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableRes;
import app.resources.Id;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.Pages;
import com.bravolor.mainmodel.dialog.EditDialog;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.SearchPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SearchCommandsTest {

    /**
     * Replaced by textSharedIntoTheAppIsSearched, so the helpers in that test would act on its own
     * activity.
     */
    private MainActivity activity;
    private RecyclerView list;
    private EditText box;
    private DatabaseHelper db;

    @Before
    public void openSearchPage() {
        // The filters are a static field and can outlive one test, so a filter saved earlier is
        // cleared before the activity reads it.
        SearchPreferences.HistoryStore.filters = null;
        activity = Pages.start();
        // An empty query is run first so the list view is at hand; its return value is the list
        // every later count refers to.
        list = search(activity, "");
        box = activity.findViewById(Id.main_search_edit_text);
        db = DatabaseHelper.getInstance(activity, null);
    }

    /**
     * Runs the query, then blocks until exactly count rows are in the adapter, so a later
     * assertion never sees the previous query's results.
     */
    private void find(String text, int count) {
        search(activity, text);
        waitForCount(count);
    }

    private void waitForCount(int count) {
        // Unlike the check in textSharedIntoTheAppIsSearched, this one has no null guard on the
        // adapter; it relies on the search run in openSearchPage having set one.
        waitFor(() -> list.getAdapter().getItemCount() == count);
    }

    /**
     * Idling the main looper after the click runs the posted work before the caller's next
     * assertion.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Dialog dialog(String tag) {
        // If no fragment holds the tag, findFragmentByTag returns null and this throws
        // NullPointerException rather than returning null.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Opens the search settings from their button and clicks the views in order. */
    private void settings(int... ids) {
        // The ids are clicked in the given order, so the option to pick comes first and the
        // closing button last; the looper idles only once, after all of them.
        click(Id.main_search_setting_button);
        Dialog dialog = dialog("search_settings_dialog");
        for (int id : ids) dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void settingsApplyToTheSearchAndTheCriterionBarResetsIt() {
        // With the default matching "se" finds nothing; the 3 results after choosing "Ends with"
        // show that the criterion reached the search.
        find("se", 0);
        settings(Id.end_with_radio_button, Id.button2);
        waitForCount(3);
        assertEquals(View.VISIBLE, activity.findViewById(Id.search_settings_match_criteria_layout).getVisibility());
        assertEquals("Ends with", ((TextView) activity.findViewById(Id.search_settings_match_criteria)).getText().toString());
        // The count stays at 3, so closing with button3 drops the "Starts with" choice instead of
        // applying it.
        settings(Id.start_with_radio_button, Id.button3);
        assertEquals(3, list.getAdapter().getItemCount());

        // The reset button on the criterion bar both hides the bar and brings the search back to
        // its unfiltered 0 results.
        click(Id.search_settings_match_criteria_reset_button);
        waitForCount(0);
        assertEquals(View.GONE, activity.findViewById(Id.search_settings_match_criteria_layout).getVisibility());
        settings(Id.end_with_radio_button, Id.button2);
        waitForCount(3);
        // Pressing only button1 empties the stored filters, which the last assertion reads back
        // from the store.
        settings(Id.button1);
        waitForCount(0);
        assertTrue(SearchPreferences.HistoryStore.getFilters(activity).isEmpty());
    }

    @Test
    public void keyboardStripButtonsInsertTheirCharacter() {
        // Turning on the keyboard option and closing with button2 makes the key strip visible
        // below the search box.
        settings(Id.keyboard_checkbox, Id.button2);
        assertEquals(View.VISIBLE, activity.findViewById(Id.search_settings_keyboard_layout).getVisibility());
        find("p", 4);
        // The caret goes after "p" so the key's character is inserted there; the query changes
        // from 4 results to 3 once it reads "pá".
        box.setSelection(1);
        ViewGroup keys = (ViewGroup) ((ViewGroup) activity.findViewById(Id.search_settings_keyboard_scrollview)).getChildAt(0);
        keys.getChildAt(0).findViewById(Id.keyboard_cardview).performClick();
        assertEquals("pá", box.getText().toString());
        waitForCount(3);
    }

    @Test
    public void pasteSearchesTheClipboardOrOffersItsWords() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // A one-word clip is written straight into the box and searched, giving 2 results.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "horse"));
        click(Id.main_search_box_paste_button);
        assertEquals("horse", box.getText().toString());
        waitForCount(2);

        // A clip with two lines opens a word list instead; performItemClick at position 1 picks
        // the second word, "bread".
        clipboard.setPrimaryClip(ClipData.newPlainText("", "cat\nbread"));
        click(Id.main_search_box_paste_button);
        ListView words = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        words.performItemClick(null, 1, 1);
        idle();
        assertEquals("bread", box.getText().toString());
        // Here the word dialog's positive button leaves the clipboard holding an empty string.
        click(Id.main_search_box_paste_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "cat"));
        // A long press on the paste button also leaves the clipboard holding an empty string.
        activity.findViewById(Id.main_search_box_paste_button).performLongClick();
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void voiceSearchInEitherLanguage() {
        // Direction 1 asks the recognizer for es-ES and direction 0 for en-US; each heard word is
        // then searched, giving 1 and 3 results.
        speak(1, "es-ES", "gato");
        waitForCount(1);
        speak(0, "en-US", "cat");
        waitForCount(3);
    }

    /**
     * Sets the direction, taps the right box button, checks the recognizer request, answers it
     * with one result and checks that the box shows the heard text.
     */
    private void speak(int direction, String language, String heard) {
        AppSettings.setLanguageDirection(activity, direction);
        // The box is emptied before the tap so the heard text is the whole query checked at the
        // end.
        box.setText("");
        click(Id.main_search_box_right_button);
        // The request Robolectric recorded is handed back by receiveResult, the same path a real
        // recognizer's answer takes into the activity.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        assertEquals(language, request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // List.of gives an immutable list that is not an ArrayList; the copy has the ArrayList
        // type used for EXTRA_RESULTS.
        ArrayList<String> results = new ArrayList<>(List.of(heard));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, results));
        idle();
        assertEquals(heard, box.getText().toString());
    }

    @Test
    public void languagePopupChangesTheSearch() {
        // "ca" gives 7 results; picking the second language in the toolbar popup switches to
        // direction 1 and reruns the query with 4 results.
        find("ca", 7);
        Toolbar toolbar = activity.findViewById(Id.toolbar);
        toolbar.getMenu().findItem(Id.menu_language_switcher).getActionView().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(Id.toolbar_lang_layout_2).performClick();
        waitForCount(4);
        assertEquals(1, AppSettings.getLanguageDirection(activity));
    }

    @Test
    public void notFoundButtonAddsTheWordAndItIsFound() {
        // A query with no results shows the add button; the edit dialog it opens starts with the
        // query as its title.
        find("zebra", 0);
        click(Id.search_result_add_new);
        Dialog add = dialog("edit_dialog");
        assertEquals("zebra", ((EditText) add.findViewById(Id.edit_title)).getText().toString());
        ((EditText) add.findViewById(Id.edit_description)).setText("A striped animal.");
        // Saving with button2 opens the new entry; it must be closed before the search page takes
        // the next query.
        add.findViewById(Id.button2).performClick();
        idle();
        assertTrue(activity.isEntryOpen());
        activity.closeEntry();
        find("zeb", 1);
    }

    @Test
    public void addingAWordThatExistsOffersToEditIt() {
        ((Toolbar) activity.findViewById(Id.toolbar)).getMenu().performIdentifierAction(Id.menu_add_new_word, 0);
        idle();
        Dialog add = dialog("edit_dialog");
        ((EditText) add.findViewById(Id.edit_title)).setText("house");
        ((EditText) add.findViewById(Id.edit_description)).setText("x");
        add.findViewById(Id.button2).performClick();
        // Because "house" is already an entry, after Pages.confirm the dialog tagged edit_dialog
        // carries UPDATE as its action type.
        Pages.confirm();
        EditDialog edit = (EditDialog) activity.getSupportFragmentManager().findFragmentByTag("edit_dialog");
        assertEquals(EditDialog.ActionType.UPDATE, EditDialog.ActionType.valueOf(edit.getArguments().getString(EditDialog.actionTypeKey)));
    }

    /** Long-presses the rows and picks the action of the action mode that starts. */
    private void act(int action, int... rows) throws ReflectiveOperationException {
        // The result of Pages.rows is discarded; as in the other tests, it is called before rows
        // are reached with getChildAt.
        Pages.rows(list);
        // The numbers are indices of the visible child views, not adapter positions; each long
        // press adds that row to the selection.
        for (int row : rows) list.getChildAt(row).performLongClick();
        mode().getMenu().performIdentifierAction(action, 0);
        idle();
    }

    private ActionMode mode() throws ReflectiveOperationException {
        // actionMode is private in SearchFragment, so it is read by reflection from the fragment
        // tagged page_1; if no mode is active the field holds null and callers fail on getMenu.
        Field field = SearchFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(activity.getSupportFragmentManager().findFragmentByTag("page_1"));
    }

    @Test
    public void readAloudSpeaksTheSelectionAndThePlayButtonTurnsBack() throws Exception {
        // The shadow engine only supports languages registered this way, so en-US is added before
        // the player is used.
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("en-US"));
        find("house", 3);
        act(Id.action_mode_tts, 0, 2);
        Dialog player = dialog("tts_dialog");
        ImageView button = player.findViewById(Id.play_button_image);
        // After the next button the player's title shows "house".
        player.findViewById(Id.next_button).performClick();
        assertEquals("house", ((TextView) player.findViewById(Id.item_title)).getText().toString());
        player.findViewById(Id.play_button).performClick();
        // Pressing play swaps the icon to the play-to-pause animation and starts it.
        assertEquals(DrawableRes.play_to_pause_animation, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertTrue(((AnimationDrawable) button.getDrawable()).isRunning());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test delivers the engine's init result itself, through the listener the shadow kept,
        // so speaking can start.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // When speaking ends the icon turns back to the pause-to-play animation; both selected
        // titles were spoken, in order.
        waitFor(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == DrawableRes.pause_to_play_animation);
        assertEquals(Arrays.asList("house", "housekeeper"), shadowOf(tts).getSpokenTextList());
    }

    @Test
    public void selectionActionsFavouriteBookmarkReadAndExport() throws Exception {
        find("house", 3);
        act(Id.action_mode_favorite, 0, 1);
        // The favourite is stored in the background, so item 15 is polled; by then item 14 holds
        // its favourite too.
        waitFor(() -> db.loadItem(15, false, false).count == 1);
        assertEquals(1, db.loadItem(14, false, false).count);

        // The folder is inserted before the bookmark action so the dialog lists it at position 0,
        // which is checked below.
        Bookmark farm = new Bookmark();
        farm.name = "Farm";
        db.insertBookmark(farm);
        act(Id.action_mode_bookmark, 1, 2);
        Dialog folders = dialog("bookmark_dialog");
        ((ListView) folders.findViewById(Id.list_view)).setItemChecked(0, true);
        folders.findViewById(Id.button2).performClick();
        idle();
        assertEquals(2, db.getBookmarks().get(0).itemCount);

        act(Id.action_mode_tts, 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tts_dialog") instanceof TtsPlayerDialog);
        // Dismissed so the player does not stay over the list while the next action runs.
        dialog("tts_dialog").dismiss();

        act(Id.action_mode_export, 2); // the action mode stays: house is still selected
        ((AlertDialog) dialog("export_dialog")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The started activity wraps the share in EXTRA_INTENT; the text is the two titles joined
        // by a blank line.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("house\n\nhousekeeper", share.getStringExtra(Intent.EXTRA_TEXT));
        // No rows are pressed, so the export dialog reopens on the selection the mode still holds.
        act(Id.action_mode_export);
        Field roots = FileProvider.class.getDeclaredField("sCache"); // the roots it read first: an earlier test's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ((AlertDialog) dialog("export_dialog")).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/export/export.txt"));
        assertEquals("house\n\nhousekeeper", new String(Files.readAllBytes(new File(activity.getCacheDir(), "export.txt").toPath())));

        mode().finish();
        list.getChildAt(2).performLongClick();
        mode().getMenu().performIdentifierAction(Id.action_mode_favorite, 0);
        // Polls up to 200 times, 25 ms apart, so at most about 5 seconds, for the third favourite.
        for (int i = 0; i < 200 && db.getFavoriteCount() < 3; i++) Thread.sleep(25);
        mode().finish(); // housekeeper added, but the selection was left before the adding reported back
        idle();
        assertEquals(3, db.getFavoriteCount());
    }

    @Test
    public void textSharedIntoTheAppIsSearched() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "horse");
        // A new activity is started with a text/plain ACTION_SEND intent; the shared word fills
        // the search box and is searched, giving 2 results.
        activity = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        list = activity.findViewById(Id.page_search_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("horse", ((EditText) activity.findViewById(Id.main_search_edit_text)).getText().toString());
    }
}
