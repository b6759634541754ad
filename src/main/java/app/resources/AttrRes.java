/*
 * Copies four attribute ids from the same-named fields of the imported R class; the constants are
 * listed in alphabetical order.
 */
package app.resources;

import dictionary.base.app.R;

/** Theme attribute ids, from the generated R. */
public final class AttrRes {
    public static final int colorAccent = R.attr.colorAccent;
    public static final int colorPrimary = R.attr.colorPrimary;
    public static final int descriptionNoteTextColor = R.attr.descriptionNoteTextColor;
    public static final int toolbarLanguagePopupWindowBackground = R.attr.toolbarLanguagePopupWindowBackground;
}
