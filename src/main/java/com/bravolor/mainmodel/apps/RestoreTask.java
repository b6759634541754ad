/*
 * Reads a gzip-compressed backup file on a background thread, checks that it belongs to this app,
 * and hands its JSON to DatabaseHelper.importData. The import reports progress to a
 * RestoreProgressListener. The resulting state is passed to a RestoreResultListener on the main
 * thread. Any read, parse or ownership failure becomes STATE_FAILURE rather than an exception. The
 * progress dialog is created with the task, so each restore needs a new RestoreTask.
 */
package com.bravolor.mainmodel.apps;

import android.os.AsyncTask;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.backup.BackupCallback;
import com.bravolor.mainmodel.others.ProgressDialogFragment;

import app.resources.StringResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restores a backup file of this app into the database, showing each part's progress; a file of
 * another app, or one that can't be read, ends in STATE_FAILURE.
 */
class RestoreTask extends AsyncTask<File, Void, Integer> {

    final BackupFragment.BackupTasks tasks;
    final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(StringResources.please_wait, StringResources.please_wait);
    private final BackupCallback resultListener = new RestoreResultListener(this);

    RestoreTask(BackupFragment.BackupTasks backupTasks) {
        tasks = backupTasks;
    }

    @Override
    protected void onPreExecute() {
        // Reset at the start of every run so that a cancel flag left by an earlier restore does
        // not affect this one.
        tasks.restoreCancelled = false;
        resultListener.onCancel();
    }

    @Override
    protected Integer doInBackground(File... files) {
        // Only files[0] is read. Try-with-resources closes the reader, and with it the gzip and
        // file streams, on both the success and the failure paths.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(files[0])), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            // The whole backup is one JSON object on the first line. An empty file gives a null
            // line, which is turned into an empty string so that JSONObject throws and the catch
            // returns STATE_FAILURE.
            JSONObject backup = new JSONObject(line == null ? "" : line);
            // A backup whose "name" is not this app's package name is refused before the database
            // is touched.
            if (!BackupFragment.appContext.getPackageName().equals(backup.optString("name"))) return BackupCallback.STATE_FAILURE;
            boolean success = DatabaseHelper.getInstance(BackupFragment.appContext, null).importData(backup, new RestoreProgressListener(this));
            return success ? BackupCallback.STATE_SUCCESS : BackupCallback.STATE_FAILURE;
        } catch (IOException | JSONException e) {
            return BackupCallback.STATE_FAILURE;
        }
    }

    @Override
    protected void onPostExecute(Integer state) {
        // The first argument is true only for STATE_SUCCESS. The raw state goes along too, so the
        // listener can tell results apart.
        resultListener.onResult(state == BackupCallback.STATE_SUCCESS, state);
    }
}
