/*
 * Configures a flashcard training or quiz run in a dialog, either as a preview of an existing set
 * (mode 1) or by choosing a source for a new one (mode 2). onCreate reads the arguments and
 * preloads favourite, history, bookmark and category counts from the DatabaseHelper.
 * onCreateDialog inflates the layout, restores last-used options from AppSettings and shows only
 * the sections that fit the mode and the set. Spinner, radio, checkbox and list callbacks save
 * those options back to preferences and call updateMaxCount to refresh the visible sections and
 * the count hint. The OK button runs startTraining, which writes the choices onto the Set, puts a
 * FlashcardFragment or QuizPlayerFragment into the host's container and tells the HistoryHost that
 * a set was created.
 */
package com.bravolor.mainmodel.helper.training;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.DialogTitle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.AttrRes;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import com.bravolor.mainmodel.dialog.SelectableAdapter;
import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.CategoryItem;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.RecordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog is the listener for its own buttons, spinners, selectable lists and order/show-first
 * radios, so every widget callback lands in this instance and reads the shared fields below.
 */
public class FlashcardSetDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, SelectableAdapter.OnSelectionChangeListener, CompoundButton.OnCheckedChangeListener {
	AppCompatSpinner historySpinner;
	SelectableAdapter bookmarkAdapter;
	SelectableAdapter categoryAdapter;
	/**
	 * Bookmark categories with a synthetic All entry (id 0) at index 0, added by loadBookmarks. It
	 * is filled only when onCreate calls loadBookmarks, which happens in create mode or when
	 * previewing a bookmark-source set.
	 */
	List<Bookmark> bookmarkCategories;
	/**
	 * Categories from loadCategories, each a CategoryItem, with an All entry (id 0) at
	 * index 0. The list is typed as RecordItem, so every reader casts back to CategoryItem.
	 */
	List<RecordItem> categoryItems;
	/**
	 * Assigned in onCreate from DatabaseHelper.getInstance; every count and id query in the dialog
	 * goes through it.
	 */
	DatabaseHelper repository;
	TextView maxCountText;
	AppCompatSpinner languageSpinner;
	View orderLayout;
	private RadioButton orderTopDownRadio;
	private RadioButton orderRandomRadio;
	private View showFirstLayout;
	private RadioButton showFirstTitleRadio;
	private RadioButton showFirstDescriptionRadio;
	private View setNameLayout;
	private TextView setNameText;
	private DialogTitle titleView;
	/**
	 * The set from the "set" argument. startTraining writes the chosen options into it and may
	 * replace it with a HistorySet, BookmarkSet or RandomSet copy.
	 */
	Set set;
	EditText countEdit;
	EditText titleEdit;
	View ttsLayout;
	CheckBox ttsCheckBox;
	View setNameEditLayout;
	AppCompatSpinner sourceSpinner;
	TextView sourceResultText;
	RecyclerView bookmarkRecycler;
	RecyclerView categoryRecycler;
	View languageLayout;
	View bookmarkSourceLayout;
	View categorySourceLayout;
	View historySourceLayout;
	View autoNextLayout;
	View sourceLayout;
	CheckBox autoNextCheckBox;

	/**
	 * Counts cached in onCreate so that updateMaxCount and countForSource can answer spinner
	 * changes without querying again. The day, week and month counts are measured back from
	 * startTime.
	 */
	int favoriteCount = 0;
	int allHistoryCount = 0;
	int dayHistoryCount = 0;
	int weekHistoryCount = 0;
	int monthHistoryCount = 0;
	/**
	 * Captured once in onCreate, in milliseconds. Every history window (cached counts, id queries
	 * and the stored fromTime) is measured back from this same instant, so they agree with each
	 * other.
	 */
	private long startTime;
	int mode = 0; // 1 is preview, 2 is creating
	int type = 0; // 1 is training 2 is quiz
	/**
	 * Fallback value for countForSource codes it doesn't handle. onCreate sets it to 10 when
	 * previewing a kind 2 set; otherwise it stays 0.
	 */
	int defaultCount = 0;


	/**
	 * Maps the chosen source to the negative source code that getSelectedIds expects (0 random to
	 * -4, 1 favourites to -1, 2 bookmarks to -2, 3 history to -3). It shows a toast and leaves the
	 * dialog open when that query returns no ids; otherwise the new set (kind 2, holding those
	 * ids) opens in a preview dialog in place of this one, to be started from there.
	 */
	private void createSet() {
		int source = -4;
		final int sourcePos = selectedSource();
		if (sourcePos == 1) {
			source = -1;
		} else if (sourcePos == 3) {
			source = -3;
		} else if (sourcePos == 2) {
			source = -2;
		}

		List<Integer> ids = getSelectedIds(source);
		if (ids.size() == 0) {
			Toast.makeText(getContext(), getString(StringResources.creating_set_not_found), Toast.LENGTH_SHORT).show();
			return;
		}
		Set created = new Set();
		String name = titleEdit.getText().toString().trim();
		created.setName(name.isEmpty() ? "Set (1)" : name);
		created.setItems(ids);
		dismiss();
		newInstanceWithSet(1, type, created).show(getFragmentManager(), "set_manager");
	}

