package com.bravolor.mainmodel.helper;

/**
 * A toolbar item that stays selected while its action runs (the adapter then shows its progress
 * in place of the icon).
 */
public class ToggleToolbarItem extends ToolbarItem {

	public ToggleToolbarItem(int itemId, int iconRes, int titleRes, int descriptionRes) {
		super(itemId, iconRes, titleRes, descriptionRes);
	}
}
