/*
 * Turns the server's JSON text into an AppData: the release notes, kept as a LocaleString, and one
 * AppObject per element of the "apps" array, in the array's order. Each AppObject gets a callback
 * that copies one JSON object's fields onto it. Keys that are missing fall back to null, false or
 * absent values. A missing "apps" array, or an element that is not an object, throws
 * JSONException.
 */
package com.bravolor.mainmodel.helper.admanagment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The maker's app list as the server gives it: {"releaseNotes": {...}, "apps": [{...}, ...]}, where
 * releaseNotes tells what is new in this app's newest version and each app has the fields of
 * AppObject (texts as LocaleString objects).
 */
public class AppData {
    public final List<AppObject> apps = new ArrayList<>();
    public LocaleString releaseNotes;

    public static AppData parse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        AppData data = new AppData();
        // Stays null when the JSON has no "releaseNotes" object.
        data.releaseNotes = LocaleString.of(root.optJSONObject("releaseNotes"));
        // Unlike the other keys, "apps" is required; getJSONArray throws when it is absent.
        JSONArray apps = root.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            // Each loop pass gets its own final o, so every callback reads its own array element.
            final JSONObject o = apps.getJSONObject(i);
            data.apps.add(new AppObject(app -> {
                app.packageId = o.optString("packageId", null);
                app.newPackageId = o.optString("newPackageId", null);
                app.url = o.optString("url", null);
                app.imageUrl = o.optString("imageUrl", null);
                app.title = LocaleString.of(o.optJSONObject("title"));
                app.description = LocaleString.of(o.optJSONObject("description"));
                // The has() checks tell a missing key apart from a present one; present keys get
                // an object even when their value is empty.
                app.category = o.has("category") ? new AppCategory(o.optString("category")) : null;
                app.language = AppLanguage.of(o.optJSONObject("language"));
                app.icon = o.has("icon") ? new AppIcon(LocaleString.of(o.optJSONObject("icon"))) : null;
                // If the key is present but not a number, optInt gives 0.
                app.versionCode = o.has("versionCode") ? o.optInt("versionCode") : null;
                app.type = o.has("type") ? o.optInt("type") : null;
                // The flags are false when absent.
                app.forceUpdating = o.optBoolean("forceUpdating");
                app.isFeatured = o.optBoolean("isFeatured");
                app.isHidden = o.optBoolean("isHidden");
            }));
        }
        return data;
    }
}
