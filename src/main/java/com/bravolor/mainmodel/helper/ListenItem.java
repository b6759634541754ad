package com.bravolor.mainmodel.helper;

/**
 * Speaks the entry's title (item 5) or its description (item 7); selected while it speaks.
 */
public class ListenItem extends ToggleToolbarItem {

	public ListenItem(int itemId, int iconRes, int titleRes, int descriptionRes) {
		super(itemId, iconRes, titleRes, descriptionRes);
	}
}
