/*
 * Runs the deletion when the dialog reports a click. It asks the adapter's listener to delete the
 * entry by id, and only if at least one row is affected does it update the adapter's list and
 * views.
 */
package com.bravolor.mainmodel.helper;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener owner;

    DeleteConfirmListener(DeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        long rowsAffected = owner.adapter.listener.deleteItem(owner.item.id, true);
        if (rowsAffected > 0) {
            owner.adapter.entries.remove(owner.item);
            owner.adapter.notifyItemRemoved(owner.position);
            // Rebinding from the removed position to the end renumbers the rows below it, because
            // each row shows position + 1. For example, removing position 2 of 6 makes the row
            // that showed 4 show 3.
            owner.adapter.notifyItemRangeChanged(owner.position, owner.adapter.getItemCount());
            owner.adapter.listener.onItemsChanged(owner.adapter.getItemCount());
        }
    }
}
