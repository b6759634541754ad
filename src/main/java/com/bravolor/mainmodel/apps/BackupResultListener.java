/*
 * Reports the end of a folder backup started by BackupFolderListener. It closes that listener's
 * progress dialog and, if the tasks fragment still has a view, shows a long snackbar whose text
 * depends on the cancel flag and the result state. A cancel from the backup posts
 * ShowBackupProgressRunnable on a Handler.
 */
package com.bravolor.mainmodel.apps;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.bravolor.mainmodel.helper.backup.BackupCallback;
import com.bravolor.mainmodel.others.ProgressDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import app.resources.StringResources;

class BackupResultListener extends BackupCallback {
		final BackupFolderListener folderListener;
    final ProgressDialogFragment dialog;

    BackupResultListener(BackupFolderListener listener,ProgressDialogFragment progressDialog){
		folderListener = listener;
        dialog = progressDialog;
    }

    @Override
    public void onResult(boolean success, int state) {
        // If dismiss throws, the dialog is removed through a transaction instead;
        // commitAllowingStateLoss lets that go through after the activity has saved its state, and
        // with no activity nothing is removed.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            // Dismiss failed, remove the dialog through a transaction instead
            if (folderListener.tasks.getActivity() != null) {
                FragmentTransaction ft = folderListener.tasks.getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(dialog);
                ft.commitAllowingStateLoss();
            }
        }
        // Without a view there is nowhere to anchor the snackbar, so the result is not reported.
        if (folderListener.tasks.getView() != null) {
            int msg = StringResources.preference_backup_successful;
            // The cancel flag is checked first, so a cancelled backup shows process_stopped
            // whatever its state; a state matching none of the constants keeps the success text
            // set above.
            if (folderListener.tasks.backupCancelled) {
                msg = StringResources.process_stopped;
            } else if (state == BackupCallback.STATE_SUCCESS) {
                msg = StringResources.preference_backup_successful;
            } else if (state == BackupCallback.STATE_THREE) {
                msg = StringResources.app_name;
            } else if (state == BackupCallback.STATE_FAILURE) {
                msg = StringResources.preference_backup_fail;
            }
            // The close action has an empty handler because tapping any snackbar action already
            // hides it.
            Snackbar.make(folderListener.tasks.getView(), folderListener.tasks.getString(msg), Snackbar.LENGTH_LONG)
                    .setAction(StringResources.snackbar_close_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Nothing to do; the action only closes the snackbar
                        }
                    }).show();
        }
    }

    @Override
    public void onCancel() {
        // new Handler() binds to the looper of the calling thread, so onCancel must be called on a
        // thread that has one.
        new Handler().post(new ShowBackupProgressRunnable(this));
    }
}
