/*
 * Sends user actions to Firebase Analytics. The screen becomes the event name and the action
 * becomes an "action" string parameter. logEvent is a shortcut that passes the AnalyticsEvent's
 * enum name to logItem, so both paths produce the same event shape.
 */
package com.bravolor.mainmodel.fb;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

/**
 * Logs what the user does on a screen as an analytics event named after the screen, with the
 * action (an AnalyticsEvent, or an item such as an app's address) as its "action" parameter.
 */
public class Analytics {

    public enum AnalyticsScreen {
        DONATE_MANAGER, EDIT, EDIT_MANAGER, FAVORITE, HISTORY_MANAGER, LIVE_CONTROLLER,
        NOTE_MANAGER, PAGE_APPS, PAGE_DESCRIPTION, PAGE_HISTORY, PAGE_REMINDER, QUIZ,
        SEARCH_SETTINGS, SETTINGS, TAB_VISIBILITY, TOOLBAR_MANAGER, TRAINING, TTS_PLAYER,
        WORD_GENERATOR, page_favorite, page_search
    }

    public enum AnalyticsEvent {
        ABOUT, ADD, ADDED, ADD_ITEM, ADD_NEW_WORD, BACKUP, BACKUP_DROPBOX, BACKUP_FAIL,
        BACKUP_FILE, BACKUP_SUCCESS, BOOKMARK, BOOKMARK_MANAGER, CANCEL, CHANGED, CLEAR_BOOKMARK,
        CLEAR_BOOKMARK_ITEM, CLEAR_FAVORITE, CLEAR_HISTORY, CLEAR_NOTE, CONSUME, COPY,
        COPYING_MANAGER, CREDITS, DELETE, DELETED, EDITED, EXPORT_DLG, EXTERNAL_SEARCH, FAVORITE,
        FAV_DELETE, FINISH, HISTORY, INSTALL, LAUNCH, NEW, NEXT, NIGHT_MODE_DISABLED,
        NIGHT_MODE_ENABLED, NOTE_MANAGER, OPEN, OPENED, OPEN_LINK, PAUSE, PLAY, PREVIOUS, QUIZ,
        RANDOM, RATE, REFRESH, REMOVE, RESET, RESTORED, RESTORE_DROPBOX, RESTORE_ERROR_1,
        RESTORE_ERROR_2, RESTORE_FAIL, RESTORE_FILE, RESTORE_SUCCESS, RESUME, REVOKE, SAVE, SEARCH,
        SHARE_FILE, SHARE_TEXT, SHOWED, SKIP, SPEECH_RECOGNIZE_DLG, SPEED, STOP, SUBMIT_IDEA,
        SUCCESS, TAB_VISIBILITY, TOOLBAR_MANAGER, TRAINING, TRY_AGAIN, TRY_OTHERS, TTS,
        TTS_FROM_TLBR, TTS_PLAYER, UNINSTALL, UPDATE, UPDATED
    }

    public static void logEvent(AnalyticsScreen screen, AnalyticsEvent event, Context context) {
        // The constant's name is sent as it stands, for example BACKUP_SUCCESS.
        logItem(screen, event.name(), context);
    }

    public static void logItem(AnalyticsScreen screen, String item, Context context) {
        Bundle params = new Bundle();
        params.putString("action", item);
        // Locale.US keeps the lower-casing the same whatever the device language. PAGE_HISTORY
        // becomes "page_history", while page_favorite is already lower case and stays as it is.
        FirebaseAnalytics.getInstance(context).logEvent(screen.name().toLowerCase(Locale.US), params);
    }
}
