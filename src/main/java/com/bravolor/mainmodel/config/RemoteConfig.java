package com.bravolor.mainmodel.config;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.resources.XmlResources;

/**
 * Reads remote config values, with the in-app defaults from xml/remote_config_defaults; a key
 * that has no value there gives the caller's default.
 */
public class RemoteConfig {

    private static FirebaseRemoteConfig config;

    private static synchronized FirebaseRemoteConfig getConfig() {
        if (config == null) {
            config = FirebaseRemoteConfig.getInstance();
            config.setDefaultsAsync(XmlResources.remote_config_defaults);
        }
        return config;
    }

    public static boolean getBoolean(String key, boolean defaultValue, Context context) {
        FirebaseRemoteConfig config = getConfig();
        return config.getKeysByPrefix(key).contains(key) ? config.getBoolean(key) : defaultValue;
    }

    public static int getInt(String key, int defaultValue, Context context) {
        FirebaseRemoteConfig config = getConfig();
        return config.getKeysByPrefix(key).contains(key) ? (int) config.getLong(key) : defaultValue;
    }
}
