/*
 * Binds NavItem rows into a drag-to-reorder list, showing a switch for enabled tabs and a lock for
 * disabled ones. Flipping a switch, directly or by tapping the row, marks the item active or
 * inactive and changed. It also sets hasChanges for the owner to read. Stable ids taken from tabId
 * keep each row's identity as rows move.
 */
package com.bravolor.mainmodel.others;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bravolor.mainmodel.helper.AppSettings;
import com.woxthebox.draglistview.DragItemAdapter;

import app.resources.Id;

import java.util.List;

public class NavItemAdapter extends DragItemAdapter<NavItem, NavItemAdapter.TabViewHolder> {

    private int layoutId;
    private int grabHandleId;
    private boolean dragOnLongPress;
    /**
     * Placeholder only; the constructor replaces it with the app's primary colour.
     */
    private int tintColor = Color.parseColor("#009688");
    public boolean hasChanges;
    public boolean orderChanged;
    public boolean pinned;

    public NavItemAdapter(List<NavItem> list, int layoutId, int grabHandleId, boolean dragOnLongPress, Context context) {
        this.layoutId = layoutId;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        this.hasChanges = false;
        this.pinned = false;
        // Stable ids let the drag list track rows across moves; getUniqueItemId supplies them.
        setHasStableIds(true); //Important
        setItemList(list);
        this.tintColor = AppSettings.getPrimaryColor(context);
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final NavItem item = mItemList.get(position);

        holder.titleView.setText(item.title);
        holder.iconView.setImageResource(item.iconResId);
        holder.iconView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        // The tag lets NavItem.TabDragItem find this item when building the drag view.
        holder.itemView.setTag(mItemList.get(position));

        if (!item.isEnabled()){
            holder.switchView.setVisibility(View.GONE);
            holder.lockView.setVisibility(View.VISIBLE);
            holder.itemView.setEnabled(false);
        }
        else {
            holder.switchView.setVisibility(View.VISIBLE);
            holder.lockView.setVisibility(View.GONE);
            // Clearing a recycled holder's old listener first stops setChecked from marking the
            // previously bound item as changed.
            holder.switchView.setOnCheckedChangeListener(null);
            holder.switchView.setChecked(item.isActive());
            holder.itemView.setEnabled(true);
        }

        // This listener is installed for every row, including disabled ones whose switch is
        // hidden.
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasChanges = true;
                item.setActive(isChecked);
                item.setChanged(true);
            }
        });

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the switch fires the listener above, so a row tap updates the item the
                // same way as a switch flip.
                holder.switchView.setChecked(!holder.switchView.isChecked());
            }
        });
    }

    @Override
    public long getUniqueItemId(int position) {
        // tabId must differ between items, since it serves as the stable id.
        return mItemList.get(position).tabId;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new TabViewHolder(view);
    }


    class TabViewHolder extends DragItemAdapter.ViewHolder {
        View mainLayout;
        ImageView iconView, lockView;
        TextView titleView;
        SwitchCompat switchView;


        TabViewHolder(final View itemView) {
            // The library uses the grab handle id and the long-press flag to decide how a drag
            // starts.
            super(itemView, grabHandleId, dragOnLongPress);
            mainLayout = itemView.findViewById(Id.mainLayout);
            iconView = itemView.findViewById(Id.tab_icon);
            titleView = itemView.findViewById(Id.filter_title);
            switchView = itemView.findViewById(Id.tab_switch);
            lockView = itemView.findViewById(Id.tab_lock);
        }

    }
}
