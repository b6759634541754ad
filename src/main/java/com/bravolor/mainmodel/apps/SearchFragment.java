/*
 * Shows a searchable dictionary list: each edit of the search box reruns a query against
 * DatabaseHelper, and the results fill the shared `items` list behind a RecyclerView. onCreate
 * loads the first list in the background and performSearch replaces it. Scrolling near the end
 * runs searchRunnable on a worker thread, and addItemsRunnable appends that next page on the UI
 * thread. onCountChanged then switches between the list, "not found" and recent-search views.
 * Opened categories are kept in scopeStack, each carrying a bundle with the scroll position and
 * query to restore when it is popped. Host callbacks keyed by page id patch matching rows, and a
 * multi-select action mode feeds the bookmark, favorite, TTS and export dialogs.
 */
package com.bravolor.mainmodel.apps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.AttrRes;
import app.resources.DrawableRes;
import app.resources.Id;
import app.resources.Layout;
import app.resources.MenuResources;
import app.resources.StringResources;
import dictionary.base.app.R;

import com.bravolor.mainmodel.dialog.BookmarkDialog;
import com.bravolor.mainmodel.dialog.EditDialog;
import com.bravolor.mainmodel.dialog.SearchSettingsDialog;
import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.CategoryItem;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictionaryListAdapter;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.HistoryRecord;
import com.bravolor.mainmodel.helper.LabelAssignment;
import com.bravolor.mainmodel.helper.RecentSearch;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.SearchPreferences;
import com.bravolor.mainmodel.helper.SearchView;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.StartPageFragment;
import com.bravolor.mainmodel.others.BackgroundTask;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment registers itself as the listener for the search box, the paste and settings
 * buttons, the list touches and the adapter callbacks. onClick, onLongClick and onTouch therefore
 * tell their sources apart by comparing view ids.
 */
