package com.bravolor.mainmodel.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.Id;
import app.resources.Menu2;

import com.bravolor.mainmodel.dialog.BookmarkDialog2;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.StartPageFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page 5: the bookmark folders with their entry counts, in their colours. A tap lists the folder's
 * entries (a tap on one opens it), a long press renames or recolours the folder and the menu adds
 * one, both through BookmarkDialog2.
 */
public class BookmarkFragment extends StartPageFragment {

    private final List<Bookmark> folders = new ArrayList<>();
    private ArrayAdapter<Bookmark> adapter;

    @Override
    public int getPageId() {
        return 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<Bookmark>(getContext(), android.R.layout.simple_list_item_1, folders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(folders.get(position).name + " (" + folders.get(position).itemCount + ")");
                view.setTextColor(folders.get(position).color);
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> openFolder(folders.get(position)));
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            BookmarkDialog2.showBookmarkDialog(getActivity(), 1, folders.get(position));
            return true;
        });
        reload();
        return list;
    }

    private void reload() {
        folders.clear();
        folders.addAll(DatabaseHelper.getInstance(getContext(), null).getBookmarks());
        adapter.notifyDataSetChanged();
    }

    private void openFolder(Bookmark folder) {
        DatabaseHelper database = DatabaseHelper.getInstance(getContext(), null);
        int[] ids = database.getBookmarkItems(Collections.singletonList(folder.id), 0, 0).stream().mapToInt(Integer::intValue).toArray();
        List<RecordItem> entries = database.loadRecordItems(ids, false, false);
        String[] titles = new String[entries.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = entries.get(i).title;
        new AlertDialog.Builder(getContext()).setTitle(folder.name)
                .setItems(titles, (dialog, which) -> ((HistoryHost) getActivity()).openItem(entries.get(which).id, getPageId()))
                .show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(Menu2.bookmark_options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Id.menu_bookmark_add) BookmarkDialog2.showBookmarkDialog(getActivity(), 0, null);
        return super.onOptionsItemSelected(item);
    }

    /** Shown again (entries may have been bookmarked meanwhile): the counts are read again. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && adapter != null) reload();
    }

    @Override
    public void onItemAdded(int page, Bookmark bookmark) {
        if (adapter != null) reload();
    }

    @Override
    public void onAdClosed(int page, Bookmark bookmark) {
        if (adapter != null) reload();
    }
}
