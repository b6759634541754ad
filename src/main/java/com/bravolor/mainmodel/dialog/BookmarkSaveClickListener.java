/*
 * Validates and saves the bookmark dialog's input when the positive button is pressed, reading
 * every input from the BookmarkDialogShowListener it was given. A blank or whitespace-only name
 * sets an error on the text box and nothing is written. Mode 0 inserts a new bookmark, mode 1
 * updates the edited one, and any other mode does nothing; the color always comes from the static
 * BookmarkDialog.currentColor. The dialog is dismissed only after a successful write or when
 * nothing changed, so a failed database call leaves it open.
 */
package com.bravolor.mainmodel.dialog;

import android.content.DialogInterface;
import android.view.View;

import app.resources.StringResources;

import com.bravolor.mainmodel.helper.Bookmark;

class BookmarkSaveClickListener implements View.OnClickListener {

    final BookmarkDialogShowListener bookmarkDialogShowListener;
    final DialogInterface dialog;

    BookmarkSaveClickListener(final BookmarkDialogShowListener bookmarkDialogShowListener,
                              final DialogInterface dialog) {
        this.bookmarkDialogShowListener = bookmarkDialogShowListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {

        // Whitespace-only input counts as empty; the stored name is the trimmed text.
        if (!bookmarkDialogShowListener.textInput.getText().toString().trim().isEmpty()) {

            if (bookmarkDialogShowListener.mode == 0) {
                final Bookmark bookmark = new Bookmark();

                bookmark.name = bookmarkDialogShowListener.textInput.getText().toString().trim();
                bookmark.color = BookmarkDialog.currentColor;
                bookmark.itemCount = 0;
                // Times are whole seconds since the epoch, truncated to int; the two calls are
                // separate, so the two times can differ by one second.
                bookmark.updateTime = (int) (System.currentTimeMillis() / 1000);
                bookmark.createTime = (int) (System.currentTimeMillis() / 1000);
                // The long row id is cast to int; a negative value means the insert failed, and
                // returning keeps the dialog open with no host call.
                final int id = (int) bookmarkDialogShowListener.databaseHelper.insertBookmark(bookmark);
                if (id < 0) {
                    return;
                }
                bookmark.id = id;

                if (bookmarkDialogShowListener.host != null) {
                    // The host receives the bookmark with its new id filled in; a null host just
                    // skips the notification.
                    bookmarkDialogShowListener.host.onItemAdded(6, bookmark);
                }
                dialog.dismiss();
            } else if (bookmarkDialogShowListener.mode == 1) {
                // Compares the text as typed, untrimmed, with the stored name, together with the
                // color; if both are unchanged the dialog closes without a database write.
                if (bookmarkDialogShowListener.textInput.getText().toString().equals(bookmarkDialogShowListener.bookmark.name) && bookmarkDialogShowListener.bookmark.color == BookmarkDialog.currentColor) {
                    dialog.dismiss();
                } else {
                    // The fresh Bookmark carries only id, name, color and updateTime; itemCount
                    // and createTime keep the values a new Bookmark starts with.
                    final Bookmark bookmark = new Bookmark();
                    bookmark.id = bookmarkDialogShowListener.bookmark.id;
                    bookmark.name = bookmarkDialogShowListener.textInput.getText().toString().trim();
                    bookmark.color = BookmarkDialog.currentColor;
                    bookmark.updateTime = (int) (System.currentTimeMillis() / 1000);
                    int result = bookmarkDialogShowListener.databaseHelper.updateBookmark(bookmark);
                    // Only a positive count of updated rows notifies the host and closes;
                    // otherwise the dialog stays open.
                    if (result > 0) {
                        if (bookmarkDialogShowListener.host != null) {
                            bookmarkDialogShowListener.host.onItemUpdated(6, bookmark);
                        }
                        dialog.dismiss();
                    }
                }
            }
        } else {
            bookmarkDialogShowListener.textInput.setError(bookmarkDialogShowListener.activity.getString(StringResources.action_empty_field_error));
        }
    }
}
