package com.bravolor.mainmodel.apps;

/** Shows the restore's progress dialog once the restore runs. */
class ShowRestoreProgressRunnable implements Runnable {
    final RestoreResultListener listener;

    ShowRestoreProgressRunnable(RestoreResultListener resultListener) {
        listener = resultListener;
    }

    @Override
    public void run() {
        listener.restoreTask.progressDialog.show(BackupFragment.activity.getSupportFragmentManager(), "progress_dialog_fragment");
    }
}
