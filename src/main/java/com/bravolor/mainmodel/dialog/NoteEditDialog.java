/*
 * Dialog for adding, editing or removing the single note tied to an item id. onCreate reads the id
 * from the arguments that newInstance sets and loads any existing note, which fixes the mode: ADD
 * when none exists, UPDATE otherwise. onCreateDialog builds the form, fills it in UPDATE mode and
 * hides delete in ADD mode. The click handler then routes to save, confirmed delete or cancel.
 * Each successful database change is reported to the ChangeListener, logged and closes the dialog,
 * so setListener must be called before the user can save or delete.
 */
package com.bravolor.mainmodel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.resources.ArrayIds;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import com.bravolor.mainmodel.fb.Analytics;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.HistoryRecord;

public class NoteEditDialog extends DialogFragment implements View.OnClickListener {
    Button saveButton, deleteButton;
    RadioGroup positionGroup;
    RadioButton topRadio, bottomRadio;
    EditText editText;
    /**
     * Argument key for the item id, written by newInstance and read by onCreate.
     */
    public static String itemIdKey = "item_key_id";
    /**
     * Stays 0 when the fragment has no arguments, so getNote is then queried with 0.
     */
    int itemId;
    /**
     * Set once in onCreate; saveNote and onCreateDialog both branch on it.
     */
    EditMode mode;
    DatabaseHelper database;
    HistoryRecord note;
    HistoryHost host;
    private ChangeListener listener;

    public enum EditMode {
        ADD,
        UPDATE
    }

    // 0 = on top, 1 = on bottom
    private int getSelectedPosition(){
        // Anything other than the top radio being checked, including nothing checked, gives 1.
        return topRadio.getId() == positionGroup.getCheckedRadioButtonId()? 0 :   1;
    }

