/*
 * Describes the favorite toolbar entry (id 1) and runs a confirmation dialog that toggles the
 * favorite in the database, then updates its icon and tint and notifies a listener.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.DialogInterface;

import app.resources.DrawableRes;
import app.resources.StringResources;

public class FavoriteItem extends ToolbarItem {

	public FavoriteItem() {
		super.itemId = 1;
		super.iconRes = DrawableRes.ic_heart_outline_24dp;
		super.titleRes = StringResources.toolbar_favorite;
		super.descriptionRes = StringResources.flashcard_set_favorite;
	}

	public void setFavorite(boolean favorite) {
		super.iconRes = favorite ? DrawableRes.ic_heart_24dp : DrawableRes.ic_heart_outline_24dp;
		// -2 tells the adapter to clear the color filter; -1 means default grey.
		super.tint = (favorite ? -2 : -1);
	}

	public void showFavoriteDialog(boolean favoriteState, int itemId, final Context context, final ConfirmListener listener) {
		if(context == null || listener == null)
			return;

		final DatabaseHelper helper = DatabaseHelper.getInstance(context, null);
		boolean showAgainCheckbox = !favoriteState;

		Helper.showConfirmationDialog(StringResources.action_confirmation_dialog_message, 0, context, false, showAgainCheckbox, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Toggles the itemId parameter, not this item's itemId field; FAVORITE_NONE
				// changes nothing and notifies no one.
				int choiceId = helper.toggleFavorite(itemId, false);

				if(choiceId == DatabaseHelper.FAVORITE_REMOVED) {
					setFavorite(false);
					// onCancel reports a removal and onConfirm an addition.
					listener.onCancel();
				}
				else
					if(choiceId == DatabaseHelper.FAVORITE_ADDED) {
						setFavorite(true);
						listener.onConfirm();
					}
					else
						if(choiceId == DatabaseHelper.FAVORITE_NONE) {
						}
			}
		});
	}

	public interface ConfirmListener {

		void onConfirm();
		void onCancel();
	}
}
