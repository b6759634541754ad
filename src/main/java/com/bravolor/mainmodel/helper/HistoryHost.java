package com.bravolor.mainmodel.helper;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.bravolor.mainmodel.MainActivity;

/**
 * The activity that hosts the pages; every page casts its activity to it. A page tells the host
 * what it changed (page: the page that changed it), and the host tells the other pages.
 */
public abstract class HistoryHost extends AppCompatActivity {

    public abstract void onPageSelected(int pageId);

    /** The history changed (item: the entry viewed, or null): the pages that show it reload. */
    public abstract void refreshHistory(RecordItem item, boolean scrollToTop);

    // ---- The search box and the toolbar

    public abstract void hideSearchKeyboard();

    public abstract boolean isSearchBarVisible();

    public abstract boolean isSearchFieldOpen();

    /** Shows the search page's box (view: the one to focus, or null), with the keyboard when asked. */
    public abstract void setSearchOpen(View view, boolean showKeyboard);

    /** A page's selection mode started or ended. */
    public abstract void setSelectionMode(boolean active);

    public abstract void refreshToolbar();

    // ---- The entry page

    public abstract void openItem(int itemId, int fromPage);

    public abstract void openItemWithDirection(int itemId, MainActivity.PageDirection direction);

    /** The host's panel (such as its navigation drawer), which a tap on the entry closes. */
    public abstract boolean isPanelOpen();

    public abstract void closePanel();

    public abstract boolean isDescriptionOpen();

    public abstract void expandDescription();

    public abstract void collapseDescription();

    /** The entry page lets go of its entry (item: null), which closes it. */
    public abstract void clearSelection(RecordItem item);

    /** Shows the search page inside the category. */
    public abstract void addCategory(CategoryItem category);

    public abstract void addItemToPage(int itemId, int fromPage);

    // ---- Changes that the other pages follow

    public abstract void addFavorite(int page, RecordItem item);

    public abstract void removeFavorite(int page, int itemId);

    /** The entry's description was edited. */
    public abstract void onItemEdited(int page, RecordItem item);

    /** The entry's edit was undone. */
    public abstract void onItemRestored(int page, RecordItem item);

    /** The entry was changed. */
    public abstract void onItemChanged(int page, RecordItem item);

    /** The user's word was deleted. */
    public abstract void onItemDeleted(int page, int itemId);

    public abstract void onHistoryAdded(int page, HistoryRecord note);

    public abstract void onHistoryRemoved(int page, HistoryRecord note);

    /** A view of the entry was recorded. */
    public abstract void onItemViewed(int page, Position view);

    /** A bookmark folder was added (pageId: where from): the pages and an open BookmarkDialog show it. */
    public abstract void onItemAdded(int pageId, Bookmark bookmark);

    /** A bookmark folder was renamed or recoloured: the pages and an open BookmarkDialog show it. */
    public abstract void onItemUpdated(int pageId, Bookmark bookmark);

    /** The view that the pages are shown in, and the training and quiz players in their place. */
    public abstract View getContainer();

    /** The tag that a training or quiz player is put in the container with. */
    public abstract String getFragmentTag();

    /** A training or quiz run was set up and put in the container. */
    public abstract void onSetCreated();

    /** A training or quiz run reached its result. */
    public abstract void onTrainingFinished();

    /** Whether the host is in the foreground. */
    public boolean isActive() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /** The id of the page shown, or -1. */
    public abstract int getCurrentPageId();

    /** Shows a rewarded ad, whose reward hides the ads for a while. */
    public abstract void showRewardedAd();

    /** Whether the user made a donation, as the store last told. */
    public abstract boolean isDonated();

    /** Whether the user bought the removal of the ads, as the store last told. */
    public abstract boolean isAdsRemoved();

    /** Extras of an intent that asks the host to open an entry (such as a reminder's notification). */
    public static final String EXTRA_ITEM_ID = "item_id";
    public static final String EXTRA_FROM_PAGE = "from_page";

    /** The favourites were cleared (page: where from). */
    public abstract void notifyCleared(int page);

    /** An entry was put into a bookmark folder (page: where from): the pages that show the entry show the folder. */
    public abstract void onItemBookmarked(int page, LabelAssignment assignment);

    /** An entry was taken out of a bookmark folder (page: where from). */
    public abstract void onItemUnbookmarked(int page, int bookmarkId, int itemId);

    /** A bookmark folder was deleted (page: where from). */
    public abstract void onBookmarkRemoved(int page, int bookmarkId);
}
