package com.bravolor.mainmodel.helper.Alarm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A reminder: its title, time, weekdays (Calendar.MONDAY ... Calendar.SUNDAY), whether the user
 * has it on, and the source that its entries are drawn from.
 */
public class AlarmItem {

    public int id;
    public String title;
    public boolean enabled;
    public int hour;
    public int minute;
    public boolean is24hours;
    public List<Integer> selectedDays = new ArrayList<>();
    public SourceSet sourceSet;

    public AlarmItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /** The hour as two digits. */
    public String getHour() {
        return String.format(Locale.US, "%02d", hour);
    }

    /** The minute as two digits. */
    public String getMinute() {
        return String.format(Locale.US, "%02d", minute);
    }

    /** The source of a reminder: one of random, favourites, history or bookmarks. */
    public static class SourceSet {

        private final AlarmSource source;

        public SourceSet(AlarmSource source) {
            this.source = source;
        }

        public AlarmSource.SourceType source() {
            return source.type();
        }

        AlarmSource get() {
            return source;
        }

        public AlarmSource.AlarmRandomSource getRandomSet() {
            return source instanceof AlarmSource.AlarmRandomSource ? (AlarmSource.AlarmRandomSource) source : null;
        }

        public AlarmSource.AlarmFavoriteSet getFavoriteSet() {
            return source instanceof AlarmSource.AlarmFavoriteSet ? (AlarmSource.AlarmFavoriteSet) source : null;
        }

        public AlarmSource.AlarmHistorySet getHistorySet() {
            return source instanceof AlarmSource.AlarmHistorySet ? (AlarmSource.AlarmHistorySet) source : null;
        }

        public AlarmSource.AlarmBookmarkSource getBookmarkSet() {
            return source instanceof AlarmSource.AlarmBookmarkSource ? (AlarmSource.AlarmBookmarkSource) source : null;
        }
    }
}
