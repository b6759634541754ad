package com.bravolor.mainmodel.helper;

/**
 * An entry put into a bookmark folder.
 */
public class LabelAssignment {

    public RecordItem item;
    public Bookmark bookmark;

    public LabelAssignment(RecordItem item, Bookmark bookmark) {
        this.item = item;
        this.bookmark = bookmark;
    }
}
