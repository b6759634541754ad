package com.bravolor.mainmodel;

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
import app.resources.Menu2;
import app.resources.StringResources;

import com.bravolor.mainmodel.appads.AdsManager;
import com.bravolor.mainmodel.apps.AppsFragment;
import com.bravolor.mainmodel.dialog.DonateDialogFragment;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.StartPageFragment;
import com.bravolor.mainmodel.helper.ads.AdManager;
import com.bravolor.mainmodel.helper.dialog.LiveControllerDialog;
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
        AdsManager.getInstance(this).setListener(this::onAppsLoaded);
        AdsManager.getInstance(this).startProcess(false);
    }

    /** The page of pageId, or null for an id that no page has. */
    private StartPageFragment createPage(int pageId) {
        switch (pageId) {
            case 7: return new AppsFragment();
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

    /** The app list loaded: the pages hear it, and the update prompt shows when the list says this app has an update or is replaced. */
    private void onAppsLoaded(int reqId, AdsManager.LoadResult result) {
        for (StartPageFragment page : getPages()) page.onAdLoaded(reqId, result);
        AdsManager ads = AdsManager.getInstance(this);
        if (isActive() && ads.getUpdateType() != 0 && getSupportFragmentManager().findFragmentByTag("live_controller") == null)
            LiveControllerDialog.newInstance(ads.getUpdateType(), Boolean.TRUE.equals(ads.getCurrentApp().forceUpdating))
                    .show(getSupportFragmentManager(), "live_controller");
    }

    @Override
    public int getCurrentPageId() {
        MenuItem item = navigation.getCheckedItem();
        return item == null ? -1 : item.getItemId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(Menu2.main_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Id.action_donate) {
            DonateDialogFragment.newInstance().show(getSupportFragmentManager(), "donate");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showRewardedAd() {
        new AdManager(this).showRewardedAd(this);
    }

    /** A donation item is bought, as DonateDialogFragment keeps the store's answer. */
    @Override
    public boolean isDonated() {
        for (String size : new String[]{"small", "medium", "large", "xl", "xxl"})
            if (AppSettings.getStringPref(this, "donate_" + size + "_state", "0").equals("1")) return true;
        return false;
    }

    @Override
    public boolean isAdsRemoved() {
        return AppSettings.getStringPref(this, "remove_ads_state", "0").equals("1");
    }
}
