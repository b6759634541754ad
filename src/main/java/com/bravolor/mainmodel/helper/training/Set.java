package com.bravolor.mainmodel.helper.training;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A set of entries to train or quiz on, as FlashcardSetDialog sets it up and the players read it.
 * Kind 1 is built from a source when it starts (source -1 favourites, -2 bookmarks, -3 history,
 * -4 random); kind 2 is a set created in the dialog, which holds its entries. Order 1 is random,
 * 2 top-down; showFirst 1 shows the title first, 2 the description.
 */
public class Set implements Parcelable {

    private int kind = 2;
    private int source;
    public int count = 10;
    public int order = 2;
    private int showFirst = 1;
    private boolean ttsEnabled;
    private String name;
    private Bundle extras = new Bundle();
    private ArrayList<Integer> itemIds = new ArrayList<>();

    public Set() {}

    Set(int source) {
        kind = 1;
        this.source = source;
    }

    Set(int source, Set other) {
        this(source);
        count = other.count;
        order = other.order;
        showFirst = other.showFirst;
        ttsEnabled = other.ttsEnabled;
        name = other.name;
        extras = new Bundle(other.extras);
    }

    public int getKind() { return kind; }

    public int getSource() { return source; }

    public void setCount(int count) { this.count = count; }

    public void setOrder(int order) { this.order = order; }

    public int getShowFirst() { return showFirst; }

    public void setShowFirst(int showFirst) { this.showFirst = showFirst; }

    public boolean isTtsEnabled() { return ttsEnabled; }

    public void setTtsEnabled(boolean ttsEnabled) { this.ttsEnabled = ttsEnabled; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    /** Player options, such as the quiz's "auto_next_question". */
    public Bundle getExtras() { return extras; }

    public void setItems(List<Integer> ids) { itemIds = new ArrayList<>(ids); }

    /** A created set's entries: the first count of them, shuffled when the order is random. */
    public List<Integer> getItems() {
        List<Integer> ids = new ArrayList<>(itemIds.subList(0, Math.min(count, itemIds.size())));
        if (order == 1) Collections.shuffle(ids);
        return ids;
    }

    void write(Parcel out) {}

    void read(Parcel in) {}

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(kind == 1 ? source : 0);
        out.writeInt(count);
        out.writeInt(order);
        out.writeInt(showFirst);
        out.writeInt(ttsEnabled ? 1 : 0);
        out.writeString(name);
        out.writeBundle(extras);
        out.writeList(itemIds);
        write(out);
    }

    public static final Creator<Set> CREATOR = new Creator<Set>() {
        @Override
        public Set createFromParcel(Parcel in) {
            int source = in.readInt();
            Set set = source == -1 ? new FavoriteSet() : source == -2 ? new BookmarkSet()
                    : source == -3 ? new HistorySet() : source == -4 ? new RandomSet() : new Set();
            set.count = in.readInt();
            set.order = in.readInt();
            set.showFirst = in.readInt();
            set.ttsEnabled = in.readInt() == 1;
            set.name = in.readString();
            set.extras = in.readBundle(Set.class.getClassLoader());
            in.readList(set.itemIds, Integer.class.getClassLoader());
            set.read(in);
            return set;
        }

        @Override
        public Set[] newArray(int size) { return new Set[size]; }
    };

    private static ArrayList<Integer> readIds(Parcel in) {
        if (in.readInt() == 0) return null;
        ArrayList<Integer> ids = new ArrayList<>();
        in.readList(ids, Integer.class.getClassLoader());
        return ids;
    }

    private static void writeIds(Parcel out, List<Integer> ids) {
        out.writeInt(ids == null ? 0 : 1);
        if (ids != null) out.writeList(ids);
    }

    public static class FavoriteSet extends Set {
        public FavoriteSet() { super(-1); }
    }

    public static class BookmarkSet extends Set {
        /** The folders chosen; empty: all folders. */
        public List<Integer> selectedIds;

        public BookmarkSet() { super(-2); }

        public BookmarkSet(Set other) { super(-2, other); }

        @Override
        void write(Parcel out) { writeIds(out, selectedIds); }

        @Override
        void read(Parcel in) { selectedIds = readIds(in); }
    }

    public static class HistorySet extends Set {
        /** 1 day, 2 week, 3 month, 4 all. */
        public int historyType;
        /** Entries viewed since this time, in seconds; -1: all history. */
        public int fromTime = -1;

        public HistorySet() { super(-3); }

        public HistorySet(Set other) { super(-3, other); }

        @Override
        void write(Parcel out) {
            out.writeInt(historyType);
            out.writeInt(fromTime);
        }

        @Override
        void read(Parcel in) {
            historyType = in.readInt();
            fromTime = in.readInt();
        }
    }

    public static class RandomSet extends Set {
        /** 0 first language, 1 second, 2 both. */
        public int language = 2;
        /** The categories chosen; null or empty: all. */
        public List<Integer> categoryIds;

        public RandomSet() { super(-4); }

        public RandomSet(Set other) { super(-4, other); }

        @Override
        void write(Parcel out) {
            out.writeInt(language);
            writeIds(out, categoryIds);
        }

        @Override
        void read(Parcel in) {
            language = in.readInt();
            categoryIds = readIds(in);
        }
    }
}
