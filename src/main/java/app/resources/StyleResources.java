/*
 * Copies thirty-three style ids from the same-named fields of the imported R class. These are
 * AppTheme and AppThemeDark, fifteen numbered variants of each, and DialogAnimation.
 */
package app.resources;

import dictionary.base.app.R;

/** Style ids, from the generated R. */
public final class StyleResources {
    public static final int AppTheme = R.style.AppTheme;
    /**
     * AppThemeDark and all its variants sort before every AppTheme_ name because D has a lower
     * character code than the underscore.
     */
    public static final int AppThemeDark = R.style.AppThemeDark;
    public static final int AppThemeDark_0 = R.style.AppThemeDark_0;
    public static final int AppThemeDark_1 = R.style.AppThemeDark_1;
    /**
     * Numbered variants sort as text, not as numbers: _10 to _14 come between _1 and _2. All of 0
     * to 14 are still present even though the list does not run in counting order.
     */
    public static final int AppThemeDark_10 = R.style.AppThemeDark_10;
    public static final int AppThemeDark_11 = R.style.AppThemeDark_11;
    public static final int AppThemeDark_12 = R.style.AppThemeDark_12;
    public static final int AppThemeDark_13 = R.style.AppThemeDark_13;
    public static final int AppThemeDark_14 = R.style.AppThemeDark_14;
    public static final int AppThemeDark_2 = R.style.AppThemeDark_2;
    public static final int AppThemeDark_3 = R.style.AppThemeDark_3;
    public static final int AppThemeDark_4 = R.style.AppThemeDark_4;
    public static final int AppThemeDark_5 = R.style.AppThemeDark_5;
    public static final int AppThemeDark_6 = R.style.AppThemeDark_6;
    public static final int AppThemeDark_7 = R.style.AppThemeDark_7;
    public static final int AppThemeDark_8 = R.style.AppThemeDark_8;
    public static final int AppThemeDark_9 = R.style.AppThemeDark_9;
    /**
     * The light variants follow the same text order as the dark ones above, from _0 through _9
     * with _10 to _14 after _1.
     */
    public static final int AppTheme_0 = R.style.AppTheme_0;
    public static final int AppTheme_1 = R.style.AppTheme_1;
    public static final int AppTheme_10 = R.style.AppTheme_10;
    public static final int AppTheme_11 = R.style.AppTheme_11;
    public static final int AppTheme_12 = R.style.AppTheme_12;
    public static final int AppTheme_13 = R.style.AppTheme_13;
    public static final int AppTheme_14 = R.style.AppTheme_14;
    public static final int AppTheme_2 = R.style.AppTheme_2;
    public static final int AppTheme_3 = R.style.AppTheme_3;
    public static final int AppTheme_4 = R.style.AppTheme_4;
    public static final int AppTheme_5 = R.style.AppTheme_5;
    public static final int AppTheme_6 = R.style.AppTheme_6;
    public static final int AppTheme_7 = R.style.AppTheme_7;
    public static final int AppTheme_8 = R.style.AppTheme_8;
    public static final int AppTheme_9 = R.style.AppTheme_9;
    /**
     * DialogAnimation sorts last because D follows A.
     */
    public static final int DialogAnimation = R.style.DialogAnimation;
}
