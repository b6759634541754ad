/*
 * Runs the app's settings screen. A preference fragment shows and edits stored options, and the
 * hosting activity carries out the actions those options start: clearing stored lists, backing up
 * and restoring the database, and showing the about, credits and privacy text. Action clicks reach
 * SettingsFragment.onPreferenceTreeClick, which calls into the activity through its activity
 * field. Value changes reach onSharedPreferenceChanged, which raises recreate and changed flags in
 * AppSettings and refreshes summaries. A backup goes from a dialog through a storage permission
 * check and a folder picker to a background gzip write. A restore goes from a dialog through a
 * permission check and a file picker or the Dropbox helper to a background import.
 */
package com.bravolor.mainmodel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.bravolor.mainmodel.dialog.TabVisibilityDialog;
import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DropboxHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.LanguageHelper;
import com.bravolor.mainmodel.helper.LocaleContextWrapper;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.others.ProgressDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.resources.ArrayIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.XmlResources;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the settings fragment and implements the Dropbox helper's file callback, so a file the
 * helper fetches for a restore comes back through onFileSelected.
 */
public class SettingActivity extends AppCompatActivity implements DropboxHelper.FileListener
{
    /**
     * Anchor view for the Snackbars shown after backup, restore and clear operations.
     */
    View rootView;
    /**
     * Static context shared with the fragment and the background tasks. It is set here in onCreate
     * and then replaced with the activity's base context in SettingsFragment.onCreate.
     */
    public static Context appContext;
    /**
     * Static handle to the running activity. Background tasks and listeners use it for the
     * fragment manager, permission requests, Snackbars and AppSettings flags.
     */
    public static SettingActivity instance;
    SettingsFragment settingsFragment;
    private Toolbar toolbar;
    DropboxHelper dropboxHelper;

    /**
     * Targets chosen in the backup and restore dialogs. They are kept in fields because a storage
     * permission grant arrives later in onRequestPermissionsResult, which needs them to continue
     * the same flow.
     */
    BackupTarget backupTarget, restoreTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView, so the layout inflates with the night or day
        // theme already in place.
        if (AppSettings.isNightMode(getApplicationContext()))
            AppSettings.applyTheme(true, this);
        else
            AppSettings.applyTheme(false, this);

        // The root view is stored right after inflation because every later Snackbar is anchored
        // to it.
        setContentView(Layout.activity_setting);
        rootView = findViewById(Id.root_view);

        DateFormat.is24HourFormat(this);

        // Both statics are assigned before the fragment is created, because fragment code and
        // async callbacks reach the activity through them rather than through getActivity.
        instance = this;
        appContext = this;

        toolbar = findViewById(Id.setting_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Resets the five flags that the clear-list confirmations set to true on success. A true
        // value therefore means that list was cleared since this screen was last created.
        setPreferenceFlag("key_up_book", false);
        setPreferenceFlag("key_up_book_itm", false);
        setPreferenceFlag("key_up_fav", false);
        setPreferenceFlag("key_up_note", false);
        setPreferenceFlag("key_up_his", false);

        // The stored primary color paints the toolbar before the fragment exists, so the bar
        // matches the chosen color from the first frame.
        int colorFromPref = AppSettings.getPrimaryColor(this);

        toolbar.setBackgroundColor(colorFromPref);

        // setStatusBarColor exists only from Lollipop on. The translucent-status flag is cleared
        // and system-bar drawing is enabled so that the darker primary color actually shows behind
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(AppSettings.getPrimaryDarkColor(this));
        }

        // Makes sure a primary color is stored, so later reads of that key find a real color
        // instead of the 0 placeholder.
        setDefaultPrimaryColor();

        // The fragment gets this activity through its activity field instead of looking it up. The
        // transaction replaces whatever is in the content frame with the new fragment.
        settingsFragment = SettingsFragment.newInstance();
        settingsFragment.activity = this;
        getSupportFragmentManager().beginTransaction()
                .replace(Id.content_frame, settingsFragment)
                .commit();

