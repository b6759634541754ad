/*
 * Sets backupCancelled on the BackupTasks held by the folder listener when its dialog is
 * cancelled; prepareBackup clears it.
 */
package com.bravolor.mainmodel.apps;

import android.content.DialogInterface;

/** The user cancelled the backup's progress dialog. */
class BackupCancelListener implements DialogInterface.OnCancelListener {
    final BackupFolderListener folderListener;

    BackupCancelListener(BackupFolderListener listener) {
        folderListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only the flag changes here; nothing is stopped directly.
        folderListener.tasks.backupCancelled = true;
    }
}
