/*
 * Stand-in for Firebase Remote Config, which can't be had here: there is no server, so its values
 * are the in-app defaults (a map, or an xml resource in the defaults-xml form
 * <defaultsMap><entry><key>..</key><value>..</value></entry></defaultsMap>), and a fetch completes
 * at once with nothing new to activate.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> entry : defaults.entrySet())
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        return Tasks.forResult(null);
    }

    /** Reads the defaults from an xml resource of the application that runs. */
    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value == null ? "" : value);
                        key = value = null;
                    }
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Completes at once: with no server, nothing new is fetched or activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public synchronized Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : values.keySet())
            if (key.startsWith(prefix)) keys.add(key);
        return keys;
    }

    public synchronized boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.get(key));
    }

    public synchronized long getLong(String key) {
        String value = values.get(key);
        return value == null ? 0 : Long.parseLong(value.trim());
    }

    public synchronized String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
