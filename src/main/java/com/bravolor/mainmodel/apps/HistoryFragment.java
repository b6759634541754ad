/*
 * Shows the user's lookup history as a list that loads in pages and keeps itself in step with
 * events from sibling pages. onCreate loads the first page on a BackgroundTask; after that,
 * scrolling near the end runs loadRunnable on a plain Thread, which fills pendingItems and hands
 * off to publishRunnable on the UI thread to merge them into items. The options menu sets the sort
 * order and clears history by period, and a pair of switches turns history recording on or off.
 * Long-pressing rows builds a selection that drives a contextual menu, whose actions bookmark,
 * export, play, favourite or delete the selected keys.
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
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;
import app.resources.Layout;
import app.resources.MenuResources;
import app.resources.StringResources;

import com.bravolor.mainmodel.dialog.BookmarkDialog;
import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryAdapter;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.HistoryRecord;
import com.bravolor.mainmodel.helper.Position;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.StartPageFragment;
import com.bravolor.mainmodel.helper.training.FlashcardSetDialog;
import com.bravolor.mainmodel.helper.training.Set;
import com.bravolor.mainmodel.others.BackgroundTask;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 2 of the start-page set; host callbacks whose page equals getPageId() came from this
 * page itself and are ignored, so only changes made elsewhere are mirrored into the list.
 */
public class HistoryFragment extends StartPageFragment implements HistoryAdapter.HistoryActionListener {

    /**
     * The owning activity, cast in onCreate; used to open items, add favourites, set the title and
     * toggle selection mode.
     */
    private HistoryHost hostActivity;
    /**
     * Shared database instance; every load, delete and favourite lookup goes through it.
     */
    private DatabaseHelper historyRepository;

    /**
     * Empty-state view, shown by onItemsChanged only when the count is zero.
     */
    private View resultLayout;
    /**
     * Notice shown while history recording is off; showStatusLayout and hideStatusLayout toggle
     * it.
     */
    private View statusLayout;

    private HistoryAdapter adapter;

    /**
     * Backing list owned by the adapter; it is mutated in place and then the adapter is notified,
     * so replacing the reference after the adapter exists would detach the two.
     */
    private List<RecordItem> items;
    /**
     * Hand-off buffer written by loadRunnable on a worker thread and read by publishRunnable on
     * the UI thread.
     */
    private List<RecordItem> pendingItems;

    private RecyclerView historyList;

    /**
     * Row offset passed to loadRecords; it grows by 100 per scroll-triggered load and returns to 0
     * on reset or reload.
     */
    private int pageOffset;
    /**
     * Worker-thread body: loads one page for the current sortOrder and pageOffset, then posts
     * publishRunnable if the fragment is still attached.
     */
    private Runnable loadRunnable;
    /**
     * UI-thread body: de-duplicates pendingItems against items, appends the rest and refreshes the
     * empty state.
     */
    private Runnable publishRunnable;
    /**
     * Query code for loadRecords: 0 is the default date-descending order, and 1 to 5 are set from
     * the sort submenu in onOptionsItemSelected.
     */
    private int sortOrder;
    /**
     * Gate for scroll loading: cleared when a load starts, and set again only when a load returns
     * rows, so an empty page stops further paging.
     */
    private boolean hasMore;

    private ActionMode actionMode;
    /**
     * Kept so reloadHistory can re-check the default sort entry when it resets sortOrder to 0.
     */
    private MenuItem sortByDateDescItem;
    /**
     * Switch inside the in-page status notice; it only forwards its state to menuStatusSwitch,
     * which does the real work.
     */
    private SwitchCompat statusSwitch;
    /**
     * Switch in the options menu; its listener shows or hides the status notice and stores the
     * setting.
     */
    private SwitchCompat menuStatusSwitch;

    /**
     * Menu items that are disabled while history is off; onItemsChanged also disables clearItem
     * when the list is empty.
     */
    private MenuItem renewItem;
    private MenuItem sortItem;
    private MenuItem clearItem;

    public HistoryFragment(){
        super();
    }

