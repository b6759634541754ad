/*
 * Holds one quiz question's entry id and whether and how it was answered, and parcels them so a
 * run can be saved and restored. reset clears both flags for another run while the id stays.
 */
package com.bravolor.mainmodel.helper.training;

import android.os.Parcel;
import android.os.Parcelable;

/** One question of a quiz run: its entry and the answer given. */
public class QuestionItem implements Parcelable {

    private final int id;
    private boolean answered, correct;

    public QuestionItem(int id) {
        this.id = id;
    }

    public int getId() { return id; }

    public boolean isAnswered() { return answered; }

    public void setAnswered(boolean answered) { this.answered = answered; }

    public boolean isCorrect() { return correct; }

    public void setCorrect(boolean correct) { this.correct = correct; }

    /** For another run of the same questions. */
    public void reset() {
        // correct is cleared together with answered, so a reset question never still counts as
        // right.
        answered = correct = false;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        // Booleans are written as the ints 1 or 0, and the reader treats only 1 as true. The order
        // id, answered, correct must match createFromParcel.
        out.writeInt(answered ? 1 : 0);
        out.writeInt(correct ? 1 : 0);
    }

    public static final Creator<QuestionItem> CREATOR = new Creator<QuestionItem>() {
        @Override
        public QuestionItem createFromParcel(Parcel in) {
            QuestionItem item = new QuestionItem(in.readInt());
            item.answered = in.readInt() == 1;
            item.correct = in.readInt() == 1;
            return item;
        }

        @Override
        public QuestionItem[] newArray(int size) { return new QuestionItem[size]; }
    };
}
