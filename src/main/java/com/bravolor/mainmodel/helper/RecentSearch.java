package com.bravolor.mainmodel.helper;

/**
 * A search the user made, shown on the search page while its box is empty: text is the keyword,
 * scale the number of times it was searched and rank the last time (seconds).
 */
public class RecentSearch extends Position {

    public RecentSearch() {
        type = TYPE_PRIMARY;
    }
}
