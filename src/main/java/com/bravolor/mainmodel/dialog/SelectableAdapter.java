package com.bravolor.mainmodel.dialog;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.Layout;

import com.bravolor.mainmodel.helper.Bookmark;

import java.util.List;

/**
 * A list of folders (or categories as folders) to pick from: one check box each with the name
 * and the entry count. The selection is keyed by id; a tap toggles it and tells the listener.
 */
public class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnSelectionChangeListener {
        void onSelectionChanged(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position);
    }

    private final Context context;
    private final OnSelectionChangeListener listener;
    private final List<Bookmark> items;
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();
    private boolean editMode;

    public SelectableAdapter(Context context, OnSelectionChangeListener listener, List<Bookmark> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    /** In edit mode the rows can't be checked. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(Layout.list_selectable_item, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Bookmark item = items.get(position);
        CheckBox box = (CheckBox) holder.itemView;
        box.setText(item.name + " (" + item.itemCount + ")");
        box.setEnabled(!editMode);
        box.setChecked(selectedItems.get(item.id));
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItems.put(item.id, ((CheckBox) v).isChecked());
                listener.onSelectionChanged(SelectableAdapter.this, holder.getAdapterPosition());
            }
        });
    }
}
