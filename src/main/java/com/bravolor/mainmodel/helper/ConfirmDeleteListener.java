/*
 * Runs after the user confirms a note deletion. It asks the adapter's listener to delete the
 * record and, only if that reports success, removes the record from the list, updates the
 * RecyclerView and reports the new item count.
 */
package com.bravolor.mainmodel.helper;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    private final NoteClickListener clickListener;

    ConfirmDeleteListener(NoteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        boolean result = this.clickListener.adapter.listener.onDeleteRequested(this.clickListener.item, true);
        if (result) {
            this.clickListener.adapter.notes.remove(this.clickListener.item);
            this.clickListener.adapter.notifyItemRemoved(this.clickListener.position);
            // Rebinds the rows from the removed position onward, so their stored positions and
            // shown numbers move down by one.
            this.clickListener.adapter.notifyItemRangeChanged(this.clickListener.position, this.clickListener.adapter.getItemCount());

            this.clickListener.adapter.listener.onItemDeleted(this.clickListener.adapter.getItemCount());
        }
    }
}
