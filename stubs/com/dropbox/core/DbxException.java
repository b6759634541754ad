/*
 * Stand-in for DbxException of Dropbox's SDK (dropbox-core-sdk), whose server can't be had here:
 * the failure of a call to the stand-in Dropbox.
 */
package com.dropbox.core;

public class DbxException extends Exception {

    public DbxException(String message) {
        super(message);
    }
}
