package app.resources;

import dictionary.base.app.R;

/** Theme attribute ids, from the generated R. */
public final class AttrRes {
    public static final int colorAccent = R.attr.colorAccent;
    public static final int colorPrimary = R.attr.colorPrimary;
}
