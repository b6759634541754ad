package com.bravolor.mainmodel.helper;

import androidx.appcompat.app.AppCompatActivity;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import dictionary.base.app.R;

/**
 * Dropbox for the settings: the link to an account (the access token that Dropbox's sign-in hands
 * back) and the restore of the backup kept in the app's Dropbox folder, which is downloaded and
 * handed to the listener. The settings offer it only where support_dropbox_backup is true.
 */
public class DropboxHelper {

    /** Told the backup file that an operation fetched; a failed fetch leaves none, which the restore reports. */
    public interface FileListener {
        void onFileSelected(File file);
    }

    public enum Operation {
        RESTORE
    }

    public static AppCompatActivity activity;
    public static FileListener listener;

    private Operation pending;

    public static boolean isLinked() {
        return !token().isEmpty();
    }

    /** Back from the sign-in: keeps the token and runs the operation that waited for it. */
    public void resume() {
        if (pending == null) return;
        String token = Auth.getOAuth2Token();
        if (token != null) AppSettings.putStringPref(activity, "dropbox_token", token);
        Operation operation = pending;
        pending = null;
        if (token != null) startOperation(operation);
    }

    /** Signs in first when no account is linked. */
    public void startOperation(Operation operation) {
        if (!isLinked()) {
            pending = operation;
            Auth.startOAuth2Authentication(activity, activity.getString(R.string.dropbox_app_key));
            return;
        }
        final DbxClientV2 client = client();
        final File file = new File(activity.getCacheDir(), activity.getPackageName() + ".backup");
        new Thread(() -> {
            try (OutputStream out = new FileOutputStream(file)) {
                client.files().download("/" + file.getName()).download(out);
            } catch (DbxException | IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                file.delete();
            }
            activity.runOnUiThread(() -> listener.onFileSelected(file));
        }).start();
    }

    public void unlink() {
        final DbxClientV2 client = client();
        AppSettings.putStringPref(activity, "dropbox_token", "");
        new Thread(() -> {
            try {
                client.auth().tokenRevoke();
            } catch (DbxException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }).start();
    }

    private static String token() {
        return AppSettings.getStringPref(activity, "dropbox_token", "");
    }

    private static DbxClientV2 client() {
        return new DbxClientV2(DbxRequestConfig.newBuilder(activity.getPackageName()).build(), token());
    }
}
