/*
 * Stand-in for DbxDownloader of Dropbox's SDK (dropbox-core-sdk), whose server can't be had here:
 * copies a file of the stand-in app folder (see v2.files.DbxUserFilesRequests) to a stream.
 */
package com.dropbox.core;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class DbxDownloader {

    private final File file;

    public DbxDownloader(File file) {
        this.file = file;
    }

    public void download(OutputStream out) throws DbxException, IOException {
        Files.copy(file.toPath(), out);
    }
}
