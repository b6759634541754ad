/*
 * Shows a full-screen dialog where the user picks which sources the word generator draws from
 * (all, favorites, notes, bookmarks, history range, categories), and stores the choice as
 * manual-mode filters in the shared SearchPreferences state. onCreate loads the bookmark list, and
 * the category list when category mode is on, and seeds both id selections with -1 ("all").
 * onCreateDialog then takes the selections from the saved bundle or, on first creation, rebuilds
 * the checkboxes from the current SearchPreferences through restoreSelection. Popup menus edit the
 * chosen ids and history range, and the update*Text methods copy them into the summary labels.
 * Saving checks that at least one visible source is ticked, then clears and refills the shared
 * filters before dismissing; cancelling dismisses without touching them.
 */
package com.bravolor.mainmodel.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import app.resources.Id;
import app.resources.Layout;
import app.resources.MenuResources;
import app.resources.StringResources;

import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.fb.Analytics.AnalyticsEvent;
import com.bravolor.mainmodel.fb.Analytics.AnalyticsScreen;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.CategoryItem;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.SearchPreferences;
import com.bravolor.mainmodel.helper.SearchPreferences.Filter;
import com.bravolor.mainmodel.helper.SearchPreferences.FilterType;
import com.bravolor.mainmodel.helper.SearchPreferences.HistoryFilter;
import com.bravolor.mainmodel.helper.SearchPreferences.ListFilter;
import com.bravolor.mainmodel.helper.SearchPreferences.Mode;
import com.bravolor.mainmodel.helper.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is the click listener for every row and both buttons and the checked-change
 * listener for the child checkboxes, so onClick and onCheckedChanged tell callers apart by view id
 * or not at all.
 */
