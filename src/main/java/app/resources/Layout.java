package app.resources;

import dictionary.base.app.R;

/** Layout ids, from the generated R. */
public final class Layout {
    public static final int activity_main = R.layout.activity_main;
    public static final int dialog_texttospeech = R.layout.dialog_texttospeech;
    public static final int donate_advanced_dialog_v2 = R.layout.donate_advanced_dialog_v2;
    public static final int list_app_item_v3 = R.layout.list_app_item_v3;
    public static final int live_controller = R.layout.live_controller;
}