	/**
	 * The chosen source as a position code for all pages visible (0 random, 1 favourites, 2
	 * bookmarks, 3 history), read from the entry chosen, since hidden pages drop entries from the
	 * source spinner.
	 */
	private int selectedSource() {
		Object source = sourceSpinner.getSelectedItem();
		if (source == null || source.equals(StringResources.flashcard_set_random)) {
			return 0;
		} else if (source.equals(StringResources.flashcard_set_favorite)) {
			return 1;
		} else if (source.equals(StringResources.flashcard_set_bookmark)) {
			return 2;
		}
		return 3;
	}


	/**
	 * Recomputes the max count hint and, in create mode, which source sections are visible. The
	 * starting value of 10 is kept only when mode is neither 1 nor 2. Preview mode turns the set's
	 * negative source code into countForSource's position code (-1 to 1, -2 to 2, -3 to 3, -4 to
	 * 0), and a kind 2 set uses code 0, which gives 1000.
	 */
	private void updateMaxCount()
	{
		int maxCount = 10;
		if (mode == 1) {
			maxCountText.setVisibility(set.getSource() == -4 ? View.GONE : View.VISIBLE);
			if (set.getKind() == 2) {
				maxCount = countForSource(0);
			} else {
				if (set.getSource() == -1) {
					maxCount = countForSource(1);
				} else if (set.getSource() == -3) {
					maxCount = countForSource(3);
				} else if (set.getSource() == -2) {
					maxCount = countForSource(2);
				} else if (set.getSource() == -4) {
					maxCount = countForSource(0);
				}
			}
		} else if (mode == 2) {
			// Create mode keys everything on the chosen source: 0 random, 1 favourites, 2
			// bookmarks, 3 history.
			final int sourcePos = selectedSource();
			if (sourcePos == 1) {
				bookmarkSourceLayout.setVisibility(View.GONE);
				historySourceLayout.setVisibility(View.GONE);
				languageLayout.setVisibility(View.GONE);
				categorySourceLayout.setVisibility(View.GONE);
				// The not-found text is only ever set, never cleared, because it is hidden
				// whenever the count is positive.
				if (countForSource(sourcePos) == 0)
					sourceResultText.setText(StringResources.creating_set_favorite_not_found);
				sourceResultText.setVisibility(countForSource(sourcePos) > 0 ? View.GONE : View.VISIBLE);
				maxCountText.setVisibility(View.VISIBLE);
			} else if (sourcePos == 2) {
				// Counts real bookmark categories and skips the All entry at id 0. With no
				// categories, the bookmark list is hidden even though the bookmark source is
				// chosen.
				int count = 0;
				for (Bookmark b : bookmarkCategories) {
					if (b.id > 0)
						count++;
				}
				historySourceLayout.setVisibility(View.GONE);
				if (countForSource(sourcePos) == 0)
					sourceResultText.setText(StringResources.creating_set_bookmark_not_found);
				sourceResultText.setVisibility(countForSource(sourcePos) > 0 ? View.GONE : View.VISIBLE);
				bookmarkSourceLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
				maxCountText.setVisibility(View.VISIBLE);
				languageLayout.setVisibility(View.GONE);
				categorySourceLayout.setVisibility(View.GONE);
			} else if (sourcePos == 3) {
				bookmarkSourceLayout.setVisibility(View.GONE);
				historySourceLayout.setVisibility(View.VISIBLE);
				categorySourceLayout.setVisibility(View.GONE);
				if (countForSource(sourcePos) == 0)
					sourceResultText.setText(StringResources.creating_set_history_not_found);
				sourceResultText.setVisibility(countForSource(sourcePos) > 0 ? View.GONE : View.VISIBLE);
				maxCountText.setVisibility(View.VISIBLE);
				languageLayout.setVisibility(View.GONE);
			} else if (sourcePos == 0) {
				bookmarkSourceLayout.setVisibility(View.GONE);
				historySourceLayout.setVisibility(View.GONE);
				sourceResultText.setVisibility(View.GONE);
				maxCountText.setVisibility(View.GONE);
				languageLayout.setVisibility(AppSettings.isTwoLanguageSupported(getContext()) ? View.VISIBLE : View.GONE);
				categorySourceLayout.setVisibility(AppSettings.isCategoryModeEnabled(getContext()) ? View.VISIBLE : View.GONE);
			}
			// This is 1000 for position 0. For bookmarks it is a fresh repository query every time
			// this method runs.
			maxCount = countForSource(sourcePos);
		}
		maxCountText.setText(getString(StringResources.create_set_dialog_max_count, "" + maxCount));
	}