public class WordGeneratorDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

	/**
	 * Bundle keys written by newInstance and read back by onCreate; both sides must use the same
	 * key strings.
	 */
	public static String KEY_ITEM_ID = "item_key_id";
	public static String KEY_ACTION_TYPE = "action_type";
	View allLayout , favoriteLayout, historyLayout, bookmarkLayout, noteLayout, categoryLayout;
	CheckBox allCheckBox;
	CheckBox favoriteCheckBox, bookmarkCheckBox, historyCheckBox, noteCheckBox, categoryCheckBox;
	TextView historySelectedDetails, bookmarkSelectedDetails, categorySelectedDetails, categoryText;
	/**
	 * Built lazily on the first tap of their row and then reused, so their item lists reflect the
	 * bookmarks and categories loaded in onCreate.
	 */
	PopupMenu historyMenu, bookmarkMenu, categoryMenu;
	/**
	 * Set by casting the hosting activity, so any activity that shows this dialog must implement
	 * HistoryHost or onCreateDialog throws ClassCastException.
	 */
	HistoryHost host;
 
	// -1 stands for "all"
	List<Integer> selectedBookmarkIds;
	/**
	 * Uses the same -1 convention; the menu handlers put -1 back whenever the last id is removed,
	 * but restoreSelection can copy in an empty list, which the label shows as "none".
	 */
	List<Integer> selectedCategoryIds ;
	List<Bookmark> bookmarks;
	/**
	 * Loaded only in category mode and null otherwise, so the category menu and label code must
	 * run only when that mode is on.
	 */
	List<RecordItem> categories;
	DatabaseHelper dataManager;

	/**
	 * Defaults to ALL and is carried across recreation as its enum name under "selected_history".
	 */
	private SearchPreferences.HistoryRange selectedHistory = SearchPreferences.HistoryRange.ALL;
	/**
	 * While true, any change to a child checkbox unchecks "all"; onClick sets it false while it
	 * copies the "all" state onto the children, so that bulk update does not clear "all" again.
	 */
	boolean propagateAll = true;

	/**
	 * The action type is stored by its constant name so that ActionType.valueOf in onCreate can
	 * turn it back into the enum.
	 */
	public static WordGeneratorDialog newInstance(int id, ActionType actionType)
	{
		WordGeneratorDialog f = new WordGeneratorDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_ITEM_ID, id);
		args.putString(KEY_ACTION_TYPE, actionType.toString());
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Data is loaded before super.onCreate; the menus and labels later work from this one
		// snapshot of bookmarks.
		dataManager = DatabaseHelper.getInstance(getActivity(), null);
		bookmarks = dataManager.getBookmarks();
		if (AppSettings.isCategoryModeEnabled(getContext()))
		{
			categories = dataManager.getCategories(CategoryItem.getDefaultId());
		}
		
		// Seeding with -1 makes a fresh dialog start with every bookmark and category selected;
		// restoreSelection or the saved bundle may replace the seed later.
		selectedBookmarkIds = new ArrayList<>();
		selectedBookmarkIds.add(-1);

		selectedCategoryIds = new ArrayList<>();
		selectedCategoryIds.add(-1);

		if (getArguments() != null)
		{
			ActionType actionType = ActionType.valueOf(getArguments().getString(KEY_ACTION_TYPE));
			int recordId = getArguments().getInt(KEY_ITEM_ID);
		}
		
		// Runs whenever the fragment is created, so a recreation after a configuration change logs
		// another open event.
		Analytics.logEvent(AnalyticsScreen.WORD_GENERATOR, AnalyticsEvent.OPEN, getContext());

		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Runs after onCreate has seeded the lists, so clear() drops the -1 seed before the saved
		// ids are copied in; the keys must match those written by onSaveInstanceState.
		if (savedInstanceState != null)
		{
			selectedHistory = SearchPreferences.HistoryRange
				.valueOf(savedInstanceState.getString("selected_history"));

			int[] selectedBookmarks = savedInstanceState.getIntArray("selected_bookmarks");
			if (selectedBookmarks != null)
			{
				selectedBookmarkIds.clear();
				for (int item : selectedBookmarks)
				{
					selectedBookmarkIds.add(item);
				}
			}

			int[] selectedCategories = savedInstanceState.getIntArray("selected_categories");
			if (selectedCategories != null)
			{
				selectedCategoryIds.clear();
				for (int item : selectedCategories)
				{
					selectedCategoryIds.add(item);
				}
			}
		}
		
		// Inflated without a parent because the view becomes the dialog's content view further
		// down.
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View rootView = layoutInflater.inflate(Layout.word_generator_manager, null);

		host = (HistoryHost) getActivity();

		allLayout = rootView.findViewById(Id.all_layout);
		favoriteLayout = rootView.findViewById(Id.favorite_layout);
		bookmarkLayout = rootView.findViewById(Id.bookmark_layout);
		historyLayout = rootView.findViewById(Id.history_layout);
		noteLayout = rootView.findViewById(Id.note_layout);
		categoryLayout = rootView.findViewById(Id.category_layout);

		allLayout.setOnClickListener(this);
		favoriteLayout.setOnClickListener(this);
		bookmarkLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		noteLayout.setOnClickListener(this);
		categoryLayout.setOnClickListener(this);

		allCheckBox = (CheckBox) rootView.findViewById(Id.all_checkbox);
		favoriteCheckBox = (CheckBox) rootView.findViewById(Id.favorite_checkbox);
		historyCheckBox = (CheckBox) rootView.findViewById(Id.history_checkbox);
		bookmarkCheckBox = (CheckBox) rootView.findViewById(Id.bookmark_checkbox);
		noteCheckBox = (CheckBox) rootView.findViewById(Id.note_checkbox);
		categoryCheckBox = (CheckBox) rootView.findViewById(Id.category_checkbox);
		
		historySelectedDetails = (TextView) rootView.findViewById(Id.history_selected_details);
		bookmarkSelectedDetails = (TextView) rootView.findViewById(Id.bookmark_selected_details);
		categorySelectedDetails = (TextView) rootView.findViewById(Id.category_selected_details);
		categoryText = (TextView)rootView.findViewById(Id.category_text);

		// button3 leads to cancel and button2 to saveSelection, as dispatched in onClick.
		rootView.findViewById(Id.button3).setOnClickListener(this);
		rootView.findViewById(Id.button2).setOnClickListener(this);
		
		rootView.findViewById(Id.category_layout).setVisibility(AppSettings.isCategoryModeEnabled(getContext()) ? View.VISIBLE : View.GONE);

		// page ids: 3 favorite, 5 bookmark, 2 history, 8 note
		favoriteLayout.setVisibility(AppSettings.isPageVisible(getContext(), 3) ? View.VISIBLE : View.GONE);

		bookmarkLayout.setVisibility(AppSettings.isPageVisible(getContext(), 5) ? View.VISIBLE : View.GONE);

		historyLayout.setVisibility(AppSettings.isPageVisible(getContext(), 2) ? View.VISIBLE : View.GONE);

		noteLayout.setVisibility(AppSettings.isPageVisible(getContext(), 8) ? View.VISIBLE : View.GONE);

		// Only the five child checkboxes get this listener, not allCheckBox, so ticking "all"
		// never reaches onCheckedChanged and unchecks itself.
		bookmarkCheckBox.setOnCheckedChangeListener(this);
		historyCheckBox.setOnCheckedChangeListener(this);
		categoryCheckBox.setOnCheckedChangeListener(this);
		favoriteCheckBox.setOnCheckedChangeListener(this);
		noteCheckBox.setOnCheckedChangeListener(this);

		// Only on first creation; on recreation the ids and range come from the bundle, and
		// calling restoreSelection would overwrite them from the shared preferences.
		if (savedInstanceState == null)
		{
			restoreSelection();
		}

		// The category label is refreshed only in category mode because updateCategoryText walks
		// the categories list, which is null otherwise.
		updateHistoryText();
		updateBookmarkText();
		if (AppSettings.isCategoryModeEnabled(getContext()))
		{
			updateCategoryText();
		}
		
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(true);
        // The layout size is set after setContentView so the dialog fills the screen instead of
        // wrapping its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
		return dialog;
	}

	/**
	 * Any child toggle clears "all" unless onClick is doing its bulk copy; for example, with "all"
	 * ticked, tapping the favorite row ticks or unticks favorites and unticks "all".
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(propagateAll){
			allCheckBox.setChecked(false);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Bundle holds primitive int arrays, so both id lists are unboxed element by element; a -1
		// entry is kept as is and restored unchanged.
		int[] selectedBookmarks = new int[selectedBookmarkIds.size()];
		for (int i = 0; i < selectedBookmarkIds.size(); i++)
		{
			selectedBookmarks[i] = selectedBookmarkIds.get(i);
		}

		int[] selectedCategories = new int[selectedCategoryIds.size()];
		for (int i = 0; i < selectedCategoryIds.size(); i++)
		{
			selectedCategories[i] = selectedCategoryIds.get(i);
		}
		outState.putIntArray("selected_bookmarks", selectedBookmarks);
		outState.putIntArray("selected_categories", selectedCategories);
		outState.putString("selected_history", selectedHistory.toString());
	}
	
	@Override
	public void onClick(View view)
	{
		if(view.getId() == Id.button2)
		{
			saveSelection();
		}
		else if(view.getId() == Id.button3){
			cancel();
		}
		else if(view.getId() == Id.all_layout){
			// "all" is flipped first and its new state copied to every child with propagateAll
			// off; for example, from unchecked, one tap sets "all" and all five children to
			// checked, and the flag is turned back on afterwards.
			allCheckBox.setChecked(!allCheckBox.isChecked());
			propagateAll = false;
			favoriteCheckBox.setChecked(allCheckBox.isChecked());
			bookmarkCheckBox.setChecked(allCheckBox.isChecked());
			historyCheckBox.setChecked(allCheckBox.isChecked());
			noteCheckBox.setChecked(allCheckBox.isChecked());
			categoryCheckBox.setChecked(allCheckBox.isChecked());
			propagateAll = true;
		}else if(view.getId() == Id.favorite_layout){
			favoriteCheckBox.setChecked(!favoriteCheckBox.isChecked());
		}else if(view.getId() == Id.note_layout){
			noteCheckBox.setChecked(!noteCheckBox.isChecked());
		}
		else if(view.getId() == Id.history_layout){
			// History, bookmark and category rows open a popup to choose a range or ids instead of
			// toggling their checkbox.
			showHistoryMenu();
		}
		else if(view.getId() == Id.bookmark_layout){
			showBookmarkMenu();
		}else if(view.getId() == Id.category_layout){
			showCategoryMenu();
		}
	}

	private void saveSelection()
	{
		// A child counts only when its row is visible (its page is visible, or category mode is on
		// for categories); for example, if the favorites page is hidden and only favoriteCheckBox
		// is ticked, the result is false and the toast is shown.
		boolean itemSelected = allCheckBox.isChecked()
			|| (AppSettings.isPageVisible(getContext(), 3) && favoriteCheckBox.isChecked())
			|| (AppSettings.isPageVisible(getContext(), 5) && bookmarkCheckBox.isChecked())
			|| (AppSettings.isPageVisible(getContext(), 2) && historyCheckBox.isChecked())
			|| (AppSettings.isPageVisible(getContext(), 8) && noteCheckBox.isChecked())
			|| (AppSettings.isCategoryModeEnabled(getContext()) && categoryCheckBox.isChecked());

		if(itemSelected == false){
			Toast.makeText(getContext(), app.resources.StringResources.at_least_should_have_one_the_selected, Toast.LENGTH_SHORT).show();
		}else{
			// The shared filter list is emptied and the mode set to MANUAL before refilling, so
			// the next dialog's restoreSelection reads back exactly this choice.
			SearchPreferences.clearFilters();
			SearchPreferences.setMode(Mode.MANUAL);

			// When "all" is ticked only the ALL filter is added and the child checkboxes are
			// ignored.
			if(allCheckBox.isChecked()){
				SearchPreferences.addFilter(new Filter(FilterType.ALL));
			}else{
				if (AppSettings.isPageVisible(getContext(), 3) && favoriteCheckBox.isChecked())
				{
					SearchPreferences.addFilter(new Filter(FilterType.FAVORITE));
				}

				if (AppSettings.isPageVisible(getContext(), 8) && noteCheckBox.isChecked())
				{
					SearchPreferences.addFilter(new Filter(FilterType.NOTE));
				}

				if (AppSettings.isPageVisible(getContext(), 5) && bookmarkCheckBox.isChecked())
				{
					ListFilter bookmarkListFilter = new ListFilter(FilterType.BOOKMARK);
					// The filter holds this same list object rather than a copy.
					bookmarkListFilter.ids = selectedBookmarkIds;
					SearchPreferences.addFilter(bookmarkListFilter);
				}

				if (AppSettings.isPageVisible(getContext(), 2) && historyCheckBox.isChecked())
				{
					HistoryFilter historyFilter = new HistoryFilter();
					historyFilter.range = selectedHistory;
					SearchPreferences.addFilter(historyFilter);
				}

				if (AppSettings.isCategoryModeEnabled(getContext()) && categoryCheckBox.isChecked())
				{
					ListFilter categoryListFilter = new ListFilter(FilterType.CATEGORY);
					categoryListFilter.ids = selectedCategoryIds;
					SearchPreferences.addFilter(categoryListFilter);
				}
			}

			Analytics.logEvent(AnalyticsScreen.WORD_GENERATOR, AnalyticsEvent.SAVE, getContext());

			// Dismisses only while the activity is still alive, and any exception thrown by
			// dismiss is swallowed, leaving the dialog open.
			if (getActivity() != null && !getActivity().isFinishing())
			{
				try
				{
					dismiss();
				}
				catch (Exception ex)
				{

				}
			}
		}
	}

	private void showCategoryMenu()
	{
		// Built once: an "all" item with id -1 comes first, then one item per category with its
		// id, in a checkable but non-exclusive group, reusing the bookmark menu resource and group
		// id.
		if (categoryMenu == null)
		{
			categoryMenu = new PopupMenu(getActivity(), categoryLayout);
			categoryMenu.getMenuInflater().inflate(MenuResources.bookmark_select_menu, categoryMenu.getMenu());
			categoryMenu.getMenu().add(Id.bookmark_select_group, -1, 1, StringResources.all);
			for (RecordItem item : categories)
			{
				// The cast requires every RecordItem returned by getCategories to be a
				// CategoryItem.
				CategoryItem category = (CategoryItem) item;
				categoryMenu.getMenu().add(Id.bookmark_select_group, category.id, 1, category.title);
			}
			categoryMenu.getMenu().setGroupCheckable(Id.bookmark_select_group, true, false);
			categoryMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// Checking "all" replaces the list with [-1], checking an id drops -1 and
						// appends that id, and unchecking removes the id and restores [-1] if the
						// list is left empty; for example, [-1], check 4 gives [4], check 7 gives
						// [4, 7], uncheck 4 gives [7], uncheck 7 gives [-1].
						item.setChecked(!item.isChecked());

						if (item.isChecked())
						{
							if (item.getItemId() == -1)
							{
								selectedCategoryIds.clear();
							}
							else
							{
								int index = selectedCategoryIds.indexOf(-1);
								if (index > -1)
								{
									selectedCategoryIds.remove(index);
								}
							}
							selectedCategoryIds.add(item.getItemId());
						}
						else
						{
							int index = selectedCategoryIds.indexOf(item.getItemId());
							if (index > -1)
							{
								selectedCategoryIds.remove(index);
							}

							if (selectedCategoryIds.size() == 0)
							{
								selectedCategoryIds.add(-1);
							}
						}

						updateCategoryText();
						// The popup closes after each tap, so several ids are picked by reopening
						// it; the loop below re-syncs every item's check mark from the list before
						// each show.
						categoryMenu.dismiss();
						return true;
					}
				});
		}

		for (int i = 0; i < categoryMenu.getMenu().size(); i++)
		{
			MenuItem item = categoryMenu.getMenu().getItem(i);
			item.setChecked(selectedCategoryIds.contains(item.getItemId()));
		}

		categoryMenu.show();
	}

	private void showHistoryMenu()
	{
		if (historyMenu == null)
		{
			historyMenu = new PopupMenu(getActivity(), historyLayout);
			historyMenu.getMenuInflater().inflate(MenuResources.history_select_menu, historyMenu.getMenu());
			// Only history_select_2 to history_select_5 change the range (DAY, WEEK, MONTH, ALL);
			// any other item leaves it unchanged, but the label is still refreshed.
			historyMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
				{

					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						item.setChecked(true);

						if (item.getItemId() == Id.history_select_2)
						{
							selectedHistory = SearchPreferences.HistoryRange.DAY;
						}
						else if (item.getItemId() == Id.history_select_3)
						{
							selectedHistory = SearchPreferences.HistoryRange.WEEK;
						}
						else if (item.getItemId() == Id.history_select_4)
						{
							selectedHistory = SearchPreferences.HistoryRange.MONTH;
						}
						else if (item.getItemId() == Id.history_select_5)
						{
							selectedHistory = SearchPreferences.HistoryRange.ALL;
						}

						updateHistoryText();

						historyMenu.dismiss();
						return true;
					}
				});
		}

		// Only the item matching the current range is checked here; HOUR has no item in this
		// mapping, so a range of HOUR restored from a filter checks none.
		for (int i = 0; i < historyMenu.getMenu().size(); i++)
		{
			MenuItem item = historyMenu.getMenu().getItem(i);
			if (selectedHistory == SearchPreferences.HistoryRange.DAY && item.getItemId() == Id.history_select_2)
			{
				item.setChecked(true);
			}
			else if (selectedHistory == SearchPreferences.HistoryRange.WEEK && item.getItemId() == Id.history_select_3)
			{
				item.setChecked(true);
			}
			else if (selectedHistory == SearchPreferences.HistoryRange.MONTH && item.getItemId() == Id.history_select_4)
			{
				item.setChecked(true);
			}
			else if (selectedHistory == SearchPreferences.HistoryRange.ALL && item.getItemId() == Id.history_select_5)
			{
				item.setChecked(true);
			}
		}
		historyMenu.show();
	}

	private void showBookmarkMenu()
	{
		// Built the same way as the category menu, with -1 for "all" followed by each bookmark id
		// and name.
		if (bookmarkMenu == null)
		{
			bookmarkMenu = new PopupMenu(getActivity(), bookmarkLayout);
			bookmarkMenu.getMenuInflater().inflate(MenuResources.bookmark_select_menu, bookmarkMenu.getMenu());
			bookmarkMenu.getMenu().add(Id.bookmark_select_group, -1, 1, StringResources.all);
			for (Bookmark bookmark : bookmarks)
			{
				bookmarkMenu.getMenu().add(Id.bookmark_select_group, bookmark.id, 1, bookmark.name);
			}
			bookmarkMenu.getMenu().setGroupCheckable(Id.bookmark_select_group, true, false);
			bookmarkMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// Same toggle rules as the category menu; for example, [3, 9] and checking
						// "all" gives [-1], while [3] and unchecking 3 gives [-1].
						item.setChecked(!item.isChecked());

						if (item.isChecked())
						{
							if (item.getItemId() == -1)
							{
								selectedBookmarkIds.clear();
							}
							else
							{
								int index = selectedBookmarkIds.indexOf(-1);
								if (index > -1)
								{
									selectedBookmarkIds.remove(index);
								}
							}
							selectedBookmarkIds.add(item.getItemId());
						}
						else
						{
							int index = selectedBookmarkIds.indexOf(item.getItemId());
							if (index > -1)
							{
								selectedBookmarkIds.remove(index);
							}

							if (selectedBookmarkIds.size() == 0)
							{
								selectedBookmarkIds.add(-1);
							}
						}

						updateBookmarkText();
						bookmarkMenu.dismiss();
						return true;
					}
				});
		}

		for (int i = 0; i < bookmarkMenu.getMenu().size(); i++)
		{
			MenuItem item = bookmarkMenu.getMenu().getItem(i);
			item.setChecked(selectedBookmarkIds.contains(item.getItemId()));
		}

		bookmarkMenu.show();
	}

	private void updateBookmarkText()
	{
		// Names follow the order of the bookmarks list, not the order of selection; ids that match
		// no loaded bookmark are skipped, and if none match the label reads "none".
		if (selectedBookmarkIds.size() == 0)
		{
			bookmarkSelectedDetails.setText(StringResources.none);
		}
		else if (selectedBookmarkIds.contains(-1))
		{
			bookmarkSelectedDetails.setText(StringResources.all);
		}
		else
		{
			
			List<String> names = new ArrayList<>();
			for (Bookmark bookmark : bookmarks)
			{
				if (selectedBookmarkIds.contains(bookmark.id))
				{
					names.add(bookmark.name);
				}
			}
			
			if(names.size() == 0){
				bookmarkSelectedDetails.setText(StringResources.none);
			}else{
				bookmarkSelectedDetails.setText(TextUtils.join(", ", names)); 
			}
			
		}
	}
	
	private void updateCategoryText()
	{
		if (selectedCategoryIds.size() == 0)
		{
			categorySelectedDetails.setText(StringResources.none);
		}
		else if (selectedCategoryIds.contains(-1))
		{
			categorySelectedDetails.setText(StringResources.all);
		}
		else
		{
			// Same rules as the bookmark label, using category titles; selected ids with no loaded
			// category are ignored.
			List<String> names = new ArrayList<>();
			for (RecordItem category : categories)
			{
				CategoryItem c = (CategoryItem)category;
				if (selectedCategoryIds.contains(c.id))
				{
					names.add(c.title);
				}
				
			}

			if(names.size() == 0){
				categorySelectedDetails.setText(StringResources.none);
			}else{
				categorySelectedDetails.setText(TextUtils.join(", ", names)); 
			}
		}
	}

	private void updateHistoryText()
	{
		// ALL and any other range value fall through to the last branch and show the "all" text.
		if (selectedHistory == SearchPreferences.HistoryRange.HOUR)
		{
			historySelectedDetails.setText(StringResources.action_history_clear_items_hour);
		}
		else if (selectedHistory == SearchPreferences.HistoryRange.DAY)
		{
			historySelectedDetails.setText(StringResources.action_history_clear_items_day);
		}
		else if (selectedHistory == SearchPreferences.HistoryRange.WEEK)
		{
			historySelectedDetails.setText(StringResources.action_history_clear_items_week);
		}
		else if (selectedHistory == SearchPreferences.HistoryRange.MONTH)
		{
			historySelectedDetails.setText(StringResources.action_history_clear_items_month);
		}
		else
		{
			historySelectedDetails.setText(StringResources.action_history_clear_items_all);
		}
	}

	private void restoreSelection()
	{
		// In AUTO mode only the last description source is shown, using the page ids 3 favorite, 2
		// history, 5 bookmark, 8 note, and 1 for categories; source 1 without category mode, or
		// any other id, ticks "all".
		if (SearchPreferences.mode == SearchPreferences.Mode.AUTO)
		{
			int lastSourceId = AppSettings.getLastDescriptionSource(getContext());
			if (lastSourceId == 3)
			{
				favoriteCheckBox.setChecked(true);
			}
			else if (lastSourceId == 2)
			{
				historyCheckBox.setChecked(true);
			}
			else if (lastSourceId == 5)
			{
				bookmarkCheckBox.setChecked(true);
				// A stored bookmark source above -1 narrows the selection to that single id;
				// otherwise the -1 seed from onCreate is kept.
				if(AppSettings.getLastBookmarkSource(getContext()) > -1){
					selectedBookmarkIds.clear();
					selectedBookmarkIds.add(AppSettings.getLastBookmarkSource(getContext()));
				}
			} 
			else if (lastSourceId == 8)
			{
				noteCheckBox.setChecked(true);
			}
			else if (lastSourceId == 1)
			{
				if(AppSettings.isCategoryModeEnabled(getContext())){
					categoryCheckBox.setChecked(true);
					if(AppSettings.getLastCategorySource(getContext()) > -1){
						selectedCategoryIds.clear();
						selectedCategoryIds.add(AppSettings.getLastCategorySource(getContext()));
					}
				}else{
					allCheckBox.setChecked(true);
				}
				
			}
			else
			{
				allCheckBox.setChecked(true);
			}
		}
		else if (SearchPreferences.mode == SearchPreferences.Mode.MANUAL)
		{
			// Each lookup builds a probe Filter of the wanted type and relies on list equality to
			// find the stored filter; the casts assume BOOKMARK and CATEGORY filters are
			// ListFilter and HISTORY a HistoryFilter, as saveSelection creates them.
			int index = SearchPreferences.filters.indexOf(new Filter(FilterType.ALL));
			Filter allFilter = index > -1 ? SearchPreferences.filters.get(index) : null;
			
			index = SearchPreferences.filters.indexOf(new Filter(FilterType.FAVORITE));
			Filter favoriteFilter = index > -1 ? SearchPreferences.filters.get(index) : null;
			
			index = SearchPreferences.filters.indexOf(new Filter(FilterType.BOOKMARK));
			ListFilter bookmarkListFilter = index > -1 ? (ListFilter) SearchPreferences.filters.get(index) : null;
			
			index = SearchPreferences.filters.indexOf(new Filter(FilterType.HISTORY));
			HistoryFilter historyFilter = index > -1 ? (HistoryFilter) SearchPreferences.filters.get(index) : null;
			
			index = SearchPreferences.filters.indexOf(new Filter(FilterType.NOTE));
			Filter noteFilter = index > -1 ? SearchPreferences.filters.get(index) : null;
			
			index = SearchPreferences.filters.indexOf(new Filter(FilterType.CATEGORY));
			ListFilter categoryListFilter = index > -1 ? (ListFilter) SearchPreferences.filters.get(index) : null;
			
			// An ALL filter ticks "all" and returns at once, leaving the children and selections
			// as seeded.
			if(allFilter != null){
				allCheckBox.setChecked(true);
				return;
			}
			
			if(favoriteFilter != null){
				favoriteCheckBox.setChecked(true);
			}
			
			if(noteFilter != null){
				noteCheckBox.setChecked(true);
			}
			
			if(historyFilter != null){
				historyCheckBox.setChecked(true);
				selectedHistory = historyFilter.range;
			}
			
			if(bookmarkListFilter != null){
				bookmarkCheckBox.setChecked(true);
				selectedBookmarkIds.clear();
				
				// A null list or one that contains -1 becomes [-1]; otherwise the ids are copied
				// into this dialog's own list, so later menu edits do not alter the stored filter
				// before saving.
				if(bookmarkListFilter.ids == null){
					selectedBookmarkIds.add(-1);
				}else if(bookmarkListFilter.ids.indexOf(-1) > -1){
					selectedBookmarkIds.add(-1);
				}else{
					selectedBookmarkIds.addAll(bookmarkListFilter.ids);
				}
			}
			
			if(categoryListFilter != null){
				categoryCheckBox.setChecked(true);
				selectedCategoryIds.clear();

				if(categoryListFilter.ids == null){
					selectedCategoryIds.add(-1);
				}else if(categoryListFilter.ids.indexOf(-1) > -1){
					selectedCategoryIds.add(-1);
				}else{
					for(int id : categoryListFilter.ids){
						selectedCategoryIds.add(id);
					}
				}
			}
		}

	}

	/**
	 * Passed to newInstance and kept in the arguments by constant name, so renaming a constant
	 * breaks valueOf for dialogs that are being recreated.
	 */
	public enum ActionType
	{
		TYPE_RANDOM, TYPE_PREVIOUS, TYPE_NEXT;
	}

	/**
	 * Logs the cancel and dismisses with the same guard as saving, leaving SearchPreferences
	 * unchanged; it is public, so it can also be called from outside the dialog.
	 */
	public void cancel()
	{
		Analytics.logEvent(AnalyticsScreen.WORD_GENERATOR, AnalyticsEvent.CANCEL, getContext());

		if (getActivity() != null && !getActivity().isFinishing())
		{
			try
			{
				super.dismiss();
			}
			catch (Exception ex)
			{

			}
		}
	}

}
