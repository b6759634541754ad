/*
 * Handles a tap on a history row's delete control by opening a confirmation dialog. It keeps the
 * adapter, the entry and the bind-time position so that the DeleteConfirmListener it gives the
 * dialog can delete that entry.
 */
package com.bravolor.mainmodel.helper;

import android.view.View;

import app.resources.StringResources;

class DeleteClickListener implements View.OnClickListener {

    final HistoryAdapter adapter;
    final Position item;
    final int position;

    DeleteClickListener(HistoryAdapter adapter, Position item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Helper.showConfirmationDialog(StringResources.action_confirmation_dialog_message, 0,
                adapter.context, false, false, new DeleteConfirmListener(this));
    }
}
