/*
 * Describes the settings toolbar entry (id 15); since longClickable is false, the adapter attaches
 * no long-click handler to it.
 */
package com.bravolor.mainmodel.helper;

import app.resources.DrawableRes;
import app.resources.StringResources;

public class SettingsItem extends ToolbarItem {

	public SettingsItem() {
		super.itemId = 15;
		super.iconRes = DrawableRes.ic_settings_24dp;
		super.titleRes = StringResources.toolbar_settings;
		super.descriptionRes = StringResources.toolbar_settings;
		super.longClickable = false;
	}
}
