package com.bravolor.mainmodel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.DrawableRes;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import com.bravolor.mainmodel.apps.ReminderFragment;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.StartPageFragment;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a toolbar, the navigation between the available pages and the container that
 * shows the selected page.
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

    private DrawerLayout drawer;
    private NavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_main);
        Toolbar toolbar = findViewById(Id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(Id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                StringResources.navigation_drawer_open, StringResources.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigation = findViewById(Id.nav_view);
        Menu menu = navigation.getMenu();
        for (int[] page : PAGES) {
            if (AppSettings.isPageVisible(this, page[0])) {
                menu.add(Menu.NONE, page[0], AppSettings.getPageOrder(this, page[0]), page[1]).setIcon(page[2]).setCheckable(true);
            }
        }
        navigation.setNavigationItemSelectedListener(item -> {
            onPageSelected(item.getItemId());
            drawer.closeDrawers();
            return true;
        });
        onPageSelected(AppSettings.getDefaultStartPage(this));
        openRequestedItem(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openRequestedItem(intent);
    }

    /** Opens the entry that the intent asks for, if any. */
    private void openRequestedItem(Intent intent) {
        int itemId = intent.getIntExtra(EXTRA_ITEM_ID, 0);
        if (itemId > 0) openItem(itemId, intent.getIntExtra(EXTRA_FROM_PAGE, 0));
    }

    /** The page of pageId, or null for an id that no page has. */
    private StartPageFragment createPage(int pageId) {
        switch (pageId) {
            case 11:
                return new ReminderFragment();
            default:
                return null;
        }
    }

    /** The pages made so far; the shown one is visible to the user, the others hidden. */
    private List<StartPageFragment> getPages() {
        List<StartPageFragment> pages = new ArrayList<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StartPageFragment && fragment.getTag() != null && fragment.getTag().startsWith("page_")) {
                pages.add((StartPageFragment) fragment);
            }
        }
        return pages;
    }

    /** Shows the page (making it the first time), or, for the page shown, tells the pages the default start page. */
    @Override
    public void onPageSelected(int pageId) {
        MenuItem item = navigation.getMenu().findItem(pageId);
        if (item == null) return;
        item.setChecked(true);
        setTitle(item.getTitle());
        FragmentManager manager = getSupportFragmentManager();
        StartPageFragment page = (StartPageFragment) manager.findFragmentByTag("page_" + pageId);
        FragmentTransaction transaction = manager.beginTransaction();
        for (StartPageFragment other : getPages()) {
            other.updateDefaultMenu(AppSettings.getDefaultStartPage(this));
            if (other != page && !other.isHidden()) {
                transaction.hide(other);
                other.setUserVisibleHint(false);
            }
        }
        if (page == null) {
            page = createPage(pageId);
            if (page == null) return;
            transaction.add(Id.container, page, "page_" + pageId);
        } else {
            transaction.show(page);
        }
        page.setUserVisibleHint(true);
        transaction.commitNow();
    }

    @Override
    public void refreshHistory(RecordItem item, boolean scrollToTop) {
        for (StartPageFragment page : getPages()) page.onDataRefresh();
    }

    /** The entry last asked for by openItem; the entry page isn't in the build yet, so it is only recorded. */
    int requestedItemId;

    @Override
    public void openItem(int itemId, int fromPage) {
        requestedItemId = itemId;
    }
}
