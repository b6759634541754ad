package com.bravolor.mainmodel.helper;

/**
 * A search the user made, shown on the search page while its box is empty; text is the keyword.
 */
public class RecentSearch extends RecordItem {

    public int searchCount;
    public int lastSearched;

    public RecentSearch() {
        type = TYPE_PRIMARY;
    }
}
