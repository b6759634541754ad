/*
 * Holds one flashcard's per-run state beside its fixed entry id, and carries that state across a
 * Parcel so a run can be saved and restored. The mark methods keep remembered and notRemembered
 * exclusive of each other. reset clears every flag while keeping the id.
 */
package com.bravolor.mainmodel.helper.training;

import android.os.Parcel;
import android.os.Parcelable;

/** One card of a flashcard run: its entry and what the user did with it. */
public class FlashcardItem implements Parcelable {

    private final int itemId;
    /**
     * All five flags start false. Outside createFromParcel, markRemembered and markNotRemembered
     * are the only writers of the last two, so at most one of them is true at a time.
     */
    private boolean seen, flipped, opened, remembered, notRemembered;

    public FlashcardItem(int itemId) {
        this.itemId = itemId;
    }

    public int getItemId() { return itemId; }

    public boolean isSeen() { return seen; }

    public void setSeen(boolean seen) { this.seen = seen; }

    /** Shows the other face. */
    public void flip() { flipped = !flipped; }

    public boolean isFlipped() { return flipped; }

    public boolean isOpened() { return opened; }

    public void setOpened(boolean opened) { this.opened = opened; }

    public boolean isRemembered() { return remembered; }

    public boolean isNotRemembered() { return notRemembered; }

    public void markRemembered() {
        remembered = true;
        notRemembered = false;
    }

    public void markNotRemembered() {
        notRemembered = true;
        remembered = false;
    }

    /** For another run of the same cards. */
    public void reset() {
        seen = flipped = opened = remembered = notRemembered = false;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(itemId);
        // The five flags go out as one boolean array in this order, and createFromParcel reads
        // them back by index 0 to 4. Adding or reordering a flag must change both sides together.
        out.writeBooleanArray(new boolean[]{seen, flipped, opened, remembered, notRemembered});
    }

    public static final Creator<FlashcardItem> CREATOR = new Creator<FlashcardItem>() {
        @Override
        public FlashcardItem createFromParcel(Parcel in) {
            FlashcardItem item = new FlashcardItem(in.readInt());
            // The array must be sized 5 before reading, because readBooleanArray fills an existing
            // array and throws when its length differs from the written one.
            boolean[] state = new boolean[5];
            in.readBooleanArray(state);
            item.seen = state[0];
            item.flipped = state[1];
            item.opened = state[2];
            item.remembered = state[3];
            item.notRemembered = state[4];
            return item;
        }

        @Override
        public FlashcardItem[] newArray(int size) { return new FlashcardItem[size]; }
    };
}
