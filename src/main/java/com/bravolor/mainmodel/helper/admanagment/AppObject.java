/*
 * Holds the fields that describe one app entry, with identity keyed only on packageId. Callers
 * build it from a package id, or pass an initialization callback that sets fields on the new
 * object during construction. equals and hashCode treat two null packageIds as equal and hash them
 * to 0, and getType supplies 2 when no type is set.
 */
package com.bravolor.mainmodel.helper.admanagment;

public class AppObject {
    public String packageId;
    public String newPackageId;

    public String url;

    public String imageUrl;
    public LocaleString title;
    public LocaleString description;
    public AppCategory category;
    public AppLanguage language;
    public Integer versionCode;
    public Integer type;

    public Integer orderNumber;
    public Integer count;

    public AppIcon icon;
    public Boolean forceUpdating;
    public Boolean checkingAppLife;

    public Boolean isFeatured;
    public Boolean isHidden;

    public AppObject(String packageId) {
        this.packageId = packageId;
    }


    /**
     * The callback runs inside the constructor, so it starts from an object whose fields are all
     * still null.
     */
    public AppObject(initialization init) {
        init.onInit(this);
    }

    public static interface initialization{
        void onInit(AppObject appObject);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || AppObject.class != obj.getClass()) return false;
        AppObject that = (AppObject) obj;
        return (this.packageId != null ? this.packageId.equals(that.packageId) : that.packageId == null);
    }

    @Override
    public int hashCode() {
        return this.packageId != null ? this.packageId.hashCode() : 0;
    }

    public int getType() {
        // Unboxing only when type is non-null means a missing value yields 2 instead of a
        // NullPointerException.
        return this.type != null ? this.type : 2;
    }

}
