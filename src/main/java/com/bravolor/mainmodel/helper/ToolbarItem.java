/*
 * Holds one toolbar entry's id, resources, tint and order plus flags loaded from AppSettings;
 * equality and hashing use itemId alone. refreshState must run before isEnabled, isAvailable and
 * order mean anything, since until then they stay false and 0.
 */
package com.bravolor.mainmodel.helper;

import android.app.Activity;

import app.resources.StringResources;

public class ToolbarItem {

	/**
	 * tint -1 asks the adapter for the default grey, -2 for no color filter, and any other value
	 * is used as the filter color.
	 */
	public int itemId, iconRes, titleRes, descriptionRes, order, tint = -1, textRes = 0;
	public boolean longClickable = true;
	private boolean availableFlag, enabledFlag, selected = false, tooltipEnabled = false;

	public ToolbarItem(int itemId) {
		this.itemId = itemId;
	}

	public ToolbarItem(int itemId, int iconRes, int titleRes, int descriptionRes) {
		this.itemId = itemId;
		this.iconRes = iconRes;
		this.titleRes = titleRes;
		this.descriptionRes = descriptionRes;
	}

	public ToolbarItem(int itemId, int iconRes, int titleRes, int descriptionRes, boolean toggled, boolean tooltipEnabled, int textRes) {
		this.itemId = itemId;
		this.iconRes = iconRes;
		this.titleRes = titleRes;
		this.descriptionRes = descriptionRes;
		this.tooltipEnabled = tooltipEnabled;
		this.textRes = textRes;
	}

	public int getTitle() {
		// A textRes of 0 or below falls back to the empty string resource.
		return textRes > 0 ? textRes : StringResources.empty_string;
	}

	public boolean isAvailable() {
		return availableFlag;
	}

	public boolean isEnabled() {
		return enabledFlag;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isSupported(Activity context) {
		// Reports whether the tooltip for this itemId was already marked shown; applyToggle sets
		// that mark.
		return AppSettings.isToolbarItemTooltipShowed(context, itemId);
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;

		if(!(obj instanceof ToolbarItem))
			return false;

		ToolbarItem item = (ToolbarItem) obj;
		return (itemId == item.itemId);
	}

	public void setSelected(boolean value) {
		selected = value;
	}

	public void applyToggle(Activity activity) {
		AppSettings.setToolbarItemTooltipShowed(activity, itemId, true);
	}

	public boolean hasTooltip() {
		return tooltipEnabled;
	}

	@Override
	public int hashCode() {
		return itemId;
	}

	public void refreshState(Activity context) {
		enabledFlag = AppSettings.isToolbarItemStatus(context, itemId);
		availableFlag = AppSettings.isToolbarItemState(context, itemId);
		order = AppSettings.getToolbarItemOrder(context, itemId);
	}

	/**
	 * Leaves every field at its default; subclasses assign them in their own constructors.
	 */
	public ToolbarItem() {
	}
}