	/**
	 * Tints only the first compound drawable, the left icon, with the theme accent colour; a
	 * button without one is left unchanged. SRC_ATOP keeps the icon's shape from its alpha and
	 * replaces its colour.
	 */
	private void tintButtonIcon(Button button) {
		Drawable[] drawables  = button.getCompoundDrawables();
		if (drawables[0] != null) {
			int color = Helper.getAttrColor(getContext(), AttrRes.colorAccent);

			drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}

	/**
	 * Returns the item ids that the current choices would produce for a negative source code (-1
	 * favourites, -2 bookmarks, -3 history, -4 random). The count comes from countEdit: empty or
	 * non-numeric text becomes 10 and large values are capped at 1000, so "5000" asks for 1000.
	 * Values below 1 pass through unchanged here. Previewing a kind 2 set always gives an empty
	 * list, and any other code also leaves the list empty.
	 */
	private List<Integer> getSelectedIds(int source) {
		int count = 10;
		try {
			count = Integer.parseInt(countEdit.getText().toString());
		} catch (NumberFormatException ignore) {}
		count = Math.min(count, 1000);
		List<Integer> ids = new ArrayList<>();

		if (mode == 1 && set.getKind() == 2)
			return ids;


		if (source == -1) {
			ids = repository.getFavoriteItems(count, 2);
		} else if (source == -2) {
			// Only positive ids are sent, so when just All (id 0) is selected the repository
			// receives an empty list.
			List<Integer> catIds = new ArrayList<>();
			for (Bookmark b: bookmarkCategories){
				if (bookmarkAdapter.getSelection().get(b.id)) {
					if (b.id > 0)
						catIds.add(b.id);
				}
			}
			ids = repository.getBookmarkItems(catIds, count, 2);
		} else if (source == -3) {
			// from is a Unix time in seconds. One day is 86,400,000 ms, so with a startTime of
			// 1,000,000,000,000 the day window starts at 999,913,600. The month product needs a
			// long literal because 2,592,000,000 exceeds the int range, while the week product of
			// 604,800,000 still fits. Position 3 (all) passes -1.
			int from;
			if (historySpinner.getSelectedItemPosition() == 0) {
				from = (int) ((startTime - (24 * 60 * 60 * 1000)) / 1000);
			} else if (historySpinner.getSelectedItemPosition() == 1) {
				from = (int) ((startTime - (7 * 24 * 60 * 60 * 1000)) / 1000);
			} else if (historySpinner.getSelectedItemPosition() == 2) {
				from = (int) ((startTime - (30 * 24 * 60 * 60 * 1000L)) / 1000);
			} else {
				from = -1;
			}
			ids = repository.getHistoryItems(count, from, 2);
		} else if (source == -4) {

			// catIds stays null when category mode is off. That is a different value from the
			// empty list sent when only All is selected.
			List<Integer> catIds = null;
			if (AppSettings.isCategoryModeEnabled(getContext())) {
				catIds = new ArrayList<>();
				for (RecordItem c : categoryItems) {
					CategoryItem b = (CategoryItem) c;
					if (categoryAdapter.getSelection().get(b.id)) {
						if (b.id > 0)
							catIds.add(b.id);
					}
				}
			}

			// Language spinner position 1 maps to 0, position 2 to 1, and All or any other
			// position to 2. Without two-language support, 2 is always used.
			if (AppSettings.isTwoLanguageSupported(getContext())) {
				if (languageSpinner.getSelectedItemPosition() == 1) {
					ids = repository.getCategoryItems(count, 0, catIds);
				} else if (languageSpinner.getSelectedItemPosition() == 2) {
					ids = repository.getCategoryItems(count, 1, catIds);
				} else {
					ids = repository.getCategoryItems(count, 2, catIds);
				}
			} else {
				ids = repository.getCategoryItems(count, 2, catIds);
			}

		}

		return ids;
	}


	/**
	 * Returns how many items a source position would offer. Code 1 gives the cached favourites
	 * count, 2 queries bookmarks for the selected categories live, 3 picks the cached history
	 * count for the history spinner's window, and 0 (random) is a fixed 1000. Any other code,
	 * including negative ones, and an unmatched history position fall through to defaultCount.
	 */
	private int countForSource(int source)
	{
		if (source == 1) {
			return favoriteCount;
		} else if (source == 2) {
			List<Integer> catIds = new ArrayList<>();
			for (Bookmark b: bookmarkCategories){
				if (bookmarkAdapter.getSelection().get(b.id)) {
					if (b.id > 0)
						catIds.add(b.id);
				}
			}
			// The result is the size of the returned id list, so it reflects the selection at the
			// moment of the call.
			return repository.getBookmarkItems(catIds, 0, 2).size();
		} else if (source == 3) {
			if (historySpinner.getSelectedItemPosition() == 0) {
				return dayHistoryCount;
			} else if (historySpinner.getSelectedItemPosition() == 1) {
				return weekHistoryCount;
			} else if (historySpinner.getSelectedItemPosition() == 2) {
				return monthHistoryCount;
			} else if (historySpinner.getSelectedItemPosition() == 3) {
				return allHistoryCount;
			}
		} else if (source == 0) {// random set
			return 1000;
		}
		return defaultCount;
	}

	/**
	 * Loads bookmark categories and inserts a synthetic All entry at index 0 with id 0, whose
	 * count is the sum of the others; for example, categories of 3 and 5 give All a count of 8.
	 * Because index 0 and id 0 coincide, onItemSelectionChanged can treat list position 0 and
	 * selection key 0 as the same entry.
	 */
	private void loadBookmarks() {
		bookmarkCategories = repository.getBookmarks();

		Bookmark b = new Bookmark();
		b.name = getString(StringResources.all);
		b.id = 0;
		int count = 0;
		for (Bookmark bookmark: bookmarkCategories) {
			count += bookmark.itemCount;
		}
		b.itemCount = count;
		bookmarkCategories.add(0, b);
	}

	/**
	 * Needs bookmarkCategories from loadBookmarks. The selection is keyed by bookmark id: a
	 * BookmarkSet with saved selectedIds gets those ids restored, and otherwise All (id 0) starts
	 * selected.
	 */
	private void setupBookmarkList() {
		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		bookmarkRecycler.setHasFixedSize(true);

		// use a linear layout manager
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		bookmarkRecycler.setLayoutManager(mLayoutManager);

		bookmarkAdapter = new SelectableAdapter(getContext(), this, bookmarkCategories);
		bookmarkAdapter.setMultiSelect(false);
		if (set != null && set instanceof Set.BookmarkSet && ((Set.BookmarkSet) set).selectedIds != null) {
			for (int id: ((Set.BookmarkSet) set).selectedIds)
				bookmarkAdapter.getSelection().put(id, true);
		} else {
			bookmarkAdapter.getSelection().put(0, true);
		}
		bookmarkRecycler.setAdapter(bookmarkAdapter);
	}

	/**
	 * Same pattern as loadBookmarks: an All entry with id 0 goes at index 0, and its
	 * itemCount is the sum of the loaded categories.
	 */
	private void loadCategories() {
		categoryItems = repository.getCategories(CategoryItem.getDefaultId()) ;

		CategoryItem b = new CategoryItem();
		b.title = getString(StringResources.all);
		b.id = 0;
		int count = 0;
		for (RecordItem category: categoryItems) {
			count += ((CategoryItem) category).itemCount;
		}
		b.itemCount = count;
		categoryItems.add(0, b);
	}

	/**
	 * Wraps each CategoryItem as a Bookmark (id from the category's id) so the same
	 * SelectableAdapter can show categories, which means the selection is keyed by category id. A
	 * RandomSet's saved categoryIds are restored, and otherwise All is selected. Returns early
	 * when category mode is off, matching onCreate, which skips loadCategories in that case when
	 * previewing.
	 */
	private void setupCategoryList() {

		if (!AppSettings.isCategoryModeEnabled(getContext()))
			return;

		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		categoryRecycler.setHasFixedSize(true);

		// use a linear layout manager
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		categoryRecycler.setLayoutManager(mLayoutManager);


		List<Bookmark> cats = new ArrayList<>();

		for (RecordItem c: categoryItems) {
			CategoryItem item = (CategoryItem) c;
			Bookmark bookmark = new Bookmark();
			bookmark.id = item.id;
			bookmark.name = item.title;
			bookmark.itemCount = item.itemCount;
			cats.add(bookmark);
		}

		categoryAdapter = new SelectableAdapter(getContext(), this, cats);
		categoryAdapter.setMultiSelect(false);
		if (set != null && set instanceof Set.RandomSet && ((Set.RandomSet) set).categoryIds != null) {
			for (int id: ((Set.RandomSet) set).categoryIds)
				categoryAdapter.getSelection().put(id, true);
		} else {
			categoryAdapter.getSelection().put(0, true);
		}
		categoryRecycler.setAdapter(categoryAdapter);
	}

	private void loadFavoriteCount()
	{
		this.favoriteCount = repository.getFavoriteCount();
	}

	/**
	 * All history uses -1 as its lower bound. The windowed counts use startTime minus one day, one
	 * week or 30 days, in seconds, which are the same bounds that getSelectedIds and startTraining
	 * compute.
	 */
	private void loadHistoryCounts()
	{
		allHistoryCount = repository.getHistoryCount(-1);
		dayHistoryCount = repository.getHistoryCount((int) ((startTime - (24 * 60 * 60 * 1000)) / 1000));
		weekHistoryCount = repository.getHistoryCount((int) ((startTime - (7 * 24 * 60 * 60 * 1000)) / 1000));
		monthHistoryCount = repository.getHistoryCount((int) ((startTime - (30 * 24 * 60 * 60 * 1000L)) / 1000));
	}

	/**
	 * Entries are string resource ids in the order day, week, month, all; getSelectedIds,
	 * countForSource and startTraining all decode this position order. The last-used position is
	 * restored first, and then a HistorySet's historyType (1 to 4) overrides it with position type
	 * minus 1. The listener is attached only after these setSelection calls.
	 */
	private void setupHistorySpinner() {
		List<Integer> items = new ArrayList<>();
		items.add(StringResources.action_history_clear_items_day);
		items.add(StringResources.action_history_clear_items_week);
		items.add(StringResources.action_history_clear_items_month);
		items.add(StringResources.action_history_clear_items_all);
		historySpinner.setAdapter(new SpinnerTextAdapter(getContext(), items));
		historySpinner.setSelection(AppSettings.getPref(getContext(), "last_flashcard_history_type",  0));

		if (set != null && set instanceof Set.HistorySet) {
			int type = ((Set.HistorySet) set).historyType;
			if (type == 1) {
				historySpinner.setSelection(0);
			} else if (type == 2) {
				historySpinner.setSelection(1);
			} else if (type == 3) {
				historySpinner.setSelection(2);
			} else if (type == 4) {
				historySpinner.setSelection(3);
			}
		}
		historySpinner.setOnItemSelectedListener(this);

	}

	/**
	 * Does nothing without two-language support and leaves languageSpinner without an adapter.
	 * getSelectedIds and startTraining check the same setting before they read its position.
	 */
	private void setupLanguageSpinner() {

		if (!AppSettings.isTwoLanguageSupported(getContext())) {
			return;
		}

		List<Integer> items = new ArrayList<>();
		items.add(StringResources.all);
		items.add(StringResources.first_lang_desc);
		items.add(StringResources.second_lang_desc);
		languageSpinner.setAdapter(new SpinnerTextAdapter(getContext(), items));
		languageSpinner.setSelection(AppSettings.getPref(getContext(), "last_flashcard_language",  0));
		languageSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Random is always first. Favourites, bookmarks and history follow only when pages 3, 5 and 2
	 * are visible, so later positions shift when a page is hidden; selectedSource reads the entry.
	 */
	private void setupSourceSpinner() {
		List<Integer> items = new ArrayList<>();
		items.add(StringResources.flashcard_set_random);
		if (AppSettings.isPageVisible(getContext(), 3)) {
			items.add(StringResources.flashcard_set_favorite);
		}
		if (AppSettings.isPageVisible(getContext(), 5)) {
			items.add(StringResources.flashcard_set_bookmark);
		}
		if (AppSettings.isPageVisible(getContext(), 2)) {
			items.add(StringResources.flashcard_set_history);
		}

		sourceSpinner.setAdapter(new SpinnerTextAdapter(getContext(), items));
		sourceSpinner.setOnItemSelectedListener(this);
	}


	/**
	 * The arguments carry only mode and type, so onCreate reads the missing "set" key as null.
	 */
	public static FlashcardSetDialog newInstance(int mode, int type) {
		FlashcardSetDialog frag = new FlashcardSetDialog();
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		args.putInt("type", type);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Sends the set as a Parcelable, which onCreate reads back. The set must be non-null, because
	 * its source is read here.
	 */
	public static FlashcardSetDialog newInstanceWithSet(int mode, int type, Set set) {
		FlashcardSetDialog frag = new FlashcardSetDialog();
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		args.putInt("type", type);
		args.putInt("source", set.getSource());
		args.putParcelable("set", set);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Validates the count, writes the dialog's options into set, rebuilds a kind 1 set as its
	 * source-specific subclass and then launches the run. An empty or non-numeric count becomes
	 * 10, a count below 1 puts an error on the field and stops, and anything over 1000 is capped.
	 * Order is stored as 1 for random and 2 for top-down, show-first as 2 for description and 1
	 * otherwise, and TTS is enabled only when the device supports it and the box is checked.
	 */
	private void startTraining()
	{
		int count = 10;
		try {
			count = Integer.parseInt(countEdit.getText().toString());
		} catch (NumberFormatException ignore) {}

		if (count < 1) {
			countEdit.setError(getString(StringResources.the_count_can_not_be_zero));
			return;
		}
		count = Math.min(count, 1000);
		set.setCount(count);
		set.setOrder(orderRandomRadio.isChecked() ? 1 : 2);
		set.setShowFirst(showFirstDescriptionRadio.isChecked() ? 2 : 1);
		set.setTtsEnabled(AppSettings.isTtsSupported(getContext()) && ttsCheckBox.isChecked());
		set.setName(setNameText.getText().toString());

		// Stays 1 when no branch matches, so that case is never blocked below. For kind 2,
		// countForSource(-1) falls through to defaultCount, which onCreate set to 10.
		int validSourceCount = 1;

		if (set.getKind() == 2) {
			validSourceCount = countForSource(-1);
		} else {
			if (set.getSource() == -1) {
				validSourceCount = countForSource(1);
			} else if (set.getSource() == -3) {
				validSourceCount = countForSource(3);
				// The copy constructor starts from the options already written above. historyType
				// 1 to 4 mirrors spinner positions 0 to 3, and fromTime uses the same second-based
				// bounds as getSelectedIds, with -1 for all history.
				Set.HistorySet historySet = new Set.HistorySet(set);
				if (historySpinner.getSelectedItemPosition() == 0) {
					historySet.historyType = 1;
				} else if (historySpinner.getSelectedItemPosition() == 1) {
					historySet.historyType = 2;
				} else if (historySpinner.getSelectedItemPosition() == 2) {
					historySet.historyType = 3;
				} else {
					historySet.historyType = 4;
				}
				if (historySet.historyType == 1) {
					historySet.fromTime = (int) ((startTime - (24 * 60 * 60 * 1000)) / 1000);
				} else if (historySet.historyType == 2) {
					historySet.fromTime = (int) ((startTime - (7 * 24 * 60 * 60 * 1000)) / 1000);
				} else if (historySet.historyType == 3) {
					historySet.fromTime = (int) ((startTime - (30 * 24 * 60 * 60 * 1000L)) / 1000);
				} else {
					historySet.fromTime = -1;
				}
				set = historySet;
			} else if (set.getSource() == -2) {
				validSourceCount = countForSource(2);
				// Saves only positive category ids, so selecting All saves an empty list;
				// setupBookmarkList later restores exactly these ids.
				Set.BookmarkSet bookmarkSet = new Set.BookmarkSet(set);
				List<Integer> ids = new ArrayList<>();
				for (Bookmark c : bookmarkCategories) {
					if (bookmarkAdapter.getSelection().get(c.id)) {
						if (c.id > 0)
							ids.add(c.id);
					}
				}
				bookmarkSet.selectedIds = ids;
				set = bookmarkSet;
			} else if (set.getSource() == -4) { // random set
				validSourceCount = countForSource(0);
				Set.RandomSet randomSet = new Set.RandomSet(set);


				if (AppSettings.isTwoLanguageSupported(getContext())) {
					if (languageSpinner.getSelectedItemPosition() == 1) {
						randomSet.language = 0;
					} else if (languageSpinner.getSelectedItemPosition() == 2) {
						randomSet.language = 1;
					} else {
						randomSet.language = 2;
					}
				} else {
					randomSet.language = 2;
				}

				if (AppSettings.isCategoryModeEnabled(getContext())) {
					List<Integer> ids = new ArrayList<>();
					for (RecordItem c : categoryItems) {
						CategoryItem b = (CategoryItem) c;
						if (categoryAdapter.getSelection().get(b.id)) {
							if (b.id > 0)
								ids.add(b.id);
						}
					}
					randomSet.categoryIds = ids;
				}


				set = randomSet;
			}
		}



		// Returning here keeps the dialog open so the user can pick a different source.
		if (validSourceCount == 0) {
			Toast.makeText(getContext(), getString(StringResources.no_items_found), Toast.LENGTH_SHORT).show();
			return;
		}

		// The dialog is dismissed before the fragment is swapped in. The host activity supplies
		// the container id and the tag for the new fragment.
		dismiss();
		HistoryHost activity = ((HistoryHost)getActivity());
		if (type == 1) {
			FlashcardFragment fragment = FlashcardFragment.newInstance(set);
			// Any exception from the transaction is printed and swallowed, so the dialog still
			// closes and the run is still logged below.
			try {
				FragmentTransaction trans = getFragmentManager().beginTransaction();
				trans.replace(activity.getContainer().getId(), fragment, activity.getFragmentTag());
				trans.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type == 2) {

			// A quiz also receives the auto-next choice through the set's extras bundle, written
			// before the fragment is built from the set.
			set.getExtras().putBoolean("auto_next_question", autoNextCheckBox.isChecked());

			QuizPlayerFragment fragment = QuizPlayerFragment.newInstance(set);
			try {
				FragmentTransaction trans = getFragmentManager().beginTransaction();
				trans.replace(activity.getContainer().getId(), fragment, activity.getFragmentTag());
				trans.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The event label follows the runtime subclass of set after the rebuilds above, and any
		// other class is logged as custom_set.
		if (set instanceof Set.HistorySet)
			Analytics.logItem(type == 1 ? Analytics.AnalyticsScreen.TRAINING : Analytics.AnalyticsScreen.QUIZ, "history_set", getContext());
		else if (set instanceof Set.BookmarkSet)
			Analytics.logItem(type == 1 ? Analytics.AnalyticsScreen.TRAINING : Analytics.AnalyticsScreen.QUIZ, "bookmark_set", getContext());
		else if (set instanceof Set.RandomSet)
			Analytics.logItem(type == 1 ? Analytics.AnalyticsScreen.TRAINING : Analytics.AnalyticsScreen.QUIZ, "random_set", getContext());
		else if (set instanceof Set.FavoriteSet)
			Analytics.logItem(type == 1 ? Analytics.AnalyticsScreen.TRAINING : Analytics.AnalyticsScreen.QUIZ, "favorite_set", getContext());
		else
			Analytics.logItem(type == 1 ? Analytics.AnalyticsScreen.TRAINING : Analytics.AnalyticsScreen.QUIZ, "custom_set", getContext());

		// The host is notified only when the activity still exists and implements HistoryHost.
		if (getActivity() != null && getActivity() instanceof HistoryHost)
			((HistoryHost) getActivity()).onSetCreated();
	}

	/**
	 * Keeps All exclusive in both lists. Choosing position 0 clears every selection and reselects
	 * only All, while choosing any other row deselects All if it was set and redraws row 0. This
	 * relies on All sitting at position 0 with id 0. updateMaxCount then refreshes the count hint
	 * for the new selection.
	 */
	@Override
	public void onItemSelectionChanged(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
		if (adapter == bookmarkAdapter) {
			if (position == 0) {
				bookmarkAdapter.getSelection().clear();
				bookmarkAdapter.notifyDataSetChanged();
				bookmarkAdapter.getSelection().put(0, true);
			} else {
				if (bookmarkAdapter.getSelection().get(0)) {
					bookmarkAdapter.getSelection().put(0, false);
					bookmarkAdapter.notifyItemChanged(0);
				}
			}
		} else if (adapter == categoryAdapter) {
			if (position == 0) {
				categoryAdapter.getSelection().clear();
				categoryAdapter.notifyDataSetChanged();
				categoryAdapter.getSelection().put(0, true);
			} else {
				if (categoryAdapter.getSelection().get(0)) {
					categoryAdapter.getSelection().put(0, false);
					categoryAdapter.notifyItemChanged(0);
				}
			}
		}
		updateMaxCount();
	}

	/**
	 * Keeps each radio pair mutually exclusive by hand and saves both flags to preferences.
	 * Uncheck events (isChecked false) are ignored, so each switch is handled once, by the radio that
	 * became checked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (compoundButton.getId() == orderTopDownRadio.getId() && isChecked) {
			orderRandomRadio.setChecked(false);
			AppSettings.putPref(getContext(), "last_flashcard_order_top_down", true);
			AppSettings.putPref(getContext(), "last_flashcard_order_random", false);
		} else if (compoundButton.getId() == orderRandomRadio.getId() && isChecked) {
			orderTopDownRadio.setChecked(false);
			AppSettings.putPref(getContext(), "last_flashcard_order_top_down", false);
			AppSettings.putPref(getContext(), "last_flashcard_order_random", true);
		} else if (compoundButton.getId() == showFirstTitleRadio.getId() && isChecked) {
			showFirstDescriptionRadio.setChecked(false);
			AppSettings.putPref(getContext(), "last_flashcard_show_first_title_value", true);
			AppSettings.putPref(getContext(), "last_flashcard_show_first_description_value", false);
		} else if (compoundButton.getId() == showFirstDescriptionRadio.getId() && isChecked) {
			showFirstTitleRadio.setChecked(false);
			AppSettings.putPref(getContext(), "last_flashcard_show_first_title_value", false);
			AppSettings.putPref(getContext(), "last_flashcard_show_first_description_value", true);
		}
	}

	/**
	 * Id.button2, bound to cancelButton and shown in create mode, runs createSet.
	 * Id.button1, the OK button, runs startTraining.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == Id.button2) {
			createSet();
		} else if (view.getId() == Id.button1) {
			startTraining();
		}
	}

	/**
	 * Reads mode, type and set from the arguments and preloads only the data the dialog will show,
	 * all before onCreateDialog uses it. Create mode loads everything. Preview mode loads only the
	 * data for the set's source, or sets defaultCount to 10 for a kind 2 set, and it reads
	 * set.getKind() directly, so a set argument is expected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		startTime = System.currentTimeMillis();
		if (this.getArguments() != null) {
			mode = this.getArguments().getInt("mode");
			type = this.getArguments().getInt("type");
			set = getArguments().getParcelable("set");
		}
		repository = DatabaseHelper.getInstance(getActivity(), null);

		if (mode == 2) {
			loadFavoriteCount();
			loadHistoryCounts();
			loadBookmarks();
			loadCategories();

		} else if (mode == 1) {
			if (set.getKind() == 1) {
				if (set.getSource() == -1) {
					loadFavoriteCount();
				} else if (set.getSource() == -2) {
					loadBookmarks();
				} else if (set.getSource() == -3) {
					loadHistoryCounts();
				} else if (set.getSource() == -4) {
					if (AppSettings.isCategoryModeEnabled(getContext()))
						loadCategories();
				}
			} else if (set.getKind() == 2) {
				defaultCount = 10;
			}
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * Wraps the inflated layout in a plain Dialog; the title and buttons come from the layout's
	 * alertTitle, button1 and button2. Each preference is applied before its listener is attached,
	 * so restoring a value doesn't write it back.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(Layout.create_set_dialog, null);
		sourceLayout = layout.findViewById(Id.source_layout);
		setNameEditLayout = layout.findViewById(Id.set_name_edit_text_layout);
		bookmarkSourceLayout = layout.findViewById(Id.bookmark_source_layout);
		categorySourceLayout = layout.findViewById(Id.category_source_layout);
		historySourceLayout = layout.findViewById(Id.history_source_layout);
		languageLayout = layout.findViewById(Id.language_selector_layout);
		ttsLayout = layout.findViewById(Id.tts_layout);
		ttsCheckBox = layout.findViewById(Id.tts_checkbox);
		sourceResultText = layout.findViewById(Id.source_result_text_view);
		bookmarkRecycler = layout.findViewById(Id.recycler_view);
		categoryRecycler = layout.findViewById(Id.category_recycler_view);
		maxCountText = layout.findViewById(Id.max_count);
		countEdit = layout.findViewById(Id.set_count);
		titleEdit = layout.findViewById(Id.set_title);
		autoNextLayout =  layout.findViewById(Id.automatically_next_question_layout);
		autoNextCheckBox = layout.findViewById(Id.automatically_go_to_the_next_question_btn);
		orderLayout = layout.findViewById(Id.order_layout);
		orderTopDownRadio = layout.findViewById(Id.order_top_down);
		orderRandomRadio = layout.findViewById(Id.order_random);

		showFirstLayout = layout.findViewById(Id.show_first_layout);
		showFirstTitleRadio = layout.findViewById(Id.show_first_title);
		showFirstDescriptionRadio = layout.findViewById(Id.show_first_description);

		setNameLayout = layout.findViewById(Id.set_name_layout);
		setNameText = layout.findViewById(Id.set_name);


		Button cancelButton = layout.findViewById(Id.button2);
		Button okButton = layout.findViewById(Id.button1);
		titleView = layout.findViewById(Id.alertTitle);
		sourceSpinner = layout.findViewById(Id.source_compat_spinner);
		historySpinner  = layout.findViewById(Id.history_type_compat_spinner);
		languageSpinner = layout.findViewById(Id.language_compat_spinner);



		// Radios are restored from their own preferences before listeners are set, so these
		// setChecked calls don't trigger the cross-unchecking in onCheckedChanged.
		orderTopDownRadio.setChecked(AppSettings.getPref(getContext(), "last_flashcard_order_top_down", true));
		orderRandomRadio.setChecked(AppSettings.getPref(getContext(), "last_flashcard_order_random", false));
		orderTopDownRadio.setOnCheckedChangeListener(this);
		orderRandomRadio.setOnCheckedChangeListener(this);

		showFirstTitleRadio.setChecked(AppSettings.getPref(getContext(), "last_flashcard_show_first_title_value", true));
		showFirstDescriptionRadio.setChecked(AppSettings.getPref(getContext(), "last_flashcard_show_first_description_value", false));
		showFirstTitleRadio.setOnCheckedChangeListener(this);
		showFirstDescriptionRadio.setOnCheckedChangeListener(this);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		tintButtonIcon(okButton);

		ttsCheckBox.setChecked(AppSettings.getPref(getContext(), "key_training_tts_state", true));
		ttsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSettings.putPref(getContext(), "key_training_tts_state", isChecked);
			}
		});


		// The count is stored as text and saved on every keystroke, including empty or non-numeric
		// text, which later parsing turns into 10.
		countEdit.setText(AppSettings.getPref(getContext(), "last_flashcard_count",  "10"));
		countEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				AppSettings.putPref(getContext(), "last_flashcard_count",  String.valueOf(charSequence));
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		autoNextCheckBox.setChecked(AppSettings.getPref(getContext(), "key_quiz_auto_next_question_state", true));
		autoNextCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSettings.putPref(getContext(), "key_quiz_auto_next_question_state", isChecked);
			}
		});

		// The show-first choice applies only to training (type 1).
		showFirstLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);

		// Preview hides the cancel button and the source picker. A kind 2 set shows its own name
		// and no source sections, while a kind 1 set shows only the section for its source.
		if (mode == 1) {
			titleView.setText(StringResources.preview);

			cancelButton.setVisibility(View.GONE);
			ttsLayout.setVisibility(type == 1 && AppSettings.isTtsSupported(getContext()) ? View.VISIBLE : View.GONE);
			autoNextLayout.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
			if (set.getKind() == 2) {
				setNameText.setText(set.getName());

				orderLayout.setVisibility(View.VISIBLE);
				setNameLayout.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.VISIBLE);

				sourceLayout.setVisibility(View.GONE);
				setNameEditLayout.setVisibility(View.GONE);
				bookmarkSourceLayout.setVisibility(View.GONE);
				historySourceLayout.setVisibility(View.GONE);
				languageLayout.setVisibility(View.GONE);
				categorySourceLayout.setVisibility(View.GONE);
			} else if (set.getKind() == 1) {
				orderLayout.setVisibility(View.VISIBLE);
				setNameLayout.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.VISIBLE);
				sourceLayout.setVisibility(View.GONE);
				setNameEditLayout.setVisibility(View.GONE);
				bookmarkSourceLayout.setVisibility(View.GONE);
				historySourceLayout.setVisibility(View.GONE);
				languageLayout.setVisibility(View.GONE);
				categorySourceLayout.setVisibility(View.GONE);
				if (set.getSource() == -1) {
					loadFavoriteCount();
					setNameText.setText(getString(StringResources.dynamic) + ": " + getString(StringResources.flashcard_set_favorite));
				} else if (set.getSource() == -2) {
					bookmarkSourceLayout.setVisibility(View.VISIBLE);
					setupBookmarkList();
					setNameText.setText(getString(StringResources.dynamic) + ": " + getString(StringResources.flashcard_set_bookmark));
				} else if (set.getSource() == -3) {
					historySourceLayout.setVisibility(View.VISIBLE);
					setupHistorySpinner();
					setNameText.setText(getString(StringResources.dynamic) + ": " + getString(StringResources.flashcard_set_history));
				} else if (set.getSource() == -4) {
					languageLayout.setVisibility(AppSettings.isTwoLanguageSupported(getContext()) ? View.VISIBLE : View.GONE);
					categorySourceLayout.setVisibility(AppSettings.isCategoryModeEnabled(getContext()) ? View.VISIBLE : View.GONE);
					maxCountText.setVisibility(View.GONE);
					orderLayout.setVisibility(View.GONE);
					setupLanguageSpinner();
					setupCategoryList();
					setNameText.setText(getString(StringResources.dynamic) + ": " + getString(StringResources.flashcard_set_random));
				}
				// Runs after the source-specific setup, because it reads the history spinner and
				// bookmark adapter that were just created.
				updateMaxCount();
			}
		} else if (mode == 2) {
			// Create mode hides the OK button, order and name display and shows the source picker.
			// Every picker is set up because the user can switch sources at any time.
			titleView.setText(StringResources.create_a_flashcard_set);
			orderLayout.setVisibility(View.GONE);
			setNameLayout.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
			sourceLayout.setVisibility(View.VISIBLE);
			setNameEditLayout.setVisibility(View.VISIBLE);
			ttsLayout.setVisibility(View.GONE);
			setupBookmarkList();
			setupSourceSpinner();
			setupHistorySpinner();
			setupLanguageSpinner();
			setupCategoryList();
		}

		// Removing the title feature and filling the window makes the inflated layout the whole
		// dialog, and tapping outside cancels it.
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return dialog;
	}

	/**
	 * Shared by all three spinners. Language and history positions are saved for next time, the
	 * source position is not, and every change refreshes visibility and the max count.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		if (adapterView.getId() == languageSpinner.getId()) {
			AppSettings.putPref(getContext(), "last_flashcard_language",  position);
		} else if (adapterView.getId() == historySpinner.getId()) {
			AppSettings.putPref(getContext(), "last_flashcard_history_type",  position);
		}
		updateMaxCount();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	/**
	 * Spinner adapter over string resource ids: each row inflates spinner_card_view_item and sets
	 * text1 from the id at that position. BaseAdapter's default drop-down view calls getView, so
	 * the open list shows the same rows. Item ids are always 0.
	 */
	public static class SpinnerTextAdapter extends BaseAdapter {

		List<Integer> items;
		LayoutInflater inflater;
		public SpinnerTextAdapter(Context context, List<Integer> items) {
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			View view = inflater.inflate(Layout.spinner_card_view_item, null);
			TextView textView = view.findViewById(Id.text1);
			textView.setText(items.get(i));
			return view;
		}
	}
}