        // The helper's static activity and listener are set before the helper is constructed, so
        // its work and its onFileSelected callback reach this activity.
        DropboxHelper.activity = this;
        DropboxHelper.listener = this;
        dropboxHelper = new DropboxHelper();
    }

    /**
     * A stored color of 0 counts as unset. In that case the entry of the primary colors array at
     * the configured default index is parsed and stored. An index past the end of the array stores
     * dark gray instead. For example, a default index of 2 with three colors stores the third
     * color, while an index of 3 stores dark gray.
     */
    private void setDefaultPrimaryColor()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        String key = getResources().getString(StringResources.key_primary_color);
        int colorFromPref = prefs.getInt(key, 0);

        if (colorFromPref == 0)
        {
            // The default index is stored as a string resource and parsed here. Integer.parseInt
            // throws NumberFormatException if that string is not a plain integer.
            int defaultIndex = Integer.parseInt(getResources().getString(StringResources.defaultcolorindex));
            String[] colors = getResources().getStringArray(ArrayIds.primarycolors);
            int color = Color.DKGRAY;
            try
            {
                color = Color.parseColor(colors[defaultIndex]);
            }
            catch (ArrayIndexOutOfBoundsException exception)
            {
            }

            editor.putInt(key, color);
            editor.apply();
        }
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and is handled like the back button. Any
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The helper resumes first, so its link state is current before the fragment refreshes the
     * unlink item's summary and enabled state each time the screen returns to the foreground.
     */
    @Override
    protected void onResume()
    {
        dropboxHelper.resume();
        settingsFragment.updateDropboxState();
        super.onResume();
    }

    /**
     * Preference screen for the settings. It inflates its items from XML, removes items for pages
     * or features that are not available, keeps summaries in step with stored values, and forwards
     * action clicks to the hosting activity.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        /**
         * Set by the activity right after the fragment is created. Every click branch checks it
         * for null before calling back into the activity.
         */
        SettingActivity activity;
        /**
         * Kept so that backup results and Dropbox link changes can update these items' summaries
         * after the screen is built.
         */
        Preference backupPreference, dropboxUnlinkPreference;

        @Override
        public void onPause()
        {
            // Unregistering here pairs with the registration in onResume, so preference changes
            // are only handled while the screen is in the foreground.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onResume()
        {
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            super.onResume();
        }

        /**
         * Left empty because the items are added in onCreate through addPreferencesFromResource
         * instead.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
        }

        public static SettingsFragment newInstance()
        {

            return new SettingsFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // On Jelly Bean and older, the static handles, the fragment's own activity field and
            // the Dropbox helper wiring are all assigned again from the hosting activity.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
            {
                SettingActivity.instance = (SettingActivity) getActivity();
                SettingActivity.appContext = getActivity();
                activity = (SettingActivity) getActivity();
                DropboxHelper.activity = (AppCompatActivity) getActivity();
                DropboxHelper.listener = (SettingActivity) getActivity();
            }

            // Items must be inflated before any findPreference call below. setDefaultValues with
            // false only writes defaults for keys that were never set, so values the user already
            // chose are kept.
            addPreferencesFromResource(XmlResources.prefs_new);

            PreferenceManager.setDefaultValues(getActivity(), XmlResources.prefs_new, false);

            // Fills every summary once at startup. After that, onSharedPreferenceChanged refreshes
            // one key at a time.
            updateSummariesRecursive(getPreferenceScreen());

            // Replaces the static appContext with the activity's base context. Code below and
            // later click handling use it to read resources.
            Context context = appContext = getActivity().getBaseContext();
            Resources res = context.getResources();
            backupPreference = findPreference(res.getString(StringResources.key_backup));
            findPreference(res.getString(StringResources.key_restore));
            dropboxUnlinkPreference = findPreference(res.getString(StringResources.key_dropbox_unlink));

            // A change of the description position only flags the main activity for recreation.
            // Returning true lets the new value be stored.
            Preference preference = (ListPreference) findPreference(res.getString(StringResources.key_desc_pos_type));
            if (preference != null)
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue)
                    {
                        AppSettings.setActivityRecreate(SettingActivity.instance, true);
                        return true;
                    }
                });

            // The startup page and language lists are built in code, because their entries depend
            // on which pages are available and which languages are loaded.
            setupStartupPage();

            setupLanguage();

            setupVersion();

            updateDropboxState();


            // Each block below removes items for a feature or page that AppSettings reports
            // unavailable. The item is found by its resource key and its category by a fixed key
            // from the XML.
            if (!AppSettings.isRecentSearchesEnabled(appContext))
            {
                Preference pref = getPreferenceManager().findPreference(res.getString(StringResources.key_recent_searches));
                PreferenceCategory category = findPreference("category_1");
                category.removePreference(pref);
            }


            // Page ids 5, 3, 8 and 2 are the ones setupStartupPage pairs with the bookmark,
            // favorite, note and history titles. Each check removes the clear action or actions
            // for its page from category_2.
            if (!AppSettings.isPageAvailable(appContext, 5))
            {
                Preference bookmarksPref = getPreferenceManager().findPreference(res.getString(StringResources.key_bookmarks_clear));
                Preference bookmarkItemsPref = getPreferenceManager().findPreference(res.getString(StringResources.key_bookmark_items_clear));

                PreferenceCategory category = findPreference("category_2");
                category.removePreference(bookmarksPref);
                category.removePreference(bookmarkItemsPref);
            }

            if (!AppSettings.isPageAvailable(appContext, 3))
            {
                Preference pref = getPreferenceManager().findPreference(res.getString(StringResources.key_favorite_list_clear));
                PreferenceCategory category = findPreference("category_2");
                category.removePreference(pref);
            }

            if (!AppSettings.isPageAvailable(appContext, 8))
            {
                Preference pref = getPreferenceManager().findPreference(res.getString(StringResources.key_note_clear));
                PreferenceCategory category = findPreference("category_2");
                category.removePreference(pref);
            }

            if (!AppSettings.isPageAvailable(appContext, 2))
            {
                Preference pref = getPreferenceManager().findPreference(res.getString(StringResources.key_history_clear));
                PreferenceCategory category = findPreference("category_2");
                category.removePreference(pref);
            }

            // When no page is visible, the whole clearing category is dropped from the screen, not
            // just its items.
            if (!AppSettings.isAnyPageVisible(appContext))
            {
                PreferenceCategory category = findPreference("category_2");
                PreferenceScreen screen = findPreference("main_preference_screen");
                screen.removePreference(category);
            }

            // Without Dropbox support only the unlink item is removed. The rest of the backup
            // category stays.
            if (!AppSettings.isDropboxBackupSupported(appContext))
            {
                Preference pref = getPreferenceManager().findPreference(res.getString(StringResources.key_dropbox_unlink));
                PreferenceCategory category = findPreference("category_backup");
                category.removePreference(pref);
            }

            // Without backup support the whole backup category disappears, and no backup summary
            // is built.
            if (!AppSettings.isBackupSupported(appContext))
            {
                PreferenceCategory category = findPreference("category_backup");
                PreferenceScreen screen = findPreference("main_preference_screen");
                screen.removePreference(category);
            }
            else
            {
                // Default backup location: the backup folder under external storage, with a file
                // named after the package plus ".backup". It is used only when no path has been
                // recorded.
                File file = new File(Environment.getExternalStorageDirectory(), AppSettings.backupFolder + File.separator + appContext.getPackageName() + ".backup");
                String path = AppSettings.getStringPref(appContext, "last_backup_file_path", "");

                // The summary prefers the last path that createBackup saved, then the
                // default-location file if it exists, and is otherwise blank. The path appears in
                // bold after the label.
                if (!path.trim().isEmpty())
                {
                    backupPreference.setSummary(Html.fromHtml(appContext.getResources().getString(StringResources.preference_backup_backup_file) + "<b>" + path + "</b>"));
                }
                else if (file.exists())
                {
                    backupPreference.setSummary(Html.fromHtml(appContext.getResources().getString(StringResources.preference_backup_backup_file) + "<b>" + file.getAbsoluteFile() + "</b>"));
                }
                else
                {
                    backupPreference.setSummary("");
                }
            }
        }

        /**
         * Dispatches action items by comparing the clicked key with resource keys, calling the
         * matching activity method only when the activity reference is set. The superclass is
         * called after every branch, so ordinary value items keep their default behavior.
         */
        @Override
        public boolean onPreferenceTreeClick(Preference preference)
        {
            // Reads resources through the static appContext, so this relies on onCreate having set
            // it.
            Resources res = SettingActivity.appContext.getResources();
            String key = preference.getKey();

            if (key.contentEquals(res.getString(StringResources.key_history_clear)))
            {
                if (activity != null)
                {
                    activity.confirmClearHistory();
                }
            }
            else if (preference.getKey().contentEquals(res.getString(StringResources.key_favorite_list_clear)))
            {
                if (activity != null)
                {
                    activity.confirmClearFavorites();
                }
            }
            else if (key.contentEquals(res.getString(StringResources.key_note_clear)))
            {
                if (activity != null)
                {
                    activity.confirmClearNotes();
                }
            }
            else if (key.contentEquals(res.getString(StringResources.key_bookmark_items_clear)))
            {
                if (activity != null)
                {
                    activity.confirmClearBookmarkItems();
                }
            }
            else if (key.contentEquals(res.getString(StringResources.key_bookmarks_clear)))
            {
                if (activity != null)
                {
                    activity.confirmClearBookmarks();
                }
            }
            else if (key.contentEquals(res.getString(StringResources.key_contact)))
            {
                if (activity != null)
                {
                    // The "Settings" string is passed to the contact helper along with the
                    // activity.
                    Helper.contactUs(activity, "Settings");
                }
            }
            else if (key.contentEquals(res.getString(StringResources.key_about)))
            {
                if (activity != null)
                {
                    activity.showAbout();
                }
            }
            else if (key.contentEquals(res.getString(StringResources.key_privacy_policy)))
            {
                if (activity != null)
                {
                    activity.showPrivacyPolicy();
                }
            }
            else if (key.contentEquals(res.getString(StringResources.key_credits)))
            {
                if (activity != null)
                {
                    activity.showCredits();
                }
            }
            else if (key.contentEquals(res.getString(StringResources.key_rate)))
            {
                if (activity != null)
                {
                    // The rate event is logged right after the rate helper is called, only on this
                    // branch.
                    Helper.rateApp(activity);
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.RATE, appContext);
                }
            }
            else if (key.contentEquals(res.getString(StringResources.key_backup)))
            {
                if (activity != null)
                {
                    activity.showBackupDialog();
                }
            }
            else if (key.contentEquals(res.getString(StringResources.key_restore)))
            {
                if (activity != null)
                {
                    activity.showRestoreDialog();
                }
            }
            else if (key.contentEquals(res.getString(StringResources.key_dropbox_unlink)))
            {
                if (activity != null)
                {
                    // Logs a revoke event, then lets the activity unlink and disable the unlink
                    // item.
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.REVOKE, appContext);
                    activity.unlinkDropbox();
                }
            }
            else if (key.contentEquals(res.getString(StringResources.key_tab_visibility)))
            {
                if (activity != null)
                {
                    // The tab visibility dialog rebuilds the startup page list when it saves; see
                    // showTabVisibilityManager.
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.TAB_VISIBILITY, appContext);
                    activity.showTabVisibilityManager();
                }
            }

            key.contentEquals(res.getString(StringResources.key_night_mode));

            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            // Scrollbars are hidden only when the fragment view contains a ListView with
            // android.R.id.list and AppSettings asks for hidden scrollbars.
            super.onViewCreated(view, savedInstanceState);

            ListView lv = view.findViewById(android.R.id.list);
            if (lv != null)
            {
                if (AppSettings.isScrollbarHidden())
                {
                    lv.setVerticalScrollBarEnabled(false);
                    lv.setHorizontalScrollBarEnabled(false);
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(android.content.SharedPreferences prefs, String key)
        {
            // Night mode is applied as a theme in onCreate, so after logging which way the switch
            // went, the activity is recreated to take it on.
            if (key.contentEquals(activity.getResources().getString(StringResources.key_night_mode)))
            {
                AppSettings.setNightModeChanged(true, activity);

                if (AppSettings.isNightMode(activity))
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.NIGHT_MODE_ENABLED, appContext);
                else
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.NIGHT_MODE_DISABLED, appContext);

                activity.recreate();
            }

            if (key.contentEquals(activity.getResources().getString(StringResources.key_recent_searches)))
            {
                // The recent-search cache in AppSettings is reset before the main activity is
                // flagged, so the new setting takes effect there.
                AppSettings.resetRecentSearchesCache();
                AppSettings.setActivityRecreate(SettingActivity.instance, true);
            }

            if (key.contentEquals(activity.getResources().getString(StringResources.key_show_pages_on_navbar)))
            {
                AppSettings.setActivityRecreate(SettingActivity.instance, true);
            }

            if (key.contentEquals(activity.getResources().getString(StringResources.key_search_in_clipboard)))
            {
                AppSettings.setActivityRecreate(SettingActivity.instance, true);
            }

            if (key.contentEquals(activity.getResources().getString(StringResources.key_show_tab)))
            {
                AppSettings.setActivityRecreate(SettingActivity.instance, true);
            }

            // The primary color is matched by a literal key rather than a resource. The toolbar
            // and status bar are repainted at once from the stored int, with black used when the
            // key is missing.
            if (key.contentEquals("key_primary_color"))
            {
                if (activity != null)
                {
                    // setBackground exists only from Jelly Bean on, so older releases use
                    // setBackgroundDrawable with the same color drawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        activity.toolbar.setBackgroundDrawable(new ColorDrawable(prefs.getInt(key, Color.BLACK)));
                    else
                        activity.toolbar.setBackground(new ColorDrawable(prefs.getInt(key, Color.BLACK)));
                }

                // Both AppSettings counters are set to -1 whenever the primary color changes.
                AppSettings.retryCount = -1;
                AppSettings.pendingCount = -1;

                // The status bar color can only be set from Lollipop on, and it uses the darker
                // variant of the primary color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null)
                {
                    activity.getWindow().setStatusBarColor(AppSettings.getPrimaryDarkColor(activity));
                }

                AppSettings.setActivityRecreate(SettingActivity.instance, true);
            }

            // Runs for every key, so any change on this screen, including internal flags, marks
            // settings as changed.
            AppSettings.setSettingsChanged(SettingActivity.instance, true);

            updateSummary(findPreference(key));
        }

        /**
         * Walks groups depth first and updates leaf items only, so categories and nested screens
         * keep their XML summaries. For example, in screen → category → list item, the recursion
         * passes through both groups and sets a summary only on the list item.
         */
        private void updateSummariesRecursive(Preference preference)
        {
            if (preference instanceof PreferenceGroup)
            {
                PreferenceGroup group = (PreferenceGroup) preference;
                for (int i = 0; i < group.getPreferenceCount(); i++)
                    updateSummariesRecursive(group.getPreference(i));
            }
            else
                updateSummary(preference);
        }

        /**
         * Sets a summary according to the item's type. Items of other types, and null, fall
         * through every instanceof check and stay unchanged.
         */
        private void updateSummary(Preference preference)
        {
            // getEntry returns the label of the current value, or null when the value matches no
            // entry. In that case the summary is cleared.
            if (preference instanceof ListPreference)
                preference.setSummary(((ListPreference) preference).getEntry());

            if (preference instanceof EditTextPreference)
            {
                EditTextPreference editTextPref = (EditTextPreference) preference;

                // Items whose title contains this substring show six asterisks instead of their
                // stored text.
                if (preference.getTitle().toString().contains("assword"))
                {
                    preference.setSummary("******");
                }
                else
                {
                    preference.setSummary(editTextPref.getText());
                }
            }

            // Builds the summary from the labels of the selected values, in the order of the entry
            // list rather than the order of the stored set. For example, entry values a, b, c with
            // labels A, B, C and a selection of {c, a} give "A;\nC".
            if (preference instanceof MultiSelectListPreference)
            {
                MultiSelectListPreference listPreference = (MultiSelectListPreference) preference;

                Set<String> multiStringResult = listPreference.getValues();
                List<String> multiStringResultList = new ArrayList<>();

                for (String s : multiStringResult)
                    multiStringResultList.add(s);

                String multiResultString = "";

                for (int i = 0; i < listPreference.getEntryValues().length; i++)
                {
                    if (multiStringResultList.contains(listPreference.getEntryValues()[i]))
                    {
                        // The separator is added only once the string is non-empty, so the result
                        // never starts with ";\n".
                        multiResultString = multiResultString + (multiResultString.equals("") ? "" : ";\n") + listPreference.getEntries()[i];
                    }
                }

                // With nothing selected, a fixed resource string is shown instead of an empty
                // summary.
                listPreference.setSummary(multiResultString.isEmpty() ? getActivity().getResources().getString(StringResources.preference_volume_buttons_do_nothing) : multiResultString);
            }
        }

        /**
         * Rebuilds the backup item's summary as HTML, with the label followed by the given path in
         * bold. It is called after a successful backup.
         */
        public void updateBackupSummary(JSONObject backupJSON, String path, boolean val) throws JSONException
        {
            backupPreference.setSummary(Html.fromHtml(appContext.getResources().getString(StringResources.preference_backup_backup_file) + "<b>" + path + "</b>"));
        }

        /**
         * Rebuilds the startup page list from the pages AppSettings reports available. Search
         * ("1") and apps ("7") are always listed, and the others only when available. For example,
         * with only pages 3 and 10 available, the values become "1", "3", "10", "7". Titles and
         * values are added in pairs, so the arrays always have equal length.
         */
        private void setupStartupPage()
        {
            ListPreference preference = findPreference(getString(StringResources.key_startup_page));

            List<String> titles = new ArrayList<>();
            List<String> values = new ArrayList<>();

            // Each page is added at a fixed position, so the list order stays the same whichever
            // pages are present.
            if (AppSettings.isPageAvailable(appContext, 9))
            {
                titles.add(getString(StringResources.nav_home_title));
                values.add("9");
            }

            titles.add(getString(StringResources.nav_search_title));
            values.add("1");

            if (AppSettings.isPageAvailable(appContext, 3))
            {
                titles.add(getString(StringResources.nav_favorite_title));
                values.add("3");
            }

            if (AppSettings.isPageAvailable(appContext, 5))
            {
                titles.add(getString(StringResources.nav_bookmark_title));
                values.add("5");
            }

            if (AppSettings.isPageAvailable(appContext, 8))
            {
                titles.add(getString(StringResources.nav_note_title));
                values.add("8");
            }

            if (AppSettings.isPageAvailable(appContext, 2))
            {
                titles.add(getString(StringResources.nav_history_title));
                values.add("2");
            }

            if (AppSettings.isPageAvailable(appContext, 10))
            {
                titles.add(getString(StringResources.nav_training_title));
                values.add("10");
            }

            if (AppSettings.isPageAvailable(appContext, 12))
            {
                titles.add(getString(StringResources.nav_quiz_title));
                values.add("12");
            }

            if (AppSettings.isPageAvailable(appContext, 11))
            {
                titles.add(getString(StringResources.nav_reminder_title));
                values.add("11");
            }

            titles.add(getString(StringResources.nav_apps_title));
            values.add("7");

            String[] titleArray = new String[titles.size()];
            String[] valueArray = new String[values.size()];

            for (int i = 0; i < titles.size(); i++)
                titleArray[i] = titles.get(i);

            for (int i = 0; i < values.size(); i++)
                valueArray[i] = values.get(i);

            if (titleArray.length == valueArray.length)
            {
                preference.setEntries(titleArray);
                preference.setEntryValues(valueArray);
                // Both the default and the current value are set to the stored start page. If that
                // page is not in the list, getEntry is null and the summary ends up empty.
                preference.setDefaultValue(AppSettings.getDefaultStartPage(appContext) + "");
                preference.setValue(AppSettings.getDefaultStartPage(appContext) + "");
                preference.setSummary(preference.getEntry());
            }

            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    // The chosen value is parsed to a page id. A value that fails to parse falls
                    // back to 9. For example, choosing "12" stores 12.
                    int pageId = 9;
                    try
                    {
                        pageId = Integer.valueOf((String) newValue);
                    }
                    catch (Exception e)
                    {
                    }

                    // The id is also written through AppSettings. Returning true lets the list
                    // store its own string value as well.
                    AppSettings.setDefaultStartPage(appContext, pageId);
                    return true;
                }
            });
        }

        /**
         * Fills the language list from the loaded languages. If none are loaded, the item is
         * removed from its category and nothing else is done.
         */
        private void setupLanguage()
        {
            ListPreference preference = findPreference(getString(StringResources.key_language));

            if (LanguageHelper.getLanguages().size() == 0)
            {
                PreferenceCategory category = findPreference("category_1");
                category.removePreference(preference);
                return;
            }

            // n languages give arrays of length n + 1, so the last slot is free for the help
            // entry. For example, with three languages, indices 0 to 2 hold titles and keys, and
            // index 3 holds the help title with the value "-1".
            String[] titleArray = new String[LanguageHelper.getLanguages().size() + 1];
            String[] valueArray = new String[LanguageHelper.getLanguages().size() + 1];

            for (int i = 0; i < LanguageHelper.getLanguages().size(); i++)
            {
                LanguageHelper.LanguageEntry entry = LanguageHelper.getLanguages().get(i);
                titleArray[i] = entry.title;
                valueArray[i] = entry.key;
            }

            // the last entry opens the translation site instead of selecting a language
            titleArray[titleArray.length - 1] = getString(StringResources.preference_translation_help);
            valueArray[valueArray.length - 1] = "-1";

            preference.setEntries(titleArray);
            preference.setEntryValues(valueArray);

            // The current language becomes selected, with its title as the summary, only when it
            // is found among the loaded entries through LanguageEntry equality. Otherwise the list
            // keeps its stored value and its XML summary.
            String key = LanguageHelper.getLanguage(appContext);

            if (LanguageHelper.getLanguages().contains(new LanguageHelper.LanguageEntry(key)))
            {
                preference.setValue(key);

                int index = LanguageHelper.getLanguages().indexOf(new LanguageHelper.LanguageEntry(key));

                preference.setSummary(LanguageHelper.getLanguages().get(index).title);
            }

            // Choosing a language saves it, flags the main activity and recreates this activity,
            // so attachBaseContext wraps the new locale. Choosing "-1" opens the site instead, and
            // returning false keeps the stored language unchanged.
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    String language = String.valueOf(newValue);

                    if (language.equals("-1"))
                    {
                        openTranslateSite();
                    }
                    else
                    {
                        LanguageHelper.setLanguage(appContext, language);

                        AppSettings.setActivityRecreate(SettingActivity.instance, true);

                        activity.recreate();
                    }

                    return !language.equals("-1");
                }
            });
        }

        /**
         * Shows "Version name(code)" from the package info as the version item's summary. A failed
         * lookup is only logged and leaves the summary as it was.
         */
        private void setupVersion()
        {
            PreferenceScreen preferenceScreen = findPreference(getString(StringResources.key_version));

            if (preferenceScreen != null)
                try
                {
                    PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    preferenceScreen.setSummary("Version " + info.versionName + "(" + info.versionCode + ")");
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
        }

        /**
         * Opens the fixed address with an ACTION_VIEW intent, so any installed app that can view
         * it handles the request.
         */
        private void openTranslateSite()
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://translate.app.example")));
        }

        /**
         * The unlink item is enabled only while an account is linked, so it cannot be tapped when
         * there is nothing to unlink. The summary shows the current state.
         */
        public void updateDropboxState()
        {
            if (DropboxHelper.isLinked())
            {
                dropboxUnlinkPreference.setSummary(StringResources.preference_dropbox_state_linked);
                dropboxUnlinkPreference.setEnabled(true);
            }
            else
            {
                dropboxUnlinkPreference.setSummary(StringResources.preference_dropbox_state_unlinked);
                dropboxUnlinkPreference.setEnabled(false);
            }
        }
    }

    /**
     * Continues a restore according to restoreTarget. A Dropbox restore goes through the helper,
     * which later returns the file through onFileSelected. A file restore opens the picker. Any
     * other target does nothing.
     */
    private void startRestore()
    {
        if (restoreTarget == BackupTarget.DROPBOX)
        {
            dropboxHelper.startOperation(DropboxHelper.Operation.RESTORE);
        }
        else if (restoreTarget == BackupTarget.FILE)
        {
            pickBackupFile();
        }
    }

    /**
     * Only the first result counts. On denial, the rationale dialog is shown when Android says one
     * is due, and otherwise the dialog that leads to the app settings. On a grant, the request
     * code picks the step to resume: 1990 from the backup dialog, 1989 from the restore dialog,
     * 1991 for the file picker. An empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
        {
            if (shouldShowRequestPermissionRationale(permissions[0]))
            {
                showPermissionExplanation(permissions[0], requestCode);
            }
            else
            {
                showPermissionDeniedDialog();
            }
        }
        else if (grantResults.length > 0)
        {
            switch (requestCode)
            {
                case 1990:
                    // Uses the stored backupTarget, because the dialog choice was made before the
                    // permission prompt appeared.
                    pickBackupFolder(backupTarget);
                    break;
                case 1989:
                    startRestore();
                    break;
                case 1991:
                    pickBackupFile();
                    break;
            }
        }
    }

    private void showPermissionDeniedDialog()
    {
        // Opens the system details page for this package through a "package:" URI, where the
        // permission can be granted by hand.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(StringResources.preference_backup_permission_error_title)
                .setMessage(StringResources.preference_backup_permission_error_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + instance.getPackageName()));
                        startActivity(intent);
                    }
                });
        dialogBuilder.create().show();
    }

    /**
     * Called with the folder the picker returned. Without external storage, it only shows a
     * Snackbar and logs a failure. Otherwise an AsyncTask shows a progress dialog, exports the
     * database to JSON in the background, and writes it gzipped into the folder. Back on the UI
     * thread, it dismisses the dialog, records the path and, for SHARE, opens a share chooser. The
     * outcome travels as a string resource id that the final Snackbar shows.
     */
    private void createBackup(final BackupTarget target, final File folder)
    {
        if (!Helper.isExternalStorageAvailable())
        {
            Snackbar.make(rootView, "NO EXTERNAL STORAGE FOUND", Snackbar.LENGTH_LONG)
                    .setAction(StringResources.snackbar_close_text, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    })
                    .show();
            Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.BACKUP_FAIL, appContext);
            return;
        }

        new AsyncTask<String, String, Integer>()
        {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
            // thread after the background step.
            JSONObject backupJSON;
            File backupFile;

            @Override
            /*
                Before starting background thread Show Progress Dialog
             */
            protected void onPreExecute()
            {
                super.onPreExecute();
                final ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(StringResources.please_wait, StringResources.preference_backup_creating_backup);

                // Showing the dialog is posted to the handler, so it runs in a later message
                // instead of inside onPreExecute.
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dialog.show(instance.getSupportFragmentManager(), "progress_dialog_fragment");
                    }
                });
            }

            @Override
            protected Integer doInBackground(String... params)
            {
                try
                {
                    // A half-second pause before exporting. An interrupt is only logged, and the
                    // export still runs.
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext(), null);

                backupJSON = helper.exportData(true, null);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // The date pattern follows the 24-hour setting. In 12-hour mode, the marker added
                // by "a" is lowercased, and after spaces become hyphens, the name ends its time
                // part with "-am" or "-pm".
                String format = "dd.MM.yyyy-HH.mm";
                boolean is24Hour = AppSettings.is24HourFormat(appContext);
                if (!is24Hour)
                    format = "dd.MM.yyyy-hh.mm a";
                String date = new SimpleDateFormat(format).format(calendar.getTime()).toLowerCase();

                String fileName = instance.getPackageName() + "_" + date + "_" + Helper.getUniqueSuffix() + ".backup";
                fileName = fileName.replace(" ", "-");
                // The file is created directly in the chosen folder, and the ".backup" ending is
                // what pickBackupFile filters for on restore.
                backupFile = new File(folder, fileName);

                GZIPOutputStream gzos = null;

                try
                {
                    gzos = new GZIPOutputStream(new FileOutputStream(backupFile));
                    // The whole JSON is written as one UTF-8 string. JSONObject.toString emits no
                    // line breaks, so restoreBackup can read it all back with a single readLine.
                    gzos.write(backupJSON.toString().getBytes(Charset.forName("UTF-8")));
                    gzos.close();

                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.BACKUP_SUCCESS, appContext);

                    return StringResources.preference_backup_successful;
                }
                catch (IOException e)
                {
                    e.printStackTrace();

                    // The stream is closed again on failure, so a partly written file is not left
                    // open.
                    if (gzos != null)
                    {
                        try
                        {
                            gzos.close();
                        }
                        catch (IOException e2)
                        {
                            e2.printStackTrace();
                        }
                    }

                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.BACKUP_FAIL, appContext);

                    // The failure title is set on the UI thread because the background thread must
                    // not touch views.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            settingsFragment.backupPreference.setTitle(Html.fromHtml(getResources().getString(StringResources.preference_backup_not_available)));
                        }
                    });
                    return StringResources.preference_backup_fail;
                }
            }

            @Override
            protected void onPostExecute(Integer result)
            {
                super.onPostExecute(result);

                // The dialog is found by the same tag used in onPreExecute. If dismiss throws, the
                // fragment is removed with commitAllowingStateLoss, so it does not stay on screen
                // after state was saved.
                Fragment prev = instance.getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment");
                if (prev != null && !instance.isFinishing())
                {
                    DialogFragment dialogFragment = (DialogFragment) prev;

                    try
                    {
                        dialogFragment.dismiss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.remove(dialogFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }

                if (result == StringResources.preference_backup_successful)
                {
                    try
                    {
                        // The saved path is what SettingsFragment.onCreate shows in the backup
                        // summary the next time the screen is built.
                        AppSettings.putStringPref(instance, "last_backup_file_path", backupFile.getAbsolutePath());
                        settingsFragment.updateBackupSummary(backupJSON, backupFile.getAbsolutePath(), true);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // An error here replaces the success message shown in the Snackbar below.
                        result = StringResources.error_occurs;
                    }

                    if (target == BackupTarget.SHARE)
                    {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("application/gzip");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The share uses a FileProvider content URI with the authority packageName
                        // + ".provider". The read grant lets the receiving app open the file.
                        // FileProvider throws unless a provider with that authority is declared.
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(instance.getApplicationContext(), instance.getPackageName() + ".provider", backupFile));

                        try
                        {
                            // A failure to start the chooser is only logged. The Snackbar below is
                            // still shown.
                            startActivity(Intent.createChooser(share, instance.getString(StringResources.export_dialog_share_file)));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                Snackbar.make(instance.rootView, result, Snackbar.LENGTH_LONG)
                        .setAction(StringResources.snackbar_close_text, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                            }
                        })
                        .show();
            }

        }.execute("");
    }

    /**
     * Restores from a gzipped backup file in an AsyncTask with a non-cancelable spinner. Import
     * runs only when the JSON's "name" equals this package. Outcomes map to string ids: success;
     * import returned false gives restore_error; a missing or different name gives
     * restore_error_2; a read failure, including an empty file, gives restore_fail; invalid JSON
     * gives error_occurs.
     */
    private void restoreBackup(final File file)
    {
        new AsyncTask<String, String, Integer>()
        {
            ProgressDialog progressDialog;

            @Override
            /*
                Before starting background thread Show Progress Dialog
             */
            protected void onPreExecute()
            {
                super.onPreExecute();
                progressDialog = new ProgressDialog(SettingActivity.this);
                progressDialog.setMessage(getResources().getString(StringResources.please_wait));
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The spinner cannot be dismissed by the user, so it stays until onPostExecute
                // closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Integer doInBackground(String... params)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                try
                {
                    String line;

                    BufferedReader br;

                    // Only the first line is read, since the backup is written as a single line.
                    // The finally block closes the reader even if readLine throws.
                    br = new BufferedReader(new InputStreamReader(new GZIPInputStream(new BufferedInputStream(new FileInputStream(file)))));
                    try
                    {
                        line = br.readLine();
                    }
                    finally
                    {
                        br.close();
                    }

                    // An empty file gives null, which is turned into an IOException so it takes
                    // the same path as an unreadable file.
                    if (line == null)
                        throw new IOException("empty backup");

                    JSONObject backupJSON = new JSONObject(line);

                    if (backupJSON.has("name"))
                    {
                        String name = backupJSON.getString("name");
                        // The name check rejects backups made by a different package before
                        // anything is imported.
                        if (name.equals(getPackageName()))
                        {
                            DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext(), null);

                            boolean resultBoolean = helper.importData(backupJSON, null);

                            if (resultBoolean)
                            {
                                // Records that a restore happened, so other screens can act on it
                                // through AppSettings.
                                AppSettings.setAppRestored(SettingActivity.this, true);
                                Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.RESTORE_SUCCESS, appContext);
                                return StringResources.preference_restore_successfull;
                            }
                            else
                            {
                                Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.RESTORE_ERROR_1, appContext);
                                return StringResources.preference_restore_error;
                            }
                        }
                        else
                        {
                            Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.RESTORE_FAIL, appContext);
                            return StringResources.preference_restore_error_2;
                        }
                    }
                    else
                    {
                        Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.RESTORE_FAIL, appContext);
                        return StringResources.preference_restore_error_2;
                    }
                }
                catch (IOException e)
                {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.RESTORE_FAIL, appContext);
                    return StringResources.preference_restore_fail;
                }
                catch (JSONException e1)
                {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.RESTORE_ERROR_2, appContext);
                    return StringResources.error_occurs;
                }
            }

            @Override
            protected void onPostExecute(Integer result)
            {
                super.onPostExecute(result);

                if (SettingActivity.this != null)
                    Snackbar.make(SettingActivity.this.rootView, result, Snackbar.LENGTH_LONG)
                            .setAction(StringResources.snackbar_close_text, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                }
                            })
                            .show();

                // The spinner is closed after the result Snackbar is queued.
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

        }.execute("");
    }

    /**
     * Builds HTML from the bold app name, a version line filled in through %s, and the about text.
     * If the package lookup fails, format is skipped and the %s stays in the text. The message
     * view gets LinkMovementMethod only after show, because the dialog's views can be found only
     * after it has been shown.
     */
    public void showAbout()
    {
        String html = "<b>" + appContext.getString(StringResources.app_name) + "</b><br/>Version %s<br/><br/>";
        try
        {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            html = String.format(html, info.versionName + "(" + info.versionCode + ")");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        html = html + getApplicationContext().getResources().getString(StringResources.about);

        SpannableString spanbleAbouttBText = new SpannableString(html);

        Linkify.addLinks(spanbleAbouttBText, Linkify.ALL);

        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(Html.fromHtml(html)).create();
        dialog.show();

        if (dialog.findViewById(android.R.id.message) != null)
            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

        Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.ABOUT, appContext);
    }

    /**
     * Offers two items. The tapped index is used as a BackupTarget ordinal, so 0 gives FILE and 1
     * gives SHARE, and the item order must follow the enum order. On Marshmallow and later, a
     * missing storage permission triggers request 1990, and the flow resumes in
     * onRequestPermissionsResult. Otherwise the folder picker opens at once.
     */
    public void showBackupDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);

        builder.setTitle(StringResources.preference_backup_dialog_title);

        List<String> strings = new ArrayList<>();
        strings.add(getString(StringResources.save_to_file));
        strings.add(getString(StringResources.share_file));

        builder.setItems(strings.toArray(new String[0]), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                backupTarget = BackupTarget.values()[which];

                if (backupTarget == BackupTarget.DROPBOX)
                {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.BACKUP_DROPBOX, appContext);
                }
                else if (backupTarget == BackupTarget.FILE)
                {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.BACKUP_FILE, appContext);
                }
                else if (backupTarget == BackupTarget.SHARE)
                {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.SHARE_FILE, appContext);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (ContextCompat.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(instance,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1990);
                    }
                    else
                    {
                        pickBackupFolder(backupTarget);
                    }
                }
                else
                {
                    pickBackupFolder(backupTarget);
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The file item is always listed. The Dropbox item is added only when Dropbox backup is
     * supported, so index 1 exists only then and maps to DROPBOX. A missing permission triggers
     * request 1989, and the flow resumes through startRestore.
     */
    public void showRestoreDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);

        builder.setTitle(StringResources.preference_restore_dialog_title);

        List<String> strings = new ArrayList<>();
        strings.add(getString(StringResources.preference_backup_dialog_items_file));
        if (AppSettings.isDropboxBackupSupported(this))
            strings.add(getString(StringResources.preference_backup_dialog_items_dropbox));

        builder.setItems(strings.toArray(new String[0]), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                // FILE is the default, and the branch below sets the target explicitly for both
                // indices.
                restoreTarget = BackupTarget.FILE;

                if (which == 1)
                {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.RESTORE_DROPBOX, appContext);
                    restoreTarget = BackupTarget.DROPBOX;
                }
                else
                {
                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.RESTORE_FILE, appContext);
                    restoreTarget = BackupTarget.FILE;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (ContextCompat.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(instance,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1989);
                    }
                    else
                    {
                        startRestore();
                    }
                }
                else
                {
                    startRestore();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Asks for confirmation, using one handler for both buttons and choosing by which. On yes,
     * bookmarks are cleared in an AsyncTask. A result above -1 counts as success: it logs the
     * event and sets key_up_book. Otherwise a generic failure message is shown. No does nothing.
     */
    public void confirmClearBookmarks()
    {
        DialogInterface.OnClickListener confirmationButtonHandler = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext(), null);
                        new AsyncTask<String, Integer, String>()
                        {
                            long result;

                            @Override
                            protected String doInBackground(String... params)
                            {
                                result = databaseHelper.clearBookmarks();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s)
                            {
                                super.onPostExecute(s);

                                int toastStringId;

                                // -1 is the only value treated as failure. Zero or more counts as
                                // success, even when nothing was removed.
                                if (result > -1)
                                {
                                    toastStringId = StringResources.preference_text_clear_bookmark_alert_result_success;
                                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.CLEAR_BOOKMARK, appContext);

                                    setPreferenceFlag("key_up_book", true);
                                }
                                else
                                {
                                    toastStringId = StringResources.preference_text_clear_alert_result_unsuccess;
                                }

                                Snackbar.make(rootView, toastStringId, Snackbar.LENGTH_LONG)
                                        .setAction(StringResources.snackbar_close_text, new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                            }
                                        })
                                        .show();
                            }
                        }.execute("");
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(StringResources.preference_text_clear_bookmark_alert_text)
                .setPositiveButton(android.R.string.yes, confirmationButtonHandler)
                .setNegativeButton(android.R.string.no, confirmationButtonHandler).show();
    }

    /**
     * Same confirm-then-clear flow as confirmClearBookmarks, for bookmark items. Success sets
     * key_up_book_itm and logs its own event.
     */
    public void confirmClearBookmarkItems()
    {
        DialogInterface.OnClickListener confirmationButtonHandler = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext(), null);
                        new AsyncTask<String, Integer, String>()
                        {
                            long result;

                            @Override
                            protected String doInBackground(String... params)
                            {
                                result = databaseHelper.clearBookmarkItems();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s)
                            {
                                super.onPostExecute(s);

                                int toastStringId;

                                if (result > -1)
                                {
                                    toastStringId = StringResources.preference_text_clear_bookmark_item_alert_result_success;

                                    setPreferenceFlag("key_up_book_itm", true);

                                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.CLEAR_BOOKMARK_ITEM, appContext);
                                }
                                else
                                {
                                    toastStringId = StringResources.preference_text_clear_alert_result_unsuccess;
                                }

                                Snackbar.make(rootView, toastStringId, Snackbar.LENGTH_LONG)
                                        .setAction(StringResources.snackbar_close_text, new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                            }
                                        })
                                        .show();
                            }
                        }.execute("");
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(StringResources.preference_text_clear_bookmark_item_alert_text)
                .setPositiveButton(android.R.string.yes, confirmationButtonHandler)
                .setNegativeButton(android.R.string.no, confirmationButtonHandler).show();
    }

    /**
     * Same confirm-then-clear flow, for favorites. The background step also clears the stored
     * favorite list position. Success sets key_up_fav.
     */
    public void confirmClearFavorites()
    {
        DialogInterface.OnClickListener confirmationButtonHandler = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext(), null);
                        new AsyncTask<String, Integer, String>()
                        {
                            long result;

                            @Override
                            protected String doInBackground(String... params)
                            {
                                result = databaseHelper.clearFavorites();
                                // Runs on the background thread right after the database call,
                                // whatever that call returned.
                                AppSettings.clearFavoriteListPosition(appContext);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s)
                            {
                                super.onPostExecute(s);

                                int toastStringId;

                                if (result > -1)
                                {
                                    toastStringId = StringResources.preference_text_clear_favorite_alert_result_success;
                                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.CLEAR_FAVORITE, appContext);

                                    setPreferenceFlag("key_up_fav", true);
                                }
                                else
                                {
                                    toastStringId = StringResources.preference_text_clear_alert_result_unsuccess;
                                }

                                Snackbar.make(rootView, toastStringId, Snackbar.LENGTH_LONG)
                                        .setAction(StringResources.snackbar_close_text, new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                            }
                                        })
                                        .show();
                            }
                        }.execute("");
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(StringResources.preference_text_clear_favorite_alert_text)
                .setPositiveButton(android.R.string.yes, confirmationButtonHandler)
                .setNegativeButton(android.R.string.no, confirmationButtonHandler).show();
    }

    /**
     * Same confirm-then-clear flow, for notes. Success sets key_up_note and logs the clear-note
     * event.
     */
    public void confirmClearNotes()
    {
        DialogInterface.OnClickListener confirmationButtonHandler = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext(), null);
                        new AsyncTask<String, Integer, String>()
                        {
                            long result;

                            @Override
                            protected String doInBackground(String... params)
                            {
                                result = databaseHelper.clearNotes();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s)
                            {
                                super.onPostExecute(s);

                                int toastStringId;

                                if (result > -1)
                                {
                                    toastStringId = StringResources.preference_text_clear_note_alert_result_success;
                                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.CLEAR_NOTE, appContext);

                                    setPreferenceFlag("key_up_note", true);
                                }
                                else
                                {
                                    toastStringId = StringResources.preference_text_clear_alert_result_unsuccess;
                                }

                                Snackbar.make(rootView, toastStringId, Snackbar.LENGTH_LONG)
                                        .setAction(StringResources.snackbar_close_text, new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                            }
                                        })
                                        .show();
                            }
                        }.execute("");
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(StringResources.preference_text_clear_note_alert_text)
                .setPositiveButton(android.R.string.yes, confirmationButtonHandler)
                .setNegativeButton(android.R.string.no, confirmationButtonHandler).show();
    }

    /**
     * Same confirm-then-clear flow, for history. Success logs the event first and then sets
     * key_up_his.
     */
    public void confirmClearHistory()
    {
        DialogInterface.OnClickListener confirmationButtonHandler = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext(), null);
                        new AsyncTask<String, Integer, String>()
                        {
                            long result;

                            @Override
                            protected String doInBackground(String... params)
                            {
                                result = databaseHelper.clearHistory();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s)
                            {
                                super.onPostExecute(s);

                                int toastStringId;

                                if (result > -1)
                                {
                                    Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.CLEAR_HISTORY, appContext);
                                    toastStringId = StringResources.preference_text_clear_history_alert_result_success;

                                    setPreferenceFlag("key_up_his", true);
                                }
                                else
                                {
                                    toastStringId = StringResources.preference_text_clear_alert_result_unsuccess;
                                }

                                Snackbar.make(rootView, toastStringId, Snackbar.LENGTH_LONG)
                                        .setAction(StringResources.snackbar_close_text, new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                            }
                                        })
                                        .show();
                            }
                        }.execute("");
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(StringResources.preference_text_clear_history_alert_text)
                .setPositiveButton(android.R.string.yes, confirmationButtonHandler)
                .setNegativeButton(android.R.string.no, confirmationButtonHandler).show();
    }

    /**
     * Opens a directory-only picker. The chosen folder and the target given here go to
     * createBackup, so the SHARE flow also writes to a picked folder first.
     */
    public void pickBackupFolder(final BackupTarget target)
    {
        yogesh.firzen.filelister.FileListerDialog fileLister = yogesh.firzen.filelister.FileListerDialog.Companion.createFileListerDialog(this);
        fileLister.setFileFilter(yogesh.firzen.filelister.FileListerDialog.FILE_FILTER.DIRECTORY_ONLY);
        fileLister.setOnFileSelectedListener(new yogesh.firzen.filelister.OnFileSelectedListener()
        {
            @Override
            public void onFileSelected(File file, String result)
            {
                createBackup(target, file);
            }
        });

        fileLister.show();
    }

    /**
     * Opens a picker filtered to the "backup" extension, and the callback checks again. For
     * "data.backup", the last dot is past index 0 and the extension matches, so the picker closes
     * and the restore starts. A directory, a name such as ".backup" with its dot at index 0, or
     * any other extension leaves the picker open with no restore.
     */
    public void pickBackupFile()
    {
        final yogesh.firzen.filelister.FileListerDialog fileLister = yogesh.firzen.filelister.FileListerDialog.Companion.createFileListerDialog(this);
        fileLister.setCustomFileExtension("backup");
        fileLister.setFileFilter(yogesh.firzen.filelister.FileListerDialog.FILE_FILTER.CUSTOM_EXTENSION);
        fileLister.setOnFileSelectedListener(new yogesh.firzen.filelister.OnFileSelectedListener()
        {
            @Override
            public void onFileSelected(File file, String result)
            {
                if (!file.isFile())
                    return;

                if (result.lastIndexOf(".") > 0)
                {
                    CharSequence extension = result.subSequence(result.lastIndexOf(".") + 1, result.length());
                    String extensions = "backup";

                    if (extensions.contentEquals(extension))
                    {
                        fileLister.dismiss();
                        restoreBackup(file);
                        return;
                    }
                }
            }
        });

        fileLister.show();
    }

    /**
     * Logs the event first, then shows the credits HTML with tappable links, using the same
     * after-show lookup as showAbout.
     */
    public void showCredits()
    {
        Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.CREDITS, appContext);

        String html = getApplicationContext().getResources().getString(StringResources.credits);

        SpannableString spanbleAbouttBText = new SpannableString(html);

        Linkify.addLinks(spanbleAbouttBText, Linkify.ALL);

        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(Html.fromHtml(html)).create();
        dialog.show();

        if (dialog.findViewById(android.R.id.message) != null)
            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Unlinks through the helper, then sets the item to the same unlinked state that
     * updateDropboxState would show.
     */
    public void unlinkDropbox()
    {
        dropboxHelper.unlink();
        settingsFragment.dropboxUnlinkPreference.setSummary(StringResources.preference_dropbox_state_unlinked);
        settingsFragment.dropboxUnlinkPreference.setEnabled(false);

    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background. While the
     * fragment is resumed, it also triggers onSharedPreferenceChanged for the key.
     */
    public void setPreferenceFlag(String key, boolean value)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * The positive button only closes the dialog. The retry button repeats the request with the
     * same permission and code, so its result comes back into the matching branch of
     * onRequestPermissionsResult.
     */
    public void showPermissionExplanation(final String permission, final int requestCode)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);

        builder.setTitle(StringResources.preference_backup_permission_explanation_title)
                .setMessage(StringResources.preference_backup_permission_explanation_message)
                .setPositiveButton(StringResources.preference_backup_permission_explanation_iam_sure, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // do nothing
                    }
                })
                .setNegativeButton(StringResources.preference_backup_permission_explanation_retry, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ActivityCompat.requestPermissions(instance,
                                new String[]{permission},
                                requestCode);
                    }
                });


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void showPrivacyPolicy()
    {
        String devName = appContext.getString(StringResources.dev_name);
        String appName = appContext.getString(StringResources.app_name);
        // The policy template takes four arguments: the developer and app names, alternating
        // twice.
        String html = String.format(appContext.getString(StringResources.privacy_policy), devName, appName, devName, appName);

        SpannableString spanbleAbouttBText = new SpannableString(html);

        Linkify.addLinks(spanbleAbouttBText, Linkify.ALL);

        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(Html.fromHtml(html)).create();
        dialog.show();

        if (dialog.findViewById(android.R.id.message) != null)
            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

        // Logs the same about event that showAbout uses.
        Analytics.logEvent(Analytics.AnalyticsScreen.SETTINGS, Analytics.AnalyticsEvent.ABOUT, appContext);
    }

    /**
     * When the dialog saves, the startup page list is rebuilt to match the new visibility. The
     * dialog is shown only while this activity is not finishing, and a failure to show it is
     * recorded through Crashlytics.
     */
    public void showTabVisibilityManager()
    {
        TabVisibilityDialog dialog = new TabVisibilityDialog();

        dialog.setSaveCallback(new TabVisibilityDialog.SaveCallback()
        {
            @Override
            public void onSaved()
            {
                settingsFragment.setupStartupPage();
            }
        });

        if (!isFinishing())
        {
            try
            {
                dialog.show(getSupportFragmentManager(), "tab_visibility_manager");
            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Languages are loaded from the incoming context first, so getLanguage can resolve the
        // stored choice. This runs before onCreate, so setupLanguage later sees the loaded list.
        // The wrapped context supplies this activity's locale for every resource lookup.
        LanguageHelper.loadLanguages(newBase);
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, LanguageHelper.getLanguage(newBase)));
    }

    /**
     * Dropbox helper callback. A file the helper returns goes through the same restore path as a
     * locally picked file.
     */
    @Override
    public void onFileSelected(File file)
    {
        restoreBackup(file);
    }

    /**
     * The declared order matters: showBackupDialog maps item indices to targets by ordinal. The
     * restore dialog assigns FILE and DROPBOX explicitly instead.
     */
    private enum BackupTarget
    {
        FILE,
        SHARE,
        DROPBOX,
        GDRIVE
    }
}
