/*
 * Keeps a note list that NoteAdapter draws from and refills it from the database on each change
 * reported by the host. Each refill finishes any open action mode and shows or hides the empty
 * text by count. Selection starts the action mode on the first checked note and ends it when none
 * remain. Ending it clears the adapter's selection and the field. Deletions are reported to the
 * host with this page's id. Add and remove events that carry this page's own id are skipped.
 */
package com.bravolor.mainmodel.apps;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Id;
import app.resources.MenuResources;
import app.resources.StringResources;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.HistoryRecord;
import com.bravolor.mainmodel.helper.NoteAdapter;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.StartPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 8: the entries' notes, last changed first. A tap opens the entry; a row's delete button
 * deletes its note after the confirmation; a long press or a check box selects notes, and the
 * selection's action mode deletes them. Notes added, changed or deleted elsewhere show here.
 */
public class NoteFragment extends StartPageFragment implements NoteAdapter.OnNoteActionListener {

    /**
     * The adapter reads this same list object, so reload refills it in place.
     */
    private final List<HistoryRecord> notes = new ArrayList<>();
    private NoteAdapter adapter;
    private TextView emptyView;
    /**
     * Non-null only while the selection's action mode is shown; onDestroyActionMode sets it back
     * to null.
     */
    private ActionMode actionMode;

    @Override
    public int getPageId() {
        return 8;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        RecyclerView list = new RecyclerView(getContext());
        // A RecyclerView saves and restores its scroll state only when it has an id.
        list.setId(Id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NoteAdapter(getContext(), this, notes);
        list.setAdapter(adapter);
        root.addView(list);
        emptyView = new TextView(getContext());
        emptyView.setText(StringResources.no_result_for_note);
        emptyView.setGravity(Gravity.CENTER);
        // Added after the list, so it draws over it and fills the whole frame when visible.
        root.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Runs before the root is returned, so the empty text is already right on first display.
        reload();
        return root;
    }

    private void reload() {
        // Host callbacks can come before onCreateView has made the adapter.
        if (adapter == null) return;
        // The old selection refers to rows about to be replaced; finish triggers
        // onDestroyActionMode, which clears the selection and nulls the field.
        if (actionMode != null) actionMode.finish();
        notes.clear();
        notes.addAll(DatabaseHelper.getInstance(getContext(), null).getNotes());
        adapter.notifyDataSetChanged();
        // Reuses onItemDeleted to show the empty text when the count is 0.
        onItemDeleted(notes.size());
    }

    /** Back from the settings: the rows in the text size set. */
    @Override
    public void onPageHidden() {
        // Rebuilds the adapter's theme values, then redraws every row with them.
        adapter.refreshTheme();
        adapter.notifyDataSetChanged();
    }

    /** Notes cleared in the settings. */
    @Override
    public void onRecordsCleared(int page) {
        reload();
    }

    /** A user's word deleted: its note went with it. */
    @Override
    public void onItemRemoved(int page, int itemId) {
        reload();
    }

    /** An entry edited: its row's marks change. */
    @Override
    public void onEntryUpdated(int page, RecordItem item) {
        reload();
    }

    /** An edit undone: its row's marks go back. */
    @Override
    public void onEntryUpdateReverted(int page, RecordItem item) {
        reload();
    }

    @Override
    public void onRecordAdded(int page, HistoryRecord note) {
        // Events this page raised itself are skipped; any other page's change triggers a full
        // reload.
        if (page != getPageId()) reload();
    }

    @Override
    public void onRecordRemoved(int page, HistoryRecord note) {
        if (page != getPageId()) reload();
    }

    @Override
    public boolean onDeleteRequested(HistoryRecord item, boolean confirm) {
        // If the database removal fails, this returns false and the host is not told; on success
        // the host hears this page's id and the note.
        if (!DatabaseHelper.getInstance(getContext(), null).removeNote(item.getId())) return false;
        ((HistoryHost) getActivity()).onHistoryRemoved(getPageId(), item);
        return true;
    }

    @Override
    public void onItemClicked(int position) {
        // Guards against a stale position outside the current list.
        if (position > -1 && position < notes.size())
            ((HistoryHost) getActivity()).openItem(notes.get(position).getItemId(), getPageId());
    }

    @Override
    public void onItemDeleted(int itemCount) {
        // A count of 0 shows the empty text; any other count hides it.
        emptyView.setVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemSelected(NoteAdapter.SelectedNote note) {
        // The toggle comes first, so unselecting the last note brings the count to 0 and ends the
        // mode.
        adapter.toggleSelection(note);
        if (adapter.getSelectedCount() == 0) {
            actionMode.finish();
            return;
        }
        // The first selection starts the mode and rebinds every row once; later selections only
        // update the title.
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
            adapter.notifyDataSetChanged();
        }
        // The title is the selected count, for example "3" for three notes.
        actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
    }

    @Override
    public void onItemLongClicked(NoteAdapter.SelectedNote note) {
        // A long press follows the same toggle path as a check box.
        onItemSelected(note);
    }

    private void deleteSelected() {
        Helper.showConfirmationDialog(StringResources.action_confirmation_dialog_message, 0, getContext(), false, false, (dialog, which) -> {
            // Each selected note is deleted and reported to the host one by one, and a single
            // reload follows, which also finishes the action mode.
            for (NoteAdapter.SelectedNote note : adapter.getSelectedItems()) onDeleteRequested(note.note, false);
            reload();
        });
    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(MenuResources.action_mode_selected_menu_v2, menu);
            // The shared menu is inflated whole, and only the delete item is left visible.
            for (int i = 0; i < menu.size(); i++) menu.getItem(i).setVisible(menu.getItem(i).getItemId() == Id.action_mode_delete);
            ((HistoryHost) getActivity()).setSelectionMode(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False because the menu needs no change after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any item leads to deletion, since delete is the only visible one.
            deleteSelected();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((HistoryHost) getActivity()).setSelectionMode(false);
            // Clearing the selection and nulling the field lets the next selection start a new
            // mode from scratch.
            adapter.clearSelection();
            actionMode = null;
        }
    }
}
