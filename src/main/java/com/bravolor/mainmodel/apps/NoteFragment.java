package com.bravolor.mainmodel.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.HistoryRecord;
import com.bravolor.mainmodel.helper.NoteAdapter;
import com.bravolor.mainmodel.helper.StartPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 8: the entries' notes, last changed first. A tap opens the entry; a row's delete button
 * deletes its note after the confirmation. Notes added, changed or deleted elsewhere show here.
 */
public class NoteFragment extends StartPageFragment implements NoteAdapter.OnNoteActionListener {

    private final List<HistoryRecord> notes = new ArrayList<>();
    private NoteAdapter adapter;

    @Override
    public int getPageId() {
        return 8;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NoteAdapter(getContext(), this, notes);
        list.setAdapter(adapter);
        reload();
        return list;
    }

    private void reload() {
        notes.clear();
        notes.addAll(DatabaseHelper.getInstance(getContext(), null).getNotes());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRecordAdded(int page, HistoryRecord note) {
        if (page != getPageId() && adapter != null) reload();
    }

    @Override
    public void onRecordRemoved(int page, HistoryRecord note) {
        if (page != getPageId() && adapter != null) reload();
    }

    @Override
    public boolean onDeleteRequested(HistoryRecord item, boolean confirm) {
        if (!DatabaseHelper.getInstance(getContext(), null).removeNote(item.getId())) return false;
        ((HistoryHost) getActivity()).onHistoryRemoved(getPageId(), item);
        return true;
    }

    @Override
    public void onItemClicked(int position) {
        if (position > -1 && position < notes.size())
            ((HistoryHost) getActivity()).openItem(notes.get(position).getItemId(), getPageId());
    }

    @Override
    public void onItemDeleted(int itemCount) {
    }

    @Override
    public void onItemSelected(NoteAdapter.SelectedNote note) {
    }

    @Override
    public void onItemLongClicked(NoteAdapter.SelectedNote note) {
    }
}
