/*
 * Shows a list of Bookmark objects as check boxes in a RecyclerView, labelled with each name and
 * item count. The selection lives in a SparseBooleanArray keyed by bookmark id rather than by row,
 * so it stays correct if rows move. Each tap updates that array, rebinds the affected rows from
 * it, and then tells the listener which position was tapped.
 */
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
 * A list of bookmark folders (or categories in their form) to choose from, each row its name and
 * item count. The selection is keyed by id; with multi-select off a tap selects only its row.
 */
public class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnSelectionChangeListener {
        void onItemSelectionChanged(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position);
    }

    private final LayoutInflater inflater;
    private final OnSelectionChangeListener listener;
    private final List<Bookmark> items;
    /**
     * Maps a bookmark id to whether it is selected. An id that is absent reads as false.
     */
    private final SparseBooleanArray selection = new SparseBooleanArray();
    private boolean multiSelect = true;

    public SelectableAdapter(Context context, OnSelectionChangeListener listener, List<Bookmark> items) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.items = items;
    }

    /**
     * Returns the live array rather than a copy, so the caller sees later taps and any change it
     * makes shows on the next bind.
     */
    public SparseBooleanArray getSelection() {
        return selection;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The selectable_item layout's root must be a CheckBox, because onBindViewHolder casts
        // itemView to one.
        return new RecyclerView.ViewHolder(inflater.inflate(Layout.selectable_item, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Bookmark item = items.get(position);
        CheckBox box = (CheckBox) holder.itemView;
        box.setText(item.name + " (" + item.itemCount + ")");
        // The checked state comes only from selection. The CheckBox's own toggle on a tap is
        // overwritten when the row is rebound.
        box.setChecked(selection.get(item.id));
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind time, so the row's
                // current place in the list is used.
                int position = holder.getAdapterPosition();
                int id = items.get(position).id;
                if (multiSelect) {
                    selection.put(id, !selection.get(id));
                    notifyItemChanged(position);
                } else {
                    // In single-select mode, tapping a row that is already selected keeps it
                    // selected. Every row is redrawn because the row that lost its selection is
                    // not tracked.
                    selection.clear();
                    selection.put(id, true);
                    notifyDataSetChanged();
                }
                listener.onItemSelectionChanged(SelectableAdapter.this, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
