package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.os.Bundle;

import app.resources.DrawableRes;

/**
 * A category of the dictionary: a row of the search list in category mode, and the scope that a
 * search runs in once it is opened.
 */
public class CategoryItem extends RecordItem {

    public int parentId;
    public int itemCount;
    public Bundle savedState;
    public boolean isNew;
    public boolean isUpdated;
    public boolean hasIcon;
    public String iconRes;

    public CategoryItem() {
        type = TYPE_SECONDARY;
    }

    /** The id of the root that the top categories hang from. */
    public static int getDefaultId() {
        return 0;
    }

    /** The drawable named iconRes, or the default icon. */
    public static int getIconResource(String iconRes, boolean fallback, Context context) {
        int id = context.getResources().getIdentifier(iconRes, "drawable", context.getPackageName());
        return id == 0 && fallback ? getDefaultIconResource() : id;
    }

    public static int getDefaultIconResource() {
        return DrawableRes.ic_category;
    }

    /** The root scope: a search in it lists the top categories. */
    public static CategoryItem getDefault() {
        CategoryItem root = new CategoryItem();
        root.id = getDefaultId();
        return root;
    }
}