    @Override
    public int getPageId() {
        return 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guard so the setup below runs only once per instance; a second onCreate returns before
        // any of the loaders are rebuilt.
        if(isDefaultPage()) return;

        setDefaultPage(true);

        this.hostActivity = (HistoryHost) getActivity();

        setHasOptionsMenu(true);

        this.sortOrder = 0;
        this.pageOffset = 0;
        this.hasMore = true;

        this.historyRepository = DatabaseHelper.getInstance(getActivity(), null);

        this.loadRunnable = new Runnable() {
            @Override
            public void run() {
                // This empty list is replaced at once by the loaded page; the later null check
                // covers a null return from loadRecords.
                pendingItems = new ArrayList<>();
                pendingItems = historyRepository.loadRecords(sortOrder, pageOffset);
                // The worker may finish after the fragment detaches, in which case no activity is
                // available to post to and the result is dropped.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(publishRunnable);
                }
            }
        };

        this.publishRunnable = new Runnable() {

            @Override
            public void run() {

                // An empty or null page leaves hasMore false, which ends paging until a reset.
                if(pendingItems != null && pendingItems.size() > 0) {

                    // Walks backwards so that removing index i never shifts entries not yet
                    // visited; e.g. pending [A,B,C] with B already shown: i=2 keeps C, i=1 drops
                    // B, i=0 keeps A, leaving [A,C].
                    for(int i = pendingItems.size() - 1; i >= 0; i--) {
                        if(items.contains(pendingItems.get(i))) {
                            pendingItems.remove(i);
                        }
                    }

                    if(pendingItems.size() > 0) {
                        items.addAll(pendingItems);
                        adapter.notifyDataSetChanged();
                    }

                    // Re-armed whenever the page had rows, even if every one was a duplicate, so
                    // scrolling can fetch the next offset.
                    hasMore = true;
                }

                // Runs on every publish, including empty pages, so the empty-state view and clear
                // item follow the current size.
                onItemsChanged(items.size());
            }
        };

        // The first page loads off the UI thread; a failed query falls back to an empty list so
        // the adapter can still be built.
        new BackgroundTask() {
            @Override
            protected String doInBackground(String... strings) {
                try {
                    items = historyRepository.loadRecords(sortOrder, pageOffset);
                }
                catch(Exception e) {
                    items = new ArrayList<>();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // Notifies the repository's listener, when one is set, that the first load is
                // done.
                if(historyRepository != null && historyRepository.listener != null){
                    historyRepository.listener.onDataLoaded();
                }

                // The fragment may already be detached, so no adapter is built without a context.
                if(items != null && getContext() != null) {

                    adapter = new HistoryAdapter(getContext(), HistoryFragment.this, items);

                    // The view may not exist yet; onCreateView attaches the adapter itself if it
                    // is ready by then, so whichever of the two runs second binds the list.
                    if (historyList != null) {
                        historyList.setAdapter(adapter);
                    }

                    onItemsChanged(items.size());
                }
            }
        }.execute("");
    }

