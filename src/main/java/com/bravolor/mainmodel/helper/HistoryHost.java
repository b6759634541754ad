package com.bravolor.mainmodel.helper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity that hosts the pages; every page casts its activity to it.
 */
public abstract class HistoryHost extends AppCompatActivity {

    public abstract void onPageSelected(int pageId);

    /** The history changed (item: the entry viewed, or null): the pages that show it reload. */
    public abstract void refreshHistory(RecordItem item, boolean scrollToTop);

    /** A bookmark folder was added (pageId: where from): the pages and an open BookmarkDialog show it. */
    public abstract void onItemAdded(int pageId, Bookmark bookmark);

    /** A bookmark folder was renamed or recoloured: the pages and an open BookmarkDialog show it. */
    public abstract void onItemUpdated(int pageId, Bookmark bookmark);
}
