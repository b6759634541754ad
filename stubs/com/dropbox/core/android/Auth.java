/*
 * Stand-in for Auth of Dropbox's SDK (dropbox-core-sdk), whose sign-in needs Dropbox's server: the
 * sign-in screen (AuthActivity) hands back a new access token at once, with no account to enter.
 */
package com.dropbox.core.android;

import android.content.Context;
import android.content.Intent;

public class Auth {

    static String token;

    public static void startOAuth2Authentication(Context context, String appKey) {
        token = null;
        context.startActivity(new Intent(context, AuthActivity.class));
    }

    /** The token of the last sign-in, null when it has not come back. */
    public static String getOAuth2Token() {
        return token;
    }
}
