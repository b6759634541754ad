/*
 * A dialog fragment that creates a new reminder or edits a stored one, chosen by the action type
 * that newInstance puts in its arguments. onCreate reads those arguments, loads the alarm being
 * edited, the favorite and history counts, and the bookmark and category lists. onCreateDialog
 * builds the views from that state and returns a plain Dialog. The source spinner decides which
 * sub-panel is visible. saveAlarm turns the visible choices into a source set, checks the title,
 * item count and weekdays, then adds or updates through AlarmController and tells the listener. In
 * both selectable lists the synthetic "All" row (position 0, id 0) is kept exclusive with the real
 * rows by onItemSelectionChanged.
 */
package com.bravolor.mainmodel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import com.bravolor.mainmodel.helper.Alarm.AlarmController;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.Alarm.AlarmSource;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.CategoryItem;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.training.FlashcardSetDialog;
import com.bravolor.mainmodel.helper.AppSettings;
import com.dpro.widgets.WeekdaysPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class ReminderDialog extends androidx.fragment.app.DialogFragment implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        SelectableAdapter.OnSelectionChangeListener
{
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    public static String ITEM_ID_KEY = "item_key_id";
    public static String ACTION_TYPE_KEY = "action_type";
    /**
     * If no arguments were supplied, actionType keeps its default of 0, which matches neither
     * constant.
     */
    public static int ACTION_EDIT = 1;
    public static int ACTION_CREATE = 2;

    /**
     * Optional; every callback site null-checks it before calling.
     */
    private ReminderListener listener;

    ImageView closeButton;

    TimePicker timePicker;
    AppCompatSpinner sourceSpinner;
    AppCompatSpinner historyTypeSpinner;
    AppCompatSpinner languageSpinner;
    EditText titleInput;
    WeekdaysPicker weekdaysPicker;
    RecyclerView bookmarkList;
    RecyclerView categoryList;

    SelectableAdapter bookmarkAdapter;
    SelectableAdapter categoryAdapter;

    View bookmarkLayout;
    View historyLayout;
    View orderLayout;
    View languageLayout;
    View categoryLayout;

    List<Bookmark> bookmarkItems;
    List<RecordItem> categoryItems;

    DatabaseHelper repository;
    AlarmController alarmController;

    /**
     * Filled once in onCreate and used as the item count in saveAlarm when the favorite or history
     * source is chosen.
     */
    int favoriteCount = 0;
    int historyCount = 0;
    int alarmId;
    int actionType;

    /**
     * Loaded only when actionType is ACTION_EDIT, so it is null while creating; the save path for
     * creation uses its own local instead.
     */
    AlarmItem alarmItem;

    /**
     * TimePicker.setHour/getHour exist from API 23 (M); older devices fall back to the deprecated
     * setCurrentHour/getCurrentHour, and the three helpers below follow the same split.
     */
    private void setPickerHour(int value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            timePicker.setHour(value);
        }
        else{
            timePicker.setCurrentHour(value);
        }
    }

    private void setPickerMinute(int value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            timePicker.setMinute(value);
        }
        else{
            timePicker.setCurrentMinute(value);
        }
    }

    /**
     * The spinner holds Integer string-resource ids, so the selected item unboxes to an id that is
     * compared with the StringResources constants. Every panel is hidden first. Random then shows
     * the language and category panels only where those modes are enabled, Bookmark shows the
     * bookmark list, and favorite and history show no extra panel.
     */
    private void updateSourceVisibility() {
        int selectedSource = (int) sourceSpinner.getSelectedItem();

        bookmarkLayout.setVisibility(View.GONE);
        languageLayout.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.GONE);

        if (selectedSource == StringResources.flashcard_set_random) {
            languageLayout.setVisibility(AppSettings.isTwoLanguageSupported(getContext()) ? View.VISIBLE : View.GONE );
            categoryLayout.setVisibility(AppSettings.isCategoryModeEnabled(getContext()) ? View.VISIBLE : View.GONE );
        }
        else if (selectedSource == StringResources.flashcard_set_bookmark) {
            bookmarkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismisses the Dialog object itself rather than calling the fragment's dismiss().
     */
    private void dismissDialog() {
        this.getDialog().dismiss();
    }

    private int getPickerHour() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            return timePicker.getHour();
        }
        else{
            return timePicker.getCurrentHour();
        }
    }

    private int getPickerMinute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            return timePicker.getMinute();
        }
        else{
            return timePicker.getCurrentMinute();
        }
    }

    /**
     * Prepends a synthetic "All" entry with id 0 whose itemCount is the sum over the real
     * bookmarks, e.g. bookmarks with 3 and 5 items give All 8. The list returned by getBookmarks
     * must accept add(0, ...).
     */
    private void loadBookmarkItems() {
        bookmarkItems = repository.getBookmarks();

        Bookmark defaultBookmark = new Bookmark();
        defaultBookmark.name = getString(StringResources.all);
        defaultBookmark.id = 0;

        int count = 0;
        for ( Bookmark bookmark : bookmarkItems ) {
            count = count + bookmark.itemCount;
        }
        defaultBookmark.itemCount = count;

        bookmarkItems.add(0, defaultBookmark);
    }

    /**
     * Multi-select list. When editing a bookmark-sourced alarm, the stored bookmark ids are
     * preselected; a null list, or an empty one that leaves the selection size at 0, selects All
     * instead. Creating, or editing any other source, also selects All.
     */
    private void setupBookmarkList() {
        bookmarkList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        bookmarkList.setLayoutManager(mLayoutManager);
        bookmarkAdapter = new SelectableAdapter(getContext(), this, bookmarkItems);
        bookmarkAdapter.setMultiSelect(true);
        if ( actionType == ACTION_EDIT && alarmItem.sourceSet.source() == AlarmSource.SourceType.Bookmark ) {
            if ( alarmItem.sourceSet.getBookmarkSet().bookmarks == null ) {
                bookmarkAdapter.getSelection().put(0, true);
            }
            else {
                for ( int value : alarmItem.sourceSet.getBookmarkSet().bookmarks ) {
                    bookmarkAdapter.getSelection().put(value, true);
                }

                // An empty stored list puts nothing in the loop above, so All is selected to keep
                // at least one row checked.
                if ( bookmarkAdapter.getSelection().size() == 0 ) {
                    bookmarkAdapter.getSelection().put(0, true);
                }
            }
        }
        else {
            bookmarkAdapter.getSelection().put(0, true);
        }
        bookmarkList.setAdapter(bookmarkAdapter);
    }

    /**
     * Runs only in category mode; otherwise categoryItems stays null, which is why
     * setupCategoryList and saveAlarm test the same setting before touching it. Every element is
     * cast to CategoryItem, so the repository must return only that type.
     */
    private void loadCategoryItems() {
        if ( !AppSettings.isCategoryModeEnabled(getContext()) )
            return;

        categoryItems = repository.getCategories(CategoryItem.getDefaultId());

        CategoryItem defaultItem = new CategoryItem();
        defaultItem.title = getString(StringResources.all);
        defaultItem.id = 0;

        int count = 0;
        for ( RecordItem item : categoryItems ) {
            count = count + ((CategoryItem)item).itemCount;
        }
        defaultItem.itemCount = count;

        categoryItems.add(0, defaultItem);
    }

    /**
     * SelectableAdapter takes a List<Bookmark>, so each category is copied into a Bookmark (id,
     * title as name, count) to reuse the same adapter. When editing a random source, a null or
     * empty stored category list means All.
     */
    private void setupCategoryList() {
        if ( !AppSettings.isCategoryModeEnabled(getContext()) )
            return;

        categoryList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        categoryList.setLayoutManager(mLayoutManager);
        List<Bookmark> data = new ArrayList<>();
        for ( RecordItem it : categoryItems ) {
            CategoryItem categoryItem = (CategoryItem) it;
            Bookmark bookmark = new Bookmark();
            bookmark.id = categoryItem.id;
            bookmark.name = categoryItem.title;
            bookmark.itemCount = categoryItem.itemCount;
            data.add(bookmark);
        }
        categoryAdapter = new SelectableAdapter(getContext(), this, data);
        categoryAdapter.setMultiSelect(true);
        if ( actionType == ACTION_EDIT && alarmItem.sourceSet.source() == AlarmSource.SourceType.Random ) {
            AlarmSource.AlarmRandomSource randomSet = alarmItem.sourceSet.getRandomSet();
            if ( randomSet.categories == null || randomSet.categories.size() == 0 ) {
                categoryAdapter.getSelection().put(0, true);
            }
            else {
                for ( int value : randomSet.categories ) {
                    categoryAdapter.getSelection().put(value, true);
                }
            }
        }
        else {
            categoryAdapter.getSelection().put(0, true);
        }
        categoryList.setAdapter(categoryAdapter);
    }

    private void loadFavoriteCount() {
        favoriteCount = repository.getFavoriteCount();
    }

    private void loadHistoryCount() {
        historyCount = repository.getHistoryCount(0);
    }

    /**
     * Positions are All=0, first language=1, second language=2. A stored language code of 0 maps
     * to position 1 and 1 to position 2, and anything else, such as 2 for both, maps to All.
     * saveAlarm applies the inverse mapping. When creating, the spinner stays on its first item.
     */
    private void setupLanguageSpinner() {
        if ( !AppSettings.isTwoLanguageSupported(getContext()) )
            return;

        List<Integer> items = new ArrayList<>();
        items.add(StringResources.all);
        items.add(StringResources.first_lang_desc);
        items.add(StringResources.second_lang_desc);

        FlashcardSetDialog.SpinnerTextAdapter adapter = new FlashcardSetDialog.SpinnerTextAdapter(getContext(), items);
        languageSpinner.setAdapter(adapter);

        if ( actionType == ACTION_EDIT && alarmItem.sourceSet.source() == AlarmSource.SourceType.Random ) {
            if ( alarmItem.sourceSet.getRandomSet().language == 0 ) {
                languageSpinner.setSelection(1);
            }
            else if ( alarmItem.sourceSet.getRandomSet().language == 1 ) {
                languageSpinner.setSelection(2);
            }
            else {
                languageSpinner.setSelection(0);
            }
        }

        languageSpinner.setOnItemSelectedListener(ReminderDialog.this);
    }

    /**
     * Random is always offered. The other three sources are added only when
     * AppSettings.isPageAvailable reports their page number available, so spinner positions vary
     * and selection goes through indexOf on the resource id rather than a fixed index.
     */
    private void setupSourceSpinner() {
        List<Integer> items = new ArrayList<>();
        items.add(StringResources.flashcard_set_random);
        if ( AppSettings.isPageAvailable(getContext(), 3) )
            items.add(StringResources.flashcard_set_favorite);
        if ( AppSettings.isPageAvailable(getContext(), 5) )
            items.add(StringResources.flashcard_set_bookmark);
        if ( AppSettings.isPageAvailable(getContext(), 2) )
            items.add(StringResources.flashcard_set_history);

        FlashcardSetDialog.SpinnerTextAdapter adapter = new FlashcardSetDialog.SpinnerTextAdapter(getContext(), items);
        sourceSpinner.setAdapter(adapter);

        if ( actionType == ACTION_EDIT ) {
            if ( alarmItem.sourceSet.source() == AlarmSource.SourceType.Random ) {
                sourceSpinner.setSelection(items.indexOf(StringResources.flashcard_set_random));
            }
            else if ( alarmItem.sourceSet.source() == AlarmSource.SourceType.Favorite ) {
                sourceSpinner.setSelection(items.indexOf(StringResources.flashcard_set_favorite));
            }
            else if ( alarmItem.sourceSet.source() == AlarmSource.SourceType.History ) {
                sourceSpinner.setSelection(items.indexOf(StringResources.flashcard_set_history));
            }
            else if ( alarmItem.sourceSet.source() == AlarmSource.SourceType.Bookmark ) {
                sourceSpinner.setSelection(items.indexOf(StringResources.flashcard_set_bookmark));
            }
        }

        sourceSpinner.setOnItemSelectedListener(ReminderDialog.this);
    }

    /**
     * Values travel in the arguments Bundle so they are available again in onCreate, including
     * when the fragment is recreated.
     */
    public static ReminderDialog newInstance(int reminderId, int actionType) {
        ReminderDialog dialog = new ReminderDialog();
        Bundle args = new Bundle();
        args.putInt(ITEM_ID_KEY, reminderId);
        args.putInt(ACTION_TYPE_KEY, actionType);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Reachable only from button0, which onCreateDialog hides in create mode, so alarmItem is
     * loaded here. The alarm is removed and the dialog dismissed only after the user confirms, and
     * then the listener is told.
     */
    private void confirmDelete() {
        Helper.showConfirmationDialog(StringResources.action_confirmation_dialog_message, 0,
                getContext(), true, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alarmController.removeAlarmItem(alarmItem.id);
                        dismiss();
                        if ( listener != null ) {
                            listener.onReminderDeleted();
                        }
                    }
                });
    }

    /**
     * Builds the source set first, then validates in the order title, item count, weekdays. Any
     * failed check shows a toast and returns with the dialog still open and nothing saved.
     */
    private void saveAlarm() {
        AlarmItem.SourceSet sourceSet = null;
        int itemCount = 0;
        int selectedSource = (int) sourceSpinner.getSelectedItem();
        if ( selectedSource == StringResources.flashcard_set_random ) {
            // A random source counts as 1 so it always passes the item-count check below.
            itemCount = 1;
            int language = 2; // both languages by default
            // Any position other than 1 or 2, including All at 0 or no position when the spinner
            // has no adapter, keeps 2.
            if ( languageSpinner.getSelectedItemPosition() == 1 ) {
                language = 0; // get only the first languages
            }
            else if ( languageSpinner.getSelectedItemPosition() == 2 ) {
                language = 1; // get only the second language
            }

            // Only selected ids above 0 are kept, so All yields an empty list, which
            // setupCategoryList reads back as All when editing.
            List<Integer> categories = new ArrayList<>();

            if ( AppSettings.isCategoryModeEnabled(getContext()) ) {
                for ( RecordItem item : categoryItems ) {
                    CategoryItem categoryItem = (CategoryItem) item;
                    if ( categoryAdapter.getSelection().get(categoryItem.id) ) {
                        if ( categoryItem.id > 0 ) {
                            categories.add( categoryItem.id );
                        }
                    }
                }
            }
            sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmRandomSource(language, categories));
        }
        else if ( selectedSource == StringResources.flashcard_set_favorite ) {
            itemCount = favoriteCount;
            sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmFavoriteSet());
        }
        else if ( selectedSource == StringResources.flashcard_set_history ) {
            itemCount = historyCount;
            sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmHistorySet());
        }
        else if ( selectedSource == StringResources.flashcard_set_bookmark ) {
            // Same rule as categories: All (id 0) contributes nothing. Selecting only All, or
            // nothing, stores an empty id list, and setupBookmarkList maps an empty stored list
            // back to All.
            List<Integer> items = new ArrayList<>();
            for ( Bookmark bookmark : bookmarkItems ) {
                if ( bookmarkAdapter.getSelection().get(bookmark.id) ) {
                    if ( bookmark.id > 0 ) {
                        items.add(bookmark.id);
                    }
                }
            }
            // The item count for this source comes from a fresh query over the chosen ids, not
            // from the itemCount values shown in the list.
            itemCount = repository.getBookmarkItems(items, -1, 2).size();
            sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmBookmarkSource(items));
        }

        if ( titleInput.getText().toString().isEmpty() ) {
            titleInput.requestFocus();
            titleInput.setError(getString(StringResources.action_empty_field_error));
            Toast.makeText(getContext(), getString(StringResources.action_empty_field_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Favorite or history with a zero count from onCreate, or a bookmark query returning no
        // rows, blocks saving.
        if ( itemCount == 0 ) {
            Toast.makeText(getContext(), getString(StringResources.no_items_found), Toast.LENGTH_SHORT).show();
            return;
        }

        if ( weekdaysPicker.getSelectedDays().size() == 0 ) {
            Toast.makeText(getContext(), getString(StringResources.reminder_one_day_must_be_selected), Toast.LENGTH_SHORT).show();
            return;
        }

        // Edits the loaded item in place, so fields not assigned here, such as id and enabled,
        // keep their stored values.
        if ( actionType == ACTION_EDIT ) {
            alarmItem.title = titleInput.getText().toString();
            alarmItem.sourceSet = sourceSet;
            alarmItem.hour = getPickerHour();
            alarmItem.minute = getPickerMinute();
            alarmItem.is24hours = timePicker.is24HourView();
            alarmItem.selectedDays = weekdaysPicker.getSelectedDays();

            alarmController.updateAlarmItem(alarmItem);

            if ( listener != null ) {
                listener.onReminderUpdated();
            }

            dismiss();
        }
        else {

            // Local alarmItem shadows the field. The new reminder always starts enabled.
            int newAlarmId = alarmController.getNextId();

            AlarmItem alarmItem = new AlarmItem(
                    newAlarmId,
                    titleInput.getText().toString());
            alarmItem.enabled = true;
            alarmItem.sourceSet = sourceSet;
            if ( AppSettings.isTestEnvironment() ) {
                // random time instead of the picked one
                Random rand = new Random();
                rand.nextInt();
                rand.nextInt();
                // Hour is nextInt(23)+1, giving 1 to 23, and minute is nextInt(51)+5, giving 5 to
                // 55.
                int hour = new Random().nextInt(23) + 1;
                int minute = new Random().nextInt(51) + 5;
                alarmItem.hour = hour;
                alarmItem.minute = minute;
            }
            else {
                alarmItem.hour = getPickerHour();
                alarmItem.minute = getPickerMinute();
            }
            // The 24-hour flag is stored alongside the time; the hour and minute values themselves
            // are 0–23 and 0–59 in either view mode.
            alarmItem.is24hours = timePicker.is24HourView();
            alarmItem.selectedDays = weekdaysPicker.getSelectedDays();

            alarmController.addAlarmItem(alarmItem);

            if ( listener != null ) {
                listener.onReminderAdded();
            }

            dismiss();

        }
    }

    public void setListener(ReminderListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps All exclusive. Choosing position 0 clears every selection, refreshes the list and
     * reselects only All. Choosing any other row while All is set unchecks All. The bookmark list
     * redraws fully, while the category list redraws only row 0.
     */
    @Override
    public void onItemSelectionChanged(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        if ( adapter == bookmarkAdapter ) {
            if ( position == 0 ) {
                bookmarkAdapter.getSelection().clear();
                bookmarkAdapter.notifyDataSetChanged();
                bookmarkAdapter.getSelection().put(0, true);
            }
            else if ( bookmarkAdapter.getSelection().get(0) ) {
                bookmarkAdapter.getSelection().put(0, false);
                bookmarkAdapter.notifyDataSetChanged();
            }
        }
        else if ( adapter == categoryAdapter ) {
            if ( position == 0 ) {
                categoryAdapter.getSelection().clear();
                categoryAdapter.notifyDataSetChanged();
                categoryAdapter.getSelection().put(0, true);
            }
            else if ( categoryAdapter.getSelection().get(0) ) {
                categoryAdapter.getSelection().put(0, false);
                categoryAdapter.notifyItemChanged(0);
            }
        }
    }

    /**
     * Deleted fires after the dialog is dismissed; added and updated fire just before dismiss.
     */
    public interface ReminderListener {
        void onReminderDeleted();

        void onReminderAdded();

        void onReminderUpdated();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Views are matched by id: button0 asks to delete, button2 saves, and both button1 and the
     * close icon only dismiss.
     */
    @Override
    public void onClick(View view) {
        if ( view.getId() == closeButton.getId() ) {
            dismissDialog();
        }
        else if ( view.getId() == Id.button1 ) {
            dismissDialog();
        }
        else if ( view.getId() == Id.button0 ) {
            confirmDelete();
        }
        else if ( view.getId() == Id.button2 ) {
            saveAlarm();
        }
    }

    /**
     * All data loads here because onCreateDialog, which runs later in the fragment lifecycle,
     * reads these fields. actionType must be read before the edit check, and getInt returns 0 for
     * a missing key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        repository = DatabaseHelper.getInstance(getActivity(), null);
        alarmController = new AlarmController(getActivity());
        if (getArguments() != null) {
            alarmId = getArguments().getInt(ITEM_ID_KEY);
            actionType = getArguments().getInt(ACTION_TYPE_KEY);
        }
        if ( actionType == ACTION_EDIT ) {
            alarmItem = alarmController.getAlarmItem(alarmId);
        }

        System.currentTimeMillis();

        loadFavoriteCount();
        loadBookmarkItems();
        loadHistoryCount();
        loadCategoryItems();

        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the view becomes the content of a plain Dialog built
        // below.
        View dialogView = getActivity().getLayoutInflater().inflate(Layout.reminder_dialog, null);

        closeButton = dialogView.findViewById(Id.close_btn);
        timePicker = dialogView.findViewById(Id.timepicker);
        sourceSpinner = dialogView.findViewById(Id.source_compat_spinner);
        titleInput = dialogView.findViewById(Id.title);
        weekdaysPicker = dialogView.findViewById(Id.weekdays_picker);
        bookmarkLayout = dialogView.findViewById(Id.bookmark_source_layout);
        historyLayout = dialogView.findViewById(Id.history_source_layout);
        orderLayout = dialogView.findViewById(Id.order_layout);
        historyTypeSpinner = dialogView.findViewById(Id.history_type_compat_spinner);
        bookmarkList = dialogView.findViewById(Id.recycler_view);
        languageLayout = dialogView.findViewById(Id.language_selector_layout);
        languageSpinner = dialogView.findViewById(Id.language_compat_spinner);
        categoryLayout = dialogView.findViewById(Id.category_source_layout);
        categoryList = dialogView.findViewById(Id.category_recycler_view);

        // Every optional panel starts hidden. historyLayout and orderLayout are never shown
        // anywhere else in this class.
        bookmarkLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        orderLayout.setVisibility(View.GONE);
        languageLayout.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.GONE);

        closeButton.setOnClickListener(this);
        dialogView.findViewById(Id.button0).setOnClickListener(this);
        dialogView.findViewById(Id.button1).setOnClickListener(this);
        dialogView.findViewById(Id.button2).setOnClickListener(this);

        // Delete has no meaning for an unsaved reminder, so it is hidden when creating.
        dialogView.findViewById(Id.button0).setVisibility(actionType == ACTION_CREATE ? View.GONE : View.VISIBLE);

        // A new reminder is titled with the default text plus the next id, e.g. next id 4 gives
        // the title followed by " 4". saveAlarm asks getNextId again, so the number matches the
        // new id as long as no alarm was added in between.
        titleInput.setText( actionType == ACTION_CREATE ?
                getString(StringResources.reminder_dialog_title) + " " + alarmController.getNextId()
                : alarmItem.title );

        // These setup methods read alarmItem and the lists loaded in onCreate, so they must run
        // after onCreate and before the dialog is shown.
        setupBookmarkList();
        setupLanguageSpinner();
        setupCategoryList();

        // Panel visibility is restored from the stored source with the same rules as
        // updateSourceVisibility, so the right panel shows even before the spinner reports a
        // selection.
        if ( actionType == ACTION_EDIT ) {
            setPickerHour(alarmItem.hour);
            setPickerMinute(alarmItem.minute);
            weekdaysPicker.setSelectedDays(alarmItem.selectedDays);
            languageLayout.setVisibility(View.GONE);
            bookmarkLayout.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
            if ( alarmItem.sourceSet.source() == AlarmSource.SourceType.Random ) {
                languageLayout.setVisibility(AppSettings.isTwoLanguageSupported(getContext()) ? View.VISIBLE : View.GONE );
                categoryLayout.setVisibility(AppSettings.isCategoryModeEnabled(getContext()) ? View.VISIBLE : View.GONE );
            }
            else if ( alarmItem.sourceSet.source() == AlarmSource.SourceType.Bookmark ) {
                bookmarkLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            // A new reminder defaults to all seven days, which also satisfies the at-least-one-day
            // check in saveAlarm.
            weekdaysPicker.setSelectedDays(Arrays.asList(
                    Calendar.MONDAY,
                    Calendar.TUESDAY,
                    Calendar.WEDNESDAY,
                    Calendar.THURSDAY,
                    Calendar.FRIDAY,
                    Calendar.SATURDAY,
                    Calendar.SUNDAY
            ));
            // Advances the picker's starting time by one minute with wrap-around: 10:15 becomes
            // 10:16, 10:59 becomes 11:00, and 23:59 becomes 00:00.
            int oneMinuteAheadHour = getPickerHour();
            int oneMinuteAheadMinute = getPickerMinute();
            if ( oneMinuteAheadMinute + 1 > 59 ) {
                if ( oneMinuteAheadHour + 1 > 23 ) {
                    oneMinuteAheadHour = 0;
                }
                else {
                    oneMinuteAheadHour++;
                }
                oneMinuteAheadMinute = 0;
            }
            else {
                oneMinuteAheadMinute++;
            }
            setPickerMinute(oneMinuteAheadMinute);
            setPickerHour(oneMinuteAheadHour);
        }

        // Run after the edit/create branch; its selection triggers onItemSelected, which
        // recomputes panel visibility from the chosen source.
        setupSourceSpinner();

        // Only the display mode changes here; the hour values set above stay in 0–23.
        timePicker.setIs24HourView(AppSettings.is24HourFormat(getContext()));

        Dialog mDialog = new Dialog(getActivity());

        // Must be requested before setContentView, which the platform requires for window
        // features.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(dialogView);
        mDialog.setCanceledOnTouchOutside(true);

        // Window size is set after the content so the dialog spans the screen width and wraps its
        // height.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return mDialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the source spinner changes the layout; the language choice is read only when
        // saving.
        if ( adapterView.getId() == sourceSpinner.getId() ) {
            updateSourceVisibility();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onResume() {
        // Scales the close icon from nothing to full size around its centre, starting 400 ms after
        // resume, lasting 200 ms, with an overshoot. It is skipped if the views were never built.
        super.onResume();

        Animation anim = new ScaleAnimation(
                0f, 1f, // Start and end values for the X axis scaling
                0f, 1f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim.setDuration(200);
        anim.setStartOffset(400);
        anim.setInterpolator(getActivity(), android.R.anim.overshoot_interpolator);

        if ( closeButton != null )
            closeButton.startAnimation(anim);
    }
}
