package app.resources;

import dictionary.base.app.R;

/** Layout ids, from the generated R. */
public final class Layout {
    public static final int activity_main = R.layout.activity_main;
    public static final int activity_setting = R.layout.activity_setting;
    public static final int dialog_texttospeech = R.layout.dialog_texttospeech;
    public static final int list_search_filter = R.layout.list_search_filter;
    public static final int tab_visibility_view = R.layout.tab_visibility_view;
}
