/*
 * Lets the user put one or several entries into bookmark folders, and creates or edits a folder in
 * a separate alert dialog. The fragment reads its item ids and mode from its arguments in
 * onCreate. It loads the folders into a multi-choice ListView, whose checks are matched to folders
 * by list position. When the list is reloaded, the current checks are carried over by folder id.
 * Saving compares each folder's check against each item and calls the database and the HistoryHost
 * activity only for real changes.
 */
package com.bravolor.mainmodel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.LabelAssignment;
import com.bravolor.mainmodel.helper.RecordItem;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Puts entries into bookmark folders, listed with a check box each. For one entry (ADD_ITEM) the
 * folders it is in come checked and unchecking one takes it out; for several (ADD_ITEMS) the
 * checked folders get them all. A new folder is made through showBookmarkDialog and comes checked.
 */
public class BookmarkDialog extends DialogFragment implements View.OnClickListener {

	public enum BookmarkMode {
		ADD_ITEM,
		ADD_ITEMS
	}

	public interface OnSavedListener {
		void onSaved();
	}

	/**
	 * Argument keys. The mode is stored by enum name and read back with valueOf, so the arguments
	 * survive the fragment being recreated.
	 */
	private static final String ITEM_IDS_KEY = "item_ids", MODE_KEY = "bookmark_mode";

	int[] itemIds;
	BookmarkMode mode;
	DatabaseHelper database;
	List<Bookmark> bookmarks = new ArrayList<>();
	/**
	 * Ids of the folders that already hold the single entry. This stays empty in ADD_ITEMS mode,
	 * or when itemIds does not have exactly one id.
	 */
	Set<Integer> initialIds = new HashSet<>();
	ListView listView;
	private OnSavedListener listener;
	/**
	 * The colour picked in the folder dialog. Because it is static, it is shared by the picker
	 * callbacks and by every open folder dialog, and each showBookmarkDialog call resets it.
	 */
	static int currentColor = 0;

	public static BookmarkDialog newInstance(int[] itemIds, BookmarkMode mode) {
		BookmarkDialog fragment = new BookmarkDialog();
		Bundle args = new Bundle();
		args.putIntArray(ITEM_IDS_KEY, itemIds);
		args.putString(MODE_KEY, mode.name());
		fragment.setArguments(args);
		return fragment;
	}

	/** The colour of a new folder. */
	public static int getDefaultColor() {
		return 0xFF607D8B;
	}

	/**
	 * Mode 0 adds a folder. Mode 1 with a non-null bookmark edits that folder's name and colour.
	 * The activity must implement HistoryHost, or the cast throws ClassCastException.
	 */
	public static void showBookmarkDialog(final Activity activity, final int mode, final Bookmark bookmark) {

		final HistoryHost host = (HistoryHost) activity;
		final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity, null);

		currentColor = BookmarkDialog.getDefaultColor();

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		final View view = activity.getLayoutInflater().inflate(Layout.simple_bookmark_manager, null);
		builder.setView(view);

		final ImageView colorBox = (ImageView) view.findViewById(Id.colorbox);

		final EditText text = (EditText) view.findViewById(Id.bookmark_name);
		// Mode 1 with a null bookmark starts with an empty name and the default colour, but the
		// title and button below still say update.
		if (mode == 1 && bookmark != null) {
			text.setText(bookmark.name);
			currentColor = bookmark.color;
		}

		colorBox.setColorFilter(currentColor);

		colorBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// If the colour picker fails to build or show, the exception is recorded in
				// Crashlytics and the tap otherwise does nothing.
				try {
					ColorPickerDialog.Builder pickerBuilder = ColorPickerDialog.newBuilder();
					pickerBuilder.setShowAlphaSlider(false);
					pickerBuilder.setColor(currentColor);
					final ColorPickerDialog colorPicker = pickerBuilder.create();
					colorPicker.setColorPickerDialogListener(new ColorPickerDialogListener() {
						@Override
						public void onColorSelected(int dialogId, int color) {
							currentColor = color;
							colorBox.setColorFilter(currentColor);
						}

						@Override
						public void onDialogDismissed(int dialogId) {
						}
					});
					colorPicker.show(((HistoryHost) activity).getSupportFragmentManager(), "color-picker-dialog");
				} catch (Exception ex) {
					FirebaseCrashlytics c = FirebaseCrashlytics.getInstance();
					c.recordException(ex);
				}
			}
		});

		final AlertDialog alertDialog = builder.create();

		alertDialog.setTitle(mode == 0 ? StringResources.add_bookmark : StringResources.action_update);

		// The positive button is created with a null listener here. Its handling is left to the
		// show listener added next, which receives every value it needs.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mode == 0 ? activity.getString(StringResources.add) : activity.getString(StringResources.action_update), (DialogInterface.OnClickListener) null);

		alertDialog.setOnShowListener(new BookmarkDialogShowListener(alertDialog, text, activity, mode, databaseHelper, host, bookmark));

		alertDialog.show();
	}

	public void setOnSavedListener(OnSavedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		database = DatabaseHelper.getInstance(getActivity(), null);
		itemIds = getArguments().getIntArray(ITEM_IDS_KEY);
		mode = BookmarkMode.valueOf(getArguments().getString(MODE_KEY));
		// Existing folders are looked up only for a single entry. A missing item, or one with no
		// sections, leaves nothing pre-checked.
		if (mode == BookmarkMode.ADD_ITEM && itemIds.length == 1) {
			RecordItem item = database.loadItem(itemIds[0], false, true);
			if (item != null && item.sections != null) {
				for (Bookmark bookmark : item.sections) initialIds.add(bookmark.id);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(Layout.bookmark_manager, null);
		listView = view.findViewById(Id.list_view);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		view.findViewById(Id.button1).setOnClickListener(this);
		view.findViewById(Id.button2).setOnClickListener(this);
		view.findViewById(Id.button3).setOnClickListener(this);
		// Pre-checks the folders in initialIds. This needs listView, so it must run after the view
		// is inflated.
		loadBookmarks(initialIds);

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		// Called after setContentView, so that the window spans the screen width while its height
		// follows the content.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/** The folders again after one was added (checked) or changed (added: null). */
	public void onBookmarksChanged(Bookmark added) {
		// The list view exists only after onCreateDialog, so an earlier call is ignored.
		if (listView == null)
			return;
		// Checks are read as folder ids before the reload, because loadBookmarks replaces the list
		// and positions can shift; a new folder sorted earlier would otherwise move every check.
		Set<Integer> checked = getCheckedIds();
		if (added != null)
			checked.add(added.id);
		loadBookmarks(checked);
	}

	/**
	 * Reloads every folder from the database and checks each row whose id is in checked. Ids with
	 * no matching folder are ignored.
	 */
	private void loadBookmarks(Set<Integer> checked) {
		bookmarks = database.getBookmarks();
		List<String> names = new ArrayList<>();
		for (Bookmark bookmark : bookmarks) names.add(bookmark.name);
		listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < bookmarks.size(); i++)
			listView.setItemChecked(i, checked.contains(bookmarks.get(i).id));
	}

	private Set<Integer> getCheckedIds() {
		Set<Integer> checked = new HashSet<>();
		for (int i = 0; i < bookmarks.size(); i++)
			if (listView.isItemChecked(i))
				checked.add(bookmarks.get(i).id);
		return checked;
	}

	/**
	 * Example: itemIds {5} in ADD_ITEM mode, with folders A (id 1, holding 5) and B (id 2). If the
	 * user unchecks A and checks B, the loop adds 5 to B and removes it from A. In ADD_ITEMS mode
	 * an unchecked folder is left alone, so nothing is removed.
	 */
	private void save() {
		Set<Integer> checked = getCheckedIds();
		for (Bookmark bookmark : bookmarks) {
			for (int itemId : itemIds) {
				if (checked.contains(bookmark.id)) {
					// The host is told only when the database reports a change, so entries already
					// in a folder, or already out of one, produce no event.
					if (database.addBookmarkItem(bookmark.id, itemId))
						((HistoryHost) getActivity()).onItemBookmarked(6, new LabelAssignment(new RecordItem(itemId), bookmark));
				}
				else if (mode == BookmarkMode.ADD_ITEM && database.removeBookmarkItem(bookmark.id, itemId))
					((HistoryHost) getActivity()).onItemUnbookmarked(6, bookmark.id, itemId);
			}
		}
		// The listener runs before dismiss, while the fragment is still attached.
		if (listener != null)
			listener.onSaved();
		dismiss();
	}

	@Override
	public void onClick(View view) {
		// button1 closes without saving, button2 saves, and button3 opens the add-folder dialog
		// (mode 0).
		if (view.getId() == Id.button1)
			dismiss();
		else if (view.getId() == Id.button2)
			save();
		else if (view.getId() == Id.button3)
			showBookmarkDialog(getActivity(), 0, null);
	}
}
