/*
 * Runs on the UI thread and rewrites the restore dialog's message with bookmark progress.
 */
package com.bravolor.mainmodel.apps;

import app.resources.StringResources;

class RestoreBookmarksProgress implements Runnable {
	final RestoreProgressListener listener;
	final int done;
	final int total;

	RestoreBookmarksProgress(RestoreProgressListener progressListener, int doneCount, int totalCount) {
		listener = progressListener;
		done = doneCount;
		total = totalCount;
	}

	@Override
	public void run() {
		// The message is the label, done/total and a whole percentage; 1 of 3 gives 33% because
		// the cast truncates, and a total of 0 gives 0 or Integer.MAX_VALUE.
		listener.restoreTask.progressDialog.setMessage(listener.restoreTask.tasks.getString(StringResources.restoring_bookmarks) + "\n" + done + "/" + total + "\n" + (int) (done * 100.0 / total) + "%");
	}
}
