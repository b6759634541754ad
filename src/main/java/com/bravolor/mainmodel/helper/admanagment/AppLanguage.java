package com.bravolor.mainmodel.helper.admanagment;

import org.json.JSONObject;

/** The languages of an app, as locale tags such as "en-US"; locale2 is the second language of a two-language app. */
public class AppLanguage {
    public String locale1;
    public String locale2;

    public static String getLanguageCode(String locale) {
        return locale.split("-")[0];
    }

    /** The country part of the tag, or "" when it has none. */
    public static String getCountryCode(String locale) {
        String[] parts = locale.split("-");
        return parts.length > 1 ? parts[1] : "";
    }

    /** The languages of a JSON object such as {"locale1": "en-US", "locale2": "es-ES"}, or null for none. */
    public static AppLanguage of(JSONObject json) {
        if (json == null) return null;
        AppLanguage language = new AppLanguage();
        language.locale1 = json.optString("locale1", null);
        language.locale2 = json.optString("locale2", null);
        return language;
    }
}
