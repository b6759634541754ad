/*
 * Binds ToolbarManagerDialog.ToolbarItem objects to draggable rows for the drag-list library. The
 * library keeps the list in mItemList, reorders it as rows are dragged, and tells rows apart by
 * getUniqueItemId. The check box writes straight into the bound item, so the list passed in holds
 * both the user's order and the shown/hidden choices.
 */
package com.bravolor.mainmodel.dialog.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolor.mainmodel.dialog.ToolbarManagerDialog;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

import app.resources.Id;

/**
 * The toolbar manager's rows: icon, title and a shown/hidden check box; a row is dragged by its
 * handle view to change the order.
 */
public class DragAdapter extends DragItemAdapter<ToolbarManagerDialog.ToolbarItem, DragAdapter.ViewHolder> {

	private final int layoutId, grabHandleId;
	private final boolean dragOnLongPress;

	public DragAdapter(List<ToolbarManagerDialog.ToolbarItem> items, int layoutId, int grabHandleId, boolean dragOnLongPress) {
		this.layoutId = layoutId;
		this.grabHandleId = grabHandleId;
		this.dragOnLongPress = dragOnLongPress;
		setItemList(items);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Keeps the base class's own binding before the row's views are filled.
		super.onBindViewHolder(holder, position);
		final ToolbarManagerDialog.ToolbarItem item = mItemList.get(position);
		holder.itemView.setTag(item);
		holder.text.setText(item.title);
		holder.icon.setImageResource(item.iconRes);
		// The old listener is removed before setChecked. Otherwise a recycled row would write the
		// new item's value into the item it showed before.
		holder.checkbox.setOnCheckedChangeListener(null);
		holder.checkbox.setChecked(item.checked);
		holder.checkbox.setOnCheckedChangeListener((button, checked) -> item.checked = checked);
	}

	@Override
	public long getUniqueItemId(int position) {
		// The library identifies rows by this value while dragging, so each ToolbarItem id must be
		// unique in the list.
		return mItemList.get(position).id;
	}

	/**
	 * An inner class, so each holder takes the adapter's handle id and long-press setting when it
	 * is created.
	 */
	class ViewHolder extends DragItemAdapter.ViewHolder {

		final TextView text;
		final ImageView icon;
		final CheckBox checkbox;

		ViewHolder(View itemView) {
			super(itemView, grabHandleId, dragOnLongPress);
			text = itemView.findViewById(Id.text);
			icon = itemView.findViewById(Id.icon);
			checkbox = itemView.findViewById(Id.checkbox);
		}
	}
}
