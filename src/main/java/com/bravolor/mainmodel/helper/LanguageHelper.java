/*
 * Resolves the app's UI language from a stored user choice, the device locale and a resource
 * default, and holds the list of selectable languages. loadLanguages must run first: it builds the
 * language list once from resource arrays, and getLanguage checks every candidate against that
 * list. The resolved code is cached in currentLanguage until setLanguage stores a new choice and
 * clears the cache.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.os.Build;

import app.resources.ArrayIds;
import app.resources.StringResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LanguageHelper {
    /**
     * Cached result of getLanguage; null means the language must be resolved again.
     */
    public static String currentLanguage = null;
    public static String currentCountry = null;

    private static String defaultLanguageCode = "en";

    private static List<LanguageEntry> languages;
    private static String defaultLanguage;
    private static HashMap<String, String> countryMap;

    /**
     * API 24 and later expose a locale list, so its first entry is taken as the primary locale;
     * older versions have only the single locale field.
     */
    public static Locale getLocale(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else{
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * The country is read once from the locale on the first call and is not refreshed by
     * setLanguage.
     */
    public static String getLanguage(Context context) {
        if (currentCountry == null) {
            currentCountry = getLocale(context).getCountry();
        }

        if(currentLanguage != null) return currentLanguage;

        String language = AppSettings.getApplicationLanguage(context);

        // A stored choice is used only if it appears in the loaded list; otherwise the device
        // language is tried, then the resource default. For example, a stored "xx" that is not
        // listed, on a device set to a listed "de", resolves to "de".
        if(language == null || language.isEmpty() || !languages.contains(new LanguageEntry(language))) {
            String localeLanguage = getLocale(context).getLanguage();
            if(languages.contains(new LanguageEntry(localeLanguage))){
                currentLanguage = localeLanguage;
            }else{
                currentLanguage = defaultLanguage;
            }
        }else{
            if(languages.contains(new LanguageEntry(language))){
                currentLanguage = language;
            }else{
                currentLanguage = defaultLanguageCode;
            }
        }

        return currentLanguage;
    }

    public static List<LanguageEntry> getLanguages() {

        return languages;
    }

    /**
     * Equality and hashing use only key, so a key-only instance works for lookups such as
     * contains.
     */
    public static class LanguageEntry{
        public String key;
        public String title;

        public LanguageEntry(String key, String title) {
            this.key = key;
            this.title = title;
        }

        public LanguageEntry() {
        }

        public LanguageEntry(String key) {
            this.key = key;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;

            if (!(obj instanceof LanguageEntry)) return false;

            LanguageEntry entry = (LanguageEntry) obj;
            String thisKey = key;
            String thatKey = entry.key;

            if(thisKey != null){
                return thisKey.equals(thatKey);
            }else if(thatKey == null){
                return true;
            }else return false;
        }

        @Override
        public int hashCode() {
            return key != null ? key.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "key: " + key + "; \t title: " + title;
        }
    }

    /**
     * Builds the list once per process; later calls do nothing, even with a different context.
     */
    public static void loadLanguages(Context context){
        if(languages == null){
            String[] langKeys = context.getResources().getStringArray(ArrayIds.available_languages_list);
            String[] langEntries = context.getResources().getStringArray(ArrayIds.language_titles);
            String[] langDefaultEntries = context.getResources().getStringArray(ArrayIds.default_languages);
            String[] langCountries = context.getResources().getStringArray(ArrayIds.language_country);
            defaultLanguage = context.getResources().getString(StringResources.default_language);

            countryMap = new HashMap<>();
            for(String countryEntry: langCountries){
                // Entries are split on every hyphen, split[1] is the text between the first and
                // second hyphen, and entries with no hyphen are skipped.
                String[] split = countryEntry.split("-");
                if(split.length > 1){
                    countryMap.put(split[0], split[1]);
                }
            }

            HashMap<String, String> keys = new HashMap<>();
            for (String entry : langEntries) {
                String[] split = entry.split("-");
                if (split.length > 1) {
                    keys.put(split[0], split[1]);
                }
            }

            // The list keeps the order of available_languages_list and leaves out keys that have
            // no title in language_titles.
            languages = new ArrayList<>();
            for (String langKey : langKeys) {
                if (keys.containsKey(langKey)) {
                    languages.add(new LanguageEntry(langKey, keys.get(langKey)));
                }
            }
        }
    }

    /**
     * Clearing the cache makes the next getLanguage call resolve again from the newly stored
     * setting.
     */
    public static void setLanguage(Context context, String language) {
        AppSettings.setApplicationLanguage(context, language);
        currentLanguage = null;
    }
}
