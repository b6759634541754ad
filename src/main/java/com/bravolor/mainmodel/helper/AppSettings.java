/*
 * Keeps the app's settings in static methods. Most feature switches come from bundled boolean,
 * integer and string resources. Each is read once into a nullable static field, so the first call
 * with a non-null Context fixes the value for the life of the process. User choices live in two
 * SharedPreferences files: the default one from PreferenceManager and a private file named
 * "filter_mode_preferences". Each getter supplies a default, either a constant or another bundled
 * resource. A few switches (disabling purchases, rewarded ads, ad and interstitial intervals) go
 * through RemoteConfig with the bundled value as fallback, and the intervals are then capped. Most
 * methods return a fixed fallback, without caching it, when given a null Context or Activity.
 * applyTheme ties the colour and night settings together by picking one of fifteen numbered light
 * or dark styles, or a plain fallback style, and then setting the task description.
 */
package com.bravolor.mainmodel.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Surface;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import app.resources.ArrayIds;
import app.resources.AttrRes;
import app.resources.BoolIds;
import app.resources.DrawableRes;
import app.resources.IntegerIds;
import app.resources.StringResources;
import app.resources.StyleResources;

import com.bravolor.mainmodel.apps.TtsPlayerDialog;
import com.bravolor.mainmodel.config.RemoteConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every member is static, so callers use the class directly and all state is shared process-wide.
 */
public class AppSettings {
    
    /**
     * Stays null until isTestEnvironment first runs; after that it holds the result of the
     * classpath probe, read and written only inside that synchronized getter.
     */
    private static AtomicBoolean testEnvironment;
    
    /**
     * Here and below, a null cache field means the resource has not been read yet. A getter fills
     * its field on the first call that has a Context. resetRecentSearchesCache is the one method
     * that clears any of them, so the others keep their first value even if a configuration change
     * would select different resources.
     */
    private static Boolean srSupport = null;
    private static Boolean normalizeText = null;
    private static Boolean srSupportLang1 = null;
    private static Boolean srSupportLang2 = null;
    private static Boolean categoryModeEnabled = null;
    private static Boolean includeAppNameOnShare = null;
    private static Boolean includeTitleOnShare = null;
    private static Boolean fulltextSearchEnabled = null;
    private static Boolean twoLanguageSupport = null;
    private static String srLanguage = null;
    private static Boolean searchFilterSupport = null;
    private static Boolean searchKeyboardSupport = null;
    /**
     * Holds the combined answer of the keyboard and filter getters, so after the first call
     * neither resource is consulted through this path again.
     */
    private static Boolean searchFilterOrKeyboardSupport = null;
    /**
     * Callers receive this cached array itself, so writing into a returned array changes what
     * every later call sees.
     */
    private static String[] searchKeyboardCharacters = null;
    private static Boolean backupSupport = null;
    private static Boolean supportAddNewWord = null;
    private static Boolean supportEditWord = null;
    private static Boolean supportDropboxBackup = null;
    private static Boolean supportFacebookLink = null;
    private static Boolean supportVkLink = null;
    private static Boolean iapSupport = null;
    private static Boolean iapSupportPermanentlyDisabled = null;
    private static Boolean adsSupport = null;
    private static Boolean interstitialAdsSupport = null;
    private static Boolean removeAdsWithReward = null;
    private static Boolean supportAuthentication = null;
    private static Integer adsDisableInterval = null;
    private static Boolean randomSupport = null;
    private static Boolean exportSupport = null;
    /**
     * Public and mutable: getSpecialCharacter only loads the resource while this is null, so a
     * value assigned here directly is returned instead of the resource.
     */
    public static String specialCharacter;
    public static String specialCharacterBeginning;
    private static Boolean ttsSupport = null;
    private static Boolean ttsSupportFirstLang = null;
    private static Boolean ttsSupportSecondLang = null;
    private static Boolean ttsLanguagesSame = null;
    private static Locale localLocale = null;
    /**
     * Built once from the replacer_maps array by getReplacerMap; the same map instance is handed
     * to every caller.
     */
    private static Map<Character, Character> replacerMap = null;
    private static Boolean showAlphabet = null;
    /**
     * The one cache that resetRecentSearchesCache clears, because part of its value comes from a
     * user preference that can change at run time.
     */
    private static Boolean recentSearchesEnabled = null;
    private static Boolean showRecentSearches = null;
    private static Boolean addedWriteStoragePermission = null;
    private static Boolean showWhatsNewOnStartup = null;
    private static Boolean showWhatsNewOnUpdate = null;
    /**
     * Caches the system clock format at first use, so a change in the device setting is not seen
     * until the process restarts.
     */
    private static Boolean is24HourFormat = null;
    
    /**
     * Public static and mutable, so any caller can change the limit for the whole process; the two
     * counters below are shared the same way.
     */
    public static int retryLimit = 3;
    public static int retryCount;
    public static int pendingCount;
    /**
     * Relative path with no root; on Android File.separator is "/", giving "bravolor/backup", so
     * callers must resolve it against a base directory.
     */
    public static final String backupFolder = "bravolor" + File.separator + "backup";
    
    public static int defaultFlag = 0;
    /**
     * Returned by getDescriptionCopyingType only when there is no Context; with a Context the
     * default comes from an integer resource instead.
     */
    public static int defaultCopyingType = 2;
    
    /**
     * Only a cached true is trusted by hasQuizHintShown; a cached false is read again from
     * preferences, because setQuizHintShown does not update this field.
     */
    private static Boolean quizHintShown = null;
    
    /**
     * Read-modify-write of the "i_c" counter in the default preferences. apply() updates the
     * in-memory map at once and writes to disk later, so getLaunchCount sees the new value
     * immediately.
     */
    public static void incrementLaunchCount(Context context) {
        if (context == null) return;
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, so the very first call stores 1; a stored 4 becomes 5.
        int c = sp.getInt("i_c", 0);
        c++;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("i_c", c);
        editor.apply();
    }
    
    /**
     * A null Context reads as 0, the same answer as a counter that was never incremented.
     */
    public static int getLaunchCount(Context context) {
        if (context == null) return 0;
        
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("i_c", 0);
    }
    
