package com.bravolor.mainmodel.helper.admanagment;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A text in several languages, as the app list gives it: language code to text. */
public class LocaleString {
    public final Map<String, String> texts = new LinkedHashMap<>();

    /** The text in the language, else the English one, else the first one. */
    public String getText(String language) {
        if (texts.containsKey(language)) return texts.get(language);
        if (texts.containsKey("en")) return texts.get("en");
        return texts.isEmpty() ? "" : texts.values().iterator().next();
    }

    /** The texts of a JSON object such as {"en": "...", "es": "..."}, or null for none. */
    public static LocaleString of(JSONObject json) {
        if (json == null) return null;
        LocaleString string = new LocaleString();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            string.texts.put(key, json.optString(key));
        }
        return string;
    }
}
