/*
 * Stand-in for Firebase Remote Config's settings, which can't be had here: the stand-in
 * FirebaseRemoteConfig has no server, so the minimum fetch interval changes nothing, and developer
 * mode is never on.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public boolean isDeveloperModeEnabled() {
        return false;
    }

    public static class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
