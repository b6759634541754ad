/*
 * Copies three colour ids from the same-named fields of the imported R class.
 */
package app.resources;

import dictionary.base.app.R;

/** Colour ids, from the generated R. */
public final class ColorResources {
    public static final int gray_600 = R.color.gray_600;
    public static final int primary_color_10 = R.color.primary_color_10;
    public static final int primary_color_9 = R.color.primary_color_9;
}
