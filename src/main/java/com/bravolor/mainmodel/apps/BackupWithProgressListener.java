/*
 * Callback for a backup that owns its progress dialog. onStart calls tasks.prepareBackup, and
 * onCancel posts ShowProgressDialogRunnable, which shows the dialog. onResult closes the dialog
 * and shows a snackbar for the result state. Unlike BackupResultListener, it does not read a
 * cancel flag, and it has a message for STATE_NO_INTERNET.
 */
package com.bravolor.mainmodel.apps;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.bravolor.mainmodel.helper.backup.BackupCallback;
import com.bravolor.mainmodel.others.ProgressDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import app.resources.StringResources;

class BackupWithProgressListener extends BackupCallback {
		final BackupFragment.BackupTasks tasks;
    final ProgressDialogFragment progressDialog;

    BackupWithProgressListener(BackupFragment.BackupTasks backupTasks){
		tasks = backupTasks;
        // The dialog is only created here; ShowProgressDialogRunnable reads this field to show it.
        progressDialog = ProgressDialogFragment.newInstance(StringResources.please_wait, StringResources.preference_backup_creating_backup);
    }

    @Override
    public void onResult(boolean success, int state) {
        // The fallback removes the dialog through a transaction that allows state loss, and only
        // when the fragment still has an activity.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            // Dismiss failed, remove the dialog through a transaction instead
            if (tasks.getActivity() != null) {
                FragmentTransaction ft = tasks.getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(progressDialog);
                ft.commitAllowingStateLoss();
            }
        }
        // With no view the result is dropped silently.
        if (tasks.getView() != null) {
            int msg = StringResources.preference_backup_successful;
            // A state matching none of the four constants keeps the default success text.
            if (state == BackupCallback.STATE_SUCCESS) {
                msg = StringResources.preference_backup_successful;
            } else if (state == BackupCallback.STATE_THREE) {
                msg = StringResources.app_name;
            } else if (state == BackupCallback.STATE_FAILURE) {
                msg = StringResources.preference_backup_fail;
            } else if (state == BackupCallback.STATE_NO_INTERNET) {
                msg = StringResources.fui_no_internet;
            }
            Snackbar.make(tasks.getView(), tasks.getString(msg), Snackbar.LENGTH_LONG)
                    .setAction(StringResources.snackbar_close_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Nothing to do; the action only closes the snackbar
                        }
                    }).show();
        }
    }

    @Override
    public void onStart() {
        // Starting the backup is handed to the tasks fragment.
        tasks.prepareBackup();
    }

    @Override
    public void onCancel() {
        // The Handler posts on the looper of the thread that calls onCancel.
        new Handler().post(new ShowProgressDialogRunnable(BackupWithProgressListener.this));
    }
}
