/*
 * Stand-in for AuthActivity of Dropbox's SDK (dropbox-core-sdk), Dropbox's sign-in screen, which
 * needs Dropbox's server: it signs in at once with a new access token and closes, so the screen
 * that started it comes back to the front and reads the token from Auth.
 */
package com.dropbox.core.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Auth.token = UUID.randomUUID().toString();
        finish();
    }
}
