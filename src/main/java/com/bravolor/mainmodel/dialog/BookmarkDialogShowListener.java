/*
 * Wires the bookmark dialog's positive button once the dialog is shown, because an AlertDialog
 * creates its buttons only at that point. It passes itself and the dialog to
 * BookmarkSaveClickListener, which reads the fields kept here: the input box, activity, mode,
 * database, host and edited bookmark. Setting the button's own click listener replaces the default
 * handler, so the dialog closes only when the save handler dismisses it.
 */
package com.bravolor.mainmodel.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryHost;

class BookmarkDialogShowListener implements DialogInterface.OnShowListener {

    final AlertDialog alertDialog;
    final EditText textInput;
    final Activity activity;
    /**
     * Read by BookmarkSaveClickListener: 0 inserts a new bookmark, 1 updates bookmark.
     */
    final int mode;
    final DatabaseHelper databaseHelper;
    final HistoryHost host;
    final Bookmark bookmark;

    BookmarkDialogShowListener(final AlertDialog alertDialog,
                               final EditText textInput,
                               final Activity activity, final int mode,
                               final DatabaseHelper databaseHelper, final HistoryHost host, final Bookmark bookmark) {
        this.alertDialog = alertDialog;
        this.textInput = textInput;
        this.activity = activity;
        this.mode = mode;
        this.databaseHelper = databaseHelper;
        this.host = host;
        this.bookmark = bookmark;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        final Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new BookmarkSaveClickListener(BookmarkDialogShowListener.this, dialogInterface));
    }
}
