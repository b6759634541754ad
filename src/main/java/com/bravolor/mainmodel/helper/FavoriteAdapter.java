/*
 * Shows a list of favourite entries as numbered rows and tracks a multi-select by entry id. Taps,
 * long presses and check box taps are only forwarded to the FavoriteListener, which decides
 * whether to call updateSelection. updateSelection then flips that id in selectedItems and
 * restyles only the given row. The delete button asks for confirmation, lets the listener delete
 * the entry, and removes the row only when the listener returns a count above zero.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableRes;
import app.resources.Id;
import app.resources.Layout;
import app.resources.StringResources;

import java.util.List;

/**
 * The favourites page's rows: the entry with its flags and a delete button. A long press selects a
 * row; while some are selected, each row shows its check box.
 */
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.Holder> {

    public interface FavoriteListener {
        void onItemClicked(int position);

        /** The check box of a row was tapped. */
        void onSelectionChanged(SelectionState selectionState);

        /** A row was long pressed. */
        void onSelectionUpdated(SelectionState selectionState);

        /**
         * The adapter treats a return above zero as a successful delete, and only then drops the
         * row.
         */
        long deleteItem(int itemId, boolean updateSelection);

        void updateEmptyView(int count);
    }

    /** A row to select or unselect, with its views. */
    public static class SelectionState {
        public RecordItem item;
        CheckBox checkBox;
        View view;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView number, title, category;
        final ImageView flag, note, edited, added;
        final View categoryLayout, checkBoxLayout, deleteLayout, mainLayout;
        final CheckBox checkBox;

        Holder(View view) {
            super(view);
            number = view.findViewById(Id.dict_item_n);
            title = view.findViewById(Id.dict_item_title);
            category = view.findViewById(Id.dict_item_category_title);
            categoryLayout = view.findViewById(Id.dict_item_category_layout);
            flag = view.findViewById(Id.his_item_flag);
            note = view.findViewById(Id.dict_item_note);
            edited = view.findViewById(Id.dict_item_edited);
            added = view.findViewById(Id.dict_item_added);
            checkBoxLayout = view.findViewById(Id.item_checkbox_layout);
            checkBox = view.findViewById(Id.item_checkbox);
            deleteLayout = view.findViewById(Id.delete_favorite_layout);
            mainLayout = view.findViewById(Id.mainLayout);
            view.findViewById(Id.dict_item_view_icon).setVisibility(View.GONE);
            view.findViewById(Id.dict_item_view).setVisibility(View.GONE);
        }
    }

    private final Context context;
    private final FavoriteListener listener;
    private final List<RecordItem> items;
    /**
     * Keyed by entry id, not by position, so a selection stays with its entry when rows move.
     * Unselected ids are deleted rather than stored as false, so size() is the number of selected
     * entries.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private int textAppearance;

    public FavoriteAdapter(Context context, FavoriteListener listener, List<RecordItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        reset();
    }

    /** Takes the text size setting again. */
    public void reset() {
        // Read only in onBindViewHolder, so rows already on screen keep the old size until they
        // are rebound.
        textAppearance = AppSettings.getFontSizeAppearance(context);
    }

    /** The selected entries' ids. */
    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void clearSelection() {
        // Replaces the array instead of clearing it, so a caller still holding the old one from
        // getSelectedItems keeps the old ids. The full rebind hides every check box, because the
        // count is now zero.
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /** Selects the row's entry, or unselects it when selected. */
    public void updateSelection(SelectionState state) {
        // get returns false for an absent id, so that id becomes selected. For example, with id 7
        // absent, 7 is put and the row is checked and tinted; a second call deletes 7 and clears
        // both.
        boolean selected = !selectedItems.get(state.item.id);
        if (selected) selectedItems.put(state.item.id, true);
        else selectedItems.delete(state.item.id);
        state.checkBox.setChecked(selected);
        // Uses the same tint as onBindViewHolder, so a restyled row matches how it looks when
        // rebound. Check box visibility on other rows changes only when they are rebound.
        state.view.setBackgroundColor(selected ? 0x14000000 : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(Layout.list_history_dict_item_v2, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final RecordItem item = items.get(position);
        // Numbers count from one in list order. Removing a row does not renumber the rows after it
        // until they are rebound.
        holder.number.setText(String.valueOf(position + 1));
        holder.title.setTextAppearance(textAppearance);
        holder.title.setText(Helper.formatText(item.title));
        boolean twoLanguages = AppSettings.isTwoLanguageSupported(context);
        holder.flag.setVisibility(twoLanguages ? View.VISIBLE : View.GONE);
        if (twoLanguages) holder.flag.setImageResource(item.language == 0 ? DrawableRes.ic_flag_1 : DrawableRes.ic_flag_2);
        boolean withCategory = AppSettings.isCategoryModeEnabled(context) && item.category != null;
        holder.categoryLayout.setVisibility(withCategory ? View.VISIBLE : View.GONE);
        if (withCategory) holder.category.setText(item.category.title);
        holder.note.setVisibility(item.hasNote ? View.VISIBLE : View.GONE);
        holder.edited.setVisibility(item.edited ? View.VISIBLE : View.GONE);
        holder.added.setVisibility(item.custom ? View.VISIBLE : View.GONE);

        boolean selected = selectedItems.get(item.id);
        // Every row shows its check box once any entry is selected, not only the selected rows.
        holder.checkBoxLayout.setVisibility(selectedItems.size() > 0 ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selected);
        holder.mainLayout.setBackgroundColor(selected ? 0x14000000 : Color.TRANSPARENT);

        final SelectionState state = new SelectionState();
        state.item = item;
        state.checkBox = holder.checkBox;
        state.view = holder.mainLayout;
        // Reads the position at click time, so a row that shifted after an earlier removal reports
        // where it is now.
        holder.itemView.setOnClickListener(view -> listener.onItemClicked(holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(view -> {
            listener.onSelectionUpdated(state);
            return true;
        });
        holder.checkBoxLayout.setOnClickListener(view -> listener.onSelectionChanged(state));
        holder.deleteLayout.setOnClickListener(view -> Helper.showConfirmationDialog(StringResources.action_confirmation_dialog_message,
                0, context, false, false, (dialog, which) -> {
                    // Looks the entry up when the deletion is confirmed, because earlier removals
                    // may have moved it. An index of -1 leaves the list untouched, though
                    // deleteItem is still called.
                    int index = items.indexOf(item);
                    if (listener.deleteItem(item.id, true) > 0 && index > -1) {
                        items.remove(index);
                        notifyItemRemoved(index);
                        // Passes the count left after removal, so the listener sees zero once the
                        // last row is gone.
                        listener.updateEmptyView(items.size());
                    }
                }));
    }
}
