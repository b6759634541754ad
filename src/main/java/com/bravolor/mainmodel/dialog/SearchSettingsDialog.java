/*
 * Shows a full-screen dialog where the user picks which sources a search covers (an All box or
 * favorite, note, history, bookmark and category sources), the match mode (start-with or end-with)
 * and a keyboard setting, and writes the choice as a list of filters into
 * SearchPreferences.HistoryStore. onCreate loads bookmarks and categories and seeds both selection
 * lists with the -1 all marker; onCreateDialog builds the views, restores state from the bundle or
 * else from the store, and fills the summary texts. Row clicks open popup menus that edit
 * selectedHistory, selectedBookmarks and selectedCategories, which onSaveInstanceState carries
 * across recreation. Save validates and rewrites the store, Reset clears it, Cancel leaves it
 * untouched; Save and Reset also notify the registered listener.
 */
package com.bravolor.mainmodel.dialog;

import android.app.Dialog;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import app.resources.Id;
import app.resources.Layout;
import app.resources.MenuResources;
import app.resources.StringResources;

import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.CategoryItem;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.SearchPreferences;
import com.bravolor.mainmodel.helper.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class SearchSettingsDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Each source row is clickable; its visibility, set in onCreateDialog from app settings, also
     * decides whether its checkbox counts when saving (see isSourceChecked).
     */
    View allLayout, favoriteLayout, historyLayout, bookmarkLayout, noteLayout, categoryLayout;
    CheckBox allCheckBox, favoriteCheckBox, bookmarkCheckBox, historyCheckBox, noteCheckBox, categoryCheckBox;
    RadioButton startWithRadio, endWithRadio;
    View keyboardLayout;
    CheckBox keyboardCheckBox;
    TextView historyDetails, bookmarkDetails, categoryDetails, categoryText;
    PopupMenu historyMenu, bookmarkMenu, categoryMenu;
    HistoryHost host;
    DatabaseHelper database;
    /**
     * Loaded once in onCreate; an SQLiteException leaves an empty list, so the bookmark menu then
     * offers only All.
     */
    List<Bookmark> bookmarks;
    /**
     * Stays null unless category mode is on in onCreate; in that case the category row is hidden
     * and its summary is not built.
     */
    List<RecordItem> categories;
    /**
     * Selected ids for the bookmark and category sources, where -1 stands for all of them. The
     * menu handlers keep -1 apart from real ids and put -1 back when the last id is removed, so a
     * click never leaves a list empty.
     */
    List<Integer> selectedBookmarks;
    List<Integer> selectedCategories;
    /**
     * Range for the history source, edited by the history menu and saved into a HistoryFilter.
     */
    private SearchPreferences.HistoryRange selectedHistory = SearchPreferences.HistoryRange.ALL;
    /**
     * While true, any change to one of the five source boxes unticks All through onCheckedChanged;
     * the All row turns it off while it sets every source box itself.
     */
    boolean propagateAll = true;
    /**
     * Optional; Save and Reset skip the callback when none is set.
     */
    private SearchSettingsListener listener;
    public static SearchSettingsDialog newInstance() {
        return new SearchSettingsDialog();
    }

    /**
     * Maps the current range to its summary text; any value other than HOUR, DAY, WEEK or MONTH
     * falls through to the all text.
     */
    private void updateHistoryText() {
        if (selectedHistory == SearchPreferences.HistoryRange.HOUR) {
            historyDetails.setText(StringResources.action_history_clear_items_hour);
        } else if (selectedHistory == SearchPreferences.HistoryRange.DAY) {
            historyDetails.setText(StringResources.action_history_clear_items_day);
        } else if (selectedHistory == SearchPreferences.HistoryRange.WEEK) {
            historyDetails.setText(StringResources.action_history_clear_items_week);
        } else if (selectedHistory == SearchPreferences.HistoryRange.MONTH) {
            historyDetails.setText(StringResources.action_history_clear_items_month);
        } else {
            historyDetails.setText(StringResources.action_history_clear_items_all);
        }
    }

    /**
     * Получает текущие настройки фильтрации из SearchPreferences.HistoryStore и отображает их на UI.
     * Отмечает R.id.start_with_radio_button или R.id.end_with_radio_button в зависимости от сохранённого режима.
     * Устанавливает чекбокс keyboardCheckBox в соответствии с сохранённой настройкой
     * SearchPreferences.KeyboardSetting.
     */
    private void restoreFilters() {
        // With no stored filters every control keeps its layout default and the selection lists
        // keep the values from onCreate.
        if (SearchPreferences.HistoryStore.getFilters(getContext()) == null) {
            return;
        }

        // Восстанавливаем режим совпадения (startsWith/endsWith)
        SearchPreferences.MatchCriterion criterion = null;
        // indexOf compares using the key's equals, so a FilterKey of one type finds the stored
        // filter of that type; a miss gives -1 and leaves both radios untouched.
        int keyIndex;
        keyIndex = SearchPreferences.HistoryStore.getFilters(getContext()).indexOf(
                new SearchPreferences.FilterKey(SearchPreferences.FilterType.FILTER));
        if (keyIndex > -1) {
            criterion = (SearchPreferences.MatchCriterion) SearchPreferences.HistoryStore.getFilters(getContext()).get(keyIndex);
        }

        if (criterion != null) {
            // Any stored mode other than START_WITH checks the end-with radio.
            if (criterion.mode == SearchPreferences.HistoryStore.MatchMode.START_WITH) {
                startWithRadio.setChecked(true);
            } else {
                endWithRadio.setChecked(true);
            }
        }

        // Восстанавливаем настройку клавиатуры
        SearchPreferences.KeyboardSetting setting = null;
        // Same lookup for the keyboard setting; when it is absent the checkbox keeps its layout
        // state.
        keyIndex = SearchPreferences.HistoryStore.getFilters(getContext()).indexOf(
                new SearchPreferences.KeyboardSetting());
        if (keyIndex > -1) {
            setting = (SearchPreferences.KeyboardSetting) SearchPreferences.HistoryStore.getFilters(getContext()).get(keyIndex);
        }

        if (setting != null) {
            keyboardCheckBox.setChecked(setting.enabled);
        }

        // Restore the sources and their choices
        List<SearchPreferences.Filter> filters = SearchPreferences.HistoryStore.getFilters(getContext());
        // The checked-change listeners are attached before this runs, so ticking any source box
        // here also unticks All through onCheckedChanged.
        favoriteCheckBox.setChecked(filters.contains(new SearchPreferences.FilterKey(SearchPreferences.FilterType.FAVORITE)));
        noteCheckBox.setChecked(filters.contains(new SearchPreferences.FilterKey(SearchPreferences.FilterType.NOTE)));
        keyIndex = filters.indexOf(new SearchPreferences.FilterKey(SearchPreferences.FilterType.HISTORY));
        if (keyIndex > -1) {
            historyCheckBox.setChecked(true);
            // Stored entries are cast to their concrete types, so a HISTORY entry must be a
            // HistoryFilter and BOOKMARK and CATEGORY entries must be ListFilters.
            selectedHistory = ((SearchPreferences.HistoryFilter) filters.get(keyIndex)).range;
        }
        keyIndex = filters.indexOf(new SearchPreferences.FilterKey(SearchPreferences.FilterType.BOOKMARK));
        if (keyIndex > -1) {
            bookmarkCheckBox.setChecked(true);
            // Copied into a new list, so menu edits change this copy and not the stored filter's
            // list until Save rewrites the store.
            selectedBookmarks = new ArrayList<>(((SearchPreferences.ListFilter) filters.get(keyIndex)).ids);
        }
        keyIndex = filters.indexOf(new SearchPreferences.FilterKey(SearchPreferences.FilterType.CATEGORY));
        if (keyIndex > -1) {
            categoryCheckBox.setChecked(true);
            selectedCategories = new ArrayList<>(((SearchPreferences.ListFilter) filters.get(keyIndex)).ids);
        }
    }

    private void resetFilters() {
        // Puts the controls back to All and start-with before closing; the store is emptied and,
        // unlike Save, nothing new is added to it.
        allCheckBox.setChecked(true);
        startWithRadio.setChecked(true);
        SearchPreferences.HistoryStore.clearFilters();

        if (listener != null) {
            listener.onReset();
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.SEARCH_SETTINGS, Analytics.AnalyticsEvent.RESET, getContext());
        // Closes through the DialogFragment's dismiss.
        SearchSettingsDialog.super.dismiss();
    }

    private void saveFilters() {
        // A failed validation keeps the dialog open, with no listener call and no analytics event.
        if (!persistSettings()) {
            return;
        }

        if (listener != null) {
            listener.onSave();
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.SEARCH_SETTINGS, Analytics.AnalyticsEvent.SAVE, getContext());
        SearchSettingsDialog.super.dismiss();
    }

    /**
     * Реализация метода, который сохраняет настройки.
     */
    private boolean persistSettings() {
        // A source counts only when its row is visible and its box is ticked, so a ticked box on a
        // hidden row is ignored.
        boolean favorite = isSourceChecked(favoriteLayout, favoriteCheckBox), bookmark = isSourceChecked(bookmarkLayout, bookmarkCheckBox),
                history = isSourceChecked(historyLayout, historyCheckBox), note = isSourceChecked(noteLayout, noteCheckBox),
                category = isSourceChecked(categoryLayout, categoryCheckBox);
        // With All unticked, at least one visible source must be ticked; otherwise a toast is
        // shown and the store is unchanged, since clearFilters runs only after this check.
        if (!allCheckBox.isChecked() && !favorite && !bookmark && !history && !note && !category) {
            Toast.makeText(getContext(), StringResources.at_least_should_have_one_the_selected, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The store is rebuilt on every save, so filters from the previous save do not linger.
        SearchPreferences.HistoryStore.clearFilters();

        // Save the sources, unless all are searched
        if (!allCheckBox.isChecked()) {
            // Reached only with All unticked; with All ticked no source filters are stored, only
            // the keyboard setting and match criterion that follow.
            if (favorite) SearchPreferences.HistoryStore.addFilter(new SearchPreferences.Filter(SearchPreferences.FilterType.FAVORITE));
            if (note) SearchPreferences.HistoryStore.addFilter(new SearchPreferences.Filter(SearchPreferences.FilterType.NOTE));
            if (history) {
                SearchPreferences.HistoryFilter historyFilter = new SearchPreferences.HistoryFilter();
                historyFilter.range = selectedHistory;
                SearchPreferences.HistoryStore.addFilter(historyFilter);
            }
            if (bookmark) {
                SearchPreferences.ListFilter bookmarkFilter = new SearchPreferences.ListFilter(SearchPreferences.FilterType.BOOKMARK);
                // The id lists are copied, so later menu edits in this dialog do not change what
                // was stored; a list may hold just -1 for all.
                bookmarkFilter.ids = new ArrayList<>(selectedBookmarks);
                SearchPreferences.HistoryStore.addFilter(bookmarkFilter);
            }
            if (category) {
                SearchPreferences.ListFilter categoryFilter = new SearchPreferences.ListFilter(SearchPreferences.FilterType.CATEGORY);
                categoryFilter.ids = new ArrayList<>(selectedCategories);
                SearchPreferences.HistoryStore.addFilter(categoryFilter);
            }
        }

        // The keyboard setting is saved on its own through save(getContext()) and also added to
        // the filter list that restoreFilters reads back; when unsupported, neither happens.
        if (AppSettings.isSearchKeyboardSupported(getContext())) {
            // Сохраняем настройку клавиатуры (если применимо)
            SearchPreferences.KeyboardSetting setting = new SearchPreferences.KeyboardSetting(keyboardCheckBox.isChecked());
            setting.save(getContext());
            SearchPreferences.HistoryStore.addFilter(setting);
        }

        // Обновляем и сохраняем режим совпадения
        SearchPreferences.MatchCriterion criterion = new SearchPreferences.MatchCriterion(startWithRadio.isChecked() ?
                SearchPreferences.HistoryStore.MatchMode.START_WITH : SearchPreferences.HistoryStore.MatchMode.END_WITH);
        // The criterion is always stored; anything other than a checked start-with radio,
        // including neither radio checked, is saved as END_WITH.
        SearchPreferences.HistoryStore.addFilter(criterion);
        return true;
    }

    /**
     * Example: a ticked favorite box whose row was hidden because its page is unavailable gives
     * false.
     */
    private static boolean isSourceChecked(View layout, CheckBox checkBox) {
        return layout.getVisibility() == View.VISIBLE && checkBox.isChecked();
    }

    private void showBookmarkMenu() {
        // Built once and reused; its items come from the bookmarks loaded in onCreate, so
        // bookmarks added later are not listed while this dialog lives.
        if (bookmarkMenu == null) {
            bookmarkMenu = new PopupMenu(getActivity(), bookmarkLayout);
            bookmarkMenu.getMenuInflater().inflate(MenuResources.bookmark_select_menu, bookmarkMenu.getMenu());
            // The All entry uses item id -1, the same marker the selection list uses, and each
            // bookmark's item id is its database id.
            bookmarkMenu.getMenu().add(Id.bookmark_select_group, -1, 1, StringResources.all);
            for (Bookmark b : bookmarks) {
                bookmarkMenu.getMenu().add(Id.bookmark_select_group, b.id, 1, b.name);
            }
            // Checkable but not exclusive, so several items can show as checked at once.
            bookmarkMenu.getMenu().setGroupCheckable(Id.bookmark_select_group, true, false);
            bookmarkMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Flips the check mark, then edits the list to match. Example: from [-1],
                    // checking id 7 drops -1 and gives [7]; checking 9 gives [7, 9]; checking All
                    // clears and gives [-1]; unchecking 7 from [7] empties the list, so -1 is
                    // added back.
                    item.setChecked(!item.isChecked());
                    if (item.isChecked()) {
                        if (item.getItemId() == -1) {
                            selectedBookmarks.clear();
                        } else {
                            int pos = selectedBookmarks.indexOf(-1);
                            if (pos > -1) {
                                // pos is an int, so remove(int) removes by index, not by value.
                                selectedBookmarks.remove(pos);
                            }
                        }
                        selectedBookmarks.add(item.getItemId());
                    } else {
                        int pos = selectedBookmarks.indexOf(item.getItemId());
                        if (pos > -1) {
                            selectedBookmarks.remove(pos);
                        }
                        if (selectedBookmarks.size() == 0) {
                            selectedBookmarks.add(-1);
                        }
                    }
                    updateBookmarkText();
                    // One toggle per opening: the menu closes after every click.
                    bookmarkMenu.dismiss();
                    return true;
                }
            });
        }

        // Check marks are resynced from selectedBookmarks on every show, because restoreFilters or
        // saved state can change the list after the menu was built.
        for (int i = 0; i < bookmarkMenu.getMenu().size(); i++) {
            MenuItem mi = bookmarkMenu.getMenu().getItem(i);
            mi.setChecked(selectedBookmarks.contains(mi.getItemId()));
        }
        bookmarkMenu.show();
    }


    private void showCategoryMenu() {
        // Mirrors showBookmarkMenu for categories, reusing the bookmark menu resource and group
        // id; items carry category ids and titles, and -1 again means all.
        if (categoryMenu == null) {
            categoryMenu = new PopupMenu(getActivity(), categoryLayout);
            categoryMenu.getMenuInflater().inflate(MenuResources.bookmark_select_menu, categoryMenu.getMenu());
            categoryMenu.getMenu().add(Id.bookmark_select_group, -1, 1, StringResources.all);
            for (RecordItem b : categories) {
                categoryMenu.getMenu().add(Id.bookmark_select_group, b.id, 1, b.title);
            }
            categoryMenu.getMenu().setGroupCheckable(Id.bookmark_select_group, true, false);
            categoryMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Same toggle rules as the bookmark menu: -1 is removed when a real id is
                    // checked and re-added when the last id is unchecked.
                    item.setChecked(!item.isChecked());
                    if (item.isChecked()) {
                        if (item.getItemId() == -1) {
                            selectedCategories.clear();
                        } else {
                            int pos = selectedCategories.indexOf(-1);
                            if (pos > -1) {
                                selectedCategories.remove(pos);
                            }
                        }
                        selectedCategories.add(item.getItemId());
                    } else {
                        int pos = selectedCategories.indexOf(item.getItemId());
                        if (pos > -1) {
                            selectedCategories.remove(pos);
                        }
                        if (selectedCategories.size() == 0) {
                            selectedCategories.add(-1);
                        }
                    }
                    updateCategoryText();
                    categoryMenu.dismiss();
                    return true;
                }
            });
        }

        for (int i = 0; i < categoryMenu.getMenu().size(); i++) {
            MenuItem mi = categoryMenu.getMenu().getItem(i);
            mi.setChecked(selectedCategories.contains(mi.getItemId()));
        }
        categoryMenu.show();
    }

    private void showHistoryMenu() {
        // Built once; its items come from the history_select_menu resource.
        if (historyMenu == null) {
            historyMenu = new PopupMenu(getActivity(), historyLayout);
            historyMenu.getMenuInflater().inflate(MenuResources.history_select_menu, historyMenu.getMenu());
            historyMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only four item ids map to a range; any other item leaves selectedHistory
                    // unchanged, though its mark is still set and the summary refreshed.
                    item.setChecked(true);
                    if (item.getItemId() == Id.history_select_2) {
                        selectedHistory = SearchPreferences.HistoryRange.DAY;
                    } else if (item.getItemId() == Id.history_select_3) {
                        selectedHistory = SearchPreferences.HistoryRange.WEEK;
                    } else if (item.getItemId() == Id.history_select_4) {
                        selectedHistory = SearchPreferences.HistoryRange.MONTH;
                    } else if (item.getItemId() == Id.history_select_5) {
                        selectedHistory = SearchPreferences.HistoryRange.ALL;
                    }
                    updateHistoryText();
                    historyMenu.dismiss();
                    return true;
                }
            });
        }

        // Checks the item for the current range on each show; HOUR has no matching item here, and
        // this loop never unchecks any item.
        for (int i = 0; i < historyMenu.getMenu().size(); i++) {
            MenuItem mi = historyMenu.getMenu().getItem(i);
            if (selectedHistory == SearchPreferences.HistoryRange.DAY && mi.getItemId() == Id.history_select_2) {
                mi.setChecked(true);
            } else if (selectedHistory == SearchPreferences.HistoryRange.WEEK && mi.getItemId() == Id.history_select_3) {
                mi.setChecked(true);
            } else if (selectedHistory == SearchPreferences.HistoryRange.MONTH && mi.getItemId() == Id.history_select_4) {
                mi.setChecked(true);
            } else if (selectedHistory == SearchPreferences.HistoryRange.ALL && mi.getItemId() == Id.history_select_5) {
                mi.setChecked(true);
            }
        }
        historyMenu.show();
    }

    private void updateBookmarkText() {
        // An empty list shows none, and a list containing -1 shows all, whatever else it holds.
        if (selectedBookmarks.size() == 0) {
            bookmarkDetails.setText(StringResources.none);
            return;
        }
        if (selectedBookmarks.contains(-1)) {
            bookmarkDetails.setText(StringResources.all);
            return;
        }

        List<String> selectedBookmarkNames;
        selectedBookmarkNames = new ArrayList<>();
        // Names follow the order of bookmarks, not the selection order, and ids with no loaded
        // bookmark are skipped. Example: selection [5, 3] with bookmarks A(3), B(4), C(5) shows
        // "A, C"; a selection holding only ids of deleted bookmarks shows none.
        for (Bookmark b : bookmarks) {
            if (selectedBookmarks.contains(b.id)) {
                selectedBookmarkNames.add(b.name);
            }
        }
        if (selectedBookmarkNames.size() == 0) {
            bookmarkDetails.setText(StringResources.none);
        } else {
            bookmarkDetails.setText(TextUtils.join(", ", selectedBookmarkNames));
        }
    }

    /**
     * Same rules as updateBookmarkText, using category titles.
     */
    private void updateCategoryText() {
        if (selectedCategories.size() == 0) {
            categoryDetails.setText(StringResources.none);
            return;
        }
        if (selectedCategories.contains(-1)) {
            categoryDetails.setText(StringResources.all);
            return;
        }

        List<String> selectedCategoryNames;
        selectedCategoryNames = new ArrayList<>();
        for (RecordItem b : categories) {
            if (selectedCategories.contains(b.id)) {
                selectedCategoryNames.add(b.title);
            }
        }
        if (selectedCategoryNames.size() == 0) {
            categoryDetails.setText(StringResources.none);
        } else {
            categoryDetails.setText(TextUtils.join(", ", selectedCategoryNames));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Registered only on the five source boxes, not on All, so any change to a source box,
        // whether by the user or by restoreFilters, unticks All unless the All row is syncing
        // them.
        if (propagateAll) {
            allCheckBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == Id.button1) {
            resetFilters();
        } else if (view.getId() == Id.button2) {
            saveFilters();
        } else if (view.getId() == Id.button3) {
            onCancelClicked();
        } else if (view.getId() == Id.all_layout) {
            // Flips All, then copies its new state to every source box with propagateAll off, so
            // those changes do not untick All again. Example: All going on ticks all five boxes;
            // All going off unticks them all, hidden rows included.
            allCheckBox.setChecked(!allCheckBox.isChecked());
            propagateAll = false;
            favoriteCheckBox.setChecked(allCheckBox.isChecked());
            bookmarkCheckBox.setChecked(allCheckBox.isChecked());
            historyCheckBox.setChecked(allCheckBox.isChecked());
            noteCheckBox.setChecked(allCheckBox.isChecked());
            categoryCheckBox.setChecked(allCheckBox.isChecked());
            propagateAll = true;
        } else if (view.getId() == Id.favorite_layout) {
            favoriteCheckBox.setChecked(!favoriteCheckBox.isChecked());
        } else if (view.getId() == Id.note_layout) {
            noteCheckBox.setChecked(!noteCheckBox.isChecked());
        } else if (view.getId() == Id.history_layout) {
            // History, bookmark and category rows open their popups instead of flipping their
            // checkboxes.
            showHistoryMenu();
        } else if (view.getId() == Id.bookmark_layout) {
            showBookmarkMenu();
        } else if (view.getId() == Id.category_layout) {
            showCategoryMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        database = DatabaseHelper.getInstance(getActivity(), null);
        // A read failure falls back to an empty bookmark list so the dialog still opens.
        try {
            bookmarks = database.getBookmarks();
        } catch (SQLiteException ex) {
            bookmarks = new ArrayList<>();
        }
        // Categories under CategoryItem.getDefaultId() are read only when category mode is on.
        if (AppSettings.isCategoryModeEnabled(getContext()) == true) {
            categories = database.getCategories(CategoryItem.getDefaultId());
        }

        // Both lists start as [-1] (all); onCreateDialog may replace them from saved state, and
        // restoreFilters from the store.
        selectedBookmarks = new ArrayList<>();
        selectedBookmarks.add(-1);
        selectedCategories = new ArrayList<>();
        selectedCategories.add(-1);
        Analytics.logEvent(Analytics.AnalyticsScreen.SEARCH_SETTINGS, Analytics.AnalyticsEvent.LAUNCH, getContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreate runs before this, so the lists already exist; each saved array replaces the
        // default contents, and a missing array keeps [-1].
        if (savedInstanceState != null) {
            // onSaveInstanceState stores the range with toString and it is read back with valueOf,
            // so both must give the same enum name.
            selectedHistory = SearchPreferences.HistoryRange.valueOf(savedInstanceState.getString("selected_history"));
            int[] arr = savedInstanceState.getIntArray("selected_bookmarks");
            if (arr != null) {
                selectedBookmarks.clear();
                for (int v : arr) {
                    selectedBookmarks.add(v);
                }
            }
            arr = savedInstanceState.getIntArray("selected_categories");
            if (arr != null) {
                selectedCategories.clear();
                for (int v : arr) {
                    selectedCategories.add(v);
                }
            }
        }

        View v = getActivity().getLayoutInflater().inflate(Layout.search_source_manager, null);
        // The hosting activity must implement HistoryHost, or this cast throws ClassCastException.
        host = (HistoryHost) getActivity();
        allLayout = v.findViewById(Id.all_layout);
        favoriteLayout = v.findViewById(Id.favorite_layout);
        bookmarkLayout = v.findViewById(Id.bookmark_layout);
        historyLayout = v.findViewById(Id.history_layout);
        noteLayout = v.findViewById(Id.note_layout);
        categoryLayout = v.findViewById(Id.category_layout);
        allLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        bookmarkLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        noteLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        allCheckBox = (CheckBox) v.findViewById(Id.all_checkbox);
        favoriteCheckBox = (CheckBox) v.findViewById(Id.favorite_checkbox);
        historyCheckBox = (CheckBox) v.findViewById(Id.history_checkbox);
        bookmarkCheckBox = (CheckBox) v.findViewById(Id.bookmark_checkbox);
        noteCheckBox = (CheckBox) v.findViewById(Id.note_checkbox);
        categoryCheckBox = (CheckBox) v.findViewById(Id.category_checkbox);

        historyDetails = (TextView) v.findViewById(Id.history_selected_details);
        bookmarkDetails = (TextView) v.findViewById(Id.bookmark_selected_details);
        categoryDetails = (TextView) v.findViewById(Id.category_selected_details);
        categoryText = (TextView) v.findViewById(Id.category_text);

        startWithRadio = (RadioButton) v.findViewById(Id.start_with_radio_button);
        endWithRadio = (RadioButton) v.findViewById(Id.end_with_radio_button);
        keyboardLayout = v.findViewById(Id.keyboard_layout);
        keyboardCheckBox = (CheckBox) v.findViewById(Id.keyboard_checkbox);
        v.findViewById(Id.button3).setOnClickListener(this);
        v.findViewById(Id.button2).setOnClickListener(this);
        v.findViewById(Id.button1).setOnClickListener(this);
        // Each row is shown only when AppSettings reports its feature or page available, and this
        // row visibility is what isSourceChecked reads at save time.
        v.findViewById(Id.match_criteria_layout).setVisibility(AppSettings.isSearchFilterSupported(getContext()) ? View.VISIBLE : View.GONE);
        v.findViewById(Id.category_layout).setVisibility(AppSettings.isCategoryModeEnabled(getContext()) == true ? View.VISIBLE : View.GONE);
        favoriteLayout.setVisibility(AppSettings.isPageAvailable(getContext(), 3) ? View.VISIBLE : View.GONE);
        bookmarkLayout.setVisibility(AppSettings.isPageAvailable(getContext(), 5) ? View.VISIBLE : View.GONE);
        historyLayout.setVisibility(AppSettings.isPageAvailable(getContext(), 2) ? View.VISIBLE : View.GONE);
        noteLayout.setVisibility(AppSettings.isPageAvailable(getContext(), 8) ? View.VISIBLE : View.GONE);

        // Attached before restoreFilters runs below, so restored source boxes untick All.
        bookmarkCheckBox.setOnCheckedChangeListener(this);
        historyCheckBox.setOnCheckedChangeListener(this);
        categoryCheckBox.setOnCheckedChangeListener(this);
        favoriteCheckBox.setOnCheckedChangeListener(this);
        noteCheckBox.setOnCheckedChangeListener(this);

        // Без сохранённого состояния берём настройки из хранилища фильтров
        if (savedInstanceState == null) {
            // With a saved bundle the selections came from it, and the store is not read.
            restoreFilters();
        }

        // Summaries are refreshed after both restore paths, so they match the lists.
        updateHistoryText();
        updateBookmarkText();
        if (AppSettings.isCategoryModeEnabled(getContext()) == true) {
            updateCategoryText();
        }

        // Показываем настройку клавиатуры только если она доступна
        if (!AppSettings.isSearchKeyboardSupported(getContext())) {
            keyboardLayout.setVisibility(View.GONE);
        } else {
            keyboardLayout.setVisibility(View.VISIBLE);
        }


        // A plain Dialog with no title that fills the window and is cancelled by a touch outside
        // it.
        Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the three selections go into the bundle here; checkbox and radio states are not
        // written by this method.
        super.onSaveInstanceState(outState);
        int[] arr = new int[selectedBookmarks.size()];
        for (int i = 0; i < selectedBookmarks.size(); i++) {
            arr[i] = selectedBookmarks.get(i);
        }
        int[] categoryIds = new int[selectedCategories.size()];
        for (int i = 0; i < selectedCategories.size(); i++) {
            categoryIds[i] = selectedCategories.get(i);
        }
        outState.putIntArray("selected_bookmarks", arr);
        outState.putIntArray("selected_categories", categoryIds);
        outState.putString("selected_history", selectedHistory.toString());
    }

    /**
     * Cancel writes nothing to the store and calls no listener; only the analytics event is
     * logged.
     */
    public void onCancelClicked() {
        Analytics.logEvent(Analytics.AnalyticsScreen.SEARCH_SETTINGS, Analytics.AnalyticsEvent.CANCEL, getContext());
        super.dismiss();
    }

    /**
     * Позволяет зарегистрировать слушатель событий для родительских компонентов/активностей.
     */
    public void setListener(SearchSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Слушатель событий из диалога.
     */
    public interface SearchSettingsListener {
        /**
         * Called after a successful save has rewritten the store, just before the dialog closes.
         */
        void onSave();

        /**
         * Called after Reset has cleared the store, just before the dialog closes.
         */
        void onReset();
    }

}
