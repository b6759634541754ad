package app.resources;

import dictionary.base.app.R;

/** Layout ids, from the generated R. */
public final class Layout {
    public static final int activity_main = R.layout.activity_main;
    public static final int dialog_texttospeech = R.layout.dialog_texttospeech;
}
