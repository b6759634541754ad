package com.bravolor.mainmodel.apps;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.backup.BackupCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import yogesh.firzen.filelister.FileListerDialog;

/**
 * Backup and restore run by a fragment, BackupTasks, that keeps whether the user cancelled them;
 * the activity and context they report to.
 */
public class BackupFragment {

    static AppCompatActivity activity;
    static Context appContext;

    public static class BackupTasks extends Fragment {

        boolean backupCancelled;
        boolean restoreCancelled;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            activity = (AppCompatActivity) getActivity();
            appContext = context.getApplicationContext();
        }

        /** Asks for the folder to back up into. */
        void prepareBackup() {
            backupCancelled = false;
            FileListerDialog fileLister = FileListerDialog.Companion.createFileListerDialog(getActivity());
            fileLister.setFileFilter(FileListerDialog.FILE_FILTER.DIRECTORY_ONLY);
            fileLister.setOnFileSelectedListener(new BackupFolderListener(this));
            fileLister.show();
        }

        /**
         * Writes the exported data, gzipped, to file off the main thread. The callback hears
         * onCancel when the work starts (from then on it can be cancelled) and onResult at its end.
         */
        static void startBackup(final File file, final FragmentActivity activity, final BackupCallback callback,
                                final DatabaseHelper.BackupNoopCallback progress) {
            callback.onCancel();
            new Thread(() -> {
                boolean success;
                try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
                    out.write(DatabaseHelper.getInstance(activity, null).exportData(true, progress).toString().getBytes(StandardCharsets.UTF_8));
                    success = true;
                } catch (IOException e) {
                    success = false;
                }
                final boolean result = success;
                activity.runOnUiThread(() -> callback.onResult(result, result ? BackupCallback.STATE_SUCCESS : BackupCallback.STATE_FAILURE));
            }).start();
        }
    }
}
