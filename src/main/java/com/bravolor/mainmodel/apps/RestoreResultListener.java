/*
 * Ends a restore by closing the restore task's progress dialog and, when the tasks fragment has a
 * view, showing the outcome in a snackbar. On STATE_SUCCESS it also shows a restart alert that
 * cannot be cancelled, and RestoreOkClickListener handles its OK button. onCancel posts
 * ShowRestoreProgressRunnable on a Handler.
 */
package com.bravolor.mainmodel.apps;

import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.bravolor.mainmodel.helper.backup.BackupCallback;
import com.google.android.material.snackbar.Snackbar;

import app.resources.StringResources;

class RestoreResultListener extends BackupCallback {
		final RestoreTask restoreTask;

    RestoreResultListener(RestoreTask task){
		restoreTask = task;
    }

    @Override
    public void onResult(boolean success, int state) {
        // The fallback removes the dialog through the static BackupFragment.activity and allows
        // state loss; if that activity is null, nothing is removed.
        try {
            restoreTask.progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            // Dismiss failed, remove the dialog through a transaction instead
            if (BackupFragment.activity != null) {
                FragmentTransaction ft = BackupFragment.activity.getSupportFragmentManager().beginTransaction();
                ft.remove(restoreTask.progressDialog);
                ft.commitAllowingStateLoss();
            }
        }
        // The alert and the snackbar are both skipped when the fragment has no view.
        if (restoreTask.tasks.getView() != null) {
            int msg = StringResources.preference_restore_successfull;
            // A cancel takes precedence over the state; any unlisted state keeps the success text
            // but raises no restart alert.
            if (restoreTask.tasks.restoreCancelled) {
                msg = StringResources.process_stopped;
            } else if (state == BackupCallback.STATE_SUCCESS) {
                msg = StringResources.preference_restore_successfull;
                // setCancelable(false) blocks dismissing the alert with back or an outside tap, so
                // it ends only through the OK button; the snackbar below is still shown.
                AlertDialog.Builder builder = new AlertDialog.Builder(BackupFragment.activity)
                        .setTitle(msg)
                        .setMessage(StringResources.the_application_should_be_restarted_after_the_restore)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new RestoreOkClickListener(RestoreResultListener.this));
                builder.create().show();
            } else if (state == BackupCallback.STATE_FAILURE) {
                msg = StringResources.preference_restore_error;
            }
            Snackbar.make(restoreTask.tasks.getView(), restoreTask.tasks.getString(msg), Snackbar.LENGTH_LONG)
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
        // The Handler posts on the looper of the thread that calls onCancel.
        new Handler().post(new ShowRestoreProgressRunnable(this));
    }
}