    /**
     * Writes 0 instead of removing the key; getLaunchCount treats both the same, since its default
     * is also 0.
     */
    public static void resetLaunchCount(Context context) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("i_c", 0);
        editor.apply();
    }
    
    /**
     * The flag stays false until setAppRestored stores true, and a null Activity also reads as
     * false.
     */
    public static boolean isAppRestored(Activity activity) {
        if (activity == null) return false;
        
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("app_restored", false);
    }
    
    public static void setAppRestored(Activity activity, boolean value) {
        if (activity == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putBoolean("app_restored", value);
        editor.apply();
    }
    
    /**
     * Stores wall-clock milliseconds under "i_t", overwriting any earlier value.
     */
    public static void saveLaunchTime(Context context) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("i_t", System.currentTimeMillis());
        editor.apply();
    }
    
    /**
     * Returns the first saved launch time, creating it on demand if nothing has been saved yet.
     */
    public static long getLaunchTime(Context context) {
        // Without a Context nothing is stored, so each such call returns a new current time.
        if (context == null) return System.currentTimeMillis();
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 marks "never saved". Saving then reading back works because apply() has already
        // updated the shared in-memory preferences that sp also reads.
        if (sp.getLong("i_t", 0l) == 0l) saveLaunchTime(context);
        // The current-time default applies only if the value just saved were still absent;
        // normally the saved value is returned.
        return sp.getLong("i_t", System.currentTimeMillis());
    }
    
    /**
     * A null Context returns false without caching, so a later call with a Context still reads the
     * real resource.
     */
    public static boolean isSrSupported(Context context) {
        if (context == null) return false;
        
        if (srSupport == null)
            srSupport = context.getResources().getBoolean(BoolIds.sr_support);
        return srSupport;
    }
    
    public static boolean isNormalizeTextEnabled(Context context) {
        if (context == null) return false;
        
        if (normalizeText == null)
            normalizeText = context.getResources().getBoolean(BoolIds.normalize_text);
        return normalizeText;
    }
    
    public static boolean isSrSupportLang1(Activity activity) {
        if (activity == null) return false;
        
        if (srSupportLang1 == null)
            srSupportLang1 = activity.getResources().getBoolean(BoolIds.sr_support_lang_1);
        return srSupportLang1;
    }
    
    public static boolean isSrSupportLang2(Activity activity) {
        if (activity == null) return false;
        
        if (srSupportLang2 == null)
            srSupportLang2 = activity.getResources().getBoolean(BoolIds.sr_support_lang_2);
        return srSupportLang2;
    }
    
    /**
     * Checks the cache before the Context, unlike most flag getters, so once filled it answers
     * correctly even for a null Context. It never returns null despite the boxed return type.
     */
    public static Boolean isCategoryModeEnabled(Context context) {
        if (categoryModeEnabled != null) return categoryModeEnabled;
        if (context == null) return false;
        
        categoryModeEnabled = context.getResources().getBoolean(BoolIds.is_category_mode_enabled);
        return categoryModeEnabled;
    }
    
    public static Boolean isIncludeAppNameOnShare(Context context) {
        if (includeAppNameOnShare != null) return includeAppNameOnShare;
        // The uncached null-Context fallback is true here and in isIncludeTitleOnShare, whereas
        // most feature getters fall back to false.
        if (context == null) return true;
        
        includeAppNameOnShare = context.getResources().getBoolean(BoolIds.include_app_name_on_share);
        return includeAppNameOnShare;
    }
    
    public static Boolean isIncludeTitleOnShare(Context context) {
        if (includeTitleOnShare != null) return includeTitleOnShare;
        if (context == null) return true;
        
        includeTitleOnShare = context.getResources().getBoolean(BoolIds.include_title_on_share);
        return includeTitleOnShare;
    }
    
    /**
     * Checks the Context before the cache, so a null Context gives false even after a true value
     * has been cached.
     */
    public static Boolean isFulltextSearchEnabled(Context context) {
        if (context == null) return false;
        if (fulltextSearchEnabled == null)
            fulltextSearchEnabled = context.getResources().getBoolean(BoolIds.is_fulltext_search_enabled);
        
        return fulltextSearchEnabled;
    }
    
    public static boolean isTwoLanguageSupported(Context context) {
        if (context == null) return false;
        
        if (twoLanguageSupport == null)
            twoLanguageSupport = context.getResources().getBoolean(BoolIds.support_two_language);
        return twoLanguageSupport;
    }
    
    public static boolean isTtsSupported(Context context) {
        if (context == null) return false;
        
        if (ttsSupport == null)
            ttsSupport = context.getResources().getBoolean(BoolIds.tts_support);
        return ttsSupport;
    }
    
    public static boolean isTtsFirstLangSupported(Activity activity) {
        if (activity == null) return false;
        
        if (ttsSupportFirstLang == null)
            ttsSupportFirstLang = activity.getResources().getBoolean(BoolIds.tts_support_first_lang);
        return ttsSupportFirstLang;
    }
    
    public static boolean isTtsSecondLangSupported(Activity activity) {
        if (activity == null) return false;
        
        if (ttsSupportSecondLang == null)
            ttsSupportSecondLang = activity.getResources().getBoolean(BoolIds.tts_support_second_lang);
        return ttsSupportSecondLang;
    }
    
    /**
     * Compares the two TTS language strings after lower-casing both, so "en-GB" and "en-gb" count
     * as the same; the result is cached.
     */
    public static boolean isTtsLanguagesSame(Activity activity) {
        if (activity == null) return false;
        
        if (ttsLanguagesSame == null)
            ttsLanguagesSame = activity.getString(StringResources.tts_first_lang).toLowerCase().equals(activity.getString(StringResources.tts_second_lang).toLowerCase());
        return ttsLanguagesSame;
    }
    
    /**
     * Not cached: each call reads the string resource again; "en-GB" is used only when there is no
     * Activity.
     */
    public static String getTtsFirstLanguageCode(Activity activity) {
        if (activity == null) return "en-GB";
        
        return activity.getResources().getString(StringResources.tts_first_lang);
    }
    
    public static String getTtsSecondLanguageCode(Activity activity) {
        if (activity == null) return "en-GB";
        
        return activity.getResources().getString(StringResources.tts_second_lang);
    }
    
    /**
     * Unlike the first and second speech-recognition languages below, this one is cached; all
     * three fall back to "en_US", an underscore form, while the TTS fallbacks use the hyphenated
     * "en-GB".
     */
    public static String getSrLanguage(Activity activity) {
        if (activity == null) return "en_US";
        
        if (srLanguage == null)
            srLanguage = activity.getResources().getString(StringResources.sr_language);
        return srLanguage;
    }
    
    public static String getSrLanguageFirst(Activity activity) {
        if (activity == null) return "en_US";
        
        return activity.getResources().getString(StringResources.sr_lang_1);
    }
    
    public static String getSrLanguageSecond(Activity activity) {
        if (activity == null) return "en_US";
        
        return activity.getResources().getString(StringResources.sr_lang_2);
    }
    
    public static boolean isSearchFilterSupported(Context context) {
        if (context == null) return false;
        
        if (searchFilterSupport == null)
            searchFilterSupport = context.getResources().getBoolean(BoolIds.search_filter_support);
        return searchFilterSupport;
    }
    
    public static boolean isSearchKeyboardSupported(Context context) {
        if (context == null) return false;
        
        if (searchKeyboardSupport == null)
            searchKeyboardSupport = context.getResources().getBoolean(BoolIds.search_keyboard_support);
        return searchKeyboardSupport;
    }
    
    /**
     * Uses the non-short-circuit | so both underlying getters always run and fill their own
     * caches, even when the first is already true.
     */
    public static boolean isSearchFilterOrKeyboardSupported(Context context) {
        if (context == null) return false;
        if (searchFilterOrKeyboardSupport == null)
            searchFilterOrKeyboardSupport = isSearchKeyboardSupported(context)
                    | isSearchFilterSupported(context);
        return searchFilterOrKeyboardSupport;
    }
    
    /**
     * With a null Context this returns whatever is cached, which is null if no earlier call loaded
     * the array.
     */
    public static String[] getSearchKeyboardCharacters(Context context) {
        if (context == null) return searchKeyboardCharacters;
        
        if (searchKeyboardCharacters == null)
            searchKeyboardCharacters = context.getResources().getStringArray(ArrayIds.search_keyboard_characters);
        return searchKeyboardCharacters;
    }
    
    /**
     * A value already held in the public field is returned without touching the Context.
     */
    public static String getSpecialCharacter(Context context) {
        if (specialCharacter == null)
            specialCharacter = context.getResources().getString(StringResources.special_character);
        return specialCharacter;
    }
    
    public static String getSpecialCharacterBeginning(Context context) {
        if (specialCharacterBeginning == null)
            specialCharacterBeginning = context.getResources().getString(StringResources.special_character_begining);
        return specialCharacterBeginning;
    }
    
    public static boolean hasWriteStoragePermissionAdded(Context context) {
        if (context == null) return false;
        
        if (addedWriteStoragePermission == null)
            addedWriteStoragePermission = context.getResources().getBoolean(BoolIds.added_write_external_storage_permission);
        
        return addedWriteStoragePermission;
    }
    
    public static boolean isBackupSupported(Context context) {
        if (context == null) return false;
        
        if (backupSupport == null)
            backupSupport = context.getResources().getBoolean(BoolIds.backup_support);
        
        return backupSupport;
    }

    public static boolean isExportSupported(Context context) {
        if (context == null) return false;
        
        if (exportSupport == null)
            exportSupport = context.getResources().getBoolean(BoolIds.export_support);
        
        return exportSupport;
    }
    
    public static boolean isAuthenticationSupported(Context context) {
        if (context == null) return false;
        
        if (supportAuthentication == null)
            supportAuthentication = context.getResources().getBoolean(BoolIds.support_authentication);
        
        return supportAuthentication;
    }
    
    public static boolean isIapSupported(Context context) {
        if (context == null) return false;
        
        if (iapSupport == null)
            iapSupport = context.getResources().getBoolean(BoolIds.iap_support);
        
        return iapSupport;
    }
    
    /**
     * The bundled flag is cached, but the remote lookup runs on every call with that cached value
     * as its default, so the final answer is not cached here.
     */
    public static boolean isIapPermanentlyDisabled(Context context) {
        if (context == null) return false;
        
        if (iapSupportPermanentlyDisabled == null)
            iapSupportPermanentlyDisabled = context.getResources().getBoolean(BoolIds.iap_support_permanently_disabled);
        
        return RemoteConfig.getBoolean("iap_support_permanently_disabled", iapSupportPermanentlyDisabled, context);
    }
    
    /**
     * The result equals the cached bundled flag; the explicit false check and the true return
     * together just pass it through.
     */
    public static boolean isAdsSupported(Context context) {
        if (context == null) return false;
        
        if (adsSupport == null)
            adsSupport = context.getResources().getBoolean(BoolIds.ads_support);
        
        if (adsSupport == false) return false;
        
        return true;
    }
    
    public static boolean isInterstitialAdsSupported(Context context) {
        if (context == null) return false;
        
        if (interstitialAdsSupport == null)
            interstitialAdsSupport = context.getResources().getBoolean(BoolIds.interstitial_ads_support);
        
        if (interstitialAdsSupport == false) return false;
        
        return true;
    }
    
    /**
     * Like isIapPermanentlyDisabled, only the bundled default is cached; the remote value is
     * fetched under "rewarded_ad" on each call.
     */
    public static boolean isRemoveAdsWithRewardEnabled(Context context) {
        if (context == null) return false;
        
        if (removeAdsWithReward == null)
            removeAdsWithReward = context.getResources().getBoolean(BoolIds.remove_ads_with_reward);
        
        return RemoteConfig.getBoolean("rewarded_ad", removeAdsWithReward, context);
    }
    
    /**
     * Without a Context the fallback is 12*60*60 = 43200. With a bundled 43200, a remote 86400
     * gives 43200 and a remote 3600 gives 3600.
     */
    public static int getAdsDisableInterval(Context context) {
        if (context == null) return 12 * 60 * 60;
        
        if (adsDisableInterval == null)
            adsDisableInterval = context.getResources().getInteger(IntegerIds.ads_disable_interval);
        
        // the remote value is capped by the bundled interval
        return Math.min(RemoteConfig.getInt("rewarded_ad_time_interval", adsDisableInterval, context), adsDisableInterval);
    }
    
    public static boolean isSupportAddNewWord(Context context) {
        if (context == null) return false;
        
        if (supportAddNewWord == null)
            supportAddNewWord = context.getResources().getBoolean(BoolIds.support_add_new_word);
        return supportAddNewWord;
    }
    
    public static boolean isEditWordSupported(Context context) {
        if (context == null) return false;
        
        if (supportEditWord == null)
            supportEditWord = context.getResources().getBoolean(BoolIds.support_edit_word);
        return supportEditWord;
    }
    
    public static boolean isDropboxBackupSupported(Context context) {
        if (context == null) return false;
        
        if (supportDropboxBackup == null)
            supportDropboxBackup = context.getResources().getBoolean(BoolIds.support_dropbox_backup);
        return supportDropboxBackup;
    }
    
    public static Boolean isFacebookLinkSupported(Context context) {
        if (context == null) return false;
        
        if (supportFacebookLink == null)
            supportFacebookLink = context.getResources().getBoolean(BoolIds.support_facebook_link);
        return supportFacebookLink;
    }
    
    public static Boolean isVkLinkSupported(Context context) {
        if (context == null) return false;
        
        if (supportVkLink == null)
            supportVkLink = context.getResources().getBoolean(BoolIds.support_vk_link);
        return supportVkLink;
    }
    
    /**
     * Reads from the private "filter_mode_preferences" file, the same file setKeyboardStatus
     * writes; a missing key means the keyboard is off.
     */
    public static boolean isKeyboardEnabled(Context context) {
        if (context == null) return false;
        
        SharedPreferences pref = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE);
        return pref.getBoolean("keyboard_status", false);
    }
    
    public static int getCurrentFlag(Context context) {
        if (context == null) return 0;
        
        SharedPreferences pref = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE);
        return pref.getInt("current_flag", 0);
    }
    
    /**
     * The remote count defaults to 10 and is capped at 10: a remote 25 gives 10, a remote 4 gives
     * 4.
     */
    public static int getInterstitialShowCount(Context context) {
        return Math.min(RemoteConfig.getInt("interstitial_show_count_interval", 10, context), 10);
    }
    
    /**
     * The remote value is seconds, converted to milliseconds. The cast to long happens before
     * multiplying by 1000, so large values do not overflow int. The result is capped at 5*60*1000
     * = 300000: a remote 120 gives 120000, a remote 900 gives 300000.
     */
    public static long getInterstitialShowInterval(Context context) {
        return Math.min((long) RemoteConfig.getInt("interstitial_show_time_interval", 300, context)
                * 1000l, 5 * 60 * 1000l);
    }
    
    /**
     * One key per language, built by string concatenation: language "en" reads
     * "key_language_state_en", and a null language reads "key_language_state_null".
     */
    public static int getKeyLanguageState(String language, Context context) {
        if (context == null) return 0;
        
        SharedPreferences pref = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE);
        return pref.getInt("key_language_state_" + language, 0);
    }
    
    /**
     * When the key is missing the default comes from an integer resource; the static
     * defaultCopyingType is used only when there is no Context.
     */
    public static int getDescriptionCopyingType(Context context) {
        if (context == null) return defaultCopyingType;
        
        SharedPreferences pref = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE);
        return pref.getInt("description_toolbar_copying_type", context.getResources().getInteger(IntegerIds.description_toolbar_clipboard_types_default_value));
    }
    
    public static void setDescriptionCopyingType(int type, Activity activity) {
        if (activity == null) return;
        
        SharedPreferences.Editor editor = activity.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putInt("description_toolbar_copying_type", type);
        editor.apply();
    }
    
    public static boolean isRandomSupported(Activity activity) {
        if (activity == null) return false;
        
        if (randomSupport == null)
            randomSupport = activity.getResources().getBoolean(BoolIds.random_support);
        return randomSupport;
    }
    
    /**
     * The preference stores a colour int, not an index, so this maps it back by parsing each entry
     * of the colour array. The first entry that equals the stored colour gives the result: if it
     * matches the third entry, the result is 2.
     */
    public static int getPrimaryColorIndex(Context context) {
        if (context == null) return 0;
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String[] primaryColors = context.getResources().getStringArray(ArrayIds.primarycolors);
        // The default index is kept as a string resource and parsed, so an unset preference
        // resolves to the colour at that index and the loop then returns that same index.
        int defaultInt = Color.parseColor(primaryColors[Integer.parseInt(context.getResources().getString(StringResources.defaultcolorindex))]);
        int colorStringInt = sp.getInt("key_primary_color", defaultInt);

        // Stays 0 when no entry matches, for example after the colour list changed, so the first
        // colour becomes the fallback.
        int result = 0;
        for (int i = 0; i < primaryColors.length; i++) {
            int x = Color.parseColor(primaryColors[i]);
            if (x == colorStringInt) {
                result = i;
                break;
            }
        }

        return result;
    }
    
    /**
     * The index comes from the same array it is applied to; the catch turns an index outside that
     * array into dark grey.
     */
    public static int getPrimaryColor(Context context) {
        if (context == null) return Color.WHITE;
        
        String[] primaryColors = context.getResources().getStringArray(ArrayIds.primarycolors);
        
        try {
            return Color.parseColor(primaryColors[getPrimaryColorIndex(context)]);
        } catch (ArrayIndexOutOfBoundsException e) {
            return Color.DKGRAY;
        }
    }
    
    /**
     * Uses the same index in a parallel array of dark colours, so the two arrays must stay in the
     * same order; an index past the end of the dark array gives green.
     */
    public static int getPrimaryDarkColor(Activity activity) {
        if (activity == null) return Color.GREEN;
        
        String[] primaryColors = activity.getResources().getStringArray(ArrayIds.primarydarkcolors);
        
        try {
            return Color.parseColor(primaryColors[getPrimaryColorIndex(activity)]);
        } catch (ArrayIndexOutOfBoundsException e) {
            return Color.GREEN;
        }
    }
    
    /**
     * Both the preference key and its default are resources, so renaming the key resource also
     * changes which stored value is read.
     */
    public static boolean isTabShown(Context context) {
        if (context == null) return true;
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(StringResources.key_show_tab), context.getResources().getBoolean(BoolIds.preference_show_tab_default_value));
    }
    
    public static boolean isPagesOnNavbarShown(Context context) {
        if (context == null) return true;
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(StringResources.key_show_pages_on_navbar), context.getResources().getBoolean(BoolIds.preference_show_page_in_navigation_menu_default_value));
    }
    
    /**
     * Increments and stores the export counter and returns the new value, so the first call
     * returns 1.
     */
    public static int incrementExportVersion(Context context) {
        if (context == null) return 0;
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int version = sp.getInt("export_ver", 0);
        version++;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("export_ver", version);
        editor.apply();
        
        return version;
    }
    
    /**
     * The flag persists until explicitly set false; consumeBooleanPref with the key
     * "recreate_activity" can read and clear it in one step.
     */
    public static void setActivityRecreate(Activity activity, boolean recreate) {
        if (activity == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putBoolean("recreate_activity", recreate);
        editor.apply();
    }
    
    public static boolean isActivityRecreateRequested(Activity activity) {
        if (activity == null) return false;
        
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("recreate_activity", false);
    }
    
    public static void setPrimaryLanguage(Context context, int language) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("primary_language", language);
        editor.apply();
    }
    
    /**
     * 2 is the value both when the preference is unset and when there is no Context.
     */
    public static int getPrimaryLanguage(Context context) {
        if (context == null) return 2;
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("primary_language", 2);
    }
    
    /**
     * The font size is stored as a string, parsed as an int: "1" gives Small, "3" gives Large, and
     * "2" (the default) or any other number gives Medium.
     */
    public static int getFontSizeAppearance(Context context) {
        if (context == null) return android.R.style.TextAppearance_Medium;
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int fontSize = Integer.parseInt(sp.getString(context.getResources().getString(StringResources.key_font_size), "2"));
        switch (fontSize) {
            case 1:
                return android.R.style.TextAppearance_Small;
            case 3:
                return android.R.style.TextAppearance_Large;
            default:
                return android.R.style.TextAppearance_Medium;
        }
    }
    
    public static boolean isNightModeChanged(Context context) {
        if (context == null) return false;
        
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_night_mode_changed", false);
    }
    
    public static void setNightModeChanged(boolean nightModeChanged, Context context) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("key_night_mode_changed", nightModeChanged);
        editor.apply();
    }
    
    /**
     * The null-Context fallback is true while the stored default is false, so the two
     * missing-value cases disagree.
     */
    public static boolean isNightMode(Context context) {
        if (context == null) return true;
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getResources().getString(StringResources.key_night_mode), false);
    }
    
    /**
     * Maps the default display's rotation, which is relative to the device's natural orientation,
     * to 1 for quarter turns and 2 otherwise. Any failure getting the rotation is reported to
     * Crashlytics and answered with 2.
     */
    public static int getScreenOrientation(Context context) {
        if (context == null) return 2;
        
        int displayRotation;
        
        try {
            displayRotation = ((WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay()
                    .getRotation();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 2;
        }
        
        int result;
        switch (displayRotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
            // default sits with the 0 and 180 cases, so any unexpected rotation value also yields
            // 2.
            default:
                result = 2;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                result = 1;
                break;
        }
        
        return result;
    }
    
    /**
     * @return the pre-existing value of the boolean preference
     */
    public static boolean consumeBooleanPref(Activity activity, String key) {
        // Read-then-clear: after a true is returned the key holds false, so a flag set once is
        // reported true at most once per setting. Missing keys read as false.
        if (activity == null) return false;
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean value = pref.getBoolean(key, false);
        
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, false);
        editor.apply();
        
        return value;
    }
    
    /**
     * The key comes from a string resource, the same one isConfirmationDialogEnabled reads, so the
     * two always address the same entry.
     */
    public static void setConfirmationDialog(boolean confirmationDialog, Context context) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(context.getResources().getString(StringResources.key_confirmation_dialog), confirmationDialog);
        editor.apply();
    }
    
    public static boolean isConfirmationDialogEnabled(Context context) {
        if (context == null) return true;
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getResources().getString(StringResources.key_confirmation_dialog), context.getResources().getBoolean(BoolIds.preference_confirmation_dialog_default_value));
    }
    
    /**
     * Stored in the private filter file next to the keyboard status; unset or no Context reads as
     * false.
     */
    public static boolean isHistoryEnabled(Context context) {
        if (context == null) return false;
        
        SharedPreferences pref = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE);
        return pref.getBoolean("history_status", false);
    }
    
    public static void setHistoryStatus(Context context, boolean history_status) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("history_status", history_status);
        editor.apply();
    }
    
    public static void setKeyboardStatus(Context context, boolean keyboard_status) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("keyboard_status", keyboard_status);
        editor.apply();
    }
    
    /**
     * One key per toolbar item id; removing the key lets getToolbarItemOrder fall back to the
     * bundled order again.
     */
    public static void setToolbarItemOrder(Activity activity, int id, int order) {
        if (activity == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putInt("description_toolbar_item_order_id_" + id, order);
        editor.apply();
    }
    
    public static void removeToolbarItemOrder(Activity activity, int id) {
        if (activity == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.remove("description_toolbar_item_order_id_" + id);
        editor.apply();
    }
    
    public static int getToolbarItemOrder(Activity activity, int id) {
        if (activity == null) return 0;
        
        // Looks up the integer resource by name at run time: id 4 looks for
        // "description_toolbar_item_order_id_4". Every id passed must have such a resource,
        // otherwise getInteger fails with Resources.NotFoundException.
        int orderFromResource = activity.getResources().getIdentifier("description_toolbar_item_order_id_" + id, "integer", activity.getPackageName());
        int orderDef = activity.getResources().getInteger(orderFromResource);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // The saved order wins over the resource; the resource only supplies the value for ids
        // never set or since removed.
        return sp.getInt("description_toolbar_item_order_id_" + id, orderDef);
    }
    
    public static void setToolbarItemState(Activity activity, int id, boolean state) {
        if (activity == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putBoolean("description_toolbar_item_state_" + id, state);
        editor.apply();
    }
    
    public static void removeToolbarItemState(Activity activity, int id) {
        if (activity == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.remove("description_toolbar_item_state_" + id);
        editor.apply();
    }
    
    public static boolean isToolbarItemState(Activity activity, int id) {
        if (activity == null) return false;
        
        // Same run-time name lookup as the order, here for a bool resource named with the id; the
        // stored preference overrides it.
        int stateFromResource = activity.getResources().getIdentifier("description_toolbar_item_state_" + id, "bool", activity.getPackageName());
        boolean state = activity.getResources().getBoolean(stateFromResource);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        return sp.getBoolean("description_toolbar_item_state_" + id, state);
    }
    
    public static void setToolbarItemTooltipShowed(Activity activity, int id, boolean state) {
        if (activity == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putBoolean("description_toolbar_item_tooltip_showed_status_" + id, state);
        editor.apply();
    }
    
    public static boolean isToolbarItemTooltipShowed(Activity activity, int id) {
        if (activity == null) return false;
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        return sp.getBoolean("description_toolbar_item_tooltip_showed_status_" + id, false);
    }
    
    /**
     * Resource only: no preference can change this status, unlike the item state above.
     */
    public static boolean isToolbarItemStatus(Activity activity, int id) {
        if (activity == null) return false;
        
        int statusFromResource = activity.getResources().getIdentifier("description_toolbar_item_status_" + id, "bool", activity.getPackageName());
        return activity.getResources().getBoolean(statusFromResource);
    }
    
    /**
     * Uses its own preference file "shared_date"; both a missing key and a null Activity report a
     * change.
     */
    public static boolean isSharedDateChanged(Activity activity) {
        if (activity == null) return true;
        
        SharedPreferences pref = activity.getSharedPreferences("shared_date", Context.MODE_PRIVATE);
        return pref.getBoolean("is_changed", true);
    }
    
    public static void setSharedDateChanged(Activity activity, boolean is_changed) {
        if (activity == null) return;
        
        SharedPreferences.Editor editor = activity.getSharedPreferences("shared_date", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_changed", is_changed);
        editor.apply();
    }
    
    public static boolean isSearchInClipboardEnabled(Context context) {
        if (context == null) return true;
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getResources().getString(StringResources.key_search_in_clipboard), context.getResources().getBoolean(BoolIds.preference_search_in_clipboard_default_value));
    }
    
    /**
     * Zeros both "current_flag" and "last_flag" in one apply(), so they are never seen half reset.
     */
    public static void resetFlags(Activity activity) {
        if (activity == null) return;
        
        SharedPreferences.Editor editor_preferences = activity.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor_preferences.putInt("current_flag", 0);
        editor_preferences.putInt("last_flag", 0);
        editor_preferences.apply();
    }
    
    public static void setApplicationLanguage(Context context, String language) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putString("application_language", language);
        editor.apply();
    }
    
    /**
     * null means no language was ever chosen, the same answer as having no Context.
     */
    public static String getApplicationLanguage(Context context) {
        if (context == null) return null;
        
        SharedPreferences pref = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE);
        return pref.getString("application_language", null);
    }
    
    /**
     * Stores the enum's toString text; getTtsSpeed reads it back with valueOf, which expects the
     * constant's name, so the two must match.
     */
    public static void setTtsSpeed(Activity activity, TtsPlayerDialog.SpeedLevel speedLevel) {
        if (activity == null) return;
        
        SharedPreferences.Editor editor = activity.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putString("tts_dialog_speed", speedLevel.toString());
        editor.apply();
    }
    
    public static TtsPlayerDialog.SpeedLevel getTtsSpeed(Context context) {
        if (context == null) return TtsPlayerDialog.SpeedLevel.NORMAL;
        
        SharedPreferences pref = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE);
        return TtsPlayerDialog.SpeedLevel.valueOf(pref.getString("tts_dialog_speed", TtsPlayerDialog.SpeedLevel.NORMAL.toString()));
    }
    
    /**
     * Maps page ids to bundled availability flags; ids not listed, such as 4 or 6, keep key -1.
     */
    public static boolean isPageAvailable(Context context, int id) {
        int key = -1;
        switch (id) {
            case 1:
                key = BoolIds.search_page_availability;
                break;
            case 2:
                key = BoolIds.history_page_availability;
                break;
            case 3:
                key = BoolIds.favorite_page_availability;
                break;
            case 5:
                key = BoolIds.bookmark_page_availability;
                break;
            case 7:
                key = BoolIds.apps_page_availability;
                break;
            case 8:
                key = BoolIds.note_page_availability;
                break;
            case 9:
                key = BoolIds.home_page_availability;
                break;
            case 10:
                key = BoolIds.training_page_availability;
                break;
            case 11:
                key = BoolIds.reminder_page_availability;
                break;
            case 12:
                key = BoolIds.quiz_page_availability;
                break;
        }
        
        // An unknown id or a null Context counts as available, so callers never lose a page for
        // lack of a resource.
        if (key == -1 || context == null) return true;
        
        return context.getResources().getBoolean(key);
    }
    
    /**
     * Same id mapping as isPageAvailable, but the fallback for an unknown id or a null Context is
     * "locked".
     */
    public static boolean isPageLocked(Context context, int id) {
        int key = -1;
        switch (id) {
            case 1:
                key = BoolIds.search_page_locked;
                break;
            case 2:
                key = BoolIds.history_page_locked;
                break;
            case 3:
                key = BoolIds.favorite_page_locked;
                break;
            case 5:
                key = BoolIds.bookmark_page_locked;
                break;
            case 7:
                key = BoolIds.apps_page_locked;
                break;
            case 8:
                key = BoolIds.note_page_locked;
                break;
            case 9:
                key = BoolIds.home_page_locked;
                break;
            case 10:
                key = BoolIds.training_page_locked;
                break;
            case 11:
                key = BoolIds.reminder_page_locked;
                break;
            case 12:
                key = BoolIds.quiz_page_locked;
                break;
        }
        
        if (key == -1 || context == null) return true;
        
        return context.getResources().getBoolean(key);
    }
    
    public static void setDefaultStartPage(Context context, int id) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putInt("default_start_page", id);
        editor.apply();
    }
    
    /**
     * A stored page is used only if it is still visible, otherwise the bundled default is used
     * without checking its visibility. For example, a stored 3 with that page hidden returns the
     * resource default.
     */
    public static int getDefaultStartPage(Context context) {
        if (context == null) return 1;
        
        int default_start_page_id = context.getResources().getInteger(IntegerIds.default_start_page_id);
        SharedPreferences sp = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE);
        int start_page_id = sp.getInt("default_start_page", default_start_page_id);
        
        return isPageVisible(context, start_page_id) ? start_page_id : default_start_page_id;
    }
    
    /**
     * An unavailable page is never visible; for an available one the user's "page_visibility_<id>"
     * flag decides, defaulting to visible.
     */
    public static boolean isPageVisible(Context context, int id) {
        if (!isPageAvailable(context, id)) return false;
        
        // Reached with a null Context only after isPageAvailable returned true, which it does for
        // every id when there is no Context.
        if (context == null) return true;
        
        return context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).getBoolean("page_visibility_" + id, isPageAvailable(context, id));
    }
    
    public static void setPageVisibility(Context context, int id, boolean visible) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("page_visibility_" + id, visible);
        editor.apply();
    }
    
    //returns true if any of the history,bookmark,notes,favorite pages is visible
    public static boolean isAnyPageVisible(Context context) {
        boolean result = false;
        result |= isPageVisible(context, 5);
        result |= isPageVisible(context, 3);
        result |= isPageVisible(context, 8);
        result |= isPageVisible(context, 2);
        
        return result;
    }
    
    /**
     * Same run-time resource lookup as the toolbar order, so each id needs a "page_order_id_<id>"
     * integer resource. The override is kept in the default preferences, not in the filter file
     * that holds page visibility.
     */
    public static int getPageOrder(Context context, int id) {
        if (context == null) return 0;
        
        int orderFromResource = context.getResources().getIdentifier("page_order_id_" + id, "integer", context.getPackageName());
        int orderDef = context.getResources().getInteger(orderFromResource);
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("page_order_id_" + id, orderDef);
    }
    
    public static void setPageOrder(Context context, int id, int order) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("page_order_id_" + id, order);
        editor.apply();
    }
    
    /**
     * Expects exactly two values, first visible position then start offset; any other length is
     * ignored and nothing is saved.
     */
    public static void saveFavoriteListPosition(Context context, int[] position) {
        if (context == null) return;
        
        if (position.length != 2) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("favorite_list_first_visible_position", position[0]);
        editor.putInt("favorite_list_startoffset", position[1]);
        editor.apply();
    }

    /**
     * -1f means no size has been saved, and also no Activity.
     */
    public static float getDescriptionTextSize(Activity activity) {
        if (activity == null) return -1f;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        return sp.getFloat("description_text_size", -1f);
    }

    public static void setDescriptionTextSize(Activity activity, float size) {
        if (activity == null) return;

        // Any exception while editing is swallowed, so a failed save leaves the previous size in
        // place without notice.
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putFloat("description_text_size", size);
            editor.apply();
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns null when there is no Context or when either stored value is negative. An unset key
     * reads as -1, so a partly saved position is rejected, and so is a saved negative offset such
     * as {12, -30}.
     */
    public static int[] getFavoriteListPosition(Context context) {
        int[] defaultPosition = new int[]{-1, -1};
        if (context == null) return null;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        defaultPosition[0] = sp.getInt("favorite_list_first_visible_position", -1);
        defaultPosition[1] = sp.getInt("favorite_list_startoffset", -1);

        if (defaultPosition[0] < 0 || defaultPosition[1] < 0) {
            return null;
        }

        return defaultPosition;
    }
    
    /**
     * Removes both keys together so getFavoriteListPosition reports no position.
     */
    public static void clearFavoriteListPosition(Context context) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove("favorite_list_first_visible_position");
        editor.remove("favorite_list_startoffset");
        editor.apply();
    }
    
    /**
     * Written to the filter file, which is where getLastSearchKeyword reads it through getPref.
     */
    public static void setLastSearchKeyword(Context context, String keyword) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putString("last_search_keyword", keyword);
        editor.apply();
    }
    
    public static void setLastDescriptionSource(Context context, int source) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putInt("last_description_source", source);
        editor.apply();
    }
    
    /**
     * Defaults differ: 1 for the description source, -1 for the bookmark and category sources
     * below.
     */
    public static int getLastDescriptionSource(Context context) {
        if (context == null) return 1;
        
        SharedPreferences pref = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE);
        return pref.getInt("last_description_source", 1);
    }
    
    public static void setLastBookmarkSource(Context context, int source) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putInt("last_bookmark_source", source);
        editor.apply();
    }
    
    public static int getLastBookmarkSource(Context context) {
        if (context == null) return -1;
        
        SharedPreferences pref = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE);
        return pref.getInt("last_bookmark_source", -1);
    }
    
    public static void setLastCategorySource(Context context, int source) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putInt("last_category_source", source);
        editor.apply();
    }
    
    public static int getLastCategorySource(Context context) {
        if (context == null) return -1;
        
        SharedPreferences pref = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE);
        return pref.getInt("last_category_source", -1);
    }

    /**
     * This pair works on the default preferences, while getPref and putPref use the filter file,
     * so the same key name in each names a different entry.
     */
    public static String getStringPref(Context context, String key, String def) {
        if (context == null) return def;

        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
    }

    public static void putStringPref(Context context, String key, String value) {
        if (context == null) return;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Free space on the data partition, computed as available blocks times block size. On API 18
     * and later the long getters are used, while older devices use the int getters widened to
     * long. 1,000,000 blocks of 4096 bytes gives 4,096,000,000, which already exceeds the int
     * range.
     */
    public static long getAvailableStorageBytes() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable;
        long blockSize;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            bytesAvailable = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            bytesAvailable = statFs.getAvailableBlocks();
        }

        return bytesAvailable * blockSize;
    }

    /**
     * Activity.setTheme affects only views inflated afterward, so this must run before the content
     * view is set. Colour indexes 0 to 14 pick a numbered style; any other index falls to the
     * plain theme of the chosen mode.
     */
    public static void applyTheme(boolean nightMode, Activity activity) {
        int colorScheme = getPrimaryColorIndex(activity);

        if (nightMode) {
            switch (colorScheme) {
                case 0:
                    activity.setTheme(StyleResources.AppThemeDark_0);
                    break;
                case 1:
                    activity.setTheme(StyleResources.AppThemeDark_1);
                    break;
                case 2:
                    activity.setTheme(StyleResources.AppThemeDark_2);
                    break;
                case 3:
                    activity.setTheme(StyleResources.AppThemeDark_3);
                    break;
                case 4:
                    activity.setTheme(StyleResources.AppThemeDark_4);
                    break;
                case 5:
                    activity.setTheme(StyleResources.AppThemeDark_5);
                    break;
                case 6:
                    activity.setTheme(StyleResources.AppThemeDark_6);
                    break;
                case 7:
                    activity.setTheme(StyleResources.AppThemeDark_7);
                    break;
                case 8:
                    activity.setTheme(StyleResources.AppThemeDark_8);
                    break;
                case 9:
                    activity.setTheme(StyleResources.AppThemeDark_9);
                    break;
                case 10:
                    activity.setTheme(StyleResources.AppThemeDark_10);
                    break;
                case 11:
                    activity.setTheme(StyleResources.AppThemeDark_11);
                    break;
                case 12:
                    activity.setTheme(StyleResources.AppThemeDark_12);
                    break;
                case 13:
                    activity.setTheme(StyleResources.AppThemeDark_13);
                    break;
                case 14:
                    activity.setTheme(StyleResources.AppThemeDark_14);
                    break;
                default:
                    activity.setTheme(StyleResources.AppThemeDark);
                    break;
            }
        } else {
            switch (colorScheme) {
                case 0:
                    activity.setTheme(StyleResources.AppTheme_0);
                    break;
                case 1:
                    activity.setTheme(StyleResources.AppTheme_1);
                    break;
                case 2:
                    activity.setTheme(StyleResources.AppTheme_2);
                    break;
                case 3:
                    activity.setTheme(StyleResources.AppTheme_3);
                    break;
                case 4:
                    activity.setTheme(StyleResources.AppTheme_4);
                    break;
                case 5:
                    activity.setTheme(StyleResources.AppTheme_5);
                    break;
                case 6:
                    activity.setTheme(StyleResources.AppTheme_6);
                    break;
                case 7:
                    activity.setTheme(StyleResources.AppTheme_7);
                    break;
                case 8:
                    activity.setTheme(StyleResources.AppTheme_8);
                    break;
                case 9:
                    activity.setTheme(StyleResources.AppTheme_9);
                    break;
                case 10:
                    activity.setTheme(StyleResources.AppTheme_10);
                    break;
                case 11:
                    activity.setTheme(StyleResources.AppTheme_11);
                    break;
                case 12:
                    activity.setTheme(StyleResources.AppTheme_12);
                    break;
                case 13:
                    activity.setTheme(StyleResources.AppTheme_13);
                    break;
                case 14:
                    activity.setTheme(StyleResources.AppTheme_14);
                    break;
                default:
                    activity.setTheme(StyleResources.AppTheme);
                    break;
            }
        }

        // Runs after setTheme on purpose: colorPrimary is read from the theme just applied, so the
        // recents entry takes the new colour along with the app name and launcher icon.
        if (Build.VERSION.SDK_INT >= 21) {
            Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), DrawableRes.ic_launcher);
            final int primaryColor = Helper.getAttrColor(activity, AttrRes.colorPrimary);
            activity.setTaskDescription(new ActivityManager.TaskDescription(
                    activity.getString(StringResources.app_name),
                    icon, primaryColor));
        }
    }
    
    /**
     * Category mode always hides the alphabet, and the && skips the resource read in that case;
     * the result is cached on first use.
     */
    public static boolean isShowAlphabet(Context context) {
        if (showAlphabet != null) return showAlphabet;
        if (context == null) return false;
        
        return showAlphabet = !isCategoryModeEnabled(context)
                && context.getResources().getBoolean(BoolIds.show_alphabet);
    }
    
    /**
     * Built once from a bare language code resource, so a value "de" gives new Locale("de"); with
     * no Context an uncached English locale is returned.
     */
    public static Locale getLocale(Context context) {
        if (context == null) return Locale.ENGLISH;
        
        if (localLocale == null) {
            String loc = context.getResources().getString(StringResources.local_lang);
            localLocale = new Locale(loc);
        }
        return localLocale;
    }
    
    /**
     * Writes to the filter file. Only Boolean, Integer, String and Long values are stored; any
     * other type, or null, stores nothing although apply() still runs.
     */
    public static <T> void putPref(Context context, String key, T value) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }
    
    /**
     * The type of def selects the typed getter. A key stored with a different type makes
     * SharedPreferences throw ClassCastException. A null or unsupported def is returned unchanged
     * without reading.
     */
    public static <T> T getPref(Context context, String key, T def) {
        if (context == null) return def;
        
        if (def instanceof Boolean) {
            return (T)((Boolean)context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE)
                    .getBoolean(key, (Boolean) def));
        }else if(def instanceof Integer){
            return (T)((Integer)context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE)
                    .getInt(key, (Integer) def));
        }else if(def instanceof String){
            return (T) context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE)
                    .getString(key, (String) def);
        }else if(def instanceof Long){
            return (T)((Long)context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE)
                    .getLong(key, (Long) def));
        }
        
        return def;
    }
    
    /**
     * Removes from the default preferences; removeFilterPref below removes from the filter file,
     * so the right one must match where the key was written.
     */
    public static void removePref(Context context, String key) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(key);
        editor.apply();
    }
    
    public static void removeFilterPref(Context context, String key) {
        if (context == null) return;
        
        SharedPreferences.Editor editor = context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }
    
    /**
     * Each array entry contributes one mapping from its first character to its third, so "abc"
     * maps 'a' to 'c' and the middle character is ignored. Entries must be at least three
     * characters long, and a later entry with the same first character replaces an earlier one.
     */
    public static Map<Character, Character> getReplacerMap(Context context) {
        // A fresh empty map is returned without caching, so a later call with a Context still
        // builds the real map.
        if (context == null) return new HashMap<>();
        
        if (replacerMap == null) {
            replacerMap = new HashMap<>();
            String[] replacers = context.getResources().getStringArray(ArrayIds.replacer_maps);
            for (String replacerStr : replacers) {
                replacerMap.put(replacerStr.charAt(0), replacerStr.charAt(2));
            }
        }
        return replacerMap;
    }
    
    /**
     * True only when the bundled switch allows recent searches, category mode is off and the user
     * preference is on. The result is cached, so after the user toggles the preference
     * resetRecentSearchesCache must run before the change is seen.
     */
    public static boolean isRecentSearchesEnabled(Context context) {
        if (recentSearchesEnabled != null) return recentSearchesEnabled;
        if (context == null) return false;
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = sp.getBoolean(context.getResources().getString(StringResources.key_recent_searches), context.getResources().getBoolean(BoolIds.preference_recent_searches_default_value));
        return recentSearchesEnabled = shouldShowRecentSearches(context) && !isCategoryModeEnabled(context) && enabled;
    }
    
    public static boolean isWhatsNewOnStartup(Context context) {
        if (context == null) return false;
        if (showWhatsNewOnStartup == null)
            showWhatsNewOnStartup = context.getResources().getBoolean(BoolIds.show_whatsnew_dialog_on_startup);
        return showWhatsNewOnStartup;
    }
    
    public static boolean isWhatsNewOnUpdate(Context context) {
        if (context == null) return false;
        if (showWhatsNewOnUpdate == null)
            showWhatsNewOnUpdate = context.getResources().getBoolean(BoolIds.show_whatsnew_dialog_on_startup_update);
        return showWhatsNewOnUpdate;
    }
    
    /**
     * Cached bundled switch, forced false in category mode; isRecentSearchesEnabled builds on it.
     */
    public static boolean shouldShowRecentSearches(Context context) {
        if (showRecentSearches != null) return showRecentSearches;
        if (context == null) return false;
        
        return showRecentSearches = !isCategoryModeEnabled(context)
                && context.getResources().getBoolean(BoolIds.show_recent_searches);
    }

    /**
     * Clears only the combined recent-searches answer; the bundled parts stay cached because they
     * cannot change at run time.
     */
    public static void resetRecentSearchesCache() {
        recentSearchesEnabled = null;
    }

    /**
     * Has no Context check; the system setting read on the first call is kept for the rest of the
     * process.
     */
    public static boolean is24HourFormat(Context context) {
        if (is24HourFormat == null) is24HourFormat = android.text.format.DateFormat.is24HourFormat(context);
        
        return is24HourFormat;
    }
    
    /**
     * synchronized so concurrent first callers do not probe twice; once testEnvironment is set,
     * every call returns the same answer.
     */
    public static synchronized boolean isTestEnvironment() {
        if (testEnvironment != null) return testEnvironment.get();
        
        boolean result;
        try {
            // Espresso is only on the classpath in instrumented tests
            Class.forName("androidx.test.espresso.Espresso");
            result = true;
        } catch (ClassNotFoundException e) {
            result = false;
        }
        
        testEnvironment = new AtomicBoolean(result);
        return testEnvironment.get();
    }
    
    /**
     * Once a true has been cached no further reads happen; a false is re-read each time, so
     * setQuizHintShown takes effect at the next call.
     */
    public static boolean hasQuizHintShown(Context context) {
        if (quizHintShown != null && quizHintShown) return quizHintShown;
        if (context == null) return false;
        
        return quizHintShown =
                context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE)
                        .getBoolean("is_showed_quiz_next_question_hint", false);
    }
    
    /**
     * Only ever writes true; no method here sets the hint back to not shown.
     */
    public static void setQuizHintShown(Context context) {
        if (context == null) return;
        
        SharedPreferences.Editor editor =
                context.getSharedPreferences("filter_mode_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_showed_quiz_next_question_hint", true);
        editor.apply();
    }

    // ---- Search page

    /** Called when the search page is first made: no earlier keyword is taken for a new search. */
    public static void initSearchPage(Activity activity) {
        // Stores an empty string, which getLastSearchKeyword returns exactly as if nothing had
        // been saved.
        setLastSearchKeyword(activity, "");
    }

    /**
     * Reads through getPref from the filter file, matching the file setLastSearchKeyword writes.
     */
    public static String getLastSearchKeyword(Context context) {
        return getPref(context, "last_search_keyword", "");
    }

    /** An empty search box lists every entry, unless category mode lists the categories. */
    public static boolean isShowAllWhenEmpty(Context context) {
        // With a null Context and no cached category flag, isCategoryModeEnabled gives false, so
        // this gives true.
        return !isCategoryModeEnabled(context);
    }

    /** Whether searches are recorded; the search page's switch turns it on. */
    public static boolean isRecentSearchesRecording(Context context) {
        // Kept in the filter file under its own key, separate from the user preference in the
        // default file that isRecentSearchesEnabled reads.
        return getPref(context, "recent_searches_recording", false);
    }

    public static void setRecentSearchesRecording(Context context, boolean recording) {
        putPref(context, "recent_searches_recording", recording);
    }

    /** 1: recent searches by count; otherwise newest first. */
    public static int getRecentSearchOrder(Context context) {
        // Reads through getPref, so a null Context or a missing key both give 0.
        return getPref(context, "recent_search_order", 0);
    }

    /** Which headwords a two-language search looks in: 0 the first language's, 1 the second's, 2 both. */
    public static int getLanguageDirection(Context context) {
        // A null Context or a missing key both give 2.
        return getPref(context, "language_direction", 2);
    }

    public static void setLanguageDirection(Context context, int direction) {
        putPref(context, "language_direction", direction);
    }

    /** Lists hide their scroll bars in a test run. */
    public static boolean isScrollbarHidden() {
        // Tied to the cached classpath probe, so the answer is fixed for the whole process.
        return isTestEnvironment();
    }

    // ---- Settings screen

    public static void setSettingsChanged(Activity activity, boolean changed) {
        // Stored in the default preferences with no dedicated getter here; consumeBooleanPref with
        // "settings_changed" can read and clear it in one step.
        if (activity == null) return;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putBoolean("settings_changed", changed);
        editor.apply();
    }

    // Apps page

    public static int getAccentColor(Context context) {
        // Resolves colorAccent from the Context's current theme, so the colour follows whichever
        // style applyTheme set.
        return Helper.getAttrColor(context, AttrRes.colorAccent);
    }
}