    public static void newInstance(){
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(MenuResources.history_options_menu, menu);

        sortByDateDescItem = menu.findItem(Id.menu_history_sort_by_date_desc);
        // The status switch is the action view of a menu item, so it is found inside that view
        // rather than through the menu.
        menuStatusSwitch = (SwitchCompat)menu.findItem(Id.menu_history_status).getActionView().findViewById(Id.history_status);

        renewItem = menu.findItem(Id.menu_history_renew);
        sortItem = menu.findItem(Id.menu_history_sort);
        clearItem = menu.findItem(Id.menu_history_clear_items);

        MenuItem trainingItem = menu.findItem(Id.menu_history_training);
        MenuItem quizItem = menu.findItem(Id.menu_history_quiz);

        // Training and quiz entries are shown only when their target pages are enabled in
        // settings.
        trainingItem.setVisible(AppSettings.isPageVisible(getContext(), 10));
        quizItem.setVisible(AppSettings.isPageVisible(getContext(), 12));

        // With history off, renew, sort and clear start disabled; hideStatusLayout enables them
        // again.
        renewItem.setEnabled(AppSettings.isHistoryEnabled(getActivity()));
        sortItem.setEnabled(AppSettings.isHistoryEnabled(getActivity()));
        clearItem.setEnabled(AppSettings.isHistoryEnabled(getActivity()));

        // The listener is removed before setChecked so the initial sync does not fire
        // showStatusLayout or hideStatusLayout, which would write the setting and reload.
        menuStatusSwitch.setOnCheckedChangeListener(null);
        menuStatusSwitch.setChecked(AppSettings.isHistoryEnabled(getActivity()));
        menuStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    hideStatusLayout();
                }
                else{
                    showStatusLayout();
                }
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item in the sort group becomes the checked option; the date-descending item and any
        // unmatched item fall to the else branch and use code 0.
        if(item.getGroupId() == Id.history_sort_group) {

            item.setChecked(true);

            if(item.getItemId() == Id.menu_history_sort_by_date_asc) {
                this.sortOrder = 1;
            }
            else if(item.getItemId() == Id.menu_history_sort_by_count_asc) {
                this.sortOrder = 5;
            }
            else if(item.getItemId() == Id.menu_history_sort_by_count_desc) {
                this.sortOrder = 4;
            }
            else if(item.getItemId() == Id.menu_history_sort_by_name_asc) {
                this.sortOrder = 3;
            }
            else if(item.getItemId() == Id.menu_history_sort_by_name_desc) {
                this.sortOrder = 2;
            }
            else {
                this.sortOrder = 0;
            }
            // Sorting keeps the chosen sortOrder but restarts paging from offset 0.
            resetAndReload();
        }
        else if(item.getItemId() == Id.menu_history_renew) {
            // Renew restores the default sort as well as reloading, unlike resetAndReload.
            reloadHistory();
        }
        else if(item.getItemId() == Id.menu_history_clear_items_hour) {
            clearHistoryPeriod(ClearPeriod.HOUR);
        }
        else if(item.getItemId() == Id.menu_history_clear_items_day) {
            clearHistoryPeriod(ClearPeriod.DAY);
        }
        else if(item.getItemId() == Id.menu_history_clear_items_week) {
            clearHistoryPeriod(ClearPeriod.WEEK);
        }
        else if(item.getItemId() == Id.menu_history_clear_items_month) {
            clearHistoryPeriod(ClearPeriod.MONTH);
        }
        else if(item.getItemId() == Id.menu_history_clear_items_all) {
            clearHistoryPeriod(ClearPeriod.ALL);
        }
        else if(item.getItemId() == Id.menu_history_training){
            openTraining();
        }
        else if(item.getItemId() == Id.menu_history_quiz){
            openQuiz();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(Layout.page_history_v2, container, false);

        this.historyList = (RecyclerView) rootView.findViewById(Id.list_history_list);
        this.resultLayout = rootView.findViewById(Id.result_layout);
        this.statusLayout = rootView.findViewById(Id.status_layout);
        this.statusSwitch = (SwitchCompat)rootView.findViewById(Id.status_layout_switch);

        ImageView image = (ImageView) rootView.findViewById(Id.result_image_view);
        image.setColorFilter(AppSettings.getPrimaryColor(getActivity()));

        // Marks the RecyclerView's own size as fixed, so content changes do not trigger a relayout
        // of the list's bounds.
        historyList.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        historyList.setLayoutManager(manager);

        // Covers the case where the first load finished before the view was created.
        if(adapter != null) {
            historyList.setAdapter(adapter);
        }

        if(AppSettings.isTestEnvironment()) {
            historyList.setVerticalScrollBarEnabled(false);
            historyList.setHorizontalScrollBarEnabled(false);
        }

        final LinearLayoutManager scrollManager = (LinearLayoutManager) historyList.getLayoutManager();
        // Look-ahead distance and page step: loading starts when fewer than 100 rows remain past
        // the last visible one, e.g. 120 rows with row 30 visible gives 90 < 100, so the next page
        // loads at offset +100.
        int maximal = DatabaseHelper.PAGE_SIZE;

        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int itemCount = scrollManager.getItemCount();
                int lastVisiblePosition = scrollManager.findLastVisibleItemPosition();

                // hasMore is cleared right after starting the thread, so repeated scroll callbacks
                // do not start a second load of the same page while this one runs.
                if(hasMore && itemCount - lastVisiblePosition < maximal) {
                    pageOffset += maximal;
                    new Thread(null, loadRunnable).start();
                    hasMore = false;
                }
            }
        });

        // Sets the empty-state view for whatever is loaded so far; 0 if the first load has not
        // finished.
        onItemsChanged(items != null ? items.size(): 0);

        // if history status switch is disabled
        if(!AppSettings.isHistoryEnabled(getActivity())){

            statusSwitch.setOnCheckedChangeListener(null);
            statusSwitch.setChecked(false);
            // Toggling the notice's switch only moves the menu switch; the menu switch's listener
            // then hides the notice, stores the setting and reloads.
            statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (menuStatusSwitch != null) {
                        menuStatusSwitch.setChecked(isChecked);
                    }
                }
            });

            statusLayout.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onItemsChanged(int itemsCount) {

        // Both views may be null before the view or menu exists, so each is checked before use.
        if(this.resultLayout != null) {
            this.resultLayout.setVisibility(itemsCount == 0 ? View.VISIBLE : View.INVISIBLE);
        }

        if(clearItem != null) {
            // Clear is enabled only for a non-empty list, which can re-enable it after the status
            // setting disabled it.
            clearItem.setEnabled(itemsCount != 0);
        }
    }

    @Override
    public long deleteItem(int itemId, boolean purge) {

        // Deletes by record key; a result above 0 counts as success, and the caller receives the
        // same value.
        long result = historyRepository.deleteRecord(itemId);

        if(result > 0){

            // With purge, the deleted key is also dropped from the adapter's selection and the
            // title count refreshed; deleteSelected passes false because it is still walking that
            // selection by index.
            if(purge && actionMode != null && adapter.getSelectedPositions() != null && adapter.getSelectedPositions().size() > 0) {
                if(adapter.getSelectedPositions().get(itemId)) {
                    adapter.getSelectedPositions().delete(itemId);
                    updateActionModeTitle();
                }
            }

            Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_HISTORY, Analytics.AnalyticsEvent.DELETE, getContext());
        }

        return result;
    }

    @Override
    public void onItemClick(int position) {
        // Bounds and null checks prevent a stale position from an outdated adapter from throwing.
        if(items != null && position < items.size() && position >= 0 && items.get(position) != null) {
            hostActivity.openItem(items.get(position).id, getPageId());
        }
    }

    @Override
    public void onItemInfo(HistoryAdapter.Selection selection) {
        // In selection mode the info action toggles selection like a long press; outside it
        // nothing happens.
        if(actionMode != null){
            onItemLongClick(selection);
        }
    }

    @Override
    public void onItemLongClick(HistoryAdapter.Selection selection) {

        // Toggle first, then decide: the first selected row starts the contextual mode, and
        // deselecting the last one ends it.
        adapter.toggleSelection(selection);

        boolean hasCheckedPositions = adapter.getSelectedCount() > 0;

        if (hasCheckedPositions && actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
            // Full refresh so every row redraws in its selection-mode layout.
            adapter.notifyDataSetChanged();
        } else if (!hasCheckedPositions && actionMode != null) {
            // finish the action mode
            actionMode.finish();
        }

        if (actionMode != null) {
            // show the selected count as the action mode title
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        }
    }

    @Override
    public void onSelectionStarted(int page, HistoryRecord note) {

        // Marks the matching row's note when another page adds one; indexOf depends on
        // RecordItem equality matching a probe built from only the item id.
        if(getPageId() != page){
            if(note != null){
                if(items != null && adapter != null) {
                    RecordItem dummy = new RecordItem(note.getItemId());

                    int index = items.indexOf(dummy);

                    if (index > -1) {
                        items.get(index).hasNote = true;
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        }
    }

    @Override
    public void onSelectionChanged(int page, HistoryRecord note) {

        // Counterpart of onSelectionStarted: clears the note mark on the same matched row.
        if(getPageId() != page){
            if(note != null){
                if(items != null && adapter != null) {
                    RecordItem dummy = new RecordItem(note.getItemId());

                    int index = items.indexOf(dummy);

                    if (index > -1) {
                        items.get(index).hasNote = false;
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        }
    }

    @Override
    public void onPageSelectedIndex(int page) {

        // When another page clears the notes, every marked row is cleared and only changed rows
        // are redrawn.
        if(page == getPageId()) {
            return;
        }

        if(items != null && adapter != null) {
            for(int i = 0; i < items.size(); i++) {
                RecordItem item = items.get(i);

                if(item.hasNote) {
                    item.hasNote = false;
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onEntryAdded(int page, RecordItem item) {

        // Marks the matching row as edited when another page changes the entry; the row is found by
        // RecordItem equality.
        if(getPageId() != page){
            if(item != null){
                if(items != null && adapter != null) {
                    int index = items.indexOf(item);

                    if (index > -1) {
                        items.get(index).edited = true;
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        }
    }

    @Override
    public void onEntryRemoved(int page, RecordItem item) {

        // Clears the edited flag on the matching row when another page undoes its edit.
        if(getPageId() != page){
            if(item != null){
                if(items != null && adapter != null) {
                    int index = items.indexOf(item);

                    if (index > -1) {
                        items.get(index).edited = false;
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        }
    }

    @Override
    public void onEntryUpdated(int page, RecordItem item) {
        // An edit from another page also marks the matching row as edited.
        if(getPageId() != page){
            if(item != null){
                if(items != null && adapter != null) {
                    int index = items.indexOf(item);

                    if (index > -1) {
                        items.get(index).edited = true;
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        }
    }

    @Override
    public void onItemRangeChanged(int page, int itemId) {

        // A probe carrying only the id finds the row, which is then removed with an item-removed
        // notification, and the empty state is refreshed.
        if(getPageId() != page){
            if(items != null && adapter != null) {
                RecordItem dummy = new RecordItem();
                dummy.id = itemId;

                int index = items.indexOf(dummy);

                if (index > -1) {
                    items.remove(index);
                    adapter.notifyItemRemoved(index);
                    onItemsChanged(items.size());
                }
            }
        }
    }

    @Override
    public void onPageHidden() {

        if(adapter == null){
            return;
        }

        // Rereads the adapter's text appearance and redraws every row.
        adapter.refreshTextAppearance();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBecomeVisible() {

        // The title is set only when both the host and its action bar are non-null.
        if(hostActivity != null){
            if(hostActivity.getSupportActionBar() != null){
                hostActivity.getSupportActionBar().setDisplayShowCustomEnabled(false);
                hostActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);
                hostActivity.setTitle(StringResources.nav_history_title);
            }
        }
    }

    @Override
    public void onPageScrolled(int page) {

        // Another page becoming the anchor empties the list in memory and shows the empty state.
        if(page == getPageId()){
            return;
        }

        if(items != null) {
            items.clear();
            if(adapter != null) adapter.notifyDataSetChanged();
        }

        onItemsChanged(0);
    }

    @Override
    public void onHistoryClicked(int page, Position item) {

        // A click recorded elsewhere moves the record to the top: an existing row has scale
        // incremented and rank copied from the event, and a new record is inserted at index 0.
        if(getPageId() != page) {

            if(items == null || adapter == null || item == null){
                return;
            }

            int sourceIndex = items.indexOf(item);

            if(sourceIndex > -1) {
                // The stored row is cast to Position, so every row matched here must be a
                // Position.
                Position target = (Position) items.get(sourceIndex);
                target.scale++;
                target.rank = item.rank;
                items.remove(sourceIndex);
                items.add(0, target);
            }
            else{
                items.add(0, item);
            }

            adapter.notifyDataSetChanged();
            onItemsChanged(items.size());
        }
    }

    private void showStatusLayout(){

        if(renewItem != null){
            renewItem.setEnabled(false);
        }

        if(sortItem != null){
            sortItem.setEnabled(false);
        }

        if(clearItem != null){
            clearItem.setEnabled(false);
        }

        // Same pattern as the menu switch: detach, set unchecked, re-attach, so the programmatic
        // change does not loop back.
        statusSwitch.setOnCheckedChangeListener(null);
        statusSwitch.setChecked(false);
        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(menuStatusSwitch != null){
                    menuStatusSwitch.setChecked(isChecked);
                }
            }
        });

        statusLayout.setVisibility(View.VISIBLE);

        // The status change is saved to settings here, and by hideStatusLayout, so it survives a
        // restart.
        AppSettings.setHistoryStatus(getContext(), false);
    }

    private void hideStatusLayout(){

        if(renewItem != null){
            renewItem.setEnabled(true);
        }

        if(sortItem != null){
            sortItem.setEnabled(true);
        }

        if(clearItem != null){
            clearItem.setEnabled(true);
        }

        statusLayout.setVisibility(View.GONE);

        AppSettings.setHistoryStatus(getContext(), true);

        // Turning history back on reloads from offset 0 with the default sort.
        reloadHistory();
    }

    private void resetAndReload(){

        // Both lists are cleared before the load so stale rows and buffered pages cannot mix with
        // the new order.
        if(items != null) {
            items.clear();
            if(adapter != null) adapter.notifyDataSetChanged();
        }

        if(pendingItems != null) {
            pendingItems.clear();
        }

        this.pageOffset = 0;
        historyList.scrollToPosition(0);

        new Thread(null, loadRunnable).start();
    }

    private void reloadHistory(){

        if(items != null) {
            items.clear();
            if(adapter != null) adapter.notifyDataSetChanged();
        }

        if(pendingItems != null) {
            pendingItems.clear();
        }

        // Requires the options menu to have been created; this runs from menu actions or the menu
        // switch, which only exist after that.
        sortByDateDescItem.setChecked(true);

        historyList.scrollToPosition(0);

        this.pageOffset = 0;
        this.sortOrder = 0;

        new Thread(null, loadRunnable).start();
    }

    private void finishActionMode() {
        // The field is nulled here as well as in the callback's destroy method, so finishing twice
        // does nothing.
        if(actionMode != null){
            actionMode.finish();
            actionMode = null;
        }
    }

    private void updateActionModeTitle(){

        // Keeps the title in line with the selection count after a single purge delete; an empty
        // selection ends the mode instead.
        boolean hasSelection = adapter.getSelectedCount() > 0;

        if(hasSelection && actionMode != null){
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        }
        else if(!hasSelection && actionMode != null){
            actionMode.finish();
        }
    }

    private void openQuiz(){

        try {
            // Quiz and training open the same dialog over the history set and differ only in the
            // second argument; a failure to show is swallowed, and the analytics event is logged
            // either way.
            FlashcardSetDialog dialog = FlashcardSetDialog.newInstanceWithSet(
                    1, 2, new Set.HistorySet());
            dialog.show(getFragmentManager(), "set_manager");
        }
        catch (Exception e){
            // ignore
        }

        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_HISTORY, Analytics.AnalyticsEvent.QUIZ, getContext());
    }

    private void openTraining(){

        try {
            FlashcardSetDialog dialog = FlashcardSetDialog.newInstanceWithSet(
                    1, 1, new Set.HistorySet());
            dialog.show(getFragmentManager(), "set_manager");
        }
        catch (Exception e){
            // ignore
        }

        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_HISTORY, Analytics.AnalyticsEvent.TRAINING, getContext());
    }

    private void clearHistoryPeriod(ClearPeriod period){

        Helper.showConfirmationDialog(StringResources.action_confirmation_dialog_message,
                0, getContext(), true, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cutoff in epoch seconds: 0 for ALL, otherwise now minus the period,
                        // divided by 1000. HOUR subtracts 3,600,000 ms and WEEK 604,800,000 ms,
                        // both within int range; MONTH is 30 days = 2,592,000,000 ms, above the
                        // int maximum of 2,147,483,647, so its factors use long literals.
                        long timeStamp = period == ClearPeriod.ALL ? 0L: (int)((period == ClearPeriod.DAY ? (System.currentTimeMillis() - 24 * 60 * 60 * 1000): (period == ClearPeriod.WEEK ? (System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000):
                                (period == ClearPeriod.MONTH ? (System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000L):(System.currentTimeMillis() - 60 * 60 * 1000)))) / 1000);

                                // ALL deletes everything; any other period deletes the views since
                                // the cutoff. A snackbar and reload follow only if at least one row
                                // was removed.
                                long result = period == ClearPeriod.ALL ? historyRepository.clearHistory(): historyRepository.clearHistorySince((int)timeStamp);

                                if(result > 0) {
                                    Helper.showSnackbar(getView(), StringResources.messages_successfully_removed, null);
                                    reloadHistory();
                                }
                    }
                });
    }

    private void bookmarkSelected() {

        // The selection keys are record keys, the same values passed to deleteItem, not list
        // positions.
        if (adapter.getSelectedPositions() == null || adapter.getSelectedPositions().size() == 0) {
            return;
        }

        int length = adapter.getSelectedPositions().size();
        int[] selectedItems = new int[length];

        for (int i = 0; i < length; i++) {
            // Keys are copied in reverse of their stored order, e.g. keys [3,7,9] become [9,7,3].
            selectedItems[i] = adapter.getSelectedPositions().keyAt(length - 1 - i);
        }

        BookmarkDialog dialog = BookmarkDialog.newInstance(selectedItems,
                BookmarkDialog.BookmarkMode.ADD_ITEMS);
        dialog.setOnSavedListener(new BookmarkDialog.OnSavedListener() {
            @Override
            public void onSaved() {
                if(adapter != null){
                    adapter.clearSelection();
                }

                finishActionMode();

                Helper.showSnackbar(getView(), StringResources.messages_successfully_added, null);
            }
        });

        // The dialog is not shown while the activity is finishing, and a failure to show is
        // recorded to Crashlytics instead of crashing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "bookmark_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private void exportSelected() {

        if (adapter.getSelectedPositions() == null || adapter.getSelectedPositions().size() == 0) {
            return;
        }

        int count = adapter.getSelectedPositions().size();
        int[] selectedIndices = new int[count];

        for (int i = 0; i < count; i++) {
            // Export keeps the stored key order, unlike bookmark and favourite, which walk it
            // backwards.
            selectedIndices[i] = adapter.getSelectedPositions().keyAt(i);
        }

        ExportDialog dialog = ExportDialog.newInstance(selectedIndices);

        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "export_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // The export event is logged whether or not the dialog could be shown.
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_HISTORY, Analytics.AnalyticsEvent.EXPORT_DLG,
                getContext());
    }

    private void playTtsSelected(){

        if (adapter.getSelectedPositions() == null || adapter.getSelectedPositions().size() == 0) {
            return;
        }

        int length = adapter.getSelectedPositions().size();
        int[] selectedItems = new int[length];

        for (int i = 0; i < length; i++) {
            selectedItems[i] = adapter.getSelectedPositions().keyAt(i);
        }

        if (length > 0) {
            TtsPlayerDialog dialog = TtsPlayerDialog.newInstance(selectedItems);

            if (getActivity() != null && !getActivity().isFinishing()) {
                try {
                    dialog.show(getFragmentManager(), "tts_dialog");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_HISTORY, Analytics.AnalyticsEvent.TTS_PLAYER, getContext());
        }
    }

    private void addSelectedToFavorites() {

        if(adapter == null || adapter.getSelectedPositions() == null || adapter.getSelectedPositions().size() == 0) {
            return;
        }

        int count = adapter.getSelectedPositions().size();

        for (int i = 0; i < count; i++) {
            int itemId = adapter.getSelectedPositions().keyAt(count - 1 - i);

            // Each selected key is looked up again in the database; keys with no record are
            // skipped.
            RecordItem item = historyRepository.loadItem(itemId, false, false);

            if(item == null) {
                continue;
            }

            // Each record is stored as a favourite; only the newly added ones are passed to the
            // host, each with count set to 1.
            boolean isFavorite = historyRepository.toggleFavorite(item.id, true) == DatabaseHelper.FAVORITE_ADDED;

            if(isFavorite) {
                item.count = 1;
                hostActivity.addFavorite(getPageId(), item);
            }
        }

        // actionMode is used without a null check, so this must only run from the contextual menu
        // while it is active.
        actionMode.finish();
        adapter.notifyDataSetChanged();

        Helper.showSnackbar(getView(), StringResources.messages_successfully_added, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ending the contextual mode here keeps it from outliving the fragment.
        finishActionMode();
    }

    /**
     * Links the contextual menu to the fragment: creation puts the host into selection mode, a tap
     * dispatches to the selection actions, and destruction undoes the mode and clears the
     * selection.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        // called when the action mode is destroyed
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (hostActivity != null) {
                // The host is switched out of selection mode and refreshed before the adapter
                // drops its selection.
                hostActivity.setSelectionMode(false);
                hostActivity.refreshToolbar();
            }

            adapter.clearSelection();

            if (actionMode != null) {
                actionMode = null;
            }
        }

        // called when the action mode is created
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(MenuResources.action_mode_selected_menu_v2, menu);

            // Entries are hidden when TTS, export or their target pages are unavailable in
            // settings.
            if(!AppSettings.isTtsSupported(getActivity())) {
                menu.findItem(Id.action_mode_tts).setVisible(false);
            }

            if(!AppSettings.isPageVisible(getContext(), 3)) {
                menu.findItem(Id.action_mode_favorite).setVisible(false);
            }

            if(!AppSettings.isPageVisible(getContext(), 5)) {
                menu.findItem(Id.action_mode_bookmark).setVisible(false);
            }

            if(!AppSettings.isExportSupported(getActivity())) {
                menu.findItem(Id.action_mode_export).setVisible(false);
            }

            // The host enters selection mode only after the menu is built.
            hostActivity.setSelectionMode(true);
            hostActivity.refreshToolbar();

            return true;
        }

        // called before the action mode is shown again
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        // called when an action mode item is clicked
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Every action returns true; each action method itself decides whether to end the
            // mode.
            if(item.getItemId() == Id.action_mode_bookmark) {
                bookmarkSelected();
            }
            else if(item.getItemId() == Id.action_mode_delete) {
                deleteSelected();
            }
            else if(item.getItemId() == Id.action_mode_export){
                exportSelected();
            }
            else if(item.getItemId() == Id.action_mode_tts){
                playTtsSelected();
            }
            else if(item.getItemId() == Id.action_mode_favorite) {
                addSelectedToFavorites();
            }

            return true;
        }
    }

    private void deleteSelected() {

        Helper.showConfirmationDialog(StringResources.action_confirmation_dialog_message,
                0, getContext(), false, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // purge is false so deleteItem does not remove keys from the selection
                        // while this loop reads it by index; the whole selection is then cleared
                        // by finishActionMode.
                        if (adapter.getSelectedPositions() != null && adapter.getSelectedPositions().size() > 0) {
                            for (int i = 0; i < adapter.getSelectedPositions().size(); i++) {
                                int itemId = adapter.getSelectedPositions().keyAt(i);

                                long result = deleteItem(itemId, false);

                                if(result > 0) {
                                    // Rows are removed through a Position probe built from the
                                    // key, relying on equality by key.
                                    items.remove(new Position(itemId));
                                }
                            }

                            adapter.notifyDataSetChanged();
                            onItemsChanged(items.size());
                        }

                        finishActionMode();

                        // The success snackbar is shown after confirmation regardless of how many
                        // deletions succeeded.
                        Helper.showSnackbar(getView(), StringResources.messages_successfully_removed, null);
                    }
                });
    }

    /**
     * Clear ranges used by clearHistoryPeriod; ALL deletes everything, and the others map to fixed
     * millisecond spans.
     */
    private enum ClearPeriod{
        HOUR, DAY, WEEK, MONTH, ALL
    }
}
