package com.bravolor.mainmodel.helper;

import android.os.Bundle;

/**
 * A category of the dictionary: a row of the search list in category mode, and the scope that a
 * search runs in once it is opened.
 */
public class CategoryItem extends RecordItem {

    public int parentId;
    public int itemCount;
    public Bundle savedState;

    public CategoryItem() {
        type = TYPE_SECONDARY;
    }

    /** The id of the root that the top categories hang from. */
    public static int getDefaultId() {
        return 0;
    }

    /** The root scope: a search in it lists the top categories. */
    public static CategoryItem getDefault() {
        CategoryItem root = new CategoryItem();
        root.id = getDefaultId();
        return root;
    }
}
