/*
 * Tests SettingActivity as it is reached from MainActivity's menu. Each test changes preferences
 * on the real settings fragment, then checks AppSettings, the database and, after back() runs
 * MainActivity through its return cycle, what the main screen shows. User data is seeded into the
 * database through DatabaseHelper and raw SQL, then cleared, backed up and restored through the
 * settings screen. waitFor polls for work that finishes off the main thread. The Dropbox tests set
 * the dropbox.folder system property to the app's files folder and, where sign-in should be
 * skipped, store a token.
 */
package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;
import app.resources.StringResources;

import com.bravolor.mainmodel.dialog.TabVisibilityDialog;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DropboxHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryRecord;
import com.dropbox.core.android.AuthActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.woxthebox.draglistview.DragListView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Fresh for each test; the helper from getInstance is used both to seed data and to read
     * results.
     */
    private Application app;
    private DatabaseHelper db;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = DatabaseHelper.getInstance(app, null);
        // MainActivity is already running before any settings screen opens, as when the user opens
        // settings from its menu.
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** SettingActivity as MainActivity's menu starts it. */
    private ActivityController<SettingActivity> startSettings() {
        // Fails the test if the menu does not handle the settings item; the started intent is then
        // reused, so SettingActivity gets exactly what MainActivity sent.
        assertTrue(shadowOf(main.get()).clickMenuItem(Id.settings));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    private SettingActivity openSettings() {
        return startSettings().get();
    }

    /**
     * Keys are string resource ids resolved to their text, and T is whatever the caller expects;
     * the result is null when the screen holds no such preference, which the tests use to check
     * hidden options.
     */
    private static <T extends Preference> T preference(SettingActivity settings, int key) {
        return settings.settingsFragment.findPreference(settings.getString(key));
    }

    private static void click(SettingActivity settings, int key) {
        // Runs the fragment's click handling directly, then drains the looper so any dialog it
        // opens is the latest one for dialog().
        settings.settingsFragment.onPreferenceTreeClick(preference(settings, key));
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickItem(int position) {
        ListView list = dialog().getListView();
        // Clicks a row of the latest dialog's list with a null view, passing the adapter's id for
        // that position.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Back from the settings: MainActivity comes to the front again, rebuilt when it has to be. */
    private MainActivity back() {
        // The full pause-to-resume cycle is what MainActivity goes through when the settings
        // close; if it recreates itself, main.get() returns the new instance, so callers compare
        // identities to tell whether a rebuild happened.
        main.pause().stop().restart().start().resume();
        idle();
        return main.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the settings' background tasks finish. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about 5 seconds, draining the main looper each
        // round so results posted back from background work are delivered; the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private long count(String table) {
        // Counts the rows of the named table.
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
    }

    /** A favourite, a view, a note, a folder holding an entry, an edit and an added word. */
    private void addUserData() {
        db.toggleFavorite(5, true);
        db.recordViewedItem(8);
        HistoryRecord note = new HistoryRecord();
        note.setItemId(14);
        note.setNote("my note");
        db.addNote(note);
        Bookmark folder = new Bookmark();
        folder.name = "Pets";
        long folderId = db.insertBookmark(folder);
        // Links the folder to item 1 by raw SQL, since only the folder itself goes through the
        // helper.
        db.getWritableDatabase().execSQL("INSERT INTO bookmark_items (bi_b_id, bi_i_id) VALUES (?, 1)", new Object[]{folderId});
        db.getWritableDatabase().execSQL("INSERT INTO edit (e_i_id, e_desc) VALUES (2, 'a small worm')");
        // Item 41 goes into items, items_info and search_items, so after a restore the search for
        // "kitt" finds it as a complete added entry.
        db.getWritableDatabase().execSQL("INSERT INTO items (i_id, i_title, i_body) VALUES (41, 'kitten', 'a young cat')");
        db.getWritableDatabase().execSQL("INSERT INTO items_info (ii_i_id, ii_i_title, ii_added) VALUES (41, 'kitten', 1)");
        db.getWritableDatabase().execSQL("INSERT INTO search_items (search_i_id, i_title) VALUES (41, 'kitten')");
    }

    /** External storage is the files folder, and the app may write there. */
    private void grantStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage directory becomes the app's files folder, which the folder-backup test then
        // checks as the backup file's parent.
        ShadowEnvironment.setExternalStorageDirectory(app.getFilesDir().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Backs up into the storage's top folder through the settings. */
    private File backup(SettingActivity settings) throws InterruptedException {
        // Option 0 of the backup dialog writes to the storage folder, and the positive button
        // starts the job. Completion shows in the last_backup_file_path preference, so that
        // preference must be empty beforehand or the wait would end at once with an old path.
        click(settings, StringResources.key_backup);
        clickItem(0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !AppSettings.getStringPref(app, "last_backup_file_path", "").isEmpty());
        return new File(AppSettings.getStringPref(app, "last_backup_file_path", ""));
    }

    private void clearUserData(String saved) {
        db.clearHistory();
        db.clearFavorites();
        db.clearNotes();
        db.clearBookmarks();
        // After the clears, the export taken with false is imported back, and the assert then
        // requires the full export to differ from the saved one, so a later match can only come
        // from a restore.
        db.importData(db.exportData(false, null), null);
        assertNotEquals(saved, db.exportData(true, null).toString());
    }

    /**
     * Waits for the restored flag, then compares the whole export and checks three seeded facts:
     * item 5 favourited once, item 2 carrying the edited text, and item 41 found by search.
     */
    private void assertRestored(SettingActivity settings, String saved) throws InterruptedException {
        waitFor(() -> AppSettings.isAppRestored(settings));
        assertEquals(saved, db.exportData(true, null).toString());
        assertEquals(1, db.loadItem(5, false, false).count);
        assertEquals("a small worm", new String(db.loadItem(2, false, false).content));
        assertEquals("kitten", db.findMatchingItems("kitt").get(0).title);
    }

    @Test
    public void screenShowsWhatTheAppSupportsAndAppliesChoices() {
        SettingActivity settings = openSettings();
        // Options the app does not offer are absent from the fragment, so the lookup returns null.
        assertNull(preference(settings, StringResources.key_recent_searches));
        assertEquals("Not linked", preference(settings, StringResources.key_dropbox_unlink).getSummary().toString());
        assertEquals("Version 1.0(1)", preference(settings, StringResources.key_version).getSummary().toString());
        assertEquals("English", SettingActivityTest.<ListPreference>preference(settings, StringResources.key_language).getEntries()[0]);
        assertEquals(2, SettingActivityTest.<ListPreference>preference(settings, StringResources.key_language).getEntries().length);
        assertNull(preference(settings, StringResources.key_desc_pos_type));

        ListPreference startup = preference(settings, StringResources.key_startup_page);
        assertEquals(9, startup.getEntries().length);
        // callChangeListener("2") runs the listener as a user choice would and must accept it; the
        // start page read back is then 2.
        assertTrue(startup.callChangeListener("2"));
        assertEquals(2, AppSettings.getDefaultStartPage(app));

        int red = 0xFFF44336;
        // Writing the colour straight into shared preferences is enough: the settings toolbar
        // recolours at once and a recreate of MainActivity is requested.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(settings.getString(StringResources.key_primary_color), red).commit();
        assertEquals(red, ((ColorDrawable) settings.<Toolbar>findViewById(Id.setting_toolbar).getBackground()).getColor());
        assertEquals(red, AppSettings.getPrimaryColor(app));
        assertTrue(AppSettings.isActivityRecreateRequested(settings));

        preference(settings, StringResources.key_night_mode).performClick();
        assertTrue(AppSettings.isNightMode(app));
        assertTrue(AppSettings.isNightModeChanged(app));

        MainActivity before = main.get();
        MainActivity shown = back();
        // The colour and night-mode changes make MainActivity rebuild, so back() returns a
        // different instance; with 0xFFF44336 as primary the test expects 0xFFD32F2F for the
        // status bar.
        assertNotEquals(before, shown);
        assertEquals(red, ((ColorDrawable) shown.<Toolbar>findViewById(Id.toolbar).getBackground()).getColor());
        assertEquals(0xFFD32F2F, shown.getWindow().getStatusBarColor());
        assertEquals(0xFF121212, Helper.getAttrColor(shown, android.R.attr.colorBackground));
        assertEquals(0xFF121212, ((ColorDrawable) shown.getWindow().getDecorView().getBackground()).getColor());
        // The night-mode-changed flag is cleared once MainActivity has applied the change.
        assertFalse(AppSettings.isNightModeChanged(app));

        // A second click turns night mode off again, and the rebuilt screen's background is white.
        preference(openSettings(), StringResources.key_night_mode).performClick();
        assertEquals(0xFFFFFFFF, ((ColorDrawable) back().getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void textSizeAndConfirmationRowsReachTheMainScreen() throws InterruptedException {
        db.toggleFavorite(5, true);
        main.get().onPageSelected(3);
        RecyclerView favourites = main.get().findViewById(Id.recycler_view);
        // The single favourite must be on screen before its title size is recorded as the
        // baseline.
        waitFor(() -> favourites.getAdapter() != null && Pages.rows(favourites).size() == 1);
        TextView title = favourites.getChildAt(0).findViewById(Id.dict_item_title);
        float size = title.getTextSize();
        // Confirmation dialogs are switched off first so that the click below switches them on.
        AppSettings.setConfirmationDialog(false, app);
        SettingActivity settings = openSettings();

        SettingActivityTest.<ListPreference>preference(settings, StringResources.key_font_size).setValue("3");
        preference(settings, StringResources.key_confirmation_dialog).performClick();
        assertTrue(AppSettings.isConfirmationDialogEnabled(app));
        // Neither the font size nor the confirmation setting rebuilds MainActivity: back() returns
        // the same instance, and its existing list then shows a larger title.
        assertEquals(main.get(), back());
        Pages.rows(favourites);
        assertTrue(favourites.getChildAt(0).<TextView>findViewById(Id.dict_item_title).getTextSize() > size);
    }

    @Test
    public void tabsAndTheDrawerListThePagesAsSet() {
        TabLayout tabs = main.get().findViewById(Id.tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(9, tabs.getTabCount());
        assertEquals("Favourites", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        idle();
        // Tab positions are not page ids: tab 1 is Favourites, which is page 3, and selecting page
        // 2 moves the tabs to History.
        assertEquals(3, main.get().getCurrentPageId());
        assertEquals("Favourites", main.get().getTitle().toString());
        main.get().onPageSelected(2);
        assertEquals("History", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());

        SettingActivity settings = openSettings();
        // Each click flips its switch, so the tabs are hidden and the pages leave the navigation
        // drawer, whose first item is then invisible.
        preference(settings, StringResources.key_show_tab).performClick();
        preference(settings, StringResources.key_show_pages_on_navbar).performClick();
        MainActivity shown = back();
        assertEquals(View.GONE, shown.findViewById(Id.tab_layout).getVisibility());
        assertFalse(shown.<NavigationView>findViewById(Id.nav_view).getMenu().getItem(0).isVisible());
    }

    @Test
    public void clearsEachListAfterItsConfirmation() throws InterruptedException {
        addUserData();
        main.get().onPageSelected(3);
        RecyclerView favourites = main.get().findViewById(Id.recycler_view);
        waitFor(() -> favourites.getAdapter() != null && favourites.getAdapter().getItemCount() == 1);
        main.get().onPageSelected(8);
        RecyclerView notes = main.get().getSupportFragmentManager().findFragmentByTag("page_8").getView().findViewById(Id.recycler_view);
        main.get().onPageSelected(5);
        ListView folders = (ListView) main.get().getSupportFragmentManager().findFragmentByTag("page_5").getView();
        assertEquals(1, notes.getAdapter().getItemCount());
        assertEquals(1, folders.getAdapter().getCount());
        SettingActivity settings = openSettings();
        // Each row holds the preference key, the shared-preference flag that the clear sets when
        // it is done, and the table it must empty; bookmark_items is cleared before bookmarks.
        Object[][] jobs = {
                {StringResources.key_history_clear, "key_up_his", "history"},
                {StringResources.key_favorite_list_clear, "key_up_fav", "favorite"},
                {StringResources.key_note_clear, "key_up_note", "note"},
                {StringResources.key_bookmark_items_clear, "key_up_book_itm", "bookmark_items"},
                {StringResources.key_bookmarks_clear, "key_up_book", "bookmarks"},
        };
        for (Object[] job : jobs) {
            assertNotEquals(0, count((String) job[2]));
            click(settings, (Integer) job[0]);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The clear runs off the main thread, so its done flag, and not the dialog closing,
            // tells the loop the table can be counted.
            waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean((String) job[1], false));
            assertEquals(0, count((String) job[2]));
        }
        // Item reads agree with the empty tables: no favourite count, no note and no folder
        // sections.
        assertEquals(0, db.loadItem(5, false, false).count);
        assertFalse(db.loadItem(14, false, false).hasNote);
        assertTrue(db.loadItem(1, false, true).sections.isEmpty());
        // The lists taken before opening the settings keep the same adapters, and after
        // MainActivity's return cycle they are empty.
        main.pause().stop().restart().start().resume();
        assertEquals(0, favourites.getAdapter().getItemCount());
        assertEquals(0, notes.getAdapter().getItemCount());
        assertEquals(0, folders.getAdapter().getCount());
    }

    @Test
    public void backupToAFolderRestoresIntoAClearedDatabase() throws InterruptedException {
        grantStorage();
        addUserData();
        String saved = db.exportData(true, null).toString();
        SettingActivity settings = openSettings();

        File backup = backup(settings);
        // The backup lies in the storage top folder, and its name is the package name plus "_" at
        // the front and ".backup" at the end.
        assertEquals(app.getFilesDir(), backup.getParentFile());
        assertTrue(backup.getName().startsWith(app.getPackageName() + "_") && backup.getName().endsWith(".backup"));
        clearUserData(saved);
        main.get().onPageSelected(3);
        RecyclerView stale = main.get().findViewById(Id.recycler_view);
        // The favourites page must show zero rows before the restore, so the row seen at the end
        // can only come from the restore.
        waitFor(() -> stale.getAdapter() != null && stale.getAdapter().getItemCount() == 0);

        click(settings, StringResources.key_restore);
        // Option 0 restores from the folder: it lists the backup files with the one just made at
        // position 0, and clicking that entry starts the restore.
        clickItem(0);
        assertEquals(backup.getName(), dialog().getListView().getItemAtPosition(0));
        clickItem(0);
        assertRestored(settings, saved);

        click(settings, StringResources.key_backup);
        // Option 1 shares the backup instead: a chooser is started, and its wrapped intent carries
        // a content URI.
        clickItem(1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());

        RecyclerView favourites = back().findViewById(Id.recycler_view);
        waitFor(() -> favourites.getAdapter() != null && favourites.getAdapter().getItemCount() == 1);
        // Once MainActivity is back and shows the restored favourite, the restored flag reads
        // false again.
        assertFalse(AppSettings.isAppRestored(settings));
    }

    @Test
    public void restoreFromDropboxSignsInFirstThenRestoresTheBackupInTheAppFolder() throws InterruptedException {
        grantStorage();
        // Points dropbox.folder at the files folder, where the backup is renamed below to the
        // package name plus ".backup", the name the Dropbox restore finds.
        System.setProperty("dropbox.folder", app.getFilesDir().getPath());
        addUserData();
        String saved = db.exportData(true, null).toString();
        ActivityController<SettingActivity> controller = startSettings();
        SettingActivity settings = controller.get();
        assertTrue(backup(settings).renameTo(new File(app.getFilesDir(), app.getPackageName() + ".backup")));
        clearUserData(saved);

        click(settings, StringResources.key_restore);
        clickItem(1);
        // With no stored token, option 1 opens the sign-in activity first.
        Intent signIn = shadowOf(settings).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        // AuthActivity finishes as soon as it starts here; pausing and resuming the settings then
        // lets them carry on with the restore.
        assertTrue(Robolectric.buildActivity(AuthActivity.class, signIn).setup().get().isFinishing());
        controller.pause().resume();
        assertRestored(settings, saved);
        // A restore through Dropbox leaves the account linked.
        assertEquals("Linked", preference(settings, StringResources.key_dropbox_unlink).getSummary().toString());
    }

    @Test
    public void missingDropboxBackupIsReported() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.setProperty("dropbox.folder", app.getFilesDir().getPath());
        // A stored token skips sign-in, and with no backup file in the folder the restore fails
        // and its failure text appears on screen.
        AppSettings.putStringPref(app, "dropbox_token", "token");
        SettingActivity settings = openSettings();

        click(settings, StringResources.key_restore);
        clickItem(1);
        waitFor(() -> Pages.texts(settings.getWindow().getDecorView()).contains(settings.getString(StringResources.preference_restore_fail)));
        assertFalse(AppSettings.isAppRestored(settings));
    }

    @Test
    public void unlinkEndsTheDropboxLink() {
        AppSettings.putStringPref(app, "dropbox_token", "token");
        SettingActivity settings = openSettings();
        Preference unlink = preference(settings, StringResources.key_dropbox_unlink);
        assertEquals("Linked", unlink.getSummary().toString());
        // The unlink option is enabled only while linked; clicking it drops the link, resets the
        // summary and disables the option.
        assertTrue(unlink.isEnabled());

        click(settings, StringResources.key_dropbox_unlink);
        assertEquals("Not linked", unlink.getSummary().toString());
        assertFalse(unlink.isEnabled());
        assertFalse(DropboxHelper.isLinked());
    }

    @Test
    public void hiddenPageLeavesTheNavigationWhenMainActivityComesBack() {
        // MainActivity is stopped before the settings open, which the later restart needs.
        main.pause().stop();
        SettingActivity settings = openSettings();
        click(settings, StringResources.key_tab_visibility);
        TabVisibilityDialog dialog = (TabVisibilityDialog) settings.getSupportFragmentManager().findFragmentByTag("tab_visibility_manager");
        RecyclerView list = dialog.getDialog().<DragListView>findViewById(Id.drag_list_view).getRecyclerView();
        // The drag list is laid out by hand so its view holders exist; the holder for page 2 is
        // found by item id, not by position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForItemId(2).itemView.<SwitchCompat>findViewById(Id.tab_switch).performClick();
        // Button2 saves the dialog, after which page 2 is stored as hidden.
        dialog.getDialog().findViewById(Id.button2).performClick();
        assertFalse(AppSettings.isPageVisible(app, 2));

        // Restarting MainActivity rebuilds its drawer: page 2's item is gone, leaving 8 of the 9
        // pages.
        main.restart();
        idle();
        Menu menu = main.get().<NavigationView>findViewById(Id.nav_view).getMenu();
        assertNull(menu.findItem(2));
        assertEquals(8, menu.size());
    }
}
