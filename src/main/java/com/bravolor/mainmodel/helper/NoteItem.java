/*
 * Describes the note toolbar entry (id 3); applyNoteColor switches its icon and tint between
 * checked and unchecked looks.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;

import app.resources.AttrRes;
import app.resources.DrawableRes;
import app.resources.StringResources;

public class NoteItem extends ToolbarItem {

	/**
	 * Shared by all instances, resolved once from the first context given and reused for every
	 * later call.
	 */
	private static Integer cachedTextColor;

	public NoteItem() {
		super.itemId = 3;
		super.iconRes = DrawableRes.ic_note_outline_24dp;
		super.titleRes = StringResources.toolbar_note;
		super.descriptionRes = StringResources.note;
	}

	public void applyNoteColor(boolean checked, Context context) {
		if(cachedTextColor == null) {
			// With no cached color and no context, the item is left unchanged.
			if(context == null)
				return;
			cachedTextColor = Helper.getAttrColor(context, AttrRes.descriptionNoteTextColor);
		}

		super.tint = (checked ? cachedTextColor : -1);
		super.iconRes = (checked ? DrawableRes.ic_note_grey600_24dp : DrawableRes.ic_note_outline_24dp);
	}
}
