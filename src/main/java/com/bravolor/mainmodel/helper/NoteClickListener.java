/*
 * Handles clicks on a note row's delete area: it keeps the adapter, the record and the bind-time
 * position, and opens a confirmation dialog whose positive answer is handled by
 * ConfirmDeleteListener.
 */
package com.bravolor.mainmodel.helper;

import android.view.View;

import app.resources.StringResources;

class NoteClickListener implements View.OnClickListener{

    final NoteAdapter adapter;
    final HistoryRecord item;
    final int position;

    NoteClickListener(NoteAdapter adapter, HistoryRecord item, int position){
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // ask for confirmation before deleting the item
        Helper.showConfirmationDialog(StringResources.action_confirmation_dialog_message, 0, adapter.context, false, false, new ConfirmDeleteListener(this));
    }
}
