/*
 * Shows the user's favorite entries as a paged, scrollable list. Rows load in pages from
 * DatabaseHelper on background threads and are handed back to the UI thread. Through a contextual
 * action mode the user can delete, bookmark, export or play selected entries. The options menu
 * re-sorts, clears, reloads or opens training, quiz and playback dialogs. The host activity passes
 * in events from other pages, and the fragment patches matching rows of its own list. The shared
 * fields items, pendingItems, offset, sortOrder and canLoadMore tie the loader threads, the scroll
 * listener and these handlers together.
 */
package com.bravolor.mainmodel.apps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;
import app.resources.Layout;
import app.resources.MenuResources;
import app.resources.StringResources;

import com.bravolor.mainmodel.dialog.BookmarkDialog;
import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.FavoriteAdapter;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.HistoryRecord;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.StartPageFragment;
import com.bravolor.mainmodel.helper.training.FlashcardSetDialog;
import com.bravolor.mainmodel.helper.training.Set;
import com.bravolor.mainmodel.others.BackgroundTask;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends StartPageFragment implements FavoriteAdapter.FavoriteListener {

    /**
     * Captured in onCreateOptionsMenu. sortByDateItem is re-checked by reloadItems, and clearItem
     * is enabled or disabled by updateEmptyView.
     */
    private MenuItem sortByDateItem, clearItem, trainingItem;
    private RecyclerView recyclerView;
    private LinearLayout resultLayout;
    private ImageView resultImage;
    private DatabaseHelper database;
    private FavoriteAdapter adapter;
    /**
     * items is the list the adapter shows. pendingItems holds the latest page fetched by
     * loadRunnable until onLoadedRunnable merges it into items on the UI thread.
     */
    private List<RecordItem> items, pendingItems;
    /**
     * Non-null only while the contextual selection bar is showing. It is set in onSelectionUpdated
     * and cleared again by finishActionMode or onDestroyActionMode.
     */
    private ActionMode actionMode;
    /**
     * The activity, cast in onCreateView. It receives open, remove, clear and selection-mode calls
     * and dispatches other pages' events back into this fragment.
     */
    private HistoryHost host;

    /**
     * sortOrder is passed to every loadItems call: 0 is set by the date-descending choice and by
     * reloadItems, 1 by date ascending, 2 by name descending and 3 by name ascending. offset is
     * the row offset of the next page to fetch.
     */
    private int sortOrder, offset;
    /**
     * Gates the scroll listener so only one page load is in flight. It is cleared when a load
     * starts and set again only when a load returns rows.
     */
    private boolean canLoadMore;

    /**
     * loadRunnable runs on a plain Thread and fetches one page. onLoadedRunnable is posted to the
     * UI thread to merge that page.
     */
    private Runnable loadRunnable;
    private Runnable onLoadedRunnable;
    /**
     * Performs the first load in onCreate, restoring a saved scroll position, and creates the
     * adapter.
     */
    private BackgroundTask loadTask;

    /**
     * Gathers the ids of the selected rows and opens the text-to-speech player dialog for them. It
     * does nothing when nothing is selected.
     */
    private void playSelectedWithTts() {
        if(adapter.getSelectedItems() == null || adapter.getSelectedItems().size() == 0) {
            return;
        }
        int[] keys = new int[adapter.getSelectedItems().size()];
        // The selection is keyed by item id, so keyAt gives the id and not the row position.
        for(int i = 0; i < keys.length; i++) {
            keys[i] = adapter.getSelectedItems().keyAt(i);
        }

        if(keys.length > 0) {
            DialogFragment ttsPlayerDialog = TtsPlayerDialog.newInstance(keys);
            // A dialog shown while the activity is finishing could fail. Any exception from show
            // is reported to Crashlytics instead of crashing.
            if(getActivity() != null && !getActivity().isFinishing()) {
                try {
                    ttsPlayerDialog.show(getFragmentManager(), "tts_dialog");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            Analytics.logEvent(Analytics.AnalyticsScreen.page_favorite,
                    Analytics.AnalyticsEvent.TTS_PLAYER, getContext());
        }
    }

    /**
     * Plays every favorite instead of the selection. The ids come straight from the database, so
     * rows not yet paged into the list are included. Nothing opens when the query returns no ids.
     */
    private void playAllWithTts() {
        List<Integer> keys = database.getFavoriteItems(-1, 2);
        int[] itemIdArray = new int[keys.size()];

        for(int i = 0; i < keys.size(); i++) {
            itemIdArray[i] = keys.get(i);
        }

        if(itemIdArray.length > 0) {
            DialogFragment ttsPlayerDialog = TtsPlayerDialog.newInstance(itemIdArray);
            if(getActivity() != null && !getActivity().isFinishing()) {
                try {
                    ttsPlayerDialog.show(getFragmentManager(), "tts_dialog");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            Analytics.logEvent(Analytics.AnalyticsScreen.page_favorite,
                    Analytics.AnalyticsEvent.TTS_PLAYER, getContext());
        }
    }

    /**
     * Opens the export dialog for the selected ids, with the same empty-selection and
     * finishing-activity guards as playSelectedWithTts.
     */
    private void exportSelected() {
        if(adapter.getSelectedItems() == null || adapter.getSelectedItems().size() == 0) {
            return;
        }

        int[] keys = new int[adapter.getSelectedItems().size()];
        for(int i = 0; i < keys.length; i++) {
            keys[i] = adapter.getSelectedItems().keyAt(i);
        }

        DialogFragment exportDialog = ExportDialog.newInstance(keys);
        if(getActivity() != null && !getActivity().isFinishing()) {
            try {
                exportDialog.show(getFragmentManager(), "export_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        Analytics.logEvent(Analytics.AnalyticsScreen.page_favorite,
                Analytics.AnalyticsEvent.EXPORT_DLG, getContext());
    }

    /**
     * Asks for confirmation and then removes every selected favorite. The list, the empty view and
     * the action mode are updated only after the user confirms.
     */
    private void deleteSelected() {
        Helper.showConfirmationDialog(StringResources.action_confirmation_dialog_message, 0, getContext(),
                false, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(adapter.getSelectedItems() != null && adapter.getSelectedItems().size() > 0) {
                            int size = adapter.getSelectedItems().size();
                            for(int i = 0; i < size; i++) {
                                int itemId = adapter.getSelectedItems().keyAt(i);
                                // false stops deleteItem from removing the id from the selection
                                // map. The loop walks that map by index with a fixed size, and
                                // removing entries mid-loop would shift the later keys.
                                long removed = deleteItem(itemId, false);
                                if(removed > 0) {
                                    // Finds the row by building a RecordItem from the id, so this
                                    // depends on RecordItem equality matching on id.
                                    items.remove(new RecordItem(itemId));
                                }
                            }

                            adapter.notifyDataSetChanged();
                            updateEmptyView(items.size());
                        }

                        finishActionMode();

                        Helper.showSnackbar(getView(), StringResources.messages_successfully_removed, null);
                    }
                });
    }

    /**
     * Opens the bookmark dialog in add-items mode. On save it clears the selection, closes the
     * action mode and shows a confirmation snackbar.
     */
    private void addSelectedToBookmarks() {
        if(adapter.getSelectedItems() == null || adapter.getSelectedItems().size() == 0) {
            return;
        }

        int[] keys = new int[adapter.getSelectedItems().size()];
        for(int i = 0; i < keys.length; i++) {
            // Fills keys from the last selection key to the first, so the dialog gets the ids in
            // the reverse of the selection map's order.
            keys[i] = adapter.getSelectedItems().keyAt(keys.length - 1 - i);
        }

        BookmarkDialog bookmarkDialog = BookmarkDialog.newInstance(keys, BookmarkDialog.BookmarkMode.ADD_ITEMS);
        bookmarkDialog.setOnSavedListener(new BookmarkDialog.OnSavedListener() {
            @Override
            public void onSaved() {
                if(adapter != null) {
                    adapter.clearSelection();
                }

                finishActionMode();

                Helper.showSnackbar(getView(), StringResources.messages_successfully_added, null);
            }
        });

        if(getActivity() != null && !getActivity().isFinishing()) {
            try {
                bookmarkDialog.show(getFragmentManager(), "bookmark_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Keeps the action-mode title equal to the selected count. When the count falls to zero it
     * finishes the mode, which makes onDestroyActionMode clear the selection and null actionMode.
     */
    private void updateActionModeTitle() {
        boolean active = adapter.getSelectedCount() > 0;

        if (active && actionMode != null) {
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        } else if(!active && actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Nulls actionMode here as well as in onDestroyActionMode, so later checks see no mode even if
     * the callback has not run yet.
     */
    private void finishActionMode() {
        if(actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * openTrainingSets and openQuizSets build the same flashcard dialog over the favorite set.
     * Only the second argument to newInstanceWithSet differs: 1 here and 2 for the quiz. Failures
     * while showing it are ignored, but the analytics event is still logged.
     */
    private void openTrainingSets() {
        DialogFragment trainingFragmentDialog;
        try {
            trainingFragmentDialog = FlashcardSetDialog
                    .newInstanceWithSet(1, 1, new Set.FavoriteSet());
            trainingFragmentDialog.show(getFragmentManager(), "set_manager");
        } catch (Exception ignored) {}
        Analytics.logEvent(Analytics.AnalyticsScreen.page_favorite,
                Analytics.AnalyticsEvent.TRAINING, getContext());
    }

    private void openQuizSets() {
        DialogFragment trainingFragmentDialog;
        try {
            trainingFragmentDialog = FlashcardSetDialog
                    .newInstanceWithSet(1, 2, new Set.FavoriteSet());
            trainingFragmentDialog.show(getFragmentManager(), "set_manager");
        } catch (Exception ignored) {}
        Analytics.logEvent(Analytics.AnalyticsScreen.page_favorite,
                Analytics.AnalyticsEvent.QUIZ, getContext());
    }

    /**
     * Reloads from the first page and keeps the current sortOrder, so it is used after a sort
     * choice. The saved list position is cleared so an old scroll position is not restored later.
     */
    private void reload() {
        if (items != null) {
            items.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        if(pendingItems != null) {
            pendingItems.clear();
        }

        AppSettings.clearFavoriteListPosition(getContext());
        offset = 0;
        recyclerView.scrollToPosition(0);
        // The load runs on its own thread. loadRunnable reads offset and sortOrder when it runs,
        // so both must be set before start.
        Thread thread = new Thread(null, loadRunnable);
        thread.start();
    }

    /**
     * Like reload, but it also resets sorting to the default order (0) and checks the matching
     * menu item so the menu agrees with the data.
     */
    private void reloadItems() {
        if (items != null) {
            items.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        if(pendingItems != null) {
            pendingItems.clear();
        }

        sortByDateItem.setChecked(true);
        recyclerView.scrollToPosition(0);

        offset = 0;
        sortOrder = 0;
        AppSettings.clearFavoriteListPosition(getContext());

        Thread thread = new Thread(null, loadRunnable);
        thread.start();
    }

    /**
     * Deletes all favorites after confirmation. A result of -1 from clearFavorites is treated as
     * failure and leaves the list untouched.
     */
    private void clearAllItems() {
        Helper.showConfirmationDialog(StringResources.action_confirmation_dialog_message, 0, getContext(), true,
                false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                long removed = database.clearFavorites();
                if (removed > -1) {
                    // The count is taken before clearing because notifyItemRangeRemoved needs the
                    // number of rows that were on screen.
                    int itemCount = items.size();
                    if (items != null) {
                        items.clear();
                    }

                    if(pendingItems != null) {
                        pendingItems.clear();
                    }

                    adapter.notifyItemRangeRemoved(0, itemCount);
                    updateEmptyView(0);
                    AppSettings.clearFavoriteListPosition(getContext());
                    finishActionMode();
                    // Tells the host that this page was emptied, so other pages can react.
                    host.notifyCleared(getPageId());

                    Helper.showSnackbar(getView(), StringResources.messages_successfully_removed, null);
                }
            }
        });
    }

    // ######################################### Override methods ########################################################

    @Override
    public void onBecomeVisible() {
        // Puts the toolbar back to a plain title when this page becomes visible. This relies on
        // the host activity being attached.
        if(host != null) {
            if(host.getSupportActionBar() != null) {
                host.getSupportActionBar().setDisplayShowCustomEnabled(false);
                host.getSupportActionBar().setDisplayShowTitleEnabled(true);

                host.setTitle(StringResources.nav_favorite_title);
            }
        }
    }

    @Override
    public void onPageHidden() {
        // Resets the adapter's state whenever the page leaves the screen. The adapter may not
        // exist yet if the first load has not finished.
        if(adapter == null) {
            return;
        }

        adapter.reset();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageSelectedIndex(int page) {
        // Reacts only when another page is selected and then clears every hasNote marker. For
        // example, with rows 2 and 5 marked, exactly those two rows are rebound.
        if(page == getPageId()) {
            return;
        }

        if(items == null || adapter == null) {
            return;
        }

        for(int i = 0; i < items.size(); i++) {
            RecordItem item = items.get(i);
            if(item.hasNote) {
                item.hasNote = false;
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onEntryAdded(int page, RecordItem item) {
        // Events raised by this page itself are ignored. A matching row from another page's edit
        // is flagged as edited and redrawn.
        if(page == getPageId() || item == null || items == null || adapter == null) {
            return;
        }
        int position = items.indexOf(item);
        if(position > -1) {
            items.get(position).edited = true;
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onEntryRemoved(int page, RecordItem item) {
        if(page == getPageId() || item == null || items == null || adapter == null) {
            return;
        }
        // The reverse of onEntryAdded: the matching row loses its edited flag.
        int position = items.indexOf(item);
        if(position > -1) {
            items.get(position).edited = false;
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onSelectionStarted(int page, HistoryRecord item) {
        // Selection on another page sets hasNote on the row with the same item id. The row is
        // found through a RecordItem built from that id.
        if(page == getPageId() || item == null || items == null || adapter == null) {
            return;
        }
        int position = items.indexOf(new RecordItem(item.getItemId()));
        if(position > -1) {
            items.get(position).hasNote = true;
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onSelectionEnded(int page, HistoryRecord item) {
        if(page == getPageId() || item == null || items == null || adapter == null) {
            return;
        }
        int position = items.indexOf(new RecordItem(item.getItemId()));
        if(position > -1) {
            items.get(position).hasNote = false;
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onEntryClicked(int page, RecordItem item) {
        if(page == getPageId() || items == null || adapter == null) {
            return;
        }

        boolean contains = items.contains(item);
        if(!contains) {
            items.add(0, item);
            adapter.notifyDataSetChanged();
            updateEmptyView(items.size());
        }
    }

    @Override
    public void onEntryUpdated(int page, RecordItem item) {
        if(page == getPageId() || item == null || items == null || adapter == null) {
            return;
        }
        int position = items.indexOf(item);
        if(position > -1) {
            items.get(position).edited = true;
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onItemRangeChanged(int page, int itemId) {
        if(page == getPageId() || items == null || adapter == null) {
            return;
        }
        RecordItem item = new RecordItem();
        item.id = itemId;
        int position = items.indexOf(item);
        if(position > -1) {
            items.remove(position);
            adapter.notifyItemRemoved(position);
            updateEmptyView(items.size());
        }
    }

    @Override
    public void onPageError(int page) {
        if(page == getPageId() || items == null || adapter == null) {
            return;
        }
        int count = items.size();
        items.clear();
        adapter.notifyItemRangeRemoved(0, count);
        updateEmptyView(items.size());
    }

    @Override
    public void onPairChanged(int page, int itemId) {
        if(page == getPageId() || items == null || adapter == null) {
            return;
        }
        RecordItem item = new RecordItem(itemId);
        int position = items.indexOf(item);
        if(position > -1) {
            items.remove(position);
            adapter.notifyItemRemoved(position);
            updateEmptyView(items.size());
        }
    }

    @Override
    public void onItemClicked(int position) {
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int positionIndex = mLayoutManager.findFirstVisibleItemPosition();
        int[] positionValues = {positionIndex, offset};
        AppSettings.saveFavoriteListPosition(getContext(), positionValues);
        if(position >= items.size() || position <= -1) {
            return;
        }
        RecordItem item = items.get(position);
        if (item != null) {
            host.openItem(item.id, this.getPageId());
        }
    }

    @Override
    public void onSelectionChanged(FavoriteAdapter.SelectionState selectionState) {
        if(actionMode == null) {
            return;
        }
        onSelectionUpdated(selectionState);
    }

    /**
     * Applies the selection change and keeps the action mode in step with the count. It starts the
     * mode on the first selected row and finishes it when the count reaches zero.
     */
    @Override
    public void onSelectionUpdated(FavoriteAdapter.SelectionState selectionState) {
        if(selectionState.item == null) {
            return;
        }

        adapter.updateSelection(selectionState);
        boolean enabled = adapter.getSelectedCount() > 0;

        if (enabled && actionMode == null) {
            // Starting the mode makes the activity call ActionModeCallback.onCreateActionMode. All
            // rows are then rebound so they show the new selection state.
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
            adapter.notifyDataSetChanged();
        } else if (!enabled && actionMode != null) {
            actionMode.finish();
        }

        if(actionMode != null) {
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        }
    }

    @Override
    public long deleteItem(int itemId, boolean updateSelection) {
        long removed = database.toggleFavorite(itemId, false) == DatabaseHelper.FAVORITE_REMOVED ? 1 : 0;
        if(removed > 0) {

            // The selection is touched only when the caller asks for it and the id is currently
            // selected. Removing it may finish the action mode through updateActionModeTitle.
            if(updateSelection && actionMode != null
                    && adapter.getSelectedItems() != null
                    && adapter.getSelectedItems().size() > 0
                    && adapter.getSelectedItems().get(itemId)) {
                adapter.getSelectedItems().delete(itemId);
                updateActionModeTitle();
            }
            host.removeFavorite(getPageId(), itemId);
            Analytics.logEvent(Analytics.AnalyticsScreen.FAVORITE,
                    Analytics.AnalyticsEvent.DELETE, getContext());
            Analytics.logEvent(Analytics.AnalyticsScreen.page_favorite,
                    Analytics.AnalyticsEvent.FAV_DELETE, getContext());
        }

        return removed;
    }

    /**
     * Shows the empty placeholder and disables Clear when count is zero. INVISIBLE, not GONE,
     * keeps the placeholder's layout space while rows are shown.
     */
    @Override
    public void updateEmptyView(int count) {
        if(resultLayout != null) {
            resultLayout.setVisibility(count == 0 ? View.VISIBLE : View.INVISIBLE);
        }

        if(clearItem != null) {
            clearItem.setEnabled(count != 0);
        }
    }

    // ############################################ Override lifecycle callbacks #########################################

    public static void placeholder() {

    }

    /**
     * Builds the loaders and starts the first load. The early return skips all of this once
     * isDefaultPage() already reports true, and setDefaultPage(true) just below makes later calls
     * take that path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isDefaultPage()) {
            return;
        }
        setDefaultPage(true);
        setHasOptionsMenu(true);

        sortOrder = 0;
        offset = 0;
        canLoadMore = true;

        // The database helper is fetched once here and shared by the runnables, the load task and
        // the action handlers.
        database = DatabaseHelper.getInstance(getActivity(), null);

        //region Runnable Definitions
        loadRunnable = new Runnable() {
            public void run() {
                // An empty list is assigned first, so if loadItems throws, onLoadedRunnable still
                // sees a non-null, empty page.
                pendingItems = new ArrayList<>();
                try {
                    pendingItems = database.loadItems(offset, 0, sortOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Skips the UI update when the fragment is no longer attached to an activity.
                if(getActivity() != null && onLoadedRunnable != null) {
                    getActivity().runOnUiThread(onLoadedRunnable);
                }
            }
        };

        onLoadedRunnable = new Runnable() {
            public void run() {
                // Merges the fetched page into items on the UI thread. Rows already present are
                // dropped first.
                if(pendingItems != null && pendingItems.size() > 0) {
                    // The loop walks backwards so that removing index i does not shift the rows
                    // still to be checked.
                    for(int i = pendingItems.size() - 1; i >= 0; i--) {
                        if(items.contains(pendingItems.get(i))) {
                            pendingItems.remove(i);
                        }
                    }

                    if(pendingItems.size() > 0) {
                        items.addAll(pendingItems);
                        adapter.notifyDataSetChanged();
                    }

                    // canLoadMore is set again only when the page had rows. After an empty page
                    // the scroll listener stops requesting more until a later load returns data.
                    canLoadMore = true;
                }
                updateEmptyView(items.size());
            }
        };
        //endregion

        loadTask = new BackgroundTask() {
            // Kept as fields of the task so doInBackground can pass them to onPostExecute.
            int scrollPosition, pageStart;
            @Override
            protected String doInBackground(String... params) {
                int rangeStart, rangeEnd, pageCount;

                // Restore the saved scroll position, loading whole pages of 100 items up to it.
                int[] listPosition = AppSettings.getFavoriteListPosition(getContext());
                if(listPosition != null) {
                    scrollPosition = listPosition[0];
                    // pageCount rounds the position up to whole pages. For example, with a page
                    // size of 50 and a saved position of 120, (121 / 50) = 2.42 rounds up to 3, so
                    // rangeEnd is 150 and rangeStart is 100.
                    pageCount = (int) Math.ceil((scrollPosition + 1) / (float) DatabaseHelper.PAGE_SIZE);
                    if(pageCount < 1) {
                        pageCount = 1;
                    }

                    rangeEnd = pageCount * DatabaseHelper.PAGE_SIZE;
                    rangeStart = rangeEnd - DatabaseHelper.PAGE_SIZE;
                    pageStart = rangeStart;
                } else {
                    // With no saved position, -1 stops onPostExecute from scrolling, and rangeEnd
                    // -1 is passed to loadItems.
                    scrollPosition = -1;
                    rangeStart = 0;
                    rangeEnd = -1;
                    pageStart = rangeStart;
                }

                try {
                    // A failed query falls back to an empty list, so onPostExecute still builds an
                    // adapter and shows the empty view.
                    items = database.loadItems(offset, rangeEnd, sortOrder);
                } catch (Exception e) {
                    items = new ArrayList<>();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                if(database != null && database.listener != null) {
                    database.listener.onDataLoaded();
                }

                if(items != null && getActivity() != null) {
                    adapter = new FavoriteAdapter(getContext(), FavoriteFragment.this, items);

                    if(recyclerView != null) {
                        recyclerView.setAdapter(adapter);
                    }

                    updateEmptyView(items.size());
                    // Moving offset to the start of the restored page means the next
                    // scroll-triggered load continues from there, not from the top.
                    if(scrollPosition > 0) {
                        offset = pageStart;
                        if(recyclerView != null) {
                            recyclerView.scrollToPosition(scrollPosition);
                        }
                    }
                }
            }
        };
        loadTask.execute("");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuResources.favorite_options_menu, menu);

        sortByDateItem = menu.findItem(Id.menu_favorite_sort_by_date_desc);
        clearItem = menu.findItem(Id.menu_favorite_clear_items);

        trainingItem = menu.findItem(Id.menu_favorite_training);
        trainingItem.setVisible(AppSettings.isPageVisible(getContext(), 10));
        MenuItem quizItem = menu.findItem(Id.menu_favorite_quiz);
        quizItem.setVisible(AppSettings.isPageVisible(getContext(), 12));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() == Id.favorite_sort_group) {
            item.setChecked(true);
            if(item.getItemId() == Id.menu_favorite_sort_by_date_asc) {
                sortOrder = 1;
            } else if(item.getItemId() == Id.menu_favorite_sort_by_name_asc) {
                sortOrder = 3;
            } else if(item.getItemId() == Id.menu_favorite_sort_by_name_desc) {
                sortOrder = 2;
            } else {
                sortOrder = 0;
            }

            reload();
        } else if (item.getItemId() == Id.menu_favorite_clear_items) {
            clearAllItems();
        } else if (item.getItemId() == Id.menu_favorite_renew) {
            reloadItems();
        } else if (item.getItemId() == Id.menu_favorite_training) {
            openTrainingSets();
        } else if (item.getItemId() == Id.menu_favorite_quiz) {
            openQuizSets();
        } else if(item.getItemId() == Id.menu_favorite_tts) {
            playAllWithTts();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        finishActionMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(Layout.page_favorite_2, container, false);
        resultLayout = root.findViewById(Id.result_layout);
        resultImage = root.findViewById(Id.result_image_view);
        // Assumes the activity implements HistoryHost; any other activity makes this cast throw.
        host = (HistoryHost) getActivity();

        // Init recycler view element.
        recyclerView = root.findViewById(Id.recycler_view);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        if(adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        if(AppSettings.isTestEnvironment()) {
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setHorizontalScrollBarEnabled(false);
        }

        final LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                if(canLoadMore && (totalItemCount - lastVisibleItem) < 100) {
                    offset += DatabaseHelper.PAGE_SIZE;
                    Thread thread = new Thread(null, loadRunnable);
                    thread.start();
                    // Cleared at once so further scroll events do nothing until onLoadedRunnable
                    // sets it again.
                    canLoadMore = false;
                }
            }
        });

        resultImage.setColorFilter(AppSettings.getPrimaryColor(getActivity()));

        // items may still be null if the first load has not finished, so the empty view is
        // computed from zero.
        updateEmptyView(items != null ? items.size() : 0);

        return root;
    }

    // ###################################### Private Classes ############################################################

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(MenuResources.action_mode_selected_menu_v2, menu);

            menu.findItem(Id.action_mode_favorite).setVisible(false);
            if(!AppSettings.isTtsSupported(getActivity())) {
                menu.findItem(Id.action_mode_tts).setVisible(false);
            }

            if(!AppSettings.isPageAvailable(getContext(), 3)) {
                menu.findItem(Id.action_mode_favorite).setVisible(false);
            }

            if(!AppSettings.isPageAvailable(getContext(), 5)) {
                menu.findItem(Id.action_mode_bookmark).setVisible(false);
            }

            if(!AppSettings.isExportSupported(getActivity())) {
                menu.findItem(Id.action_mode_export).setVisible(false);
            }

            // Tells the host that selection mode has begun so it can refresh its toolbar.
            host.setSelectionMode(true);
            host.refreshToolbar();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if(id == Id.action_mode_bookmark) {
                addSelectedToBookmarks();
            } else if(id == Id.action_mode_delete) {
                deleteSelected();
            } else if(id == Id.action_mode_export) {
                exportSelected();
            } else if(id == Id.action_mode_tts) {
                playSelectedWithTts();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if(host != null) {
                host.setSelectionMode(false);
                host.refreshToolbar();
            }

            adapter.clearSelection();
            if(actionMode != null) {
                actionMode = null;
            }
        }
    }

    @Override
    public int getPageId() {
        return 3;
    }
}
