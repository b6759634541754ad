/*
 * Shows a BackupWithProgressListener's dialog through its activity's fragment manager.
 */
package com.bravolor.mainmodel.apps;

class ShowProgressDialogRunnable implements Runnable {
		final BackupWithProgressListener listener;

    ShowProgressDialogRunnable(BackupWithProgressListener backupListener){
		listener = backupListener;
    }

    @Override
    public void run() {
        // getActivity() returns null once the tasks fragment is detached, so this needs the
        // fragment to be attached.
        listener.progressDialog.show(listener.tasks.getActivity().getSupportFragmentManager(), "progress_dialog_fragment");
    }
}
