/*
 * Stand-in for DbxClientV2 of Dropbox's SDK (dropbox-core-sdk), whose server can't be had here:
 * the account's app folder is a folder on this machine (see files.DbxUserFilesRequests).
 */
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.auth.DbxUserAuthRequests;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

public class DbxClientV2 {

    private final String accessToken;

    public DbxClientV2(DbxRequestConfig config, String accessToken) {
        this.accessToken = accessToken;
    }

    public DbxUserFilesRequests files() {
        return new DbxUserFilesRequests(accessToken);
    }

    public DbxUserAuthRequests auth() {
        return new DbxUserAuthRequests(accessToken);
    }
}
