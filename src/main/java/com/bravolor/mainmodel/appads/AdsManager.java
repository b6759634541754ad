package com.bravolor.mainmodel.appads;

/**
 * The maker's list of apps, which the apps page and the entry page's ad block show.
 */
public class AdsManager {

    /** How a load of the app list ended. */
    public enum LoadResult {
        NO_INTERNET, NO_NEW_APPS, ERROR, SUCCESS
    }
}