public class SearchFragment extends StartPageFragment implements 
    DictionaryListAdapter.DictionaryListListener, 
    View.OnClickListener, EditDialog.ItemChangeListener,
	TextWatcher, View.OnTouchListener, View.OnLongClickListener {

    // Saved state keys
    public static String searchTextKey = "key_search_text";
    /**
     * Keeps fragmentCreated across re-creation, so AppSettings.initSearchPage runs only when no
     * saved state already recorded a created fragment.
     */
    public static String fragmentCreatedKey = "key_fragment_created";
    public static String onCreateCalledKey = "key_oncreate_called";

    DatabaseHelper databaseHelper;
	/**
	 * The hosting activity cast to HistoryHost; the cast throws ClassCastException if the host
	 * does not implement it. onCreate assigns it and onCreateView assigns it again.
	 */
	HistoryHost callback;
    DictionaryListAdapter dictionaryListAdapter;
    /**
     * Non-null while the multi-select action mode is shown. onItemLongClicked starts it and
     * SelectionActionCallback.onDestroyActionMode sets it back to null, so the next first
     * selection can start a new mode.
     */
    private ActionMode actionMode;

    int firstCreateUnused;
    /**
     * True from onCreate until the first onCreateView. Every later onCreateView starts with the
     * text gate disabled, so the text change caused by restoring the recreated search box does not
     * launch a search.
     */
    boolean firstCreate;
    boolean fragmentCreated;
    /**
     * Despite the name, true lets afterTextChanged search. Code sets it to false only around
     * programmatic setText calls that must not start a query, then sets it back to true.
     */
    boolean suppressTextChange = true;

    // Stack of opened categories; the last one is the current scope
    List<CategoryItem> scopeStack = new ArrayList<>();

    // Category opened while the fragment was not visible, handled on attach
    private boolean pendingAnimation = false;
    /**
     * pendingPosition and pendingCategory hold the arguments of an onCallbackSet call that arrived
     * while the fragment was not visible. onAttach replays them, and a later call overwrites an
     * earlier one.
     */
    private int pendingPosition;
    private CategoryItem pendingCategory;

	/**
	 * Only the most recent performSearch task is kept here. Starting a new search cancels the
	 * previous task first, so a slow older query cannot overwrite newer results.
	 */
	AsyncTask<String, String, String> searchTask;
    /**
     * Loads the next result page on a plain Thread started by the scroll listener or
     * restartSearch. It writes loadedItems and then posts addItemsRunnable to the UI thread.
     */
    private Runnable searchRunnable;
    /**
     * Runs on the UI thread and merges the page that searchRunnable left in loadedItems into
     * items.
     */
    private Runnable addItemsRunnable;

    /**
     * View references bound in onCreateView; until then they are null, which is why several
     * callbacks check them before use.
     */
    SearchView searchBox;
    ImageView searchRightButtonProMaterial;
    RecyclerView recyclerView;
    View searchBoxLayout;
    ImageView settingsButton, pasteButton;
    View notFoundView, searchResultView;
    View recentSearchesView, recentSearchesResultView;
    SwitchCompat recentSearchesSwitch;
    View addNewWordView;
    /**
     * Set in onCreateOptionsMenu. updateLanguageMenu returns without doing anything while it is
     * still null.
     */
    MenuItem languageMenuItem;

    View matchCriteriaLayout;
    View settingsLayoutProMaterial;

    HorizontalScrollView keyboardScrollView;
    View keyboardLayout;

    /**
     * Prepares state and both paging runnables, then starts the first list load on a
     * BackgroundTask. The adapter is built when that load finishes, which may be before or after
     * onCreateView.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // isDefaultPage and setDefaultPage come from StartPageFragment. Once the flag is set, any
        // later onCreate on this instance returns here, before any of the fields below are
        // touched.
        if(isDefaultPage()) return;
        setDefaultPage(true);

        setHasOptionsMenu(true);

		callback = (HistoryHost) getActivity();
        firstCreate = true;
		// The first page of any query starts at offset 0. The scroll listener raises this by
		// DatabaseHelper.PAGE_SIZE for each further page.
		pageOffset = 0;
        
        // Restores the last query and the created flag after re-creation. The extra boolean is
        // written into the incoming bundle itself, not into the next saved state.
        if(savedInstanceState != null) {
            searchText = savedInstanceState.getString(searchTextKey, "");
            fragmentCreated = savedInstanceState.getBoolean(fragmentCreatedKey, false);
            savedInstanceState.putBoolean(onCreateCalledKey, true);
        }
        
        // Page-level settings are initialised only when no earlier instance saved fragmentCreated
        // as true.
        if(!fragmentCreated) {
            AppSettings.initSearchPage(getActivity());
        }
        fragmentCreated = true;

        databaseHelper = DatabaseHelper.getInstance(getActivity(), null);
        // Enables paging from the start; the scroll listener clears it while a page load is in
        // flight.
        canLoadMore = true;
		
		// Builds the page at the current pageOffset for the current query. With an empty query and
		// recent searches enabled, it reads recent searches, or an empty list while recording is
		// off. Otherwise it runs searchItems, limited to the current category or the default one
		// when category mode is on.
		searchRunnable = new Runnable() {
			@Override
			public void run() {
                // Reset before querying, so a query that throws leaves an empty page instead of
                // re-appending the previous one.
                loadedItems = new ArrayList<RecordItem>();
                String query = searchBox.getText().toString();
				// Skips the load only when the query is empty, show-all-when-empty is on and
				// recent searches are off. In that case performSearch loaded the whole list with
				// loadAllItems, and because addItemsRunnable is not posted, canLoadMore stays
				// false and paging stops.
				if(!query.isEmpty() || !AppSettings.isShowAllWhenEmpty(getActivity()) || AppSettings.isRecentSearchesEnabled(getActivity())) {
                    CategoryItem category = null;
                    if(AppSettings.isCategoryModeEnabled(getActivity())) {
                        // With category mode on, the search is always scoped: the top of
                        // scopeStack, or CategoryItem.getDefault() when no category is open. With
                        // it off, category stays null.
                        category = getCurrentScope() != null ? getCurrentScope() : CategoryItem.getDefault();
                    }
                    try {
                        if(query.isEmpty() && AppSettings.isRecentSearchesEnabled(getActivity())) {
                            loadedItems = AppSettings.isRecentSearchesRecording(getContext())
                                    ? databaseHelper.loadRecentSearches(0, pageOffset) : new ArrayList<RecordItem>();
                        } else {
                            try {
                                // An exception from searchItems is swallowed here, leaving the
                                // empty list created above.
                                loadedItems = databaseHelper.searchItems(query, pageOffset, category, false);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Error e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
					// getActivity() is null once the fragment is detached. The loaded page is then
					// dropped, and canLoadMore stays false.
					if(getActivity() != null) getActivity().runOnUiThread(addItemsRunnable);
				}
			}
		};
		addItemsRunnable = new Runnable() {
			@Override
			public void run() {
                // Only a non-empty page is appended and re-enables paging. For example, a page of
                // 0 rows leaves canLoadMore false, so further scrolling does not query again until
                // a new search resets it.
                if(loadedItems != null && loadedItems.size() > 0) {
                    items.addAll(loadedItems);
                    dictionaryListAdapter.notifyDataSetChanged();
                    canLoadMore = true;
                }
                // Runs for empty pages too, so the empty-state views match the final count.
                onCountChanged(items.size());
			}
		};
        
        // Initial fill of items before any typing. It runs on a BackgroundTask and builds the
        // adapter on completion.
        new BackgroundTask(){
            @Override
            protected String doInBackground(String... params) {
                // The category is computed here but only used by the final searchItems branch.
                CategoryItem category = AppSettings.isCategoryModeEnabled(getActivity())
                        ? (getCurrentScope() != null ? getCurrentScope() : CategoryItem.getDefault()) : null;
                // Recent searches take precedence over show-all here, the same order performSearch
                // uses for an empty query.
                if(AppSettings.isRecentSearchesEnabled(getActivity())) {
                    items = AppSettings.isRecentSearchesRecording(getContext()) ? databaseHelper.loadRecentSearches(0, pageOffset) : new ArrayList<RecordItem>();
                } else if(AppSettings.isShowAllWhenEmpty(getActivity())) {
                    items = databaseHelper.loadAllItems();
                } else {
                    try {
                        items = databaseHelper.searchItems("", pageOffset, category, false);
                    } catch (Exception e) {
                        // Falls back to an empty list, so items is non-null once this task
                        // finishes.
                        items = new ArrayList<>();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The adapter is built from items after the load, so items is null until this
                // point and the callbacks below guard against that.
                dictionaryListAdapter = new DictionaryListAdapter(getContext(), SearchFragment.this, items);
                dictionaryListAdapter.cleanSpaces(searchText);
                // If onCreateView already ran, the adapter is attached now. Otherwise onCreateView
                // attaches it when the view is built.
                if(recyclerView != null) recyclerView.setAdapter(dictionaryListAdapter);
                
                onCountChanged(items.size());
            }
        }.execute("");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// fragmentCreated and the last query are the only values kept across re-creation; the
		// category stack and scroll position are not saved here.
		outState.putBoolean(fragmentCreatedKey, fragmentCreated);
		outState.putString(searchTextKey, searchText);
		super.onSaveInstanceState(outState);
	}

    @Override
    public void onBecomeVisible() {
        // Hides the custom action bar view and shows the title: the open category's title, or the
        // search page title when no category is open.
        if(callback != null && callback.getSupportActionBar() != null) {
	        callback.getSupportActionBar().setDisplayShowCustomEnabled(false);
	        callback.getSupportActionBar().setDisplayShowTitleEnabled(true);
            callback.setTitle(getCurrentScope() != null ? getCurrentScope().title : getString(StringResources.nav_search_title));
        }
    }

    @Override
    public void onDataRefresh() {
        // Hides the soft keyboard and drops focus from the search box; pasteFromClipboard calls
        // this before applying clipboard text.
        if(searchBox != null && getActivity() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            searchBox.clearFocus();
        }
    }
    
    /**
     * Updates the empty-state views for a result count. The early return covers calls made before
     * onCreateView has bound the views.
     */
    @Override
    public void onCountChanged(int count) {
        if(searchResultView == null || recentSearchesView == null) return;

        // The "no result" block shows only for a non-blank query with 0 results. For example,
        // count 0 with the query "abc" shows it, while count 0 with an empty query does not.
        searchResultView.setVisibility(count == 0 && !searchText.trim().isEmpty() ? View.VISIBLE : View.GONE);
        recentSearchesView.setVisibility(View.GONE);

        // Blank query: the recent-searches header shows when there are rows, and the empty recent
        // result view when there are none. The switch shows only when the list is empty, recent
        // searches are enabled and recording is off, so the user can turn recording on.
        if(searchText != null && searchText.trim().isEmpty()) {
            if(recentSearchesView != null) recentSearchesView.setVisibility(count > 0 && AppSettings.isRecentSearchesEnabled(getContext()) ? View.VISIBLE : View.GONE);
            if(recentSearchesResultView != null) recentSearchesResultView.setVisibility(count == 0 && AppSettings.isRecentSearchesEnabled(getContext()) ? View.VISIBLE : View.GONE);
            if(recentSearchesSwitch != null) recentSearchesSwitch.setChecked(false);
            // INVISIBLE rather than GONE keeps the switch's layout space while it is hidden.
            if(recentSearchesSwitch != null) recentSearchesSwitch.setVisibility(
                    count == 0 && AppSettings.isRecentSearchesEnabled(getContext()) && !AppSettings.isRecentSearchesRecording(getContext()) ? View.VISIBLE : View.INVISIBLE);
        } else {
            if(recentSearchesView != null) recentSearchesView.setVisibility(View.GONE);
            if(recentSearchesResultView != null) recentSearchesResultView.setVisibility(View.GONE);
            if(recentSearchesSwitch != null) recentSearchesSwitch.setChecked(false);
            if(recentSearchesSwitch != null) recentSearchesSwitch.setVisibility(View.INVISIBLE);
        }
        
        // Shown for any count of 0, including a blank query; addNewWord checks this visibility to
        // decide whether to prefill the word.
        if(notFoundView != null) notFoundView.setVisibility(count == 0 ? View.VISIBLE : View.INVISIBLE);
    }

	/**
	 * First updates the right-hand button: with speech recognition supported and an empty box it
	 * shows the microphone and "voice" label, otherwise the close icon and "clear" label. Then it
	 * decides whether this edit searches.
	 */
	@Override
	public void afterTextChanged(Editable s) {
        if(AppSettings.isSrSupported(getActivity())) {
                searchRightButtonProMaterial.setImageResource(s.toString().isEmpty() ? 
                    DrawableRes.ic_microphone_grey600_24dp : DrawableRes.ic_close_grey600_24dp_org);
        } else {
            searchRightButtonProMaterial.setImageResource(DrawableRes.ic_close_grey600_24dp_org);
        }
        ((TextView) ((View) searchRightButtonProMaterial.getParent()).findViewById(Id.main_search_box_right_button_word)).setText(
                AppSettings.isSrSupported(getActivity()) && s.toString().isEmpty() ? R.string.search_voice : R.string.search_clear);

        // When searching is allowed, an enabled gate runs the search. A disabled gate only
        // re-enables itself, so exactly one edit after view re-creation is skipped; the next
        // keystroke searches.
        if(suppressTextChange) {
            if(changeGate.enabled) {
                performSearch(s.toString(),null);
            } else {
                changeGate.enabled = true;
            }
        }
	}

    /** Restores the search state, animated on large screens */
	public void restoreWithTransition(final Bundle bundle) {
		// Small screens restore at once. Large screens slide the list 200 px right while fading it
		// out over 150 ms, then restore.
		if(!Helper.isLargeScreen(getContext())) {
			restoreSearchState(bundle);
		} else {
			ObjectAnimator slide = ObjectAnimator.ofFloat(recyclerView, "translationX", 0, 200);
			ObjectAnimator fade = ObjectAnimator.ofFloat(recyclerView, "alpha", 1, 0);
			final ObjectAnimator restoreFade = ObjectAnimator.ofFloat(recyclerView, "alpha", 0, 1);
			restoreFade.setDuration(100);
			AnimatorSet set = new AnimatorSet();
			set.setDuration(150);
			set.play(slide).with(fade);
			set.start();
			// When the slide ends, the list fades back in over 100 ms, its offset is reset to 0,
			// and the saved query and scroll position are applied.
			slide.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					restoreFade.start();
					recyclerView.setTranslationX(0);
					restoreSearchState(bundle);
				}
			});
		}
	}

    /**
     * Peeks at the top of scopeStack; null when no category is open.
     */
    public CategoryItem getCurrentScope() {
        return (scopeStack != null && scopeStack.size() > 0) ? scopeStack.get(scopeStack.size() - 1) : null;
    }
    
    /**
     * Each call undoes one level and returns false when it handled something. For example, with
     * the query "cat" inside category A, the first call clears the text, the second pops A, and
     * the third defers to StartPageFragment.
     */
    @Override
    public boolean allowsDefaultPage() {
        if(searchBox != null && searchBox.getText().length() > 0) {
            // With searching allowed, this empty text also triggers a new search through
            // afterTextChanged.
            searchBox.setText("");
            searchBox.clearFocus();
            return false;
        } else if(getCurrentScope() != null) {
            popScope();
            return false;
        }
        return super.allowsDefaultPage();
    }
    
    /**
     * Leaves the current category and restores the state saved when it was opened.
     */
    public void popScope() {
        Bundle state = null;
        if(scopeStack != null && scopeStack.size() > 0) {
            CategoryItem top = scopeStack.get(scopeStack.size() - 1);
            // A category without savedState leaves state null, so restoreSearchState applies an
            // empty query and no scroll.
            if(top.savedState != null) state = top.savedState;
            scopeStack.remove(scopeStack.size() - 1);
        }
        
        if(getCurrentScope() != null) {
            // The title falls back to the search page title once the last category is popped.
            callback.setTitle(getCurrentScope().title);
        } else {
            callback.setTitle(StringResources.nav_search_title);
        }
        
        restoreWithTransition(state);
    }

    /**
     * Builds a new popup with three rows, one for each language direction (0, 1, 2). Each row
     * checks its own box and stores that direction. It re-searches only when the stored direction
     * changes, then updates the toolbar icon and dismisses the popup.
     */
    public PopupWindow createLanguagePopup() {
        final PopupWindow popupWindow = new PopupWindow(getContext());
        View contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(Layout.toolbar_language_popup_window, null);

        View layout1 = contentView.findViewById(Id.toolbar_lang_layout_1);
        View layout2 = contentView.findViewById(Id.toolbar_lang_layout_2);
        View layout3 = contentView.findViewById(Id.toolbar_lang_layout_3);

        final CheckBox checkBox1 = (CheckBox) contentView.findViewById(Id.lang_checkbox_1);
        final CheckBox checkBox2 = (CheckBox) contentView.findViewById(Id.lang_checkbox_2);
        final CheckBox checkBox3 = (CheckBox) contentView.findViewById(Id.lang_checkbox_3);

        // Exactly one checkbox matches the stored direction; a value outside 0–2 leaves all three
        // unchecked.
        int lang = AppSettings.getLanguageDirection(getContext());
        checkBox1.setChecked(lang == 0);
        checkBox2.setChecked(lang == 1);
        checkBox3.setChecked(lang == 2);

        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                int savedLang = AppSettings.getLanguageDirection(getContext());
                AppSettings.setLanguageDirection(getContext(), 0);
                // refreshSearchText re-sets the same text so the TextWatcher searches again under
                // the new direction; picking the current direction skips that query.
                if(savedLang != 0) refreshSearchText();
                updateLanguageMenu();
                popupWindow.dismiss();
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(true);
                checkBox3.setChecked(false);
                int savedLang = AppSettings.getLanguageDirection(getContext());
                AppSettings.setLanguageDirection(getContext(), 1);
                if(savedLang != 1) refreshSearchText();
                updateLanguageMenu();
                popupWindow.dismiss();
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(true);
                int savedLang = AppSettings.getLanguageDirection(getContext());
                AppSettings.setLanguageDirection(getContext(), 2);
                if(savedLang != 2) refreshSearchText();
                updateLanguageMenu();
                popupWindow.dismiss();
            }
        });

        // A focusable popup takes input focus while it is shown. Its background comes from a theme
        // attribute, so the look follows the active theme.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(Helper.resolveAttribute(getContext(), AttrRes.toolbarLanguagePopupWindowBackground)));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);

        return popupWindow;
    }

    /**
     * Hides the language item when only one language is supported. Otherwise it sets the icon from
     * the direction: 0 is a right arrow, 1 a left arrow, anything else both. A click builds a
     * fresh popup below the item, raised 10 px.
     */
    private void updateLanguageMenu() {
        if(languageMenuItem == null) return;
        if(!AppSettings.isTwoLanguageSupported(getContext())) {
            languageMenuItem.setVisible(false);
            return;
        }
        ImageView directionView = (ImageView) languageMenuItem.getActionView().findViewById(Id.lang_direction);
        int direction = AppSettings.getLanguageDirection(getContext());
        if(direction == 0) {
            directionView.setImageResource(DrawableRes.ic_right_arrow_24dp);
        } else if(direction == 1) {
            directionView.setImageResource(DrawableRes.ic_left_arrow_24dp);
        } else {
            directionView.setImageResource(DrawableRes.ic_left_right_24dp);
        }
        languageMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLanguagePopup().showAsDropDown(languageMenuItem.getActionView(), 0, -10);
            }
        });
    }

    /**
     * Applies a bundle written by onItemClicked or openSubScope under the keys "searchText",
     * "positionIndex" and "topView". The text is set with searching blocked, and performSearch is
     * called directly, so exactly one query runs.
     */
    private void restoreSearchState(final Bundle bundle) {
        final String prevText = bundle != null ? bundle.getString("searchText", "") : "";
        suppressTextChange = false;
        searchBox.setText(prevText);
        searchBox.clearFocus();
        suppressTextChange = true;
        
        // The scroll is applied in the finish callback because it must act on the new results, not
        // on the list shown before the query. For example, index 12 with top -30 puts row 12 with
        // 30 px hidden above the list's padding.
        performSearch(prevText, new SearchFinishCallback() {
            @Override
            public void onFinish() {
                // With no bundle the index is -1, so the list stays where performSearch left it
                // (at the top).
                int index = bundle == null ? -1 : bundle.getInt("positionIndex", -1);
                int top = bundle == null ? 0 : bundle.getInt("topView", 0);
                if(index != -1 && recyclerView.getLayoutManager() != null) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, top);
                }            
            }
        });
    }
    
    /**
     * Cancels any running search, resets paging, and stores the query in searchText, which the
     * background step reads and onCountChanged checks. The task runs on
     * AsyncTask.THREAD_POOL_EXECUTOR, so it does not wait behind tasks on the default serial
     * executor.
     */
    public void performSearch(String query, final SearchFinishCallback callback) {
        if(searchTask != null) {
            // cancel(true) may interrupt the running query. A cancelled AsyncTask gets onCancelled
            // instead of onPostExecute, so its results are not applied.
            searchTask.cancel(true);
            searchTask = null;
        }
        canLoadMore = true;
        pageOffset = 0;
        searchText = query;
        
        searchTask = new AsyncTask<String, String, String>(){
            List<RecordItem> retrievedItems;
            @Override
            protected String doInBackground(String... params) {
                if(isCancelled()) return null;
                CategoryItem category = AppSettings.isCategoryModeEnabled(getActivity()) ? 
                    (getCurrentScope() != null ? getCurrentScope() : CategoryItem.getDefault()) : null;
                
                // Source for an empty query: recent searches first, then the whole list when
                // show-all is on. Any non-empty query goes to the paged searchItems.
                if(searchText.isEmpty() && AppSettings.isRecentSearchesEnabled(getActivity())) {
                    try {
                        retrievedItems = AppSettings.isRecentSearchesRecording(getContext()) ? databaseHelper.loadRecentSearches(0, pageOffset) : new ArrayList<RecordItem>();
                    } catch (Exception e) {
                    }
                } else if(searchText.isEmpty() && AppSettings.isShowAllWhenEmpty(getActivity())) {
                    retrievedItems = databaseHelper.loadAllItems();
                } else {
                    try {
                        // An exception leaves retrievedItems null.
                        retrievedItems = databaseHelper.searchItems(searchText, pageOffset, category, false);
                    } catch (Exception e) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(databaseHelper != null && databaseHelper.resultCallback != null) {
                    databaseHelper.resultCallback.onFailure();
                }
                if(isCancelled()) return;
                // If retrievedItems is null because a query threw, the previous rows stay in the
                // list unchanged.
                if(retrievedItems != null && items != null) {
                    items.clear();
                    items.addAll(retrievedItems);
                }
                // A new result set starts at the top. restoreSearchState's callback then scrolls
                // to the saved place if there is one.
                if(recyclerView != null) recyclerView.scrollToPosition(0);
                if(dictionaryListAdapter != null) {
                    dictionaryListAdapter.cleanSpaces(searchText);
                    dictionaryListAdapter.notifyDataSetChanged();
                }
                onCountChanged(items != null ? items.size() : 0);
                // The finish callback runs last, after the list and empty-state views reflect the
                // new results.
                if(callback != null) callback.onFinish();
            }
            
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Handles a tap by row type. A category (TYPE_SECONDARY) is opened in place, a TYPE_PRIMARY
     * row copies its text into the search box, and any other row opens the record through the
     * host.
     */
    @Override
	public void onItemClicked(int position) {
        callback.hideSearchKeyboard();
		RecordItem item = null;
		try {
			// A position outside items is logged and ignored instead of crashing.
			item = items.get(position);
		} catch (IndexOutOfBoundsException exception) {
			exception.printStackTrace();
		}
		if(item != null) {
            if(item.type == RecordItem.TYPE_SECONDARY) {
                // Open the category and remember where the list was
                CategoryItem categoryItem = (CategoryItem) item;
                // The saved state lets popScope return to this exact spot: first visible row, its
                // offset from the padded top, and the current query.
                int firstVisibleItemPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).
                        findFirstVisibleItemPosition();
                View firstVisibleItemView = recyclerView.getChildAt(0);
                int topVisibleView = firstVisibleItemView == null ? 0
                        : firstVisibleItemView.getTop() - recyclerView.getPaddingTop();
                categoryItem.savedState = new Bundle();
                categoryItem.savedState.putInt("positionIndex", firstVisibleItemPosition);
                categoryItem.savedState.putInt("topView", topVisibleView);
                categoryItem.savedState.putString("searchText", searchBox.getText().toString());
                
	            // The query is cleared with searching blocked, because the search below must run
	            // only after the new category is on the stack.
	            suppressTextChange = false;
	            searchBox.setText("");
	            suppressTextChange = true;
                
                pushScope(categoryItem);
                
                performSearch("", new SearchFinishCallback() {
                    @Override
                    public void onFinish() {
                        // Once results load, the list slides in from 200 px to the right while
                        // fading in over 150 ms, the reverse of the animation in
                        // restoreWithTransition.
                        ObjectAnimator slide = ObjectAnimator.ofFloat(recyclerView, "translationX", 200, 0);
			            ObjectAnimator fade = ObjectAnimator.ofFloat(recyclerView, "alpha", 0, 1);
			            AnimatorSet set = new AnimatorSet();
			            set.setDuration(150);
			            set.play(slide).with(fade);
			            set.start();
                    }
                });
            } else if(item.type == RecordItem.TYPE_PRIMARY) {
                // Searching is allowed here, so this text starts a search through
                // afterTextChanged.
                searchBox.setText(item.text);
                searchBox.clearFocus();
            } else {
                // With category mode on, the current category id is stored, or -1 at the top
                // level, along with the current query, before the host opens the record.
                if(AppSettings.isCategoryModeEnabled(getContext())) {
                    if(getCurrentScope() != null) {
                        AppSettings.setLastCategorySource(getContext(), getCurrentScope().id);
                    } else {
                        AppSettings.setLastCategorySource(getContext(), -1);
                    }
                }
                AppSettings.setLastSearchKeyword(getContext(), searchBox.getText().toString());
		        callback.openItem(item.id, getPageId());
            }
		}
	}

	/**
	 * The three edit events are passed straight to the host with a fixed first argument instead of
	 * this page's id.
	 */
	@Override
	public void onItemEdited(RecordItem item) {
        if(callback != null) callback.onItemEdited(-666, item);
	}

    @Override
	public void onItemRestored(RecordItem item) {
        if(callback != null) callback.onItemRestored(-666, item);
	}

    @Override
	public void onItemUpdated(RecordItem item) {
        if(callback != null) callback.onItemChanged(-666, item);
	}

    @Override
	public void onItemDeleted(int key) {
	}

    /**
     * Checkbox taps change the selection only while the action mode is active; outside it they are
     * ignored.
     */
    @Override
	public void onCheckboxClicked(DictionaryListAdapter.SelectionInfo info) {
        if(actionMode != null) {
            onItemLongClicked(info);
        }
	}

    /**
     * Deletes the record. If it succeeds and the key is selected in the active action mode, the
     * key leaves the selection and the title is updated, finishing the mode if nothing is left.
     * Selection keys are record ids.
     */
    @Override
    public long deleteItem(int key, boolean updateSelection) {
        long result = databaseHelper.deleteEntry(key);
        if(result > 0 && updateSelection && actionMode != null && dictionaryListAdapter.getSelectedPositions() != null
                && dictionaryListAdapter.getSelectedPositions().size() > 0 && dictionaryListAdapter.getSelectedPositions().get(key)) {
            dictionaryListAdapter.getSelectedPositions().delete(key);
            updateActionModeTitle();
        }
        return result;
    }

    /**
     * Toggles the favorite in the database and tells the host so other pages can update. The add
     * or remove event is logged by outcome, and a page_search FAVORITE event is logged either way.
     */
    @Override
    public void onFavoriteToggled(RecordItem item) {
        int status = databaseHelper.toggleFavorite(item.id, false);
    	if(status == DatabaseHelper.FAVORITE_REMOVED) {
    		callback.removeFavorite(getPageId(), item.id);
            Analytics.logEvent(Analytics.AnalyticsScreen.FAVORITE, Analytics.AnalyticsEvent.DELETE, getContext());
    	} else if(status == DatabaseHelper.FAVORITE_ADDED) {
    		callback.addFavorite(getPageId(), item);
            Analytics.logEvent(Analytics.AnalyticsScreen.FAVORITE, Analytics.AnalyticsEvent.ADD, getContext());
    	}
        Analytics.logEvent(Analytics.AnalyticsScreen.page_search, Analytics.AnalyticsEvent.FAVORITE, getContext());
    }

    /**
     * Each page-keyed handler below ignores events that come from this page (id 1), since this
     * page already changed its own rows.
     */
    @Override
    public void onItemRemoved(int page, int key) {
        if(getPageId() != page && items != null && dictionaryListAdapter != null) {
            // A RecordItem carrying only the id is used as the lookup key, so the search relies on
            // RecordItem equality.
            RecordItem item = new RecordItem();
            item.id = key;
            int index = items.indexOf(item);
            if(index < 0) return;
            items.remove(index);
            // Only the removed row is animated out; the count-dependent views are then refreshed.
            dictionaryListAdapter.notifyItemRemoved(index);
            onCountChanged(items.size());
        }
    }

	/**
	 * Marks the matching row as edited (onEntryUpdateReverted clears the flag) and redraws only
	 * that row.
	 */
	@Override
	public void onEntryUpdated(int page, RecordItem item) {
		if(getPageId() != page && item != null && items != null && dictionaryListAdapter != null) {
            int index = items.indexOf(item);
            if(index < 0) return;
			items.get(index).edited = true;
			dictionaryListAdapter.notifyItemChanged(index);
		}
	}

    @Override
    public void onEntryUpdateReverted(int page, RecordItem item) {
        if(getPageId() != page && item != null && items != null && dictionaryListAdapter != null) {
            int index = items.indexOf(item);
            if(index < 0) return;
            items.get(index).edited = false;
            dictionaryListAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onEntryChanged(int page, RecordItem item) {
        if(getPageId() != page && items != null && dictionaryListAdapter != null) {
            int index = items.indexOf(item);
            if(index < 0) return;
            items.get(index).edited = true;
            dictionaryListAdapter.notifyItemChanged(index);
        }
    }

    /**
     * hasNote follows history records: onRecordAdded sets it and onRecordRemoved clears it for the
     * row with the record's item id.
     */
    @Override
    public void onRecordAdded(int page, HistoryRecord record) {
        if(getPageId() != page && record != null && items != null && dictionaryListAdapter != null) {
            int index = items.indexOf(new RecordItem(record.getItemId()));
            if(index < 0) return;
            items.get(index).hasNote = true;
            dictionaryListAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onRecordRemoved(int page, HistoryRecord record) {
        if(getPageId() != page && record != null && items != null && dictionaryListAdapter != null) {
            int index = items.indexOf(new RecordItem(record.getItemId()));
            if(index < 0) return;
            items.get(index).hasNote = false;
            dictionaryListAdapter.notifyItemChanged(index);
        }
    }

	/**
	 * Appends the assigned bookmark to the row's sections, creating the list the first time.
	 */
	@Override
	public void onLabelChanged(int page, LabelAssignment assignment) {
		if(getPageId() != page && items != null && dictionaryListAdapter != null && assignment != null && assignment.bookmark != null) {
            int index = items.indexOf(assignment.item);
            if(index < 0) return;
            RecordItem entry = items.get(index);
            if(entry.sections == null) {
                entry.sections = new ArrayList<>();
            }
            entry.sections.add(assignment.bookmark);
			dictionaryListAdapter.notifyItemChanged(index);
		}
	}

    /**
     * count acts as the favorite marker here: 1 after onFavoriteAdded, 0 after onFavoriteRemoved
     * or onFavoritesCleared.
     */
    @Override
    public void onFavoriteAdded(int page, RecordItem item) {
        if(getPageId() != page && items != null && dictionaryListAdapter != null && item != null) {
            int index = items.indexOf(item);
            if(index < 0) return;
            items.get(index).count = 1;
            dictionaryListAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Unlike the handlers above, this also runs for this page, but only while the blank-query
     * recent list is shown. A repeat raises scale, copies the rank and moves the entry to the top
     * unless the order setting is 1. For example, with [B, A] and order 0, a repeated A gives [A,
     * B].
     */
    @Override
    public void onRecentSearchAdded(int page, RecentSearch recentSearch) {
        if(dictionaryListAdapter != null && items != null && recentSearch != null && searchText.trim().isEmpty()
                && AppSettings.isRecentSearchesEnabled(getContext())) {
            int index = items.indexOf(recentSearch);
            if(index > -1) {
                // The cast assumes the list holds recent-search rows, which is the case while the
                // query is blank and recent searches are enabled.
                RecentSearch existing = (RecentSearch) items.get(index);
                existing.scale++;
                existing.rank = recentSearch.rank;
                if(AppSettings.getRecentSearchOrder(getContext()) != 1) {
                    items.remove(index);
                    items.add(0, existing);
                }
            } else {
                items.add(0, recentSearch);
            }
            dictionaryListAdapter.notifyDataSetChanged();
            onCountChanged(items.size());
        }
    }

	/**
	 * Removes the bookmark with the given id from the sections of the matching row only.
	 */
	@Override
	public void onTripleChanged(int page, int bookmarkId, int itemId) {
		if(getPageId() != page && items != null && dictionaryListAdapter != null) {
            int index = items.indexOf(new RecordItem(itemId));
            if(index < 0) return;
            RecordItem item = items.get(index);
            if(item.sections != null && item.sections.size() != 0) {
                int bookmarkIndex = item.sections.indexOf(new Bookmark(bookmarkId));
                if(bookmarkIndex < 0) return;
                item.sections.remove(bookmarkIndex);
                dictionaryListAdapter.notifyItemChanged(index);
            }
		}
	}

    @Override
    public void onFavoriteRemoved(int page, int key) {
        if(getPageId() != page && items != null && dictionaryListAdapter != null) {
            int index = items.indexOf(new RecordItem(key));
            if(index < 0) return;
            items.get(index).count = 0;
            dictionaryListAdapter.notifyItemChanged(index);
        }
    }

	/**
	 * When another page loads, every row's bookmark sections are emptied and set to null before a
	 * full redraw; onTabSelected does the same.
	 */
	@Override
	public void onPageLoaded(int page) {
		if(page != getPageId() && items != null && dictionaryListAdapter != null) {
			for(RecordItem item : items) {
				if(item.sections == null) continue;
				item.sections.clear();
				item.sections = null;
			}
			dictionaryListAdapter.notifyDataSetChanged();
		}
	}

    /**
     * Resets the favorite marker on every row in one pass, followed by a single full redraw.
     */
    @Override
    public void onFavoritesCleared(int page) {
        if(page != getPageId() && items != null && dictionaryListAdapter != null) {
            Iterator<RecordItem> iterator = items.iterator();
            while(iterator.hasNext()) {
                iterator.next().count = 0;
            }
            dictionaryListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRecordsCleared(int page) {
        if(page != getPageId() && items != null && dictionaryListAdapter != null) {
            Iterator<RecordItem> iterator = items.iterator();
            while(iterator.hasNext()) {
                iterator.next().hasNote = false;
            }
            dictionaryListAdapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onPageHidden() {
		if(dictionaryListAdapter == null) return;
		dictionaryListAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies the bookmark's color, name and updateTime into every row that holds it, and redraws
	 * once only if at least one row changed.
	 */
	@Override
	public void onAdClosed(int page, Bookmark info) {
		if(getPageId() != page && items != null && dictionaryListAdapter != null) {
            boolean changesOcc = false;
            for(RecordItem item : items) {
                int index = -1;
                if(item.sections == null || item.sections.size() == 0) continue;
                if((index = item.sections.indexOf(info)) < 0) continue;
                item.sections.get(index).color = info.color;
                item.sections.get(index).name = info.name;
                item.sections.get(index).updateTime = info.updateTime;
                changesOcc = true;
            }
            if(changesOcc) {
                dictionaryListAdapter.notifyDataSetChanged();
            }
		}
	}

	/**
	 * Removes the bookmark with this key from all rows' sections; onBookmarkRemoved does the same.
	 */
	@Override
	public void onRangeSelected(int page, int key) {
		if(getPageId() != page && items != null && dictionaryListAdapter != null) {
            boolean changesOcc = false;
            for(RecordItem item : items) {
                int index = -1;
                if(item.sections == null || item.sections.size() == 0) continue;
                if((index = item.sections.indexOf(new Bookmark(key))) < 0) continue;
                item.sections.remove(index);
                changesOcc = true;
            }
            if(changesOcc) dictionaryListAdapter.notifyDataSetChanged();
		}
	}

    @Override
    public void onBookmarkRemoved(int page, int key) {
        if(getPageId() != page && items != null && dictionaryListAdapter != null) {
            boolean changesOcc = false;
            for(RecordItem item : items) {
                int index = -1;
                if(item.sections == null || item.sections.size() == 0) continue;
                if((index = item.sections.indexOf(new Bookmark(key))) < 0) continue;
                item.sections.remove(index);
                changesOcc = true;
            }
            if(changesOcc) dictionaryListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a category at once when visible. Otherwise it stores the request for onAttach; only
     * the most recent request is kept.
     */
    @Override
	public void onCallbackSet(int page, CategoryItem categoryItem) {
        if(isVisible()) {
            pendingAnimation = false;
            openSubScope(page, categoryItem);
        } else {
            pendingAnimation = true;
            pendingPosition = page;
            pendingCategory = categoryItem;
        }
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(pendingAnimation) {
            pendingAnimation = false;
            openSubScope(pendingPosition, pendingCategory);
        }
    }
    
    /**
     * Opens a category as the only entry of the navigation stack.
     */
    public void openSubScope(int page, CategoryItem categoryItem) {
        // Requests carrying this page's own id are ignored.
        if(page == getPageId()) return;
        
        // When this is not the default page, only the stack is reset to this single category, with
        // a state of row 0 and an empty query. No search or animation runs.
        if(!isDefaultPage()) {
            categoryItem.savedState = new Bundle();
            categoryItem.savedState.putInt("positionIndex", 0);
            categoryItem.savedState.putInt("topView", 0);
            categoryItem.savedState.putString("searchText", "");
            
            scopeStack = new ArrayList<>();
            pushScope(categoryItem);
            return;
        }
        
        // The category is already open, so only the query is cleared, which also triggers a
        // search.
        if(getCurrentScope() != null && getCurrentScope().id == categoryItem.id) {
            searchBox.setText("");
            return;
        }
        
        // Without a list view there is nothing to save or animate, and the stack is left
        // unchanged.
        if(recyclerView == null) return;
        
        final int firstVisibleItemPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).
                findFirstVisibleItemPosition();
        View firstVisibleItemView = recyclerView.getChildAt(0);
        int topVisibleView = firstVisibleItemView == null ? 0
                : firstVisibleItemView.getTop() - recyclerView.getPaddingTop();
        
        categoryItem.savedState = new Bundle();
        categoryItem.savedState.putInt("positionIndex", firstVisibleItemPosition);
        categoryItem.savedState.putInt("topView", topVisibleView);
        categoryItem.savedState.putString("searchText", searchBox.getText().toString());
        
        if(scopeStack == null) scopeStack = new ArrayList<>();
        // Unlike onItemClicked, which nests categories, this clears the stack so the category
        // becomes the only entry.
        scopeStack.clear(); 
        
        pushScope(categoryItem);
        
        suppressTextChange = false;
        searchBox.setText("");
        suppressTextChange = true;
        
        performSearch("", new SearchFinishCallback() {
            @Override
            public void onFinish() {
                suppressTextChange = false;
                searchBox.setText("");
                suppressTextChange = true;
                
                ObjectAnimator slide = ObjectAnimator.ofFloat(recyclerView, "translationX", 200, 0);
                ObjectAnimator fade = ObjectAnimator.ofFloat(recyclerView, "alpha", 0, 1);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(150);
                set.play(slide).with(fade);
                set.start();
            }
        });
    }

    /**
     * Adds the category on top and shows its title in the activity; callers reset or clear
     * scopeStack before calling this where needed.
     */
    public void pushScope(CategoryItem categoryItem) {
        scopeStack.add(categoryItem);
        if(getActivity() != null) {
            getActivity().setTitle(getCurrentScope().title);
        }
    }

	@Override
	public void onTabSelected(int pageId) {
		if(pageId != getPageId() && items != null && dictionaryListAdapter != null) {
            for(RecordItem item : items) {
                if(item.sections == null) continue;
                item.sections.clear();
                item.sections = null;
            }
            dictionaryListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
	}

    /**
     * The add-word item opens the add dialog; the super result is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == Id.menu_add_new_word) {
            addNewWord();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the add-word item when that feature is unsupported, then keeps the language item so
     * its icon and popup can be set up.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuResources.search_options_menu, menu);
        if(!AppSettings.isSupportAddNewWord(getContext())) menu.removeItem(Id.menu_add_new_word);
        languageMenuItem = menu.findItem(Id.menu_language_switcher);
        updateLanguageMenu();
        super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one launchSpeechRecognizer uses. The first recognised phrase
        // goes into the box, which triggers a search, and the cursor moves to the end.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchBox.setText(results.get(0));
            searchBox.setSelection(searchBox.getText().length());
        }
    }

	/**
	 * Builds the page and binds every view. The gate disabled here when the view is recreated
	 * swallows the first text change; the first onCreateView keeps it enabled.
	 */
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        changeGate = new TextChangeGate();
        if(!firstCreate) {
            changeGate.enabled = false;
        } else {
            firstCreate = false;
        }
		View view = layoutInflater.inflate(Layout.page_search_v2, container, false);
		// Reassigned because the fragment may now be attached to a different activity instance.
		callback = (HistoryHost) getActivity();
		recyclerView = (RecyclerView) view.findViewById(Id.page_search_recycler_view);

        searchBoxLayout = view.findViewById(Id.main_searh_box_layout);
        searchBox = (SearchView)view.findViewById(Id.main_search_edit_text);
        searchRightButtonProMaterial = (ImageView)view.findViewById(Id.main_search_box_right_button);
        settingsButton = (ImageView)view.findViewById(Id.main_search_setting_button);
        pasteButton = (ImageView)view.findViewById(Id.main_search_box_paste_button);
        addNewWordView = view.findViewById(Id.search_result_add_new);
        searchBox.setOnTouchListener(this);
        searchBox.setOnClickListener(this);
        searchBox.addTextChangedListener(this);
        searchRightButtonProMaterial.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        pasteButton.setOnLongClickListener(this);    
        addNewWordView.setOnClickListener(this);

        notFoundView = view.findViewById(Id.notFound);
        searchResultView = view.findViewById(Id.search_result_view);

        recentSearchesView = view.findViewById(Id.recent_searches_view);
        recentSearchesResultView = view.findViewById(Id.recent_searches_result_view);
        recentSearchesSwitch = (SwitchCompat) view.findViewById(Id.recent_searches_status_switch);
        settingsLayoutProMaterial = view.findViewById(Id.search_settings_layout);
        matchCriteriaLayout = view.findViewById(Id.search_settings_match_criteria_layout);
        matchCriteriaText = (TextView) view.findViewById(Id.search_settings_match_criteria);
        matchCriteriaResetButton = view.findViewById(Id.search_settings_match_criteria_reset_button);
        
        keyboardLayout = view.findViewById(Id.search_settings_keyboard_layout);
        keyboardScrollView = (HorizontalScrollView) view.findViewById(Id.search_settings_keyboard_scrollview);
        
        matchCriteriaResetButton.setOnClickListener(this);

        updatePasteButton();

        // Set from the setting only; onCountChanged later refines it by the result count.
        recentSearchesView.setVisibility(AppSettings.isRecentSearchesEnabled(getActivity()) ? View.VISIBLE : View.GONE);
        if(!AppSettings.isSearchFilterOrKeyboardSupported(getContext())) settingsButton.setVisibility(View.GONE);
        
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

        if(AppSettings.isScrollbarHidden()) {
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setHorizontalScrollBarEnabled(false);
        }
        
        // Turning the switch on enables recording of recent searches and reloads the list
        if(!AppSettings.isRecentSearchesRecording(getActivity()) && AppSettings.isRecentSearchesEnabled(getContext())) {
            recentSearchesSwitch.setOnCheckedChangeListener(null);
            recentSearchesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        recentSearchesSwitch.setOnCheckedChangeListener(null);
                        AppSettings.setRecentSearchesRecording(getContext(), true);
                        restartSearch();
                    }
                }
            });
            
            // With recording off, a blank query shows no recent rows. Any rows loaded earlier are
            // dropped, so onCountChanged(0) shows the empty recent view and its switch.
            if(searchBox.getText().toString().trim().isEmpty() && items != null && items.size() > 0) {
                items.clear();
                onCountChanged(items.size());
            }
        }
		// The adapter is null if the initial load has not finished; its onPostExecute attaches it
		// later.
		if(dictionaryListAdapter != null) recyclerView.setAdapter(dictionaryListAdapter);
        recyclerView.setOnTouchListener(this);
		
        // Fetches the next page once fewer than 100 rows are left below the last visible one. For
        // example, 150 rows with row 60 visible leaves 90 < 100, so pageOffset grows by PAGE_SIZE
        // and a worker thread starts. canLoadMore blocks further loads until a non-empty page
        // arrives.
        final LinearLayoutManager scrollLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
    		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override 
    		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int totalItemCount = scrollLayoutManager.getItemCount();
                int lastVisibleItem = scrollLayoutManager.findLastVisibleItemPosition();
                if(canLoadMore && totalItemCount - lastVisibleItem < 100) {
                    pageOffset += DatabaseHelper.PAGE_SIZE;
                    new Thread(null, searchRunnable).start();
                    canLoadMore = false;
                }
            }
        });
        // The root view takes focus, so the search box is not focused when the page opens.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        updateSearchSettings();
        onCountChanged(items == null ? 0 : items.size());
        
        // Runs on every view creation, so shared text from the activity's intent is applied again
        // whenever the view is rebuilt and the intent is unchanged.
        handleSharedText();
        
        return view;
	}
    
    /**
     * Setting the box to its own text fires the TextWatcher, which searches again with the current
     * settings.
     */
    public void refreshSearchText() {
        if(searchBox != null) {
            searchBox.setText(searchBox.getText().toString());
        }
    }
    
    @Override
    public void onPageReset() {
        updatePasteButton();
    }

    /**
     * Shows the paste button only when it is enabled in the settings and the clipboard holds text.
     */
    private void updatePasteButton() {
        if(pasteButton == null || getContext() == null) return;
        
        if(!AppSettings.isSearchInClipboardEnabled(getContext())) {
            pasteButton.setVisibility(View.GONE);
            return;
        }
        
        try {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // With no clipboard service the button keeps whatever visibility it had.
            if(clipboard == null) return;
            
            if(!clipboard.hasPrimaryClip()) {
                pasteButton.setVisibility(View.GONE);
                return;
            }
            
            android.content.ClipDescription description = clipboard.getPrimaryClipDescription();
            // Only plain-text or HTML clips can be pasted; any other type hides the button.
            if(!description.hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN) && 
               !description.hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_HTML)) {
                pasteButton.setVisibility(View.GONE);
                return;
            }
            
            // Blank clipboard text hides the button
            if(clipboard.getPrimaryClip() != null && 
               clipboard.getPrimaryClip().getItemAt(0) != null &&
               clipboard.getPrimaryClip().getItemAt(0).getText() != null &&
               clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim().isEmpty()) {
                pasteButton.setVisibility(View.GONE);
                return;
            }
            
            pasteButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            pasteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches taps by view id to the matching action.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == searchBox.getId()) {
            openSearchBox();
        } else if(v.getId() == searchRightButtonProMaterial.getId()) {
            onSearchRightButton();
        } else if(v.getId() == settingsButton.getId()) {
            showSearchSettings();
        } else if(v.getId() == matchCriteriaResetButton.getId()) {
            removeSearchCriterion();
        } else if(v.getId() == pasteButton.getId()) {
            pasteFromClipboard();
        } else if(v.getId() == addNewWordView.getId()) {
            addNewWord();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the paste button clears the clipboard and consumes the event.
        if(v.getId() == pasteButton.getId()) {
            handlePasteLongClick();
            return true;
        }
        return false;
    }

    /**
     * Opens the settings dialog. Saving re-searches only when a match criterion exists, while
     * resetting always does. The dialog is not shown while the activity is finishing, and errors
     * from show are recorded.
     */
    private void showSearchSettings() {
        SearchSettingsDialog dialog = SearchSettingsDialog.newInstance();
        dialog.setListener(new SearchSettingsDialog.SearchSettingsListener() {
            @Override
            public void onSave() {
                if(updateSearchSettings()) performSearch(searchBox.getText().toString(), null);
            }
            
            @Override
            public void onReset() {
                updateSearchSettings();
                performSearch(searchBox.getText().toString(), null);
            }
        });
        
        if(getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "search_settings_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
    private void handlePasteLongClick() {
        clearClipboard();
    }

    /**
     * Adds one button per special character; a click inserts it at the cursor.
     */
    private void addKeyboardButtons() {
        final String[] alphabetTable = AppSettings.getSearchKeyboardCharacters(getContext());
        ViewGroup keyboardLayout = (ViewGroup) keyboardScrollView.getChildAt(0);
        // Buttons are added only while the container is empty, so repeated updateSearchSettings
        // calls do not add them twice.
        if(alphabetTable != null && keyboardLayout != null && keyboardLayout.getChildCount() <= 0) {
            for(int i = 0; i < alphabetTable.length; i ++) {
                final int id = i;
                View button = getActivity().getLayoutInflater().inflate(
                    Layout.page_search_keyboard_button_v2, null, false);
                final TextView textView = (TextView) button.findViewById(Id.keyboard_text);
                View cardView = button.findViewById(Id.keyboard_cardview);
                textView.setText(alphabetTable[i]);
                // One specific character turns off its text transformation and gets the medium
                // text appearance. Below API 23 the context-taking setTextAppearance is used; from
                // 23 the single-argument form is used.
                if(alphabetTable[i].equals("\u0259")) {
                    textView.setTransformationMethod(null);
                    if(Build.VERSION.SDK_INT < 23) {
                        textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
                    } else {
                        textView.setTextAppearance(android.R.style.TextAppearance_Medium);
                    }
                }

                cardView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                            // Replaces the selection with the tapped character and puts the cursor
                            // after it. For example, "abc" with "b" selected (1 to 2) and "x"
                            // gives "axc" with the cursor at 2. The new text triggers a search.
                            int selectionStart = searchBox.getSelectionStart();
                            int selectionEnd = searchBox.getSelectionEnd();
                            try {
                                StringBuilder builder = new StringBuilder(searchBox.getText());
                                builder.delete(selectionStart, selectionEnd);
                                builder.insert(selectionStart, alphabetTable[id]);
                                searchBox.setText(builder.toString());
                                searchBox.setSelection(selectionStart + 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                searchBox.append(alphabetTable[id]);
                                searchBox.setSelection(searchBox.getText().length());
                            }

                            searchBox.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                keyboardLayout.addView(button);
            }
        }
    }
    

    private void clearClipboard() {
        if(pasteButton == null || getContext() == null) return;
        
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard == null) return;
        
        // Replace the clipboard with empty text
        clipboard.setPrimaryClip(ClipData.newPlainText("simple text", ""));
    }

    /**
     * Updates the search settings bar.
     * @return whether a match criterion is set
     */
    private boolean updateSearchSettings() {
        // Without any filters the whole settings bar is hidden and false is returned.
        if(SearchPreferences.HistoryStore.getFilters(getContext()).size() == 0) {
            settingsLayoutProMaterial.setVisibility(View.GONE);

            return false;
        }
        boolean visible = false;
        boolean returnValue = false;
        // The lookup uses a fresh MatchCriterion as a key, so it relies on filter equality to find
        // the stored criterion whatever its mode.
        int index = SearchPreferences.HistoryStore.getFilters(getContext()).indexOf(new SearchPreferences.MatchCriterion());
        if(index < 0) matchCriteriaLayout.setVisibility(View.GONE);
        else {
            SearchPreferences.MatchCriterion criterion = (SearchPreferences.MatchCriterion) SearchPreferences.HistoryStore.getFilters(getContext()).get(index);
            returnValue = true;
            // The END_WITH mode shows the "ends with" label; every other mode shows the "starts
            // with" label.
            if (criterion.mode == SearchPreferences.HistoryStore.MatchMode.END_WITH) {
                matchCriteriaText.setText(StringResources.match_criteria_list_end_with);
            } else {
                matchCriteriaText.setText(StringResources.match_criteria_list_start_with);
            }
            // The criterion row shows only when the mode differs from its default, but the method
            // returns true whenever a criterion exists.
            visible = criterion.mode != criterion.defaultMode;
            matchCriteriaLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        index = SearchPreferences.HistoryStore.getFilters(getContext()).indexOf(new SearchPreferences.KeyboardSetting());
        if(index < 0) keyboardLayout.setVisibility(View.GONE);
        else {
            SearchPreferences.KeyboardSetting setting = (SearchPreferences.KeyboardSetting) SearchPreferences.HistoryStore.getFilters(getContext()).get(index);
            // The bar is visible if either the criterion row or the enabled keyboard row is
            // visible.
            visible = visible || setting.enabled;
            if(setting.enabled) addKeyboardButtons();
            keyboardLayout.setVisibility(setting.enabled ? View.VISIBLE : View.GONE);
        }
        settingsLayoutProMaterial.setVisibility(visible ? View.VISIBLE : View.GONE);
        
        return returnValue;
    }

    /**
     * Removes the match criterion from HistoryStore.filters, refreshes the bar and reruns the
     * current query.
     */
    private void removeSearchCriterion() {
        List<SearchPreferences.Filter> filters = SearchPreferences.HistoryStore.filters;
        if (filters != null && filters.size() != 0) {
            int index;
            if ((index = SearchPreferences.HistoryStore.filters.indexOf(new SearchPreferences.MatchCriterion())) > -1) {
                SearchPreferences.HistoryStore.filters.remove(index);
                updateSearchSettings();
                performSearch(searchBox.getText().toString(), null);
            }
        }
    }

    /**
     * Called on the UI thread after performSearch has applied its results; a cancelled search does
     * not call it.
     */
    interface SearchFinishCallback {
        void onFinish();
    }

    /**
     * With one language, the configured recognition language is used. With two, direction 0 uses
     * the first language and 1 the second, showing a snackbar when that language is unsupported.
     * Any other direction shows a menu below the right button to choose between them.
     */
    private void startSpeechSearch() {
        if (!AppSettings.isTwoLanguageSupported(getContext())) {
            launchSpeechRecognizer(AppSettings.getSrLanguage(getActivity()));
        } else {
            if (AppSettings.getLanguageDirection(getActivity()) == 0) {
                if (AppSettings.isSrSupportLang1(getActivity())) {
                    launchSpeechRecognizer(AppSettings.getSrLanguageFirst(getActivity()));
                } else {
                    Helper.showSnackbar(getView(), getResources().getString(
                            StringResources.activity_speech_not_supported_for_language,
                            getResources().getString(StringResources.first_lang_desc)), null);
                }
            } else if (AppSettings.getLanguageDirection(getContext()) == 1) {
                if (AppSettings.isSrSupportLang2(getActivity())) {
                    launchSpeechRecognizer(AppSettings.getSrLanguageSecond(getActivity()));
                } else {
                    Helper.showSnackbar(getView(), getResources().getString(
                            StringResources.activity_speech_not_supported_for_language,
                            getResources().getString(StringResources.second_lang_desc)), null);
                }
            } else {
                final PopupMenu speechMenu = new PopupMenu(getContext(),
                        searchRightButtonProMaterial);
                speechMenu.getMenuInflater().inflate(MenuResources.speech_recognize_menu, speechMenu.getMenu());
                Helper.enableMenuIcons(speechMenu);
                speechMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == Id.sr_lang_1) {
                            if (AppSettings.isSrSupportLang1(getActivity())) {
                                launchSpeechRecognizer(AppSettings.getSrLanguageFirst(getActivity()));
                            } else {
                                Helper.showSnackbar(getView(), getResources().getString(
                                        StringResources.activity_speech_not_supported_for_language,
                                        getResources().getString(StringResources.first_lang_desc)), null);
                            }
                        } else if (item.getItemId() == Id.sr_lang_2) {
                            if (AppSettings.isSrSupportLang2(getActivity())) {
                                launchSpeechRecognizer(AppSettings.getSrLanguageSecond(getActivity()));
                            } else {
                                Helper.showSnackbar(getView(), getResources().getString(
                                        StringResources.activity_speech_not_supported_for_language,
                                        getResources().getString(StringResources.second_lang_desc)), null);
                            }
                        }

                        speechMenu.dismiss();
                        return false;
                    }
                });
                speechMenu.show();
            }
        }
    }

    /**
     * Starts free-form recognition with request code 100. ActivityNotFoundException, thrown when
     * no app handles the intent, shows a snackbar. The analytics event is logged either way.
     */
    public void launchSpeechRecognizer(String language) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(StringResources.activity_speech_prompt));
        try {
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            Helper.showSnackbar(getView(), StringResources.activity_speech_not_supported, null);
        }

        Analytics.logEvent(Analytics.AnalyticsScreen.page_search, Analytics.AnalyticsEvent.SPEECH_RECOGNIZE_DLG, getContext());
    }

    @Override
    public void onItemLongClicked(DictionaryListAdapter.SelectionInfo info) {
        RecordItem item = info.item;
        // Only TYPE_NONE rows can be selected. The first selection starts the action mode,
        // removing the last one finishes it, and the title shows the count.
        if(item != null && item.type == RecordItem.TYPE_NONE) {
            dictionaryListAdapter.toggleSelection(info);
            boolean hasCheckedItems = dictionaryListAdapter.getSelectedCount() > 0;
            if (hasCheckedItems && actionMode == null) {
                // there are some selected items, start the actionMode
                actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(new SelectionActionCallback());
                dictionaryListAdapter.notifyDataSetChanged();
            } else if (!hasCheckedItems && actionMode != null) {
                // there no selected items, finish the actionMode
                actionMode.finish();
            }
            
            if (actionMode != null) {
                // set action mode title on item selection
                actionMode.setTitle(String.valueOf(dictionaryListAdapter.getSelectedCount()));
            }
        }
    }
    /**
     * Called after a delete removed a key from the selection; when none are left, the mode is
     * finished.
     */
    private void updateActionModeTitle(){
        boolean hasCheckedItems = dictionaryListAdapter.getSelectedCount() > 0;
        if (hasCheckedItems && actionMode != null) {
            // there are some selected items
            actionMode.setTitle(String.valueOf(dictionaryListAdapter.getSelectedCount()));
        } else if (!hasCheckedItems && actionMode != null) {
            // there no selected items, finish the actionMode
            actionMode.finish();
        }
    }

    /**
     * Collects the selected keys into an id array in ascending key order, as SparseBooleanArray
     * keeps them, and opens the TTS player with it.
     */
    private void showTtsDialog() {
        if(dictionaryListAdapter.getSelectedPositions() == null || dictionaryListAdapter.getSelectedPositions().size() == 0) return;
        int size = dictionaryListAdapter.getSelectedPositions().size();
        int[] ids = new int[size];
        for(int i = 0; i < size; i ++) {
            ids[i] = dictionaryListAdapter.getSelectedPositions().keyAt(i);
        }
        if(size > 0) {
            DialogFragment dialogFragment = TtsPlayerDialog.newInstance(ids);
            if(getActivity() != null && !getActivity().isFinishing()) {
                try {
                    dialogFragment.show(getFragmentManager(), "tts_dialog");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            Analytics.logEvent(Analytics.AnalyticsScreen.page_search, Analytics.AnalyticsEvent.TTS_PLAYER, getContext());
        }
    }

    /**
     * Collects the selected ids in ascending key order and opens the export dialog.
     */
    private void exportWords() {
        if(dictionaryListAdapter.getSelectedPositions() == null || dictionaryListAdapter.getSelectedPositions().size() == 0) return;
        int size = dictionaryListAdapter.getSelectedPositions().size();
        int[] ids = new int[size];
        for(int i = 0; i < size; i ++) {
            ids[i] = dictionaryListAdapter.getSelectedPositions().keyAt(i);
        }
        DialogFragment dialogFragment = ExportDialog.newInstance(ids);
        if(getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialogFragment.show(getFragmentManager(), "export_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        Analytics.logEvent(Analytics.AnalyticsScreen.page_search, Analytics.AnalyticsEvent.EXPORT_DLG, getContext());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns false, so the view's normal handling (clicks, scrolling) still runs after the
        // keyboard is shown or hidden.
        if(view.getId() == searchBox.getId() && event.getAction() == MotionEvent.ACTION_UP) {
            showSearchKeyboard();
        } else if(view.getId() == recyclerView.getId() && event.getAction() == MotionEvent.ACTION_UP) {
            dismissKeyboardOnTouch();
        }
        return false;
    }

    private void showSearchKeyboard() {
        searchBox.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchBox, 0);
        
        if(callback.isSearchFieldOpen()) callback.setSearchOpen(null, true);
    }

    private void dismissKeyboardOnTouch() {
        callback.hideSearchKeyboard();
    }

    /**
     * Matches the icon set in afterTextChanged: microphone for an empty box when speech is
     * supported, otherwise clear and reopen the keyboard. Clearing also runs an empty-query
     * search.
     */
    private void onSearchRightButton() {
        if(!callback.isSearchBarVisible()) callback.setSearchOpen(null, true);
        if(searchBox.getText().toString().isEmpty() && AppSettings.isSrSupported(getActivity())) {
            startSpeechSearch();
        } else {
            searchBox.setText("");
            searchBox.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void openSearchBox() {
        if(!callback.isSearchFieldOpen()) callback.setSearchOpen(null, true);
    }

    /**
     * Searches the clipboard text; with several words the user picks one.
     */
    private void pasteFromClipboard() {
        onDataRefresh();
        if(!callback.isSearchBarVisible()) callback.setSearchOpen(null, false);
        if(pasteButton == null || getContext() == null) return;
        
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard == null) return;


        // Paste requires a primary clip of plain-text or HTML type whose first item has text.
        boolean canPaste = true;
        if(!clipboard.hasPrimaryClip()) {
            canPaste = false;
        } else {
            if ((clipboard.getPrimaryClipDescription().hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN)) || 
               (clipboard.getPrimaryClipDescription().hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_HTML))) {
                canPaste = canPaste &&
                       (clipboard.getPrimaryClip() != null && 
                       ((clipboard.getPrimaryClip().getItemAt(0) != null) &&
                       (clipboard.getPrimaryClip().getItemAt(0).getText() != null)));
            } else {
                canPaste = false;
            }

        }
        if (canPaste) {
            final String clipPaste = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            final List<String> words = new ArrayList<>();
            // Newlines, tabs and carriage returns become spaces, the text is normalized, and it is
            // split on single spaces. Blank pieces and repeats are skipped. For example, "cat
            // dog\ncat" gives ["cat", "dog"], which opens the chooser.
            for(String s: Helper.normalizeText(clipPaste.replace("\n", " ").
                    replace("\t", " ").replace("\r", " "), getContext()).trim().split(" ")) {
                if(!s.trim().isEmpty() && !words.contains(s)) words.add(s.trim());
            }
            // No words does nothing; a single word goes straight into the box and triggers a
            // search.
            if(words.size() == 0) {
                return;
            } else if(words.size() == 1) {
                searchBox.setText(words.get(0));
                searchBox.setSelection(words.get(0).length());
            } else {
                final String[] options = new String[words.size()];
                for(int i = 0; i < words.size(); i ++) {
                    options[i] = words.get(i);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(StringResources.search_in_clipboard);
                builder.setItems(options, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        searchBox.setText(options[pos]);
                        searchBox.setSelection(options[pos].length());
                    }
                });
                // The dialog's positive button empties the clipboard instead of picking a word.
                builder.setPositiveButton(StringResources.clear_clipboard, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        clearClipboard();
                    }
                });
                builder.create().show();
            }
        }
    }

    public static void noop(){}

    /**
     * Passes the selected ids in descending key order; for example, keys 3, 7 and 9 give [9, 7,
     * 3]. With more than one id the multi-item mode is used. On save, the selection is cleared and
     * the action mode closed.
     */
    private void addWordsToBookmarks(){
        if(dictionaryListAdapter.getSelectedPositions() == null || dictionaryListAdapter.getSelectedPositions().size() == 0) return;

        int size = dictionaryListAdapter.getSelectedPositions().size();
        int[] ids = new int[size];
        for(int i = 0; i < size; i ++) {
            ids[i] = dictionaryListAdapter.getSelectedPositions().keyAt(size - 1 - i);
        }
        BookmarkDialog dialog = BookmarkDialog.newInstance(ids,
                size > 1 ? BookmarkDialog.BookmarkMode.ADD_ITEMS : BookmarkDialog.BookmarkMode.ADD_ITEM);
        dialog.setOnSavedListener(new BookmarkDialog.OnSavedListener() {
            @Override
            public void onSaved() {
                DictionaryListAdapter adapter = dictionaryListAdapter;
                if(adapter != null) adapter.clearSelection();
                if(actionMode != null) {
                    actionMode.finish();
                    actionMode = null;
                }
                Helper.showSnackbar(getView(), StringResources.messages_successfully_added, null);
            }
        });
        if(getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "bookmark_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Runs in the background on a clone of the selection, so changes to the adapter's selection do
     * not affect the loop. Each id uses the in-memory row when present, otherwise it loads the row
     * from the database.
     */
    private void addWordsToFavorites(){
        new BackgroundTask() {
            @Override
            protected String doInBackground(String... params) {
                if(dictionaryListAdapter.getSelectedPositions() != null && dictionaryListAdapter.getSelectedPositions().size() > 0) {
                    SparseBooleanArray selected = dictionaryListAdapter.getSelectedPositions().clone();
                    int size = selected.size();
                    for(int i = 0; i < size; i ++) {
                        int key = selected.keyAt(size - 1 - i);
                        int index = items.indexOf(new RecordItem(key));
                        RecordItem item;
                        if(index > -1) {
                            item = items.get(index);
                        } else {
                            item = databaseHelper.loadItem(key, false, false);
                        }
                        // toggleFavorite with true is called for each selected id. Only a
                        // FAVORITE_ADDED result marks the row and notifies the host on the UI
                        // thread.
                        if(item != null && databaseHelper.toggleFavorite(item.id, true) == DatabaseHelper.FAVORITE_ADDED) {
                            item.count = 1;
                            final RecordItem addedItem = item;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((HistoryHost) getActivity()).addFavorite(getPageId(), addedItem);
                                }
                            });
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Closes the mode and shows the success snackbar no matter how many items were
                // actually added.
                if(actionMode != null) actionMode.finish();
                dictionaryListAdapter.notifyDataSetChanged();
                Helper.showSnackbar(getView(), StringResources.messages_successfully_added, null);
            }
        }.execute("");
    }

    @Override
    public void onBookmarkClicked(RecordItem item) {
        // Opens the bookmark dialog for this single row in single-item mode.
        if(!callback.isSearchBarVisible()) callback.setSearchOpen(null, false);
        Analytics.logEvent(Analytics.AnalyticsScreen.page_search, Analytics.AnalyticsEvent.BOOKMARK_MANAGER, getContext());
        DialogFragment dialogFragment = BookmarkDialog.newInstance(new int[] {item.id}, BookmarkDialog.BookmarkMode.ADD_ITEM);
        if(getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialogFragment.show(getFragmentManager(), "sdsds");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public int getPageId() {
        // Page events carrying this id come from this fragment, and the handlers above skip them.
        return 1;
    }

    private void handleSharedText() {

        try {
            Intent intent = getActivity().getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            // Only an ACTION_SEND intent of type text/plain with EXTRA_TEXT fills the box, which
            // then searches if the gate allows.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (sharedText != null) {
                        searchBox.setText(sharedText);
                        Analytics.logEvent(Analytics.AnalyticsScreen.page_search, Analytics.AnalyticsEvent.EXTERNAL_SEARCH, getContext());
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    
    }

    /**
     * Reloads the list from the first page, e.g. after recent searches were enabled.
     */
    private void restartSearch() {
        // Empties both lists, returns to the top, and loads the first page on a worker thread;
        // addItemsRunnable appends it.
        if(items != null) items.clear();
        if(loadedItems != null) loadedItems.clear();
        recyclerView.scrollToPosition(0);
        pageOffset = 0;
        new Thread(null, searchRunnable).start();
    }
    
    View matchCriteriaResetButton;
    TextView matchCriteriaText;
    
    /**
     * The word is prefilled only when the not-found view shows and the box has text. The language
     * is preset only with two languages and direction 0 or 1, and stays -1 otherwise.
     */
    private void addNewWord() {
        Analytics.logEvent(Analytics.AnalyticsScreen.page_search, Analytics.AnalyticsEvent.ADD_NEW_WORD, getContext());
        searchBox.clearFocus();
        String word = null;
        int lang = -1;
        if(notFoundView.getVisibility() == View.VISIBLE && !searchBox.getText().toString().isEmpty()) {
            word = searchBox.getText().toString();
            if (AppSettings.isTwoLanguageSupported(getContext())) {
                int direction = AppSettings.getLanguageDirection(getContext());
                if (direction == 0 || direction == 1) {
                    lang = direction;
                }
            }
        }
        showAddWordDialog(word, lang);
    }

    /**
     * Opens the add dialog with id 0. A new item is opened right away. If the word already exists,
     * an alert either offers to edit that item (closing the current "edit_dialog" first) or only
     * acknowledges it, depending on the edit setting.
     */
    private void showAddWordDialog(String word, int lang) {
        EditDialog dialog = EditDialog.newInstance(0 ,
            word, lang, EditDialog.ActionType.ADD);
        dialog.setSaveListener(new EditDialog.ItemSaveListener() {
			@Override
			public void onItemAdded(RecordItem item) {
			        if(callback != null) callback.openItem(item.id, getPageId());
			}

			@Override
			public void onItemUpdated(final RecordItem item) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(StringResources.edit_dialog_alert_dialog_word_exists_message);
				if(AppSettings.isEditWordSupported(getContext())) {
					    builder.setPositiveButton(StringResources.edit_dialog_alert_dialog_ok, new DialogInterface.OnClickListener() {
					    	@Override
					    	public void onClick(DialogInterface dialog, int which) {
					    		Fragment prev = getFragmentManager().findFragmentByTag("edit_dialog");
					    		if (prev != null) {
					    		    DialogFragment df = (DialogFragment) prev;
                                    df.dismiss();
                                }

                                EditDialog editDialog = EditDialog.newInstance(item.id, null, -1, EditDialog.ActionType.UPDATE);
                                editDialog.setChangeListener(SearchFragment.this);
                                if(getActivity() != null && !getActivity().isFinishing()) {
                                    try {
                                        editDialog.show(getFragmentManager(), "edit_dialog");
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
					    	}
					    });
					    builder.setNegativeButton(android.R.string.no, null);
				} else {
					    builder.setPositiveButton(android.R.string.ok, null);
				}

                if(getActivity() != null && !getActivity().isFinishing()) {
                    try {
                        builder.create().show();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
			}
        });
        if(getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "edit_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * The fragment keeps the gate object in changeGate; onCreateView creates a new one for each
     * view and afterTextChanged reads and re-enables it.
     */
    public class TextChangeGate {
        // If true, a text change starts a new search.
        // If false, the next text change only turns it back to true without searching.
        public boolean enabled = true;
    }
    TextChangeGate changeGate;

    /**
     * The query of the latest performSearch; the background step, onCountChanged and
     * onRecentSearchAdded read it.
     */
    String searchText = "";
    /**
     * Paging latch: cleared when a page load starts, set again by a non-empty page or a new
     * search.
     */
    boolean canLoadMore;
    /**
     * Rows shown by the adapter; null until the initial background load completes.
     */
    List<RecordItem> items;
    /**
     * The last page built by searchRunnable, written on a worker thread and merged on the UI
     * thread.
     */
    List<RecordItem> loadedItems;
    /**
     * Offset of the next page; it grows by DatabaseHelper.PAGE_SIZE per scroll load and goes back
     * to 0 on each new search.
     */
    int pageOffset;
    /**
     * Creating the mode hides delete and any action whose feature or page is unavailable, and puts
     * the host into selection mode. Destroying it clears the selection and actionMode. Clicks
     * return true and leave closing to each action.
     */
    private class SelectionActionCallback implements ActionMode.Callback {

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            callback.setSelectionMode(false);
            callback.refreshToolbar();
            dictionaryListAdapter.clearSelection();
            if (actionMode != null) {
                actionMode = null;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(MenuResources.action_mode_selected_menu_v2, menu);
            menu.findItem(Id.action_mode_delete).setVisible(false);
            if(!AppSettings.isTtsSupported(getActivity())) menu.findItem(Id.action_mode_tts).setVisible(false);
            if(!AppSettings.isPageAvailable(getContext(), 3)) menu.findItem(Id.action_mode_favorite).setVisible(false);
            if(!AppSettings.isPageAvailable(getContext(), 5)) menu.findItem(Id.action_mode_bookmark).setVisible(false);
            if(!AppSettings.isExportSupported(getActivity())) menu.findItem(Id.action_mode_export).setVisible(false);
            callback.setSelectionMode(true);
            callback.refreshToolbar();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == Id.action_mode_bookmark) {
                addWordsToBookmarks();
            } else if (id == Id.action_mode_favorite) {
                addWordsToFavorites();
            } else if (id == Id.action_mode_tts) {
                showTtsDialog();
            } else if (id == Id.action_mode_export) {
                exportWords();
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }

}
