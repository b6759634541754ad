package com.bravolor.mainmodel.helper;

import android.content.Context;

import com.bravolor.mainmodel.dialog.WordGeneratorDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Search settings and word choice. HistoryStore holds the search page's settings (match criterion,
 * special-character keyboard, sources: SearchSettingsDialog); mode and filters hold the sources that
 * the entry page's random, next and previous take their entry from (WordGeneratorDialog): in AUTO
 * mode the page the entry was opened from, in MANUAL mode the dialog's choice. Filters compare equal
 * by kind. The keyboard setting is saved; the others last while the app runs.
 */
public class SearchPreferences {

    public enum FilterType { ALL, FAVORITE, BOOKMARK, HISTORY, NOTE, CATEGORY, FILTER, KEYBOARD }

    public enum Mode { AUTO, MANUAL }

    public enum HistoryRange {
        HOUR(3600), DAY(86400), WEEK(7 * 86400), MONTH(30 * 86400), ALL(0);

        /** How far back the range reaches; 0: all. */
        public final long seconds;

        HistoryRange(long seconds) {
            this.seconds = seconds;
        }
    }

    public static class Filter {
        public final FilterType type;

        public Filter(FilterType type) {
            this.type = type;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Filter && ((Filter) obj).type == type;
        }

        @Override
        public int hashCode() {
            return type.hashCode();
        }
    }

    /** Looks a filter up by its kind. */
    public static class FilterKey extends Filter {
        public FilterKey(FilterType type) {
            super(type);
        }
    }

    /** Bookmark folders or categories by id; null or -1 among the ids: all of them. */
    public static class ListFilter extends Filter {
        public List<Integer> ids;

        public ListFilter(FilterType type) {
            super(type);
        }
    }

    /** The entries viewed within the range. */
    public static class HistoryFilter extends Filter {
        public HistoryRange range = HistoryRange.ALL;

        public HistoryFilter() {
            super(FilterType.HISTORY);
        }
    }

    /** Titles that start with, or end with, the searched text. */
    public static class MatchCriterion extends Filter {
        public final HistoryStore.MatchMode defaultMode = HistoryStore.MatchMode.START_WITH;
        public HistoryStore.MatchMode mode = defaultMode;

        public MatchCriterion() {
            super(FilterType.FILTER);
        }

        public MatchCriterion(HistoryStore.MatchMode mode) {
            this();
            this.mode = mode;
        }
    }

    /** The special-character keyboard strip under the search box. */
    public static class KeyboardSetting extends Filter {
        static final String KEY = "search_keyboard_enabled";
        public boolean enabled;

        public KeyboardSetting() {
            super(FilterType.KEYBOARD);
        }

        public KeyboardSetting(boolean enabled) {
            this();
            this.enabled = enabled;
        }

        public void save(Context context) {
            AppSettings.putPref(context, KEY, enabled);
        }
    }

    /** The search page's settings. */
    public static class HistoryStore {
        public enum MatchMode { START_WITH, END_WITH }

        public static List<Filter> filters;
        private static Context context;

        /** The settings, with the saved keyboard setting the first time. */
        public static List<Filter> getFilters(Context context) {
            if (filters == null) {
                filters = new ArrayList<>();
                HistoryStore.context = context.getApplicationContext();
                if (AppSettings.getPref(context, KeyboardSetting.KEY, false)) filters.add(new KeyboardSetting(true));
            }
            return filters;
        }

        public static void clearFilters() {
            filters = new ArrayList<>();
            if (context != null) AppSettings.removeFilterPref(context, KeyboardSetting.KEY);
        }

        public static void addFilter(Filter filter) {
            if (filters == null) filters = new ArrayList<>();
            filters.remove(filter);
            filters.add(filter);
        }
    }

    public static Mode mode = Mode.AUTO;
    public static List<Filter> filters = new ArrayList<>();

    public static void setMode(Mode mode) {
        SearchPreferences.mode = mode;
    }

    public static void clearFilters() {
        filters.clear();
    }

    public static void addFilter(Filter filter) {
        filters.remove(filter);
        filters.add(filter);
    }

    /**
     * The entry to open from itemId (random: another one; next, previous: by title) among the
     * sources that the word generator names, or -1 when there is none.
     */
    public static int pickItem(Context context, int itemId, WordGeneratorDialog.ActionType actionType) {
        return DatabaseHelper.getInstance(context, null).pickItem(itemId, actionType, getSources(context));
    }

    /** MANUAL: the chosen sources; AUTO: the page the entry was opened from. */
    static List<Filter> getSources(Context context) {
        if (mode == Mode.MANUAL) return filters;
        int source = AppSettings.getLastDescriptionSource(context);
        if (source == 3) return Collections.singletonList(new Filter(FilterType.FAVORITE));
        if (source == 2) return Collections.<Filter>singletonList(new HistoryFilter());
        if (source == 8) return Collections.singletonList(new Filter(FilterType.NOTE));
        ListFilter list = new ListFilter(source == 5 ? FilterType.BOOKMARK : FilterType.CATEGORY);
        int id = source == 5 ? AppSettings.getLastBookmarkSource(context) : AppSettings.getLastCategorySource(context);
        if (id > -1) list.ids = Collections.singletonList(id);
        if (source == 5 || (source == 1 && AppSettings.isCategoryModeEnabled(context))) return Collections.<Filter>singletonList(list);
        return Collections.singletonList(new Filter(FilterType.ALL));
    }
}
