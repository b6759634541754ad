package app.resources;

import dictionary.base.app.R;

/** Colour ids, from the generated R. */
public final class ColorResources {
    public static final int gray_600 = R.color.gray_600;
}
