/*
 * Hosts the app's pages in one container. onCreate builds a navigation menu and matching tabs from
 * PAGES and the settings, and onPageSelected creates each page on first use under the tag "page_"
 * plus its id, hiding the others instead of removing them. Entries open over the pages as
 * back-stack transactions tagged "entry", and closeEntry pops all of them at once. Many host
 * callbacks fan out to every StartPageFragment in the fragment manager, and onRestart and onResume
 * pass on changes made in the settings through shared preference flags.
 */
package com.bravolor.mainmodel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.DrawableRes;
import app.resources.Id;
import app.resources.Layout;
import app.resources.MenuResources;
import app.resources.StringResources;

import com.bravolor.mainmodel.appads.AdsManager;
import com.bravolor.mainmodel.apps.AppsFragment;
import com.bravolor.mainmodel.apps.BookmarkFragment;
import com.bravolor.mainmodel.apps.FavoriteFragment;
import com.bravolor.mainmodel.apps.HistoryFragment;
import com.bravolor.mainmodel.apps.ItemDescriptionFragment;
import com.bravolor.mainmodel.apps.NoteFragment;
import com.bravolor.mainmodel.apps.QuizFragment;
import com.bravolor.mainmodel.apps.ReminderFragment;
import com.bravolor.mainmodel.apps.SearchFragment;
import com.bravolor.mainmodel.apps.TrainingFragment;
import com.bravolor.mainmodel.dialog.BookmarkDialog;
import com.bravolor.mainmodel.dialog.DonateDialogFragment;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.CategoryItem;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.HistoryRecord;
import com.bravolor.mainmodel.helper.LabelAssignment;
import com.bravolor.mainmodel.helper.LanguageHelper;
import com.bravolor.mainmodel.helper.LocaleContextWrapper;
import com.bravolor.mainmodel.helper.Position;
import com.bravolor.mainmodel.helper.RecentSearch;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.StartPageFragment;
import com.bravolor.mainmodel.helper.ads.AdManager;
import com.bravolor.mainmodel.helper.dialog.LiveControllerDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The launcher: a toolbar, the navigation between the available pages (the drawer and the tabs, as
 * the settings show them) and the container that shows the selected page; in the settings' theme,
 * colour and language.
 */
public class MainActivity extends HistoryHost {

    /** Page id, title and icon of each page. */
    static final int[][] PAGES = {
            {9, StringResources.nav_home_title, DrawableRes.ic_home_24dp},
            {1, StringResources.nav_search_title, DrawableRes.ic_magnify_24dp},
            {3, StringResources.nav_favorite_title, DrawableRes.ic_heart_outline_24dp},
            {5, StringResources.nav_bookmark_title, DrawableRes.ic_bookmark_outline_24dp},
            {8, StringResources.nav_note_title, DrawableRes.ic_note_outline_24dp},
            {2, StringResources.nav_history_title, DrawableRes.ic_history_24dp},
            {7, StringResources.nav_apps_title, DrawableRes.ic_light_outline_24dp},
            {10, StringResources.nav_training_title, DrawableRes.ic_cards_outline_grey600_24dp},
            {12, StringResources.nav_quiz_title, DrawableRes.ic_quiz_outline_grey600_24dp},
            {11, StringResources.nav_reminder_title, DrawableRes.ic_reminder_24dp},
    };

    /** The side an entry opened from another entry slides in from. */
    public enum PageDirection {
        /**
         * openItemWithDirection takes one of these values and passes the item on to openItem with
         * source page 4, whichever value it is.
         */
        ENTER_FROM_LEFT, ENTER_FROM_RIGHT
    }

    /**
     * Tag of each entry fragment and name of the back-stack transaction that adds it. isEntryOpen
     * looks the tag up, and closeEntry pops back through the first transaction with this name.
     */
    private static final String ENTRY_TAG = "entry";

    private DrawerLayout drawer;
    private NavigationView navigation;
    private TabLayout tabs;
    /**
     * True between expandDescription and collapseDescription, while the support action bar is
     * hidden; closeEntry reads it to show the bar again.
     */
    private boolean descriptionExpanded;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Languages are loaded before getLanguage reads them, and the wrapped context is what
        // super attaches, so resources resolved by this activity use the chosen locale; this runs
        // before onCreate.
        LanguageHelper.loadLanguages(newBase);
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, LanguageHelper.getLanguage(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the theme is in place before any view
        // is inflated.
        AppSettings.applyTheme(AppSettings.isNightMode(getApplicationContext()), this);
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_main);
        Toolbar toolbar = findViewById(Id.toolbar);
        toolbar.setBackgroundColor(AppSettings.getPrimaryColor(this));
        setSupportActionBar(toolbar);
        Window window = getWindow();
        // The status bar colour set below only takes effect while the window draws system bar
        // backgrounds and the status bar is not translucent, hence these two flags first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(AppSettings.getPrimaryDarkColor(this));

