/*
 * A category label with an optional position; equality and hashing use only the category text, so
 * two items with different indexes but the same category count as one in sets and maps.
 */
package com.bravolor.mainmodel.helper.admanagment;

public class AppCategoryItem {
    public String category;
    public int index;

    /**
     * Leaves index at its default of 0.
     */
    public AppCategoryItem(String category) {
        this.category = category;
    }

    public AppCategoryItem(int index, String category) {
        this.index = index;
        this.category = category;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || AppCategoryItem.class != obj.getClass()) return false;
        AppCategoryItem that = (AppCategoryItem) obj;
        return this.category.equals(that.category);
    }

    @Override
    public int hashCode() {
        return this.category.hashCode();
    }
}
