/*
 * Starts a backup once the user has picked a folder. It builds a timestamped file name inside that
 * folder and creates a progress dialog whose cancel listener points back here. It then passes the
 * file, the tasks' activity and a BackupResultListener to BackupTasks.startBackup. That result
 * listener holds the same dialog so it can close it when the backup ends.
 */
package com.bravolor.mainmodel.apps;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.others.ProgressDialogFragment;

import app.resources.StringResources;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class BackupFolderListener implements yogesh.firzen.filelister.OnFileSelectedListener {
		/**
		 * Shared with BackupResultListener, which reads this fragment's activity, view and
		 * backupCancelled flag.
		 */
		final BackupFragment.BackupTasks tasks;

    BackupFolderListener(BackupFragment.BackupTasks backupTasks){
		tasks = backupTasks;
    }

    @Override
    public void onFileSelected(File folder, String path) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The pattern follows the app's clock setting; the 12-hour pattern appends a space and an
        // AM/PM marker, which toLowerCase turns into lowercase.
        String hourFormat = AppSettings.is24HourFormat(BackupFragment.appContext)
                ? "dd.MM.yyyy-HH.mm" : "dd.MM.yyyy-hh.mm a";
        String date = (new SimpleDateFormat(hourFormat)
                .format(calendar.getTime()))
                .toLowerCase();

        // The package name, the time and a suffix from Helper are joined with underscores, and
        // every space, such as the one before the AM/PM marker, becomes a hyphen.
        String fileName = (BackupFragment.activity.getPackageName() + "_" + date + "_" + Helper.getUniqueSuffix() + ".backup").replace(" ", "-");

        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(StringResources.please_wait, StringResources.preference_backup_creating_backup);
        progressDialog.setCancelListener(new BackupCancelListener(BackupFolderListener.this));

        BackupFragment.BackupTasks.startBackup(new File(folder, fileName), tasks.getActivity(),
                new BackupResultListener(BackupFolderListener.this, progressDialog),new DatabaseHelper.BackupNoopCallback(){});
    }
}
