package com.bravolor.mainmodel.helper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity that hosts the pages; every page casts its activity to it.
 */
public abstract class HistoryHost extends AppCompatActivity {

    public abstract void onPageSelected(int pageId);

    /** The history changed (item: the entry viewed, or null): the pages that show it reload. */
    public abstract void refreshHistory(RecordItem item, boolean scrollToTop);

    /** Extras of an intent that asks the host to open an entry (such as a reminder's notification). */
    public static final String EXTRA_ITEM_ID = "item_id";
    public static final String EXTRA_FROM_PAGE = "from_page";

    /** Opens the entry itemId, asked from the page fromPage. */
    public abstract void openItem(int itemId, int fromPage);
}