    /**
     * Passing the id through the arguments bundle lets it survive when the system recreates the
     * fragment.
     */
    public static NoteEditDialog newInstance(int itemId){
        NoteEditDialog fragment = new NoteEditDialog();
        Bundle args = new Bundle();
        args.putInt(itemIdKey, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    private void confirmDelete() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs when the confirmation dialog invokes this listener. On failure only an
                // error toast shows and this dialog stays open.
                if (database.removeNote(note.getId())) {
                    Toast.makeText(getContext(), StringResources.messages_successfully_removed, Toast.LENGTH_SHORT).show();
                    listener.onNoteRemoved(note);
                    Analytics.logEvent(Analytics.AnalyticsScreen.NOTE_MANAGER, Analytics.AnalyticsEvent.REMOVE, getContext());
                    dismiss();
                } else {
                    Toast.makeText(getContext(), StringResources.error_occurs, Toast.LENGTH_SHORT).show();
                }
            }
        };
        Helper.showConfirmationDialog(StringResources.action_confirmation_dialog_message, 0, getContext(), true, false,
                onClickListener);
    }

    private void saveNote() {
        // Whitespace-only text counts as empty, so the field shows an error and nothing is saved.
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(getString(StringResources.action_empty_field_error));
            return;
        }
        if (mode == EditMode.UPDATE) {
            if (note == null)
                return;
            // If neither the trimmed text nor the rank differs from the stored note, the dialog
            // closes without writing.
            if (note.getNote().equals(editText.getText().toString().trim()) && note.getRank() == getSelectedPosition()) {
                //unchanged
                dismiss();
                return;
            } else {
                // The fresh record carries the stored id and item id, plus the current time in
                // seconds as its update date.
                HistoryRecord record = new HistoryRecord();
                record.setId(note.getId());
                record.setItemId(note.getItemId());
                record.setNote(editText.getText().toString().trim());
                record.setRank(getSelectedPosition());
                record.setUDate((int) (System.currentTimeMillis() / 1000));
                if (database.updateNote(record)) {
                    Toast.makeText(getContext(), StringResources.messages_successfully_saved, Toast.LENGTH_SHORT).show();
                    listener.onNoteUpdated(record);
                    Analytics.logEvent(Analytics.AnalyticsScreen.NOTE_MANAGER, Analytics.AnalyticsEvent.UPDATE, getContext());
                    dismiss();
                    return;
                } else {
                    Toast.makeText(getContext(), StringResources.error_occurs, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Reached for ADD, or after a failed UPDATE. In the UPDATE case this check is false, so
        // the dialog stays open with the error toast.
        if (mode == EditMode.ADD) {
            // No id is set here, only the item id taken from the arguments.
            HistoryRecord record = new HistoryRecord();
            record.setItemId(itemId);
            record.setNote(editText.getText().toString().trim());
            record.setRank(getSelectedPosition());
            record.setUDate((int) (System.currentTimeMillis() / 1000));
            if ( database.addNote(record)) {
                Toast.makeText(getContext(), StringResources.messages_successfully_saved, Toast.LENGTH_SHORT).show();
                listener.onNoteAdded(record);
                Analytics.logEvent(Analytics.AnalyticsScreen.NOTE_MANAGER, Analytics.AnalyticsEvent.ADD, getContext());
                dismiss();
            } else {
                Toast.makeText(getContext(), StringResources.error_occurs, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void dismiss() {
        // Hides the keyboard forced up in onCreateDialog by using the edit field's window token,
        // so this relies on onCreateDialog having built the view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        super.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // The cancel button is matched by its resource id because no field holds it.
        if (v.getId() == Id.button1) {
            Analytics.logEvent(Analytics.AnalyticsScreen.NOTE_MANAGER, Analytics.AnalyticsEvent.CANCEL, getContext());
            dismiss();
            return;
        }
        if (v.getId() == saveButton.getId()) {
            saveNote();
            return;
        }
        if (v.getId() == deleteButton.getId()) {
            confirmDelete();
            return;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        database = DatabaseHelper.getInstance(getActivity(), null);
        if (getArguments() != null) {
            itemId = getArguments().getInt(itemIdKey);
        }
        note = database.getNote(itemId);
        // A null lookup result means no note exists yet for this item, so the dialog adds one.
        mode = (note == null) ? EditMode.ADD : EditMode.UPDATE;
        Analytics.logEvent(Analytics.AnalyticsScreen.NOTE_MANAGER, Analytics.AnalyticsEvent.LAUNCH, getContext());
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(Layout.note_manager, null);
        // Throws ClassCastException if the hosting activity does not implement HistoryHost.
        host = (HistoryHost) getActivity();
        editText = view.findViewById(Id.edit_text);
        saveButton = view.findViewById(Id.button2);
        deleteButton = view.findViewById(Id.button3);
        positionGroup = view.findViewById(Id.radio_group);
        topRadio = view.findViewById(Id.radio_button_on_top);
        bottomRadio = view.findViewById(Id.radio_button_on_bottom);
        view.findViewById(Id.button1).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        String[] positions = getResources().getStringArray(ArrayIds.note_positions);
        // Labels come from the array only when it has exactly two entries; otherwise the layout's
        // own labels remain.
        if (positions.length == 2) {
            topRadio.setText(positions[0]);
            bottomRadio.setText(positions[1]);
        }
        if (mode == EditMode.ADD) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            deleteButton.setVisibility(View.INVISIBLE);
        } else if (mode == EditMode.UPDATE) {
            if (note != null) {
                // Rank 0 checks top and rank 1 checks bottom. Any other rank leaves both
                // unchecked, which getSelectedPosition then reads as 1.
                topRadio.setChecked(note.getRank() == 0);
                bottomRadio.setChecked(note.getRank() == 1);
                editText.setText(note.getNote());
                // Puts the cursor after the existing text.
                editText.setSelection(editText.getText().length());
            }
        }
        editText.setVisibility(View.VISIBLE);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up so typing can start at once in the focused field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        Dialog d = new Dialog(getActivity());
        // A title-less window, stretched to fill the screen and cancelled by a tap outside it.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(view);
        d.setCanceledOnTouchOutside(true);
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return d;
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Called only after a successful database change, with the record that was added, updated or
     * removed; the removed record is the note loaded in onCreate.
     */
    public interface ChangeListener {
        void onNoteUpdated(HistoryRecord history);
        void onNoteRemoved(HistoryRecord history);
        void onNoteAdded(HistoryRecord history);
    }
}
