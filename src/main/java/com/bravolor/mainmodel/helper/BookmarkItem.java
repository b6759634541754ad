/*
 * Describes the bookmark toolbar entry (id 2), whose icon and tint are read by the adapter each
 * time it binds.
 */
package com.bravolor.mainmodel.helper;

import app.resources.DrawableRes;
import app.resources.StringResources;

public class BookmarkItem extends ToolbarItem {

	public BookmarkItem() {
		super.itemId = 2;
		super.iconRes = DrawableRes.ic_bookmark_outline_24dp;
		super.titleRes = StringResources.toolbar_bookmark;
		super.descriptionRes = StringResources.bookmark;
	}

	public void setBookmarkState(int state, int tint) {
		super.iconRes = DrawableRes.ic_bookmark_24dp;
		super.tint = tint;
	}

	public void setBookmarked(boolean bookmarked) {
		if(!bookmarked) {
			super.iconRes = DrawableRes.ic_bookmark_outline_24dp;
			// -1 asks the adapter for the default grey tint.
			super.tint = -1;
		}
	}
}
