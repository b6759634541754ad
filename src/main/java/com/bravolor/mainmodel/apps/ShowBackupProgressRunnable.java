package com.bravolor.mainmodel.apps;

/** Shows the backup's progress dialog once the backup runs. */
class ShowBackupProgressRunnable implements Runnable {
    final BackupResultListener listener;

    ShowBackupProgressRunnable(BackupResultListener resultListener) {
        listener = resultListener;
    }

    @Override
    public void run() {
        listener.dialog.show(listener.folderListener.tasks.getActivity().getSupportFragmentManager(), "progress_dialog_fragment");
    }
}
