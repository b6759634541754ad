/*
 * Base for the host's pages. It keeps a "default start page" menu item in step with the value
 * saved through AppSettings, and it calls onBecomeVisible once the fragment is both started and
 * shown to the user. Subclasses supply getPageId and override whichever of the many empty hooks
 * they need; the host calls those hooks to pass on list, selection, ad and page events.
 */
package com.bravolor.mainmodel.helper;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.resources.Id;

import com.bravolor.mainmodel.appads.AdsManager;

public abstract class StartPageFragment extends Fragment {

    private boolean defaultPage = false;
    /**
     * Set separately by onStart and setUserVisibleHint; onBecomeVisible needs both to be true.
     */
    private Boolean visibleToUser = false, started = false;
    /**
     * Null until onCreateOptionsMenu runs, or when the menu has no such item; each use checks for
     * null.
     */
    private MenuItem defaultPageItem;

    public boolean isDefaultPage() {
        return defaultPage;
    }

    /**
     * Only ever unchecks the item; the page chosen as default checks its own item in
     * onOptionsItemSelected.
     */
    public void updateDefaultMenu(int currentPageId) {
        // Uncheck the menu item when another page is the default start page
        if (getPageId() != currentPageId && defaultPageItem != null) {
            defaultPageItem.setChecked(false);
        }
    }

    /**
     * In-memory flag only; the saved default page is read and written separately through
     * AppSettings.
     */
    public void setDefaultPage(boolean defaultPage) {
        this.defaultPage = defaultPage;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        defaultPageItem = menu.findItem(Id.set_default_start_page);
        if (defaultPageItem != null) {
            // The checked state is taken from the saved setting each time the menu is created, so
            // it carries over between launches.
            int savedDefaultStartPage = AppSettings.getDefaultStartPage(getContext());
            defaultPageItem.setChecked(savedDefaultStartPage == getPageId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (defaultPageItem != null && item.getItemId() == defaultPageItem.getItemId()) {
            defaultPageItem.setChecked(true);
            // Saves this page as the default and tells the host. The activity must implement
            // HistoryHost, or the cast throws ClassCastException.
            AppSettings.setDefaultStartPage(getContext(), getPageId());

            ((HistoryHost) getActivity()).onPageSelected(getPageId());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // Covers the case where setUserVisibleHint(true) arrived before the fragment started.
        if (visibleToUser && started) {
            onBecomeVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // Covers the reverse order. Together with onStart, this means onBecomeVisible can run more
        // than once, for example after each restart while the page is visible.
        if (started && visibleToUser) {
            onBecomeVisible();
        }
    }


    // default: do nothing
    public void onFilterChanged(int languageType) { }

    /**
     * Identifies this page in the saved default-start-page setting and in the call to the host.
     */
    public abstract int getPageId();

    public void onDataRefresh() { }

    public void onItemRangeChanged(int positionStart, int itemCount) { }

    public void onEntryAdded(int position, RecordItem item) {}

    public void onEntryRemoved(int position, RecordItem item) {}

    public void onEntryUpdated(int position, RecordItem item) {}

    public void onListCleared() {}

    public void onSelectionStarted(int selectedCount, HistoryRecord record) {}

    public void onSelectionChanged(int selectedCount, HistoryRecord record) {}

    public void onSelectionEnded(int selectedCount, HistoryRecord record) {}

    public void onAdLoaded(int position, AdsManager.LoadResult loadResult) {}

    /**
     * Subclasses return false to keep themselves from being offered as the default page.
     */
    public boolean allowsDefaultPage() {
        return true;
    }

    public void onPositionMoved(int from, int to) {}

    public void onCallbackSet(int callbackId, CategoryItem item) {}

    public void onAdClosed(int position, Bookmark bookmark) {}

    public void onPageHidden() {}

    public void onItemAdded(int position, Bookmark bookmark) {}

    public void onItemChanged(int position, LabelAssignment assignment) {}

    public void onEntryClicked(int position, RecordItem item) {}

    public void onHistoryClicked(int position, Position item) {}

    public void onTabSelected(int position) {}

    public void onRangeSelected(int range, int position) {}

    public void onPageLoaded(int callbackId) {}

    public void onPageError(int callbackId) {}

    public void onPageScrolled(int position) {}

    public void onPageSelectedIndex(int index) {}

    public void onPageReset() {}

    /**
     * Empty hook run from onStart and setUserVisibleHint once the page is both started and
     * visible.
     */
    public void onBecomeVisible() {}

    public void onTripleChanged(int position, int numberOfSelected, int index) {}

    public void onPairChanged(int numberOfSelected, int index) {}

    // The host's notifications of what another page changed (page: the page that changed it)

    public void onItemRemoved(int page, int itemId) {}

    public void onEntryUpdateReverted(int page, RecordItem item) {}

    public void onEntryChanged(int page, RecordItem item) {}

    public void onRecordAdded(int page, HistoryRecord note) {}

    public void onRecordRemoved(int page, HistoryRecord note) {}

    public void onLabelChanged(int page, LabelAssignment assignment) {}

    public void onFavoriteAdded(int page, RecordItem item) {}

    public void onFavoriteRemoved(int page, int itemId) {}

    public void onFavoritesCleared(int page) {}

    public void onRecordsCleared(int page) {}

    public void onRecentSearchAdded(int page, RecentSearch recentSearch) {}

    public void onBookmarkRemoved(int page, int bookmarkId) {}

    public void onTabSelectedPage(int page) {}

    public boolean hasExtraOption() {
        return false;
    }
}
