/*
 * Stand-in for DbxRequestConfig of Dropbox's SDK (dropbox-core-sdk), whose server can't be had
 * here: the stand-in client needs no settings for its requests.
 */
package com.dropbox.core;

public class DbxRequestConfig {

    public static Builder newBuilder(String clientIdentifier) {
        return new Builder();
    }

    public static final class Builder {

        public DbxRequestConfig build() {
            return new DbxRequestConfig();
        }
    }
}