        drawer = findViewById(Id.drawer_layout);
        // Built with the toolbar, the toggle handles the toolbar's navigation button. As a drawer
        // listener it follows the drawer's slides, and syncState matches its icon to the drawer's
        // current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                StringResources.navigation_drawer_open, StringResources.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigation = findViewById(Id.nav_view);
        Menu menu = navigation.getMenu();
        // Each PAGES row is id, title, icon; a visible page's id becomes its menu item id, and the
        // settings' order value places it in the menu. Items stay in the menu when the navbar
        // setting hides them, so findItem in onPageSelected and the tabs built below still work
        // with them.
        for (int[] page : PAGES) {
            if (AppSettings.isPageVisible(this, page[0])) {
                menu.add(Menu.NONE, page[0], AppSettings.getPageOrder(this, page[0]), page[1]).setIcon(page[2]).setCheckable(true)
                        .setVisible(AppSettings.isPagesOnNavbarShown(this));
            }
        }
        tabs = findViewById(Id.tab_layout);
        tabs.setVisibility(AppSettings.isTabShown(this) ? View.VISIBLE : View.GONE);
        tabs.setBackgroundColor(AppSettings.getPrimaryColor(this));
        // One tab per menu item, in the menu's sorted order, tagged with the page id. Each is
        // added with false so that no tab is selected before onPageSelected picks one.
        for (int i = 0; i < menu.size(); i++) {
            tabs.addTab(tabs.newTab().setText(menu.getItem(i).getTitle()).setTag(menu.getItem(i).getItemId()), false);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // onPageSelected checks the menu item before it selects the tab. When it is the
                // caller, the ids already match here and the call returns instead of closing the
                // entry and selecting the page again.
                if ((int) tab.getTag() == getCurrentPageId()) return;
                // The entry closes first, so the page chosen is not left under an open entry.
                closeEntry();
                onPageSelected((int) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // A drawer choice, like a tab, closes any entry before switching and then closes the
        // drawer; returning true shows the item as selected.
        navigation.setNavigationItemSelectedListener(item -> {
            closeEntry();
            onPageSelected(item.getItemId());
            drawer.closeDrawers();
            return true;
        });
        // If the default start page is not in the menu, onPageSelected returns at once and no page
        // is shown.
        onPageSelected(AppSettings.getDefaultStartPage(this));
        // The listener is set before startProcess, so results reported from then on reach
        // onAppsLoaded.
        AdsManager.getInstance(this).setListener(this::onAppsLoaded);
        AdsManager.getInstance(this).startProcess(false);
        // An item requested by the launching intent opens over the start page; onNewIntent does
        // the same for intents delivered later.
        openRequestedItem(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openRequestedItem(intent);
    }

    /** Opens the entry that the intent asks for, if any (such as a reminder's notification). */
    private void openRequestedItem(Intent intent) {
        // 0 is the default when the extra is missing, so only positive ids open an entry; the
        // source page also defaults to 0.
        int itemId = intent.getIntExtra(EXTRA_ITEM_ID, 0);
        if (itemId > 0) openItem(itemId, intent.getIntExtra(EXTRA_FROM_PAGE, 0));
    }

    /** The page of pageId, or null for an id that no page has. */
    private StartPageFragment createPage(int pageId) {
        // Page ids are the same as in PAGES; for example, 3 gives a FavoriteFragment, and any id
        // without a case yields null.
        switch (pageId) {
            case 1:
                return new SearchFragment();
            case 2:
                return new HistoryFragment();
            case 3:
                return new FavoriteFragment();
            case 5:
                return new BookmarkFragment();
            case 7:
                return new AppsFragment();
            case 8:
                return new NoteFragment();
            case 10:
                return new TrainingFragment();
            case 11:
                return new ReminderFragment();
            case 12:
                return new QuizFragment();
            default:
                return null;
        }
    }

    /** The pages made so far; the shown one is visible to the user, the others hidden. */
    private List<StartPageFragment> getPages() {
        List<StartPageFragment> pages = new ArrayList<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The "page_" prefix leaves out the entry fragments tagged "entry" and any dialogs. It
            // does include the player tagged "page_player", so the player is hidden like any page.
            if (fragment instanceof StartPageFragment && fragment.getTag() != null && fragment.getTag().startsWith("page_")) {
                pages.add((StartPageFragment) fragment);
            }
        }
        return pages;
    }

    /** Shows the page (making it the first time), or, for the page shown, tells the pages the default start page. */
    @Override
    public void onPageSelected(int pageId) {
        // findItem also finds items hidden by the navbar setting, so a page hidden only from the
        // drawer can still be selected; a page never added to the menu cannot.
        MenuItem item = navigation.getMenu().findItem(pageId);
        if (item == null) return;
        // The item is checked first so that getCurrentPageId already equals pageId when the tab
        // selected below reports back.
        item.setChecked(true);
        setTitle(item.getTitle());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ((int) tabs.getTabAt(i).getTag() == pageId) tabs.getTabAt(i).select();
        }
        FragmentManager manager = getSupportFragmentManager();
        // A page made before is found by its tag, for example "page_3" for id 3.
        StartPageFragment page = (StartPageFragment) manager.findFragmentByTag("page_" + pageId);
        FragmentTransaction transaction = manager.beginTransaction();
        // Every made page hears the default start page. Each other page still showing, the player
        // among them, is hidden in the same transaction.
        for (StartPageFragment other : getPages()) {
            other.updateDefaultMenu(AppSettings.getDefaultStartPage(this));
            if (other != page && !other.isHidden()) {
                transaction.hide(other);
                other.setUserVisibleHint(false);
            }
        }
        // When createPage gives null, the method returns before committing, so the queued hides
        // are dropped and the pages stay as they were.
        if (page == null) {
            page = createPage(pageId);
            if (page == null) return;
            transaction.add(Id.container, page, "page_" + pageId);
        } else {
            transaction.show(page);
        }
        // commitNow applies the change before returning, so isHidden and getShownPage reflect the
        // new page at once. These transactions go on no back stack, so Back does not step through
        // pages.
        page.setUserVisibleHint(true);
        transaction.commitNow();
    }

