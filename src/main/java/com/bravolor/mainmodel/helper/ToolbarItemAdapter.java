/*
 * Binds a list of ToolbarItem objects to RecyclerView rows that show an icon, a description and a
 * progress bar, and forwards taps on the icon, taps on the progress bar and long presses to an
 * ItemListener. The list is held by reference, so callers must notify the adapter after changing
 * it.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources.Id;
import app.resources.Layout;

public class ToolbarItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	ItemListener listener;
	private List<ToolbarItem> items;

	public ToolbarItemAdapter(Context context, ItemListener listener, List<ToolbarItem> items) {
		this.context = context;
		this.listener = listener;
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Looks up all four child views once per inflated row so binding does not repeat findViewById.
	 */
	private static class ViewHolder extends RecyclerView.ViewHolder {

		public View layout;
		public ImageView imageView;
		public ProgressBar progressBar;
		public TextView textView;

		public ViewHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(Id.image_view);
			progressBar = itemView.findViewById(Id.progress_bar);
			layout = itemView.findViewById(Id.layout);
			textView = itemView.findViewById(Id.text_view);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ToolbarItem item = items.get(position);
		final ViewHolder viewHolder = (ViewHolder) holder;

		viewHolder.imageView.setImageResource(item.iconRes);
		// A selected item shows only the progress bar, hiding icon and text; otherwise the
		// reverse.
		viewHolder.imageView.setVisibility(item.isSelected() ? View.GONE : View.VISIBLE);
		viewHolder.textView.setVisibility(item.isSelected() ? View.GONE : View.VISIBLE);
		viewHolder.progressBar.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
		viewHolder.textView.setText(item.descriptionRes);

		// -2 keeps the icon's own colors, -1 uses the default grey
		if(item.tint == -2)
			viewHolder.imageView.clearColorFilter();
		else
			if(item.tint == -1)
				viewHolder.imageView.setColorFilter(Color.parseColor("#767676"));
			else
				viewHolder.imageView.setColorFilter(item.tint);

		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Passes the row's itemView rather than the tapped icon.
				if(listener != null)
					listener.onItemClick(item, viewHolder.itemView);
			}
		});

		viewHolder.progressBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(listener != null)
					listener.onItemMenuClick(item);
			}
		});

		// Set on every bind because rows are recycled; it comes before setOnLongClickListener,
		// which itself turns long click back on.
		viewHolder.imageView.setLongClickable(item.longClickable);

		if(item.longClickable)
			viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					if(listener != null)
						listener.onItemLongClick(item);
					// Returning true consumes the long press so no regular click follows.
					return true;
				}
			});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot false lets RecyclerView attach the row itself while still using parent for
		// layout params; there is only one view type.
		View view = LayoutInflater.from(context).inflate(Layout.description_toolbar_item, parent, false);
		return new ViewHolder(view);
	}

	public interface ItemListener {

		void onItemClick(ToolbarItem item, View view);
		void onItemMenuClick(ToolbarItem item);
		void onItemLongClick(ToolbarItem item);
	}
}
