/*
 * Stand-in for DbxUserFilesRequests of Dropbox's SDK (dropbox-core-sdk), whose server can't be had
 * here: the account's app folder is the folder that the system property dropbox.folder names,
 * ~/Dropbox when it is not set. A download reads the named file there and fails with a
 * DbxException when the file is not there or the token was revoked.
 */
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.auth.DbxUserAuthRequests;

import java.io.File;

public class DbxUserFilesRequests {

    private final String accessToken;

    public DbxUserFilesRequests(String accessToken) {
        this.accessToken = accessToken;
    }

    public DbxDownloader download(String path) throws DbxException {
        if (DbxUserAuthRequests.revoked.contains(accessToken)) throw new DbxException("invalid_access_token");
        File folder = new File(System.getProperty("dropbox.folder", System.getProperty("user.home") + "/Dropbox"));
        File file = new File(folder, path);
        if (!file.isFile()) throw new DbxException("path/not_found/: " + path);
        return new DbxDownloader(file);
    }
}
