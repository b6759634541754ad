/*
 * Builds the toolbar entries that the current settings and device features allow, refreshes each
 * one's state from AppSettings, and keeps a filtered, sorted list in a static cache. getItems
 * fills the cache on first use, and reload discards and rebuilds it; the cache is shared
 * process-wide and built with whichever Activity asks first.
 */
package com.bravolor.mainmodel.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.resources.DrawableRes;
import app.resources.StringResources;

public class ToolbarItems {

	private static List<ToolbarItem> cachedItems;

	public static List<ToolbarItem> buildItems(Activity context) {
		// A fresh list of new objects on each call; it is neither cached nor filtered.
		List<ToolbarItem> items = new ArrayList<>();
		boolean tooltips = true;

		if(AppSettings.isPageVisible(context, 3))
			items.add(new FavoriteItem());

		if(AppSettings.isPageVisible(context, 5))
			items.add(new BookmarkItem());

		if(AppSettings.isPageVisible(context, 8))
			items.add(new NoteItem());

		if(AppSettings.isTtsSupported(context)) {
			items.add(new ListenItem(5, DrawableRes.ic_volume_title_24dp, StringResources.toolbar_listen_title, StringResources.toolbar_listen_title));
			items.add(new ListenItem(7, DrawableRes.ic_volume_description_24dp, StringResources.toolbar_listen_description, StringResources.toolbar_listen_description));
		}

		if(AppSettings.isRandomSupported(context))
			items.add(new ToolbarItem(6, DrawableRes.ic_dice_24dp, StringResources.toolbar_random, StringResources.flashcard_set_random, true, tooltips, StringResources.toolbar_random_tooltip));

		if(AppSettings.isEditWordSupported(context))
			items.add(new ToolbarItem(10, DrawableRes.ic_lead_pencil_24dp, StringResources.toolbar_edit, StringResources.toolbar_edit));

		if(AppSettings.isPageVisible(context, 2))
			items.add(new ToolbarItem(14, DrawableRes.ic_history_24dp, StringResources.toolbar_history, StringResources.flashcard_set_history));

		// The entries from here on are added regardless of settings, though refreshState can still
		// mark them disabled or unavailable so getItems drops them.
		items.add(new ToolbarItem(4, DrawableRes.ic_share_variant_24dp, StringResources.toolbar_share, StringResources.toolbar_share));
		items.add(new ToolbarItem(8, DrawableRes.ic_arrow_right_24dp, StringResources.toolbar_next, StringResources.next, true, tooltips, StringResources.toolbar_next_tooltip));
		items.add(new ToolbarItem(9, DrawableRes.ic_arrow_left_24dp, StringResources.toolbar_previous, StringResources.previous, true, tooltips, StringResources.toolbar_previous_tooltip));
		items.add(new ToolbarItem(12, DrawableRes.ic_font_size_increase_24dp, StringResources.toolbar_font_size_increase, StringResources.toolbar_font_size_increase));
		items.add(new ToolbarItem(13, DrawableRes.ic_font_size_decrease_24dp, StringResources.toolbar_font_size_decrease, StringResources.toolbar_font_size_decrease));
		items.add(new ToolbarItem(16, DrawableRes.ic_content_copy_grey600_24dp, StringResources.toolbar_clipboard, StringResources.toolbar_clipboard, true, tooltips, StringResources.toolbar_copying_tooltip));
		items.add(new SettingsItem());

		for(ToolbarItem item : items)
			item.refreshState(context);

		return items;
	}

	public static List<ToolbarItem> getItems(Activity context) {
		if(cachedItems == null) {
			cachedItems = buildItems(context);

			// Drops every item that is disabled or unavailable; i-- after remove keeps the next
			// element from being skipped, e.g. with [A off, B off, C] removing A at 0 shifts B to
			// 0, and i returns to 0 to check it.
			for(int i = 0; i < cachedItems.size(); i++)
				if(!cachedItems.get(i).isEnabled() || !cachedItems.get(i).isAvailable()) {
					cachedItems.remove(i);
					i--;
				}

			sortItems(cachedItems);
		}

		// Returns the cached list itself, so any change a caller makes alters what later calls
		// see.
		return cachedItems;
	}

	public static void sortItems(List<ToolbarItem> items) {
		if(items == null)
			return;

		Collections.sort(items, new Comparator<ToolbarItem>() {

			@Override
			public int compare(ToolbarItem o1, ToolbarItem o2) {
				// Ascending by order; Collections.sort is stable, so equal orders keep the
				// insertion order from buildItems.
				return Integer.compare(o1.order, o2.order);
			}
		});
	}

	public static void reload(Activity context) {
		cachedItems = null;
		getItems(context);
	}
}
