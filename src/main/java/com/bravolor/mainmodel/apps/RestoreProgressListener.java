/*
 * Receives restore progress from DatabaseHelper and moves each update onto the UI thread. There,
 * one Runnable per kind of data rewrites the restore dialog's message. isCancelled lets the
 * restore poll the restoreCancelled flag on the tasks fragment, which RestoreResultListener also
 * reads.
 */
package com.bravolor.mainmodel.apps;

import com.bravolor.mainmodel.helper.DatabaseHelper;

class RestoreProgressListener implements DatabaseHelper.RestoreProgressCallback {
	/**
	 * Gives each progress Runnable access to this task's progressDialog and its tasks fragment.
	 */
	final RestoreTask restoreTask;

	RestoreProgressListener(RestoreTask task) {
		restoreTask = task;
    }

    @Override
    public void onAddedWordsProgress(int done, int total) {
        // BackupFragment.activity is static; while it is null, progress updates are dropped rather
        // than posted, and the same check guards every other callback below.
        if (BackupFragment.activity != null) {
            BackupFragment.activity.runOnUiThread(new RestoreAddedWordsProgress(this, done, total));
        }
    }

    @Override
    public boolean isCancelled() {
        // RestoreResultListener reads the same flag, so a restore stopped here is reported as
        // process_stopped.
        return restoreTask.tasks.restoreCancelled;
    }

    @Override
    public void onHistoryProgress(int done, int total) {
        if (BackupFragment.activity != null) {
            BackupFragment.activity.runOnUiThread(new RestoreHistoryProgress(this, done, total));
        }
    }

    @Override
    public void onFavoriteWordsProgress(int done, int total) {
        if (BackupFragment.activity != null) {
            BackupFragment.activity.runOnUiThread(new RestoreFavoriteWordsProgress(this, done, total));
        }
    }

    @Override
    public void onNotesProgress(int done, int total) {
        if (BackupFragment.activity != null) {
            BackupFragment.activity.runOnUiThread(new RestoreNotesProgress(this, done, total));
        }
    }

    @Override
    public void onEditedWordsProgress(int done, int total) {
        if (BackupFragment.activity != null) {
            BackupFragment.activity.runOnUiThread(new RestoreEditedWordsProgress(this, done, total));
        }
    }

    @Override
    public void onBookmarksProgress(int done, int total) {
        if (BackupFragment.activity != null) {
            BackupFragment.activity.runOnUiThread(new RestoreBookmarksProgress(this, done, total));
        }
    }
}
