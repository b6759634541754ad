/*
 * A full-screen dialog for adding a new record or editing an existing one. The ActionType passed
 * through newInstance selects the path: onCreate loads the stored item for UPDATE, onCreateDialog
 * fills and shows or hides views to match, and the save button sends control to updateItem or
 * addItem. The bold, italic, underline and link buttons wrap the selected description text in HTML
 * tags in place. The selected language and whether it changed are saved and restored across
 * recreation. Results reach the host through ItemSaveListener for adds and ItemChangeListener for
 * edits, deletes and restores.
 */
package com.bravolor.mainmodel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.DialogTitle;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import app.resources.BoolIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.MenuResources;
import app.resources.StringResources;

import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.AppSettings;

import java.nio.charset.StandardCharsets;

public class EditDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * Bundle keys: the first four carry newInstance arguments, and the two language keys hold
	 * saved instance state.
	 */
	public static String itemIdKey = "item_edit_key_id";
	public static String titleKey = "item_edit_key_title";
	public static String langTypeKey = "item_edit_key_lang_type";
	public static String actionTypeKey = "item_edit_key_action_type";
	public static String langIdKey = "item_edit_lang_id";
	public static String langIdChangedKey = "item_edit_lang_id_changed";


	EditText descriptionEdit;
	EditText titleEdit;
	LinearLayout languageLayout;
	TextView languageText;
	DialogTitle titleView;
	LinearLayout titleLayout;
	Button restoreButton;
	Button deleteButton;
	Button saveButton;

	DatabaseHelper repository;
	/**
	 * Arguments read in onCreate; itemId is used only when actionType is UPDATE.
	 */
	int itemId;
	String initialTitle;
	int langType;
	/**
	 * 0 selects the first language menu entry and 1 the second; once set true, langChanged is not
	 * cleared here, even if the user picks the original language again.
	 */
	int selectedLang;
	boolean langChanged;
	ActionType actionType;
	/**
	 * Stays null for ADD, and for UPDATE when the repository has no row for itemId.
	 */
	RecordItem item;
	EditDialog.ItemChangeListener changeListener;
	EditDialog.ItemSaveListener saveListener;

	public EditDialog() {
		Analytics.logEvent(Analytics.AnalyticsScreen.EDIT, Analytics.AnalyticsEvent.SHOWED, getContext());
		// Empty constructor is required for DialogFragment
		// Make sure not to add arguments to the constructor
		// Use `newInstance` instead as shown below
	}

	private void showHelpDialog() {
		String description = getActivity().getResources().getString(StringResources.edit_dialog_help_message);
		Spanned result;
		// FROM_HTML_MODE_LEGACY needs API 24 (N); older devices use the single-argument overload.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			result = Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY);
		} else {
			result = Html.fromHtml(description);
		}

		new AlertDialog.Builder(getContext())
				.setTitle(StringResources.edit_dialog_help_title)
				.setMessage(result)
				.setCancelable(true)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void showLanguageMenu() {
		// The menu is anchored to the language row, so it pops up next to it.
		final PopupMenu popupMenu = new PopupMenu(getActivity(), languageLayout);
		popupMenu.getMenuInflater().inflate(MenuResources.speech_recognize_menu, popupMenu.getMenu());
		Helper.enableMenuIcons(popupMenu);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Any item other than sr_lang_1 counts as the second language, both for the label
				// and for the 0/1 value.
				languageText.setText((item.getItemId() == Id.sr_lang_1) ? StringResources.toolbar_lang_type_1_short : StringResources.toolbar_lang_type_2_short);
				int lang = (item.getItemId() == Id.sr_lang_1) ? 0 : 1;
				if (selectedLang != lang)
					langChanged = true;
				selectedLang = lang;
				popupMenu.dismiss();
				// Returning false leaves the click unconsumed; the menu has already been
				// dismissed.
				return false;
			}
		});
		popupMenu.show();

	}

	private void showLinkDialog() {
		int startSelection = descriptionEdit.getSelectionStart();
		int endSelection = descriptionEdit.getSelectionEnd();

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so the dialog closes only through OK or Cancel.
		alertBuilder.setCancelable(false);

		View view = getActivity().getLayoutInflater().inflate(Layout.dialog_link, null, false);
		final EditText linkInput = (EditText) view.findViewById(Id.edit);

		alertBuilder.setView(view);
		alertBuilder.setTitle(StringResources.dialog_title);
		alertBuilder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = linkInput.getText().toString().trim();

						// A blank URL closes the dialog without touching the text.
						if (TextUtils.isEmpty(url)) {
							return;
						} else {
							// The selection is read again when OK is pressed and ordered with
							// min/max, because the start can be past the end after a backward
							// drag.
							int startSelection = Math.min(descriptionEdit.getSelectionStart(), descriptionEdit.getSelectionEnd());
							int endSelection = Math.max(descriptionEdit.getSelectionStart(), descriptionEdit.getSelectionEnd());
							String linkTag = "<a href=\"" + url + "\">";
							String result = linkTag + descriptionEdit.getText().subSequence(startSelection, endSelection) + "</a>";
							try {
								StringBuilder stringBuilder = new StringBuilder(descriptionEdit.getText());
								stringBuilder.delete(startSelection, endSelection);
								stringBuilder.insert(startSelection, result);
								descriptionEdit.setText(stringBuilder.toString());
								// Puts the cursor just after the closing tag: the text grew by the
								// tag length plus 4 for "</a>". With selection 0..5 and tag "<a
								// href=\"x\">" (12 chars), the cursor lands at 5 + 12 + 4 = 21,
								// right after "</a>".
								descriptionEdit.setSelection(Math.min(endSelection + linkTag.length() + 4, stringBuilder.length()));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

		alertBuilder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertBuilder.create().show();
	}

	/**
	 * Saves changes to an existing record: the language and the description are written
	 * separately, so a language change is kept even when the text is unchanged.
	 */
	private void updateItem() {
		String newPayload = descriptionEdit.getText().toString();
		boolean descriptionUpdated = false;

		// Counts as changed only when the text differs from what loadDescription shows and is not
		// blank; clearing the field therefore leaves the stored text as it was.
		if (!loadDescription().equals(newPayload) && !newPayload.trim().isEmpty())
			descriptionUpdated = true;

		// item.language is updated in memory only when the repository call reports success.
		if (langChanged && repository.setItemLanguage(item.id, selectedLang))
			item.language = selectedLang;

		if (!descriptionUpdated) {
			dismiss();
			return;
		}

		// Both branches write the same way; item.edited only decides which toast, listener
		// callback and analytics event follow.
		if (item.edited) {
			if (repository.editItem(item, newPayload)) {
				Toast.makeText(getContext(), StringResources.edit_dialog_message_updated, Toast.LENGTH_SHORT).show();
				if (changeListener != null)
					changeListener.onItemUpdated(item);
				Analytics.logEvent(Analytics.AnalyticsScreen.EDIT, Analytics.AnalyticsEvent.UPDATED, getContext());
			} else
				Toast.makeText(getContext(), StringResources.error_occurs, Toast.LENGTH_SHORT).show();
		} else {
			if (repository.editItem(item, newPayload)) {
				Toast.makeText(getContext(), StringResources.edit_dialog_message_edited, Toast.LENGTH_SHORT).show();
				if (changeListener != null)
					changeListener.onItemEdited(item);
				Analytics.logEvent(Analytics.AnalyticsScreen.EDIT, Analytics.AnalyticsEvent.EDITED, getContext());
			} else
				Toast.makeText(getContext(), StringResources.error_occurs, Toast.LENGTH_SHORT).show();
		}
		dismiss();
	}

	/**
	 * Creates a new record from the title and description fields, or hands an existing record with
	 * the same title to the save listener.
	 */
	private void addItem() {
		// Checks the title before the description, so only the first empty field shows an error
		// and takes focus.
		if (titleEdit.getText().toString().trim().equalsIgnoreCase("")) {
			titleEdit.requestFocus();
			titleEdit.setError(getString(StringResources.action_empty_field_error));
			return;
		}

		if (descriptionEdit.getText().toString().trim().equalsIgnoreCase("")) {
			descriptionEdit.requestFocus();
			descriptionEdit.setError(getString(StringResources.action_empty_field_error));
			return;
		}

		descriptionEdit.clearFocus();
		titleEdit.clearFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hide the keyboard if a view has focus
		View v = getActivity().getCurrentFocus();
		if (v != null) {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		final RecordItem newItem = new RecordItem();
		newItem.id = -1;
		newItem.title = titleEdit.getText().toString();
		// The description is trimmed and stored as UTF-8 bytes, while the title is kept as typed.
		newItem.content = descriptionEdit.getText().toString().trim().getBytes(StandardCharsets.UTF_8);
		newItem.language = selectedLang;

		int existingKey = -1;
		try {
			// A lookup failure aborts with an error toast before anything is written.
			RecordItem existing = repository.findItemByTitle(newItem.title, false, false);
			existingKey = existing != null ? existing.id : -1;
		} catch (RuntimeException e) {
			Toast.makeText(getContext(), StringResources.error_occurs, Toast.LENGTH_SHORT).show();
			return;
		}

		// A title that already exists is not inserted again: the listener gets the new content
		// carrying the existing id, and the dialog stays open with no toast.
		if (existingKey > -1) {
			newItem.id = existingKey;
			if (saveListener != null) {
				saveListener.onItemUpdated(newItem);
			}
			return;
		}

		if (repository.addItem(newItem)) {
			Toast.makeText(getContext(), StringResources.edit_dialog_message_added, Toast.LENGTH_SHORT).show();
			if (saveListener != null) {
				saveListener.onItemAdded(newItem);
			}
			Analytics.logEvent(Analytics.AnalyticsScreen.EDIT, Analytics.AnalyticsEvent.ADDED, getContext());
			dismiss();
		} else
			Toast.makeText(getContext(), StringResources.error_occurs, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Returns the text the editor shows for the current item; callers must make sure item is
	 * non-null.
	 */
	private String loadDescription() {
		// The decompression branch applies only when the compressor_support flag is on and the
		// item is neither edited nor custom; otherwise the bytes are decoded as UTF-8.
		if (getActivity().getResources().getBoolean(BoolIds.compressor_support)
				&& !item.edited && !item.custom) {
			// If decompression throws, this fallback string is what gets passed on.
			String decompressedPayload = "error";
			try {
				decompressedPayload = Helper.decompress(item.content);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return new h.b.a.a.a(getContext()).a(item.title, decompressedPayload);
		} else {
			return new String(item.content, StandardCharsets.UTF_8);
		}
	}

	/**
	 * actionType is stored by name and parsed back with valueOf in onCreate.
	 */
	public static EditDialog newInstance(int old_item_id, String title, int langType, ActionType actionType) {
		EditDialog frag = new EditDialog();
		Bundle args = new Bundle();
		args.putInt(itemIdKey, old_item_id);
		args.putString(titleKey, title);
		args.putString(actionTypeKey, actionType.toString());
		args.putInt(langTypeKey, langType);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Only custom records can be deleted; for other records, or with no item, the dialog just
	 * closes.
	 */
	private void confirmDelete() {
		if (item == null) {
			dismiss();
			return;
		}

		if (!item.custom) {
			dismiss();
			return;
		}

		Helper.showConfirmationDialog(StringResources.action_confirmation_dialog_message, 0, getContext(),
				true, false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (repository.deleteItem(item.id)) {
							Toast.makeText(getContext(), StringResources.edit_dialog_message_deleted, Toast.LENGTH_SHORT).show();
							changeListener.onItemDeleted(item.id);
							Analytics.logEvent(Analytics.AnalyticsScreen.EDIT, Analytics.AnalyticsEvent.DELETED, getContext());
						} else
							Toast.makeText(getContext(), StringResources.error_occurs, Toast.LENGTH_SHORT).show();
						// The edit dialog closes after a confirmed delete whether or not it
						// succeeded.
						dismiss();
					}
				});
	}

	/**
	 * Only edited records can be restored; otherwise the dialog just closes.
	 */
	private void confirmRestore() {
		if (item == null) {
			dismiss();
			return;
		}

		if (!item.edited) {
			dismiss();
			return;
		}

		Helper.showConfirmationDialog(StringResources.are_you_sure, 0, getContext(),
				true, false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (repository.restoreItem(item.id)) {
							Toast.makeText(getContext(), StringResources.edit_dialog_message_restored, Toast.LENGTH_SHORT).show();
							changeListener.onItemRestored(item);
							Analytics.logEvent(Analytics.AnalyticsScreen.EDIT, Analytics.AnalyticsEvent.RESTORED, getContext());
						} else
							Toast.makeText(getContext(), StringResources.error_occurs, Toast.LENGTH_SHORT).show();
						dismiss();
					}
				});
	}

	private void saveItem() {
		if (actionType == ActionType.UPDATE)
			updateItem();
		else
			addItem();
	}

	/**
	 * The bold, italic and underline setups share one pattern: order the selection, replace it
	 * with the tagged text, then move the cursor past the closing tag.
	 */
	private void setupBoldButton(final View button) {
		final ImageButton boldButton = (ImageButton) button;
		boldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int startSelection = Math.min(descriptionEdit.getSelectionStart(), descriptionEdit.getSelectionEnd());
				int endSelection = Math.max(descriptionEdit.getSelectionStart(), descriptionEdit.getSelectionEnd());

				// Wrap the selection in tags
				String result = "<b>" + descriptionEdit.getText().subSequence(startSelection, endSelection) + "</b>";
				try {
					StringBuilder stringBuilder = new StringBuilder(descriptionEdit.getText());
					stringBuilder.delete(startSelection, endSelection);
					stringBuilder.insert(startSelection, result);
					descriptionEdit.setText(stringBuilder.toString());
					// 7 is the length of "<b>" plus "</b>". With "hello world" and 0..5 selected,
					// the text becomes "<b>hello</b> world" and the cursor lands at 12, just after
					// "</b>"; min keeps it within the text length.
					descriptionEdit.setSelection(Math.min(endSelection + 7, stringBuilder.length()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// A long press shows a toast naming the button's action instead of changing the text.
		boldButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(), StringResources.toast_bold, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	private void setupInfoButton(View button) {
		ImageButton infoButton = (ImageButton) button;
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelpDialog();
			}
		});
	}

	private void setupItalicButton(View button) {
		ImageButton italicButton = (ImageButton) button;
		italicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int startSelection = Math.min(descriptionEdit.getSelectionStart(), descriptionEdit.getSelectionEnd());
				int endSelection = Math.max(descriptionEdit.getSelectionStart(), descriptionEdit.getSelectionEnd());

				// Wrap the selection in tags
				String result = "<i>" + descriptionEdit.getText().subSequence(startSelection, endSelection) + "</i>";
				try {
					StringBuilder stringBuilder = new StringBuilder(descriptionEdit.getText());
					stringBuilder.delete(startSelection, endSelection);
					stringBuilder.insert(startSelection, result);
					descriptionEdit.setText(stringBuilder.toString());
					// The "<i>" and "</i>" pair also adds 7 characters, so the cursor ends after
					// the closing tag.
					descriptionEdit.setSelection(Math.min(endSelection + 7, stringBuilder.length()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		italicButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(), StringResources.toast_italic, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	private void setupLinkButton(View button) {
		ImageButton linkButton = (ImageButton) button;
		linkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLinkDialog();
			}
		});
	}

	private void setupUnderlineButton(View button) {
		ImageButton underlineButton = (ImageButton) button;
		underlineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int startSelection = Math.min(descriptionEdit.getSelectionStart(), descriptionEdit.getSelectionEnd());
				int endSelection = Math.max(descriptionEdit.getSelectionStart(), descriptionEdit.getSelectionEnd());

				// Wrap the selection in tags
				String result = "<u>" + descriptionEdit.getText().subSequence(startSelection, endSelection) + "</u>";
				try {
					StringBuilder stringBuilder = new StringBuilder(descriptionEdit.getText());
					stringBuilder.delete(startSelection, endSelection);
					stringBuilder.insert(startSelection, result);
					descriptionEdit.setText(stringBuilder.toString());
					// "<u>" and "</u>" also add 7 characters, so the same cursor offset applies.
					descriptionEdit.setSelection(Math.min(endSelection + 7, stringBuilder.length()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		underlineButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(), StringResources.toast_underline, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View view) {
		// Sends a click to its handler by comparing the view id with each view wired to this
		// listener in onCreateDialog.
		if (view.getId() == languageLayout.getId())
			showLanguageMenu();
		else if (view.getId() == deleteButton.getId()) {
			confirmDelete();
		} else if (view.getId() == restoreButton.getId()) {
			confirmRestore();
		} else if (view.getId() == saveButton.getId()) {
			saveItem();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		if (getArguments() != null) {
			itemId = getArguments().getInt(itemIdKey);
			actionType = EditDialog.ActionType.valueOf(getArguments().getString(actionTypeKey));
			initialTitle = getArguments().getString(titleKey);
			langType = getArguments().getInt(langTypeKey);
		}

		repository = DatabaseHelper.getInstance(getActivity(), null);
		// After recreation, a saved language is used only if the user had changed it.
		langChanged = savedInstanceState != null && savedInstanceState.getBoolean(langIdChangedKey);
		if (actionType == ActionType.UPDATE) {
			item = repository.loadItem(itemId, false, false);
			// Priority: the saved choice, then the stored item's language, then 0.
			selectedLang = (langChanged) ?
					savedInstanceState.getInt(langIdKey, 0) :
					(item != null) ? item.language : 0;
		} else {
			// For ADD a langType of -1 or less falls back to 0, so newInstance(-1, null, -1, ADD)
			// starts on the first language.
			selectedLang = (langChanged) ?
					savedInstanceState.getInt(langIdKey, 0) :
					(langType > -1) ? langType : 0;
		}

		Analytics.logEvent(Analytics.AnalyticsScreen.EDIT_MANAGER, Analytics.AnalyticsEvent.LAUNCH, getContext());
		super.onCreate(savedInstanceState);
		// setShowsDialog(false) stops the fragment from creating a dialog for a record that no
		// longer exists.
		if (actionType == ActionType.UPDATE && item == null) {
			// The entry is gone: there is nothing to edit
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(Layout.edit_manager, null);
		descriptionEdit = (EditText) view.findViewById(Id.edit_description);
		titleEdit = (EditText) view.findViewById(Id.edit_title);
		languageText = (TextView) view.findViewById(Id.language_text);
		languageLayout = (LinearLayout) view.findViewById(Id.language_layout);
		titleView = (DialogTitle) view.findViewById(Id.alertTitle);
		titleLayout = (LinearLayout) view.findViewById(Id.title_layout);
		// button3, button1 and button2 are wired as delete, restore and save.
		deleteButton = (Button) view.findViewById(Id.button3);
		restoreButton = (Button) view.findViewById(Id.button1);
		saveButton = (Button) view.findViewById(Id.button2);

		deleteButton.setOnClickListener(this);
		restoreButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		titleEdit.setText(initialTitle != null ? initialTitle : "");
		// The language row is shown and labelled only when two-language support is on.
		languageLayout.setVisibility(AppSettings.isTwoLanguageSupported(getContext()) ? View.VISIBLE : View.GONE);
		languageLayout.setOnClickListener(this);
		if (AppSettings.isTwoLanguageSupported(getContext())) {
			languageText.setText(selectedLang == 1 ? StringResources.toolbar_lang_type_2_short : StringResources.toolbar_lang_type_1_short);
		}
		// The title can be typed only when adding; when editing, only the description and language
		// change.
		titleLayout.setVisibility((actionType != ActionType.UPDATE) ? View.VISIBLE : View.GONE);
		titleView.setText((actionType == ActionType.UPDATE) ? StringResources.edit_dialog_title_edit : StringResources.edit_dialog_title_new);

		descriptionEdit.setText((actionType == ActionType.UPDATE) ? loadDescription() : "");

		setupBoldButton(view.findViewById(Id.bold));
		setupItalicButton(view.findViewById(Id.italic));
		setupUnderlineButton(view.findViewById(Id.underline));
		setupLinkButton(view.findViewById(Id.link));
		setupInfoButton(view.findViewById(Id.info));

		if (actionType == ActionType.UPDATE) {
			// INVISIBLE keeps the button's space, so the layout does not shift between record
			// types.
			restoreButton.setVisibility(item.edited ? View.VISIBLE : View.INVISIBLE);
			deleteButton.setVisibility(item.custom ? View.VISIBLE : View.INVISIBLE);
		} else {
			restoreButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
		}

		descriptionEdit.clearFocus();
		titleEdit.clearFocus();

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restore the language choice after recreation.
		outState.putInt(langIdKey, selectedLang);
		outState.putBoolean(langIdChangedKey, langChanged);
	}

	public void setSaveListener(EditDialog.ItemSaveListener listener) {
		this.saveListener = listener;
	}

	public void setChangeListener(EditDialog.ItemChangeListener listener) {
		this.changeListener = listener;
	}

	public enum ActionType {
		ADD,
		UPDATE
	}

	/**
	 * Receives the outcome of the ADD path: a newly inserted record, or a record whose title
	 * already existed.
	 */
	public interface ItemSaveListener {
		void onItemAdded(RecordItem item);
		void onItemUpdated(RecordItem item);
	}

	/**
	 * Receives the outcome of the UPDATE path, and of delete and restore on custom or edited
	 * records.
	 */
	public interface ItemChangeListener {
		void onItemEdited(RecordItem item);

		void onItemDeleted(int key);

		void onItemRestored(RecordItem item);

		void onItemUpdated(RecordItem item);
	}



}