    @Override
    public void refreshHistory(RecordItem item, boolean scrollToTop) {
        // Each page made so far is asked to reload its data.
        for (StartPageFragment page : getPages()) page.onDataRefresh();
    }

    /** Every page the host has made, the entry page among them. */
    private void forEachPage(Consumer<StartPageFragment> action) {
        // Unlike getPages there is no tag filter, so a StartPageFragment is reached whatever its
        // tag.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StartPageFragment) action.accept((StartPageFragment) fragment);
        }
    }

    private StartPageFragment getShownPage() {
        for (StartPageFragment page : getPages()) {
            // onPageSelected leaves one page unhidden, but while an entry is open openItem has
            // hidden that page too, so null is possible.
            if (!page.isHidden()) return page;
        }
        return null;
    }

    @Override
    public void hideSearchKeyboard() {
        // With no focused view there is no window token to use, and nothing is done.
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public boolean isSearchBarVisible() {
        StartPageFragment page = getShownPage();
        // Page id 1 is the search page; an open entry covers it, so the bar counts as not visible
        // then.
        return !isEntryOpen() && page != null && page.getPageId() == 1;
    }

    @Override
    public boolean isSearchFieldOpen() {
        return isSearchBarVisible();
    }

    @Override
    public void setSearchOpen(View view, boolean showKeyboard) {
        // Closing the entry first shows its page again, so the check below sees the real shown
        // page and switches to search only when needed.
        if (isEntryOpen()) closeEntry();
        if (!isSearchBarVisible()) onPageSelected(1);
        // The keyboard is requested only after the view takes focus, since showSoftInput acts on
        // the focused view.
        if (showKeyboard && view != null) {
            view.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
        }
    }

    @Override
    public void setSelectionMode(boolean active) {
        // While selection mode is active the drawer stays closed and cannot be swiped open.
        drawer.setDrawerLockMode(active ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void refreshToolbar() {
        invalidateOptionsMenu();
    }

    /**
     * Shows the entry over the pages; opened from the search page, the search is recorded in the
     * recent searches when they are being recorded.
     */
    @Override
    public void openItem(int itemId, int fromPage) {
        // Only an entry opened from the search page (1) is recorded, and only while both settings
        // are on. The last keyword is trimmed, so "  cat " is stored as "cat", and a blank one is
        // skipped.
        if (fromPage == 1 && AppSettings.isRecentSearchesEnabled(this) && AppSettings.isRecentSearchesRecording(this)) {
            String keyword = AppSettings.getLastSearchKeyword(this).trim();
            if (!keyword.isEmpty()) {
                RecentSearch search = DatabaseHelper.getInstance(this, null).addRecentSearch(keyword);
                forEachPage(page -> page.onRecentSearchAdded(fromPage, search));
            }
        }
        // Saved for every opening whatever the source page, including 0 from an intent that
        // carries none.
        AppSettings.setLastDescriptionSource(this, fromPage);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // An earlier entry lets go of its view, so that it builds it again (as the shown entry) on Back.
        Fragment entry = manager.findFragmentByTag(ENTRY_TAG);
        // detach keeps the earlier entry in the manager but drops its view, and popping this
        // transaction attaches it again.
        if (entry != null) transaction.detach(entry);
        else if (getShownPage() != null) transaction.hide(getShownPage());
        // commit runs later, so isEntryOpen may still be false right after this call. The shared
        // back-stack name lets closeEntry pop every entry at once.
        transaction.add(Id.container, ItemDescriptionFragment.newInstance(itemId), ENTRY_TAG)
                .addToBackStack(ENTRY_TAG).commit();
    }

    @Override
    public void openItemWithDirection(int itemId, PageDirection direction) {
        // Source page 4 is not 1, so this path never records a recent search.
        openItem(itemId, 4);
    }

    /** The navigation drawer is the host's panel. */
    @Override
    public boolean isPanelOpen() {
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void closePanel() {
        drawer.closeDrawers();
    }

    public boolean isEntryOpen() {
        return getSupportFragmentManager().findFragmentByTag(ENTRY_TAG) != null;
    }

    /** Closes the entry page (and the entries opened from it). */
    public void closeEntry() {
        // Pops back through the first transaction named ENTRY_TAG, undoing every entry's add,
        // detach and hide. It does so at once, so isEntryOpen is false on return.
        getSupportFragmentManager().popBackStackImmediate(ENTRY_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // An entry may have hidden the action bar, so the bar is shown again here.
        if (descriptionExpanded) collapseDescription();
    }

    @Override
    public boolean isDescriptionOpen() {
        return descriptionExpanded;
    }

    @Override
    public void expandDescription() {
        descriptionExpanded = true;
        // The support action bar is the toolbar set in onCreate.
        getSupportActionBar().hide();
    }

    @Override
    public void collapseDescription() {
        descriptionExpanded = false;
        getSupportActionBar().show();
    }

    /** The entry page lets go of its entry: it closes. */
    @Override
    public void clearSelection(RecordItem item) {
        closeEntry();
    }

    @Override
    public void addCategory(CategoryItem category) {
        // The entry closes and the search page is selected before the pages get the category with
        // code 4.
        closeEntry();
        onPageSelected(1);
        forEachPage(page -> page.onCallbackSet(4, category));
    }

    @Override
    public void addItemToPage(int itemId, int fromPage) {
        openItem(itemId, fromPage);
    }

    @Override
    public void addFavorite(int page, RecordItem item) {
        // Like the other forwarders below, this passes the host event to every made page as one or
        // more page callbacks, with the source page's id first.
        forEachPage(p -> {
            p.onFavoriteAdded(page, item);
            p.onEntryClicked(page, item);
        });
    }

    @Override
    public void removeFavorite(int page, int itemId) {
        forEachPage(p -> {
            p.onFavoriteRemoved(page, itemId);
            p.onPairChanged(page, itemId);
        });
    }

    @Override
    public void onItemEdited(int page, RecordItem item) {
        forEachPage(p -> p.onEntryUpdated(page, item));
    }

    @Override
    public void onItemRestored(int page, RecordItem item) {
        forEachPage(p -> {
            p.onEntryUpdateReverted(page, item);
            p.onEntryRemoved(page, item);
        });
    }

    @Override
    public void onItemChanged(int page, RecordItem item) {
        forEachPage(p -> {
            p.onEntryChanged(page, item);
            p.onEntryAdded(page, item);
        });
    }

    @Override
    public void onItemDeleted(int page, int itemId) {
        closeEntry();
        forEachPage(p -> {
            p.onItemRemoved(page, itemId);
            p.onItemRangeChanged(page, itemId);
        });
    }

    @Override
    public void onHistoryAdded(int page, HistoryRecord note) {
        forEachPage(p -> {
            p.onRecordAdded(page, note);
            p.onSelectionStarted(page, note);
        });
    }

    @Override
    public void onHistoryRemoved(int page, HistoryRecord note) {
        forEachPage(p -> {
            p.onRecordRemoved(page, note);
            p.onSelectionChanged(page, note);
            p.onSelectionEnded(page, note);
        });
    }

    @Override
    public void onItemViewed(int page, Position view) {
        forEachPage(p -> p.onHistoryClicked(page, view));
    }

    @Override
    public void onItemAdded(int pageId, Bookmark bookmark) {
        // The added bookmark goes to the open bookmark dialogs; the update below passes null
        // instead.
        forEachPage(page -> page.onItemAdded(pageId, bookmark));
        refreshBookmarkDialogs(bookmark);
    }

    @Override
    public void onItemUpdated(int pageId, Bookmark bookmark) {
        forEachPage(page -> page.onAdClosed(pageId, bookmark));
        refreshBookmarkDialogs(null);
    }

    /** An open bookmark dialog shows the folders again (added: a new folder it checks). */
    private void refreshBookmarkDialogs(Bookmark added) {
        // Dialogs are found among this activity's fragment manager's fragments, so only dialogs
        // shown through that manager refresh.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookmarkDialog) ((BookmarkDialog) fragment).onBookmarksChanged(added);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.main_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The donate item opens a dialog tagged "donate", settings opens through Helper, and any
        // other item goes to the default handling.
        if (item.getItemId() == Id.action_donate) {
            DonateDialogFragment.newInstance().show(getSupportFragmentManager(), "donate");
            return true;
        }
        if (item.getItemId() != Id.settings) return super.onOptionsItemSelected(item);
        Helper.openSettings(this, this);
        return true;
    }

    /**
     * Back from the settings: rebuilds itself when they asked for it (pages shown, their order,
     * ...), changed the night mode or restored a backup; the pages redraw in the text size set, and
     * the pages of the lists that the settings cleared are told (the key_up_* flags).
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Any of the three flags triggers one recreate. All three are reset first, so the next
        // return from the settings rebuilds again only if one is set anew.
        if (AppSettings.isActivityRecreateRequested(this) || AppSettings.isNightModeChanged(this) || AppSettings.isAppRestored(this)) {
            AppSettings.setActivityRecreate(this, false);
            AppSettings.setNightModeChanged(false, this);
            AppSettings.setAppRestored(this, false);
            recreate();
        }
        forEachPage(StartPageFragment::onPageHidden);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Each key_up_* flag maps to page callbacks with -1 as page. Favourites go to
        // notifyCleared, history to onPageScrolled, notes to two callbacks, and either bookmark
        // flag to onPageLoaded.
        if (prefs.getBoolean("key_up_fav", false)) notifyCleared(-1);
        if (prefs.getBoolean("key_up_his", false)) forEachPage(page -> page.onPageScrolled(-1));
        if (prefs.getBoolean("key_up_note", false)) forEachPage(page -> {
            page.onRecordsCleared(-1);
            page.onPageSelectedIndex(-1);
        });
        if (prefs.getBoolean("key_up_book", false) || prefs.getBoolean("key_up_book_itm", false)) {
            forEachPage(page -> page.onPageLoaded(-1));
        }
        // All five flags are removed in one edit, so each change is passed on once; apply writes
        // the removal in the background.
        prefs.edit().remove("key_up_fav").remove("key_up_his").remove("key_up_note").remove("key_up_book").remove("key_up_book_itm").apply();
    }

    /** Back at the front: the pages look again at what may have changed outside (the clipboard). */
    @Override
    protected void onResume() {
        super.onResume();
        forEachPage(StartPageFragment::onPageReset);
    }

    /**
     * Set by the first onSetCreated so the lifecycle callback is registered once per activity
     * instance; every later call returns early.
     */
    private boolean watchingPlayers;

    @Override
    public View getContainer() {
        // The view that the pages and entries are added to; onSetCreated also posts through it.
        return findViewById(Id.container);
    }

    /** Starts with "page_" as the pages' tags do, so that selecting a page hides the player. */
    @Override
    public String getFragmentTag() {
        return "page_player";
    }

    /**
     * The player took the pages' place in the container: once it is gone (quit, try others), the
     * selected page is shown again.
     */
    @Override
    public void onSetCreated() {
        if (watchingPlayers) return;
        watchingPlayers = true;
        // false limits the callback to fragments of this manager itself, not to their child
        // fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager manager, Fragment fragment) {
                // Only the fragment tagged "page_player" matters; other destroyed fragments are
                // ignored.
                if (!getFragmentTag().equals(fragment.getTag())) return;
                // Posted so that the check runs after the current transaction finishes. The page
                // is selected again only if the activity is alive, a menu item is checked, and the
                // container holds no fragment at all, since findFragmentById also finds hidden
                // pages.
                getContainer().post(() -> {
                    MenuItem selected = navigation.getCheckedItem();
                    if (!isDestroyed() && selected != null && manager.findFragmentById(Id.container) == null)
                        onPageSelected(selected.getItemId());
                });
            }
        }, false);
    }

    /** The result page shows the run's end; the host has nothing to change. */
    @Override
    public void onTrainingFinished() {
    }

    /**
     * The back key goes to the page shown first (a training or quiz player asks before quitting,
     * the search page leaves its category), then closes the entry page or the app.
     */
    @Override
    public void onBackPressed() {
        // A visible player takes the back key first. Otherwise an open entry leaves page null so
        // that super pops the entry's transaction, and with no entry the shown page decides.
        Fragment player = getSupportFragmentManager().findFragmentByTag(getFragmentTag());
        StartPageFragment page = player instanceof StartPageFragment && player.isVisible() ? (StartPageFragment) player
                : isEntryOpen() ? null : getShownPage();
        // When the page refuses the default step, the key is consumed here. Otherwise super pops
        // the back stack or, when it is empty, finishes the activity.
        if (page != null && !page.allowsDefaultPage()) return;
        super.onBackPressed();
    }

    /** The app list loaded: the pages hear it, and the update prompt shows when the list says this app has an update or is replaced. */
    private void onAppsLoaded(int reqId, AdsManager.LoadResult result) {
        // Only the pages tagged "page_" hear the result here.
        for (StartPageFragment page : getPages()) page.onAdLoaded(reqId, result);
        AdsManager ads = AdsManager.getInstance(this);
        // The prompt needs an active host and a non-zero update type, and is skipped while a
        // dialog tagged "live_controller" is already shown, so repeated loads open one dialog.
        // Boolean.TRUE.equals reads a null forceUpdating as false.
        if (isActive() && ads.getUpdateType() != 0 && getSupportFragmentManager().findFragmentByTag("live_controller") == null)
            LiveControllerDialog.newInstance(ads.getUpdateType(), Boolean.TRUE.equals(ads.getCurrentApp().forceUpdating))
                    .show(getSupportFragmentManager(), "live_controller");
    }

    @Override
    public int getCurrentPageId() {
        MenuItem item = navigation.getCheckedItem();
        // -1 when no item is checked, for example before the first successful onPageSelected.
        return item == null ? -1 : item.getItemId();
    }

    @Override
    public void showRewardedAd() {
        // A new AdManager is made on each call.
        new AdManager(this).showRewardedAd(this);
    }

    /** A donation item is bought, as DonateDialogFragment keeps the store's answer. */
    @Override
    public boolean isDonated() {
        // Checks the keys donate_small_state through donate_xxl_state: any one equal to "1" is
        // enough, and a missing key reads as "0".
        for (String size : new String[]{"small", "medium", "large", "xl", "xxl"})
            if (AppSettings.getStringPref(this, "donate_" + size + "_state", "0").equals("1")) return true;
        return false;
    }

    @Override
    public boolean isAdsRemoved() {
        // A missing key reads as "0", which gives false.
        return AppSettings.getStringPref(this, "remove_ads_state", "0").equals("1");
    }

    @Override
    public void notifyCleared(int page) {
        forEachPage(p -> {
            p.onFavoritesCleared(page);
            p.onPageError(page);
        });
    }

    @Override
    public void onItemBookmarked(int page, LabelAssignment assignment) {
        forEachPage(p -> {
            p.onLabelChanged(page, assignment);
            p.onItemChanged(page, assignment);
        });
    }

    @Override
    public void onItemUnbookmarked(int page, int bookmarkId, int itemId) {
        forEachPage(p -> p.onTripleChanged(page, bookmarkId, itemId));
    }

    @Override
    public void onBookmarkRemoved(int page, int bookmarkId) {
        // Three page callbacks, each given the source page and the bookmark id.
        forEachPage(p -> {
            p.onBookmarkRemoved(page, bookmarkId);
            p.onRangeSelected(page, bookmarkId);
            p.onPositionMoved(page, bookmarkId);
        });
    }
}
