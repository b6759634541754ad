/*
 * Stand-in for DbxUserAuthRequests of Dropbox's SDK (dropbox-core-sdk), whose server can't be had
 * here: a revoked access token opens the stand-in app folder no more.
 */
package com.dropbox.core.v2.auth;

import com.dropbox.core.DbxException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbxUserAuthRequests {

    /** The tokens revoked since the start. */
    public static final Set<String> revoked = ConcurrentHashMap.newKeySet();

    private final String accessToken;

    public DbxUserAuthRequests(String accessToken) {
        this.accessToken = accessToken;
    }

    public void tokenRevoke() throws DbxException {
        revoked.add(accessToken);
    }
}
