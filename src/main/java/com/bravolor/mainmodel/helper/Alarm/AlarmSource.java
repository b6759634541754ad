package com.bravolor.mainmodel.helper.Alarm;

import com.bravolor.mainmodel.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/** Where a reminder draws its entry from. */
public abstract class AlarmSource {

    public enum SourceType { Random, Favorite, History, Bookmark }

    public abstract SourceType type();

    /** The id of an entry drawn at random from this source, or 0 when it has none. */
    abstract int drawItem(DatabaseHelper db);

    /** The category or folder ids that the source is limited to (empty: all), as stored. */
    List<Integer> ids() {
        return new ArrayList<>();
    }

    static int first(List<Integer> ids) {
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    /** Any entry: of one language (0 first, 1 second, 2 both), in the categories given (empty: all). */
    public static class AlarmRandomSource extends AlarmSource {
        public int language;
        public List<Integer> categories;

        public AlarmRandomSource(int language, List<Integer> categories) {
            this.language = language;
            this.categories = categories;
        }

        @Override
        public SourceType type() {
            return SourceType.Random;
        }

        @Override
        int drawItem(DatabaseHelper db) {
            return first(db.getCategoryItems(1, language, categories));
        }

        @Override
        List<Integer> ids() {
            return categories;
        }
    }

    public static class AlarmFavoriteSet extends AlarmSource {
        @Override
        public SourceType type() {
            return SourceType.Favorite;
        }

        @Override
        int drawItem(DatabaseHelper db) {
            return first(db.getFavoriteItems(-1, 1));
        }
    }

    public static class AlarmHistorySet extends AlarmSource {
        @Override
        public SourceType type() {
            return SourceType.History;
        }

        @Override
        int drawItem(DatabaseHelper db) {
            return first(db.getHistoryItems(-1, -1, 1));
        }
    }

    /** An entry in the bookmark folders given (empty: any folder). */
    public static class AlarmBookmarkSource extends AlarmSource {
        public List<Integer> bookmarks;

        public AlarmBookmarkSource(List<Integer> bookmarks) {
            this.bookmarks = bookmarks;
        }

        @Override
        public SourceType type() {
            return SourceType.Bookmark;
        }

        @Override
        int drawItem(DatabaseHelper db) {
            return first(db.getBookmarkItems(bookmarks, -1, 1));
        }

        @Override
        List<Integer> ids() {
            return bookmarks;
        }
    }
}
