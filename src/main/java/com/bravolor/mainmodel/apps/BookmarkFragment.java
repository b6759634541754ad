/*
 * Keeps a folder list that the adapter draws from and refills it from the database whenever
 * something may have changed. The host's callbacks and the page's own actions all lead to reload.
 * Those callbacks run it only once onCreateView has made the adapter. Edits and additions go
 * through BookmarkDialog. A deletion is confirmed, done in the database, reloaded and then
 * reported to the host with this page's id.
 */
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
import app.resources.MenuResources;
import app.resources.StringResources;

import com.bravolor.mainmodel.dialog.BookmarkDialog;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.RecordItem;
import com.bravolor.mainmodel.helper.StartPageFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page 5: the bookmark folders with their entry counts, in their colours. A tap lists the folder's
 * entries (a tap on one opens it), a long press renames or recolours the folder (through
 * BookmarkDialog) or deletes it, and the menu adds one.
 */
public class BookmarkFragment extends StartPageFragment {

    /**
     * The adapter reads this same list object, so reload refills it in place rather than replacing
     * it.
     */
    private final List<Bookmark> folders = new ArrayList<>();
    /**
     * Null until onCreateView runs; reload calls notifyDataSetChanged on it, which is why each
     * callback checks it first.
     */
    private ArrayAdapter<Bookmark> adapter;

    @Override
    public int getPageId() {
        return 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this onCreateOptionsMenu is not called, so the add item would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        // The base adapter first fills the row's TextView from toString(); the text is then
        // replaced, so a folder named Work holding 3 entries shows "Work (3)" in its own colour.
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
            Bookmark folder = folders.get(position);
            // Index 0 of this array is the update action and index 1 the removal; the dialog's
            // handler relies on that order.
            String[] actions = {getString(StringResources.action_update), getString(StringResources.action_mode_remove_title)};
            new AlertDialog.Builder(getContext()).setTitle(folder.name).setItems(actions, (dialog, which) -> {
                // Mode 1 with the folder edits an existing one; the menu's add uses mode 0 with no
                // folder.
                if (which == 0) BookmarkDialog.showBookmarkDialog(getActivity(), 1, folder);
                else deleteFolder(folder);
            }).show();
            // Returning true consumes the long press, so the item click does not also open the
            // folder.
            return true;
        });
        // Filled before the list is returned, so the first display already shows the folders.
        reload();
        return list;
    }

    /**
     * Clears and refills the backing list, then tells the adapter to redraw; it needs the adapter
     * to exist.
     */
    private void reload() {
        folders.clear();
        folders.addAll(DatabaseHelper.getInstance(getContext(), null).getBookmarks());
        adapter.notifyDataSetChanged();
    }

    private void deleteFolder(Bookmark folder) {
        // The database delete runs only on the dialog's positive action, then the list is reloaded
        // and the host hears which page removed which folder id.
        Helper.showConfirmationDialog(StringResources.action_confirmation_dialog_message, 0, getContext(), false, false, (dialog, which) -> {
            DatabaseHelper.getInstance(getContext(), null).deleteBookmark(folder.id);
            reload();
            ((HistoryHost) getActivity()).onBookmarkRemoved(getPageId(), folder.id);
        });
    }

    private void openFolder(Bookmark folder) {
        DatabaseHelper database = DatabaseHelper.getInstance(getContext(), null);
        // Asks for the item ids of this single folder and unboxes them into the int array that
        // loadRecordItems takes.
        int[] ids = database.getBookmarkItems(Collections.singletonList(folder.id), 0, 0).stream().mapToInt(Integer::intValue).toArray();
        List<RecordItem> entries = database.loadRecordItems(ids, false, false);
        // Titles are filled in the same order as entries, so the tapped index picks the matching
        // entry's id; an empty folder gives a dialog with no items.
        String[] titles = new String[entries.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = entries.get(i).title;
        new AlertDialog.Builder(getContext()).setTitle(folder.name)
                .setItems(titles, (dialog, which) -> ((HistoryHost) getActivity()).openItem(entries.get(which).id, getPageId()))
                .show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuResources.bookmark_options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Mode 0 with a null folder asks BookmarkDialog for a new folder.
        if (item.getItemId() == Id.menu_bookmark_add) BookmarkDialog.showBookmarkDialog(getActivity(), 0, null);
        return super.onOptionsItemSelected(item);
    }

    /** Shown again (entries may have been bookmarked meanwhile): the counts are read again. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Skipped before the view exists, when the adapter is still null.
        if (!hidden && adapter != null) reload();
    }

    @Override
    public void onItemAdded(int page, Bookmark bookmark) {
        // Reloads whatever the page argument is, so counts stay current after any addition.
        if (adapter != null) reload();
    }

    @Override
    public void onAdClosed(int page, Bookmark bookmark) {
        // Reloads regardless of the page or bookmark passed.
        if (adapter != null) reload();
    }

    /** The settings cleared the folders or their entries. */
    @Override
    public void onPageLoaded(int page) {
        if (adapter != null) reload();
    }
}
